package controller;

import app.component.ComponentHolder;
import app.factory.ComponentFactory;

/** What the discovery view model discovers with: the container and the discovery factory. */
public final class DiscoveryController {
    public final ComponentHolder holder;
    public final ComponentFactory factory;

    public DiscoveryController(ComponentHolder holder, ComponentFactory factory) {
        this.holder = holder;
        this.factory = factory;
    }
}
