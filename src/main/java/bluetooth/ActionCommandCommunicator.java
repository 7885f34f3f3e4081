/*
 * Logs received packets while holding back repeats: each packet's hash keys a CacheEntry with its
 * source address, last log time and expiry policy. store logs a packet the first time its hash is
 * seen, and again only after that entry's policy reports expiry. pendingCount tells the caller
 * which hash, if any, the latest store call logged. removeByTag selects entries by source address
 * and passes the results, together with the map, to an ActionConsumer.
 */
package bluetooth;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import app.util.ActionConsumer;
import app.util.AppLog;
import app.util.ValueMapper;
import app.config.AppConfig;

/**
 * 按包哈希记录已处理的包, 按策略控制重复日志
 */
public final class ActionCommandCommunicator
{
	public final HashMap<Object, CacheEntry> entries=new HashMap<>(0x10);
	public final byte[][] slots;
	public final Object[] slotData;
	public final String tag;
	public final int slotCount;
	public int maxEntries=0x10;
	public int retryLimit=0x10;
	public int pendingCount;
	public int sentCount;

	public ActionCommandCommunicator(final String tag){
		this.tag=tag;
		this.slotCount=1;
		this.slots=new byte[1][];
		this.slotData=new Object[1];
	}

	public void store(final Packet key, final String logPrefix, final AppConfig policy)
	{
		final long now=System.currentTimeMillis();
		// Reset first so that a held-back duplicate leaves 0; otherwise the field ends as the
		// logged hash.
		this.pendingCount=0;
		final int hash=key.hash;
		final HashMap<Object, CacheEntry> entries=this.entries;
		final CacheEntry entry=entries.get(hash);
		final String tag=this.tag;
		if(entry==null){
			AppLog.info(tag, logPrefix, key.toString());
			entries.put(hash, new CacheEntry(key.sourceAddress, now, policy));
			this.pendingCount=hash;
		}else{
			// Re-logging refreshes the timestamp, so the next expiry window is measured from this
			// log.
			if(entry.policy.isExpired(now,entry.timestamp)){
				AppLog.info(tag, logPrefix, key.toString());
				entry.timestamp=now;
				this.pendingCount=hash;
			}
		}
	}

	public ActionCommandCommunicator(){
		this.tag="ActionCommandCommunicatorImpl";
		this.slotCount=3;
		this.slots=new byte[3][];
		this.slotData=new Object[3];
	}

	public void removeByTag(final String tagToRemove){
		final HashMap<Object, CacheEntry> entries=this.entries;
		// Mode 0 of FieldMatcher keeps entries whose CacheEntry key, the stored source address,
		// equals tagToRemove.
		final List<String> filtered=(List<String>) entries.entrySet().stream().filter(new FieldMatcher(tagToRemove,0)).map(new ValueMapper(5)).collect(Collectors.toList());
		if (filtered.size()<1){
			return;
		}
		filtered.forEach(new ActionConsumer(1,entries));
	}
}
