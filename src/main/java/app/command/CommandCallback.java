package app.command;

/** A queued or running command that can be cancelled: run() cancels it. */
public interface CommandCallback {
    void run();
}
