package app.identity;

public class SendCompletion {
}
