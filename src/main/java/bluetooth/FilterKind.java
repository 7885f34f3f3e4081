package bluetooth;

public enum FilterKind {
}
