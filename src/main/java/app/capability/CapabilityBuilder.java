package app.capability;

public class CapabilityBuilder {
}
