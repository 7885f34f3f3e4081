package bluetooth;

import app.util.ActionConsumer;
import common.Component;

/**
 * Implementations provide both sendCommand and connect on top of Component.
 */
public interface Communicator extends Component
{
	/**
	 * 发送命令
	 *
	 * @param filters filter
	 * @param wakeup 是否唤醒
	 * @param sentNotifier 命令发送结果提示接口
	 */
	void sendCommand(ScanFilterSet filters, boolean wakeup, ActionConsumer sentNotifier);

	void connect();

	void close();
}
