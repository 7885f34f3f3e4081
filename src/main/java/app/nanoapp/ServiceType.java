package app.nanoapp;

public enum ServiceType {
}
