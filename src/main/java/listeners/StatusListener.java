/*
 * A Component subtype that declares no members of its own.
 */
package listeners;

import common.Component;

public interface StatusListener extends Component
{
}
