package app.proto;

public class ServiceEvent {
}
