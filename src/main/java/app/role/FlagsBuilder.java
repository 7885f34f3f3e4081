package app.role;

public class FlagsBuilder {
}
