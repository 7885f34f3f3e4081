/*
 * Map key built from one or two byte arrays. Equality and hashing look only at the arrays'
 * contents, so platform and policy ride along without affecting lookup. toString prints the
 * platform and the masked hex of both arrays.
 */
package bluetooth;

import java.util.Arrays;

import app.device4.PrivacyMask;
import app.util.StringUtil;
import app.config.AppConfig;

public final class CommandKey
{
	public final DiscoverySessionManager platform;
	public final byte[] first;
	public final byte[] second;
	public AppConfig policy;

	public CommandKey(final DiscoverySessionManager platform, final byte[] first, final byte[] second, final AppConfig policy)
	{
		this.platform=platform;
		this.first=first;
		this.second=second;
		this.policy=policy;
	}

	@Override
	public boolean equals(final Object o)
	{
		if(this==o)
		{
			return true;
		}
		else if(o==null||CommandKey.class!=o.getClass())
		{
			return false;
		}
		final CommandKey that=(CommandKey)o;
		return Arrays.equals(this.first, that.first)&&Arrays.equals(this.second, that.second);
	}

	@Override
	public int hashCode()
	{
		int result=Arrays.hashCode(this.first);
		final byte[] second=this.second;
		if(second!=null)
		{
			// With second null the hash is just the first array's, which matches equals when both
			// keys have a null second array.
			result=31*result+Arrays.hashCode(second);
		}
		return result;
	}

	@Override
	public String toString()
	{
		return this.platform+" "+PrivacyMask.maskText(StringUtil.toHex(this.first))+(this.second!=null?", "+PrivacyMask.maskText(StringUtil.toHex(this.second)):"");
	}
}
