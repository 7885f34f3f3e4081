/*
 * Abstract Drawable base adding no members; subclasses must implement Drawable's abstract methods.
 */
package drawables;

import android.graphics.drawable.Drawable;

public abstract class DrawableBase extends Drawable {

}
