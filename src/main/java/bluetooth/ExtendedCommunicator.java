/*
 * Subtype of CommandListener that declares no members of its own.
 */
package bluetooth;

public interface ExtendedCommunicator extends CommandListener
{
}
