package app.registry;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import bluetooth.ExtendedCommunicator;

/** The communicators (advertisers) that currently get the received commands. */
public final class CommunicatorRegistry {
    public final Set<ExtendedCommunicator> communicators = ConcurrentHashMap.newKeySet();
}
