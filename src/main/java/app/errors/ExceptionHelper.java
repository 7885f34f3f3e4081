package app.errors;

/**
 * Turns errors into unchecked ones for paths that cannot declare them.
 */
public class ExceptionHelper {

    /** A RuntimeException is thrown as is, an Error too; anything else is wrapped. */
    public static RuntimeException wrapOrThrow(Throwable error) {
        if (error instanceof Error) {
            throw (Error) error;
        }
        if (error instanceof RuntimeException) {
            return (RuntimeException) error;
        }
        return new RuntimeException(error);
    }

    public static RuntimeException propagate(Throwable error) {
        throw wrapOrThrow(error);
    }

    public static NullPointerException nullError(String message) {
        return new NullPointerException(message + " Null values are generally not allowed.");
    }
}
