// Stand-in for the continuity SDK's service base class.
package app.sdk.core;

/** A bound continuity service; commands go out through its command manager. */
public abstract class ServiceBase {
    /** The continuity.core.CommandManager the service sends its internal commands through. */
    public final Object commandManager;

    protected ServiceBase(Object commandManager) {
        this.commandManager = commandManager;
    }
}
