package app.message;

public class MessageBuilder {
}
