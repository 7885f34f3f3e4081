package api.base;

/** Host object handed to the NSD and packet repositories. */
public interface ApiHost extends ScanDispatcher {
}
