/*
 * Fixed scan-filter profiles: each constant lists FilterKinds and lazily turns them into Android
 * ScanFilters. Enum constants are single shared instances, so macFilter, nameFilter, the built
 * list and seenDevices are shared by every user of the same constant. Set macFilter and nameFilter
 * before the first buildFilters call, because the list is built once and then reused.
 */
package bluetooth;

import android.bluetooth.le.ScanFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.util.StringUtil;

public enum ScanFilterSet
{
	/**
	 * 不会添加ScanFilter
	 */
	NONE(Collections.emptyList(), false),
	REQUEST_FROM_MDE_DEVICE_ONLY(Arrays.asList(FilterKind.MY_REQUEST, FilterKind.MY_SIMPLE_REQUEST, FilterKind.FAMILY_REQUEST, FilterKind.FAMILY_SIMPLE_REQUEST), false),
	REQUEST_ONLY(Collections.singletonList(FilterKind.REQUEST), false),
	COMMAND_ONLY(Collections.singletonList(FilterKind.COMMAND), false),
	LEGACY_ALL(Collections.singletonList(FilterKind.LEGACY), true),
	ALL(Arrays.asList(FilterKind.LEGACY, FilterKind.EXTENDED_REQUEST, FilterKind.EXTENDED_COMMAND), true);

	public final List<FilterKind> filterList;
	public final ArrayList<ScanFilter> filters;
	public final boolean legacyOnly;

	public byte[] macFilter;
	public byte[] nameFilter;
	/** Devices already reported under the current filters; cleared when they change. */
	public final java.util.Set<String> seenDevices=java.util.concurrent.ConcurrentHashMap.newKeySet();

	ScanFilterSet(final List<FilterKind> filters, final boolean legacyOnly)
	{
		this.filterList=filters;
		this.filters=new ArrayList<>(filters.size());
		this.legacyOnly=legacyOnly;
	}

	public ArrayList<ScanFilter> buildFilters()
	{
		final ArrayList<ScanFilter> filters=this.filters;
		// An empty list counts as not yet built, so a profile that yields no filters, such as
		// NONE, runs the loop again on each call.
		if(filters.isEmpty())
		{
			for(final FilterKind kind : this.filterList)
			{
				ScanFilter filter=null;
				// The cases use FilterKind ordinals, so reordering FilterKind's constants changes
				// which kinds receive the MAC or name bytes.
				switch(kind.ordinal())
				{
					default ->filter=kind.createFilter(null);
					case 6, 7 ->{
						final byte[] macFilter=this.macFilter;
						filter=kind.createFilter(macFilter);
					}
					case 8, 9 ->{
						// Name kinds are skipped when the name bytes fail this check, and null
						// filters are never added.
						if(StringUtil.hasNonZeroBytes(this.nameFilter, 2))
						{
							filter=kind.createFilter(this.nameFilter);
						}
					}
				}
				if(filter!=null)
				{
					filters.add(filter);
				}
			}
		}
		return filters;
	}
}
