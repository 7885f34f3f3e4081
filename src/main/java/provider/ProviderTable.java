package provider;

/** One named table of the content provider that the source wrapper reaches. */
public final class ProviderTable {
    public final Object source;
    public final String name;

    public ProviderTable(Object source, String name) {
        this.source = source;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
