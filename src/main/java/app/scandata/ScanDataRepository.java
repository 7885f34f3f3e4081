package app.scandata;

public class ScanDataRepository {
}
