/*
 * A Component that can be closed; it adds nothing else to Component.
 */
package bluetooth;

import common.Component;

public interface CommandListener extends Component
{

	void close();
}
