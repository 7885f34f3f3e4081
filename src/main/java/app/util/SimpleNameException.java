/*
 * RuntimeException whose toString uses the simple class name, giving "SimpleNameException: msg",
 * or only the name when the message is null.
 */
package app.util;

public final class SimpleNameException extends RuntimeException {
    @Override
    public final String toString() {
        String simpleName = SimpleNameException.class.getSimpleName();
        String localizedMessage = getLocalizedMessage();
        return localizedMessage != null ? simpleName + ": " + localizedMessage : simpleName;
    }

    public SimpleNameException(String str) {
        super(str);
    }
}
