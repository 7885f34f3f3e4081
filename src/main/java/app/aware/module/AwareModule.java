package app.aware.module;

import app.client.ClientHandle;

/** The Wi-Fi Aware module: hands out the client handle of its discovery service. */
public interface AwareModule {
    ClientHandle getClientHandle();
}
