package app.view;

import android.view.View;

/**
 * Posts a runnable to run on the view's next animation frame.
 */
public final class ViewPoster {

    private ViewPoster() {
    }

    public static void postOnAnimation(View view, Runnable action) {
        view.postOnAnimation(action);
    }
}
