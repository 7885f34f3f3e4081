package app.notification;

// PLACEHOLDER H9
public class ErrorNotification {
}
