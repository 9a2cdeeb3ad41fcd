/*
 * Stands in for com.amap.api.location.AMapLocationListener of the location SDK (old 1.x API),
 * which no registry serves: a LocationListener that is also told fixes as AMapLocation.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener
{
	void onLocationChanged(AMapLocation location);
}
