/*
 * Stands in for com.amap.api.location.LocationManagerProxy of the location SDK (old 1.x API),
 * which no registry serves. It hands requests on to android.location.LocationManager: "lbs" is the
 * network provider, plus GPS after setGpsEnable(true). Each fix is looked up with
 * android.location.Geocoder on a worker thread and handed to the listener on the main thread as an
 * AMapLocation whose "desc" extra is the first address line ("" when none is found).
 * Test hook: deliver(AMapLocation) hands a fix straight to every listener registered now.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy
{
	// Each listener is registered with one proxy at a time: the app takes a new proxy for every
	// sign-in without removing the old one's updates.
	private static final Map<AMapLocationListener, LocationManagerProxy> registered = new HashMap<AMapLocationListener, LocationManagerProxy>();

	private final Context context;
	private final LocationManager manager;
	private final Map<AMapLocationListener, LocationListener> forwards = new HashMap<AMapLocationListener, LocationListener>();
	private boolean gpsEnable = false;

	private LocationManagerProxy(Context context)
	{
		this.context = context.getApplicationContext();
		this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context)
	{
		return new LocationManagerProxy(context);
	}

	public void setGpsEnable(boolean enable)
	{
		gpsEnable = enable;
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, final AMapLocationListener listener)
	{
		if(registered.containsKey(listener))
			registered.get(listener).removeUpdates(listener);
		LocationListener forward = new LocationListener()
		{
			public void onLocationChanged(Location location)
			{
				describe(location, listener);
			}
		};
		forwards.put(listener, forward);
		registered.put(listener, this);
		List<String> providers = new ArrayList<String>();
		providers.add("lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider);
		if(gpsEnable)
			providers.add(LocationManager.GPS_PROVIDER);
		for(String name : providers)
		{
			if(manager.getAllProviders().contains(name))
				manager.requestLocationUpdates(name, minTime, minDistance, forward, Looper.getMainLooper());
		}
	}

	public void removeUpdates(AMapLocationListener listener)
	{
		LocationListener forward = forwards.remove(listener);
		if(forward != null)
			manager.removeUpdates(forward);
		if(registered.get(listener) == this)
			registered.remove(listener);
	}

	public void destory()
	{
		for(AMapLocationListener listener : new ArrayList<AMapLocationListener>(forwards.keySet()))
			removeUpdates(listener);
	}

	/** Test hook: hands the fix to every listener registered now, on the calling thread. */
	public static void deliver(AMapLocation location)
	{
		for(AMapLocationListener listener : new ArrayList<AMapLocationListener>(registered.keySet()))
			listener.onLocationChanged(location);
	}

	private void describe(final Location location, final AMapLocationListener listener)
	{
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable()
		{
			public void run()
			{
				String desc = "";
				try
				{
					List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					if(found != null && !found.isEmpty() && found.get(0).getMaxAddressLineIndex() >= 0)
						desc = found.get(0).getAddressLine(0);
				}
				catch(Exception e){}
				final AMapLocation fix = new AMapLocation(location);
				Bundle extras = new Bundle();
				extras.putString("desc", desc);
				fix.setExtras(extras);
				main.post(new Runnable()
				{
					public void run()
					{
						if(registered.get(listener) == LocationManagerProxy.this)
							listener.onLocationChanged(fix);
					}
				});
			}
		}).start();
	}
}
