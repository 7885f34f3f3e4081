package app.privacy;

public class Redactor {
}
