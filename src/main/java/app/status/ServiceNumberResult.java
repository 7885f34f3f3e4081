package app.status;

// PLACEHOLDER H9
public class ServiceNumberResult {
}
