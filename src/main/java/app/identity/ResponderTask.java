package app.identity;

public class ResponderTask {
}
