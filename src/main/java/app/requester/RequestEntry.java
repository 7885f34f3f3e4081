package app.requester;

public class RequestEntry {
}
