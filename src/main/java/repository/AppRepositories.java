package repository;

import android.content.Context;

import app.device.DeviceRepository;
import app.netutil.ServiceContainer;

/** The process-wide repositories that the connection service and its use cases are built from. */
public interface AppRepositories {
    Context context();

    /** The container that owns the shared repositories. */
    ServiceContainer container();

    /** The registry of known peers. */
    DeviceRepository deviceRepository();
}
