/*
 * A Component with a close method and no other members.
 */
package bluetooth;

import common.Component;

public interface Notifier extends Component
{

	void close();
}
