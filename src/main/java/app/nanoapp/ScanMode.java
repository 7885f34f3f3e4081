package app.nanoapp;

public enum ScanMode {
}
