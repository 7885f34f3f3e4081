package api.base;

public class ScanDispatcher {
}
