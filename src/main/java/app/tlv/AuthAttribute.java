package app.tlv;

public class AuthAttribute {
}
