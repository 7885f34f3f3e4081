package app.share;

public class ClientSession {
}
