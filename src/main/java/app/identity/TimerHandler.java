package app.identity;

public class TimerHandler {
}
