package app.message.attr;

public class AuthAttributeType {
}
