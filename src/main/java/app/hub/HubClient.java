package app.hub;

public class HubClient {
}
