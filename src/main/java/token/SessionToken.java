package token;

// PLACEHOLDER H9
public class SessionToken {
}
