package app.sdk.impl;

// PLACEHOLDER H9
public class DiscoveryServiceImpl {
}
