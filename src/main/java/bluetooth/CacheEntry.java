/*
 * Holds one cached packet's source address, the time it was last logged, and the policy that
 * decides expiry.
 */
package bluetooth;

import app.config.AppConfig;

public final class CacheEntry
{
	public final String key;
	public long timestamp;
	public final AppConfig policy;

	public CacheEntry(final String key, final long timestamp, final AppConfig policy)
	{
		this.key=key;
		this.timestamp=timestamp;
		this.policy=policy;
	}
}
