/*
 * Stands in for com.amap.api.location.AMapLocation of the location SDK (old 1.x API), which no
 * registry serves: a Location whose extras carry the address as the "desc" string.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location
{
	public AMapLocation(String provider)
	{
		super(provider);
	}

	public AMapLocation(Location location)
	{
		super(location);
	}
}
