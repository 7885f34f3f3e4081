package app.identity;

public class ScanStartFunction {
}
