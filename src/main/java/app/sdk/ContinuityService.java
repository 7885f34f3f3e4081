package app.sdk;

// PLACEHOLDER H9
public class ContinuityService {
}
