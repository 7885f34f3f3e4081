package app.sdk.core;

// PLACEHOLDER H9
public class ServiceBase {
}
