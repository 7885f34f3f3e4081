package errors;

/**
 * app.errors.ExceptionHelper under the name some callers use.
 */
public final class ExceptionHelper extends app.errors.ExceptionHelper {
}
