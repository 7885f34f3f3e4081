/*
 * Four lifecycle states of a service, including the transitional starting and stopping steps.
 */
package bluetooth;

public enum ServiceState
{
	/**
	 * 已停止
	 */
	STOPPED,
	STARTING,
	/**
	 * 正在运行中
	 */
	STARTED,
	STOPPING;
}
