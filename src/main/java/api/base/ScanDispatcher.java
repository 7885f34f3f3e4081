package api.base;

/** Host of the NSD scanner. */
public interface ScanDispatcher {
}
