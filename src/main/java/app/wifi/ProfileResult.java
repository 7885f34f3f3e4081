package app.wifi;

import java.util.concurrent.Executor;

/** Runs the profile installer's result callbacks directly on the installing thread. */
public final class ProfileResult implements Executor {
    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
