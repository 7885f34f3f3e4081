package app.continuity.discovery;

public class IdentityHeader {
}
