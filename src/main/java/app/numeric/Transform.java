package app.numeric;

import app.numeric.y;

/**
 * Single abstract method, so implementations can be given as lambdas or method references.
 */
public interface Transform {
    y transform(y value);
}
