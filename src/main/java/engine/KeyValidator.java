package engine;

public class KeyValidator {
}
