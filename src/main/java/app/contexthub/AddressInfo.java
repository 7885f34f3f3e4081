package app.contexthub;

public class AddressInfo {
}
