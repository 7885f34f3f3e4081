package app.nanoapp;

public class ManufacturerData {
}
