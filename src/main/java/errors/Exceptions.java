package errors;

/**
 * app.errors.ExceptionHelper under the name some callers use.
 */
public final class Exceptions extends app.errors.ExceptionHelper {
}
