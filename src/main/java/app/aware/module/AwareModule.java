package app.aware.module;

import app.aware.ClientHandle;

/** The Wi-Fi Aware module: hands out the client handle of its discovery service. */
public interface AwareModule {
    ClientHandle getClientHandle();
}
