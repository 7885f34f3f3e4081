package app.state;

public class SignalSubject {
}
