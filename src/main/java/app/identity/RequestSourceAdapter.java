package app.identity;

public class RequestSourceAdapter {
}
