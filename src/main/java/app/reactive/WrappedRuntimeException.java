/*
 * Unchecked exception that carries a message and the exception it wraps.
 */
package app.reactive;

/**
 * Wrapper for runtime exception.
 */
public final class WrappedRuntimeException extends RuntimeException {

	public WrappedRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
