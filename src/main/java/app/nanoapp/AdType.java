package app.nanoapp;

public enum AdType {
}
