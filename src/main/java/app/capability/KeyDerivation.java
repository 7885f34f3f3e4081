package app.capability;

public class KeyDerivation {
}
