package app.discovery;

public class NsdServiceEvent {
}
