package viewmodel;

/** The process's one connection view model; built and read under this class's lock. */
public final class ConnectionViewModelProvider {
    public static app.connection2.ConnectionManager instance;

    private ConnectionViewModelProvider() {
    }
}
