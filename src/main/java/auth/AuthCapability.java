package auth;

public class AuthCapability {
}
