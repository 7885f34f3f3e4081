package app.reactive;

/**
 * An {@link IllegalStateException} wrapping another exception.
 */
@SuppressWarnings("serial")
public final class IllegalStateWrapperException extends IllegalStateException {
	/**
	 * Keeps the IllegalStateException type for catch clauses while preserving the cause.
	 */
	public IllegalStateWrapperException(String message, Throwable cause) {
		super(message, cause);
	}
}
