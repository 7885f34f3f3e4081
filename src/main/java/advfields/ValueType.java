package advfields;

/** How a fixed-offset advertisement field's value is read. */
public enum ValueType {
    BYTE
}
