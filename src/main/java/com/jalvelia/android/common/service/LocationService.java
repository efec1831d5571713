/*
 * Keeps one last known device position and hands it to bound clients, refreshing it from the
 * platform LocationManager. startLocationProviderInternal registers GPS updates and a GPS status
 * listener. The first position received copies its coordinates, unregisters updates and schedules
 * a restart five minutes later, while a 45-second watchdog stops the updates once a position is
 * known or restarts them otherwise. Longitude -200, latitude -200, or both zero mark the position
 * as unknown throughout. Positions leave as "longitude:latitude" strings through the binder and as
 * LOCATION_UPDATE broadcasts limited to this app's package, and shouldUpdateLocation gates every
 * start.
 */
package com.jalvelia.android.common.service;

import android.app.Service;
import android.content.Intent;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.util.List;

public class LocationService extends Service {
	static final String TAG = "LocationService";

	/**
	 * 5000 * 60 ms is 300000 ms, the five minutes between a received position and the next
	 * provider start.
	 */
	private static final int TIME_TO_REFRESH_LOCATION = 5000 * 60;
	
	/**
	 * A fresh Location has latitude and longitude 0, so the position counts as unknown until
	 * something sets it.
	 */
	private Location lastKnownLocation = new Location("gps");
	private LocationManager mgr = null;
	
	/**
	 * Checked by startLocationProviderInternal; while false, every start request is ignored.
	 */
	private boolean shouldUpdateLocation = true;
	
	private final LocationServiceBinder.Stub binder = new LocationServiceBinder.Stub() {

		@Override
		public void startLocationListener() {
			// Starts nothing itself; it only lets the next startLocationProviderInternal call,
			// from the watchdog, the delayed refresh or getQuickLocation, register updates again.
			shouldUpdateLocation = true;
			
		}

		@Override
		public void stopLocationListener() {
			// Unregisters updates first, then clears the flag so that pending watchdog or refresh
			// threads cannot register them again.
			stopLocationProviderInternal();
			shouldUpdateLocation = false;
		}

		@Override
		public String getLocation() {		
			String retVal = "";
			// With no known position it falls back to getQuickLocation, which can also trigger a
			// provider relaunch.
			if ((lastKnownLocation.getLongitude() == -200) || (lastKnownLocation.getLatitude() == -200) || ((lastKnownLocation.getLongitude() == 0) && (lastKnownLocation.getLatitude() == 0))) {
				Location ret = getQuickLocation();
				Log.d(TAG, "[LOCATION_SERVICE] Get (Quick) location : " + ret.getLongitude() + " || " + ret.getLatitude());
				// Longitude comes first: 2.5 and 48.8 give "2.5:48.8", the order
				// getLocationFromService expects.
				retVal = ret.getLongitude() + String.valueOf(':') + ret.getLatitude();				
			}
			else {
				retVal = lastKnownLocation.getLongitude() + String.valueOf(':') + lastKnownLocation.getLatitude();
				Log.d(TAG, "[LOCATION_SERVICE] Get location : " + lastKnownLocation.getLongitude() + " || " + lastKnownLocation.getLatitude());
			}						
			return retVal;
		}
		
		@Override
		public void updateLastKnownPosition(double latitude, double longitude) {
			updateLastKnownPositionInternal(latitude, longitude);
						
		}
	};
	 
	LocationListener onLocationChange=new LocationListener() {
		public void onLocationChanged(Location location) {
			Log.d(TAG, "[LOCATION PROVIDER UPDATE]");					
			// Copies into the shared lastKnownLocation rather than replacing it, so the object
			// read by the other listeners and threads stays the same.
			lastKnownLocation.setLongitude(location.getLongitude()); 
			lastKnownLocation.setLatitude(location.getLatitude());
			
			// One position is enough; updates stay dropped until the delayed restart below.
			stopLocationProviderInternal();
			locationLaunched = false;
			
			// The thread sleeps five minutes in updateLocation, then registers updates again
			// unless something else already has.
			new Thread() {
				public void run() {	
					// A Looper is prepared first for the listener registration; location updates
					// are delivered on the main looper.
					Looper.prepare();
					updateLocation();										
				}
			}.start();
			
			Intent intent = new Intent("com.jalvelia.android.service.LOCATION_UPDATE");
			intent.setPackage(getPackageName());
			intent.putExtra("latitude", lastKnownLocation.getLatitude());
			intent.putExtra("longitude", lastKnownLocation.getLongitude());
			sendBroadcast(intent);
			
		}

		public void onProviderDisabled(String provider) { }
		public void onProviderEnabled(String provider) { }
		public void onStatusChanged(String provider, int status, Bundle extras) { }
	};

	GpsStatus.Listener gpsListener = new GpsStatus.Listener() {
		public void onGpsStatusChanged(int event) {
			switch (event) {
				case GpsStatus.GPS_EVENT_SATELLITE_STATUS:						
					// While the position is unknown, each satellite status event scans the enabled
					// providers from last to first. Each provider with a stored location
					// overwrites the previous one, so the earliest listed provider with a location
					// wins.
					if ((lastKnownLocation == null) || ((lastKnownLocation.getLatitude() == -200) || (lastKnownLocation.getLongitude() == -200)) || ((lastKnownLocation.getLatitude() == 0) && (lastKnownLocation.getLongitude() == 0))) {
						Log.d(TAG, "[LOCATION LISTENER UPDATE] First Sattelite status");			        	
					
						List<String> providers = mgr.getProviders(true);
						for (int i = providers.size() - 1; i >= 0; i--) {
							Location location = mgr.getLastKnownLocation(providers.get(i));
							if (location != null) {
								lastKnownLocation.setLongitude(location.getLongitude());
								lastKnownLocation.setLatitude(location.getLatitude());
							}						
						}				
					}
					// A broadcast is sent for every satellite status event, even when the position
					// is still unknown.
					Intent intent = new Intent("com.jalvelia.android.service.LOCATION_UPDATE");
					intent.setPackage(getPackageName());
					intent.putExtra("latitude", 	lastKnownLocation.getLatitude());
					intent.putExtra("longitude", 	lastKnownLocation.getLongitude());
					sendBroadcast(intent);
									
			        break;
			   
				case GpsStatus.GPS_EVENT_FIRST_FIX:
					Log.d(TAG, "[LOCATION LISTENER UPDATE] First Fix");			        	
					// The returned location is discarded; the call is made for its side effect of
					// relaunching the provider when no position is known.
					getQuickLocation();
					break;
				
			}
		}
	};
		
	/**
	 * Parses the binder's "longitude:latitude" string: "2.5:48.8" gives latitude 48.8 and
	 * longitude 2.5. A null string, a missing colon or a non-numeric part throws and yields -200,
	 * -200, which the rest of the service treats as unknown.
	 */
	public static Location getLocationFromService(String retService) {
		Location retVal = new Location("gps");
		try {
			String[] locationArray = retService.split(String.valueOf(':'));
			retVal.setLatitude(Double.parseDouble(locationArray[1]));
			retVal.setLongitude(Double.parseDouble(locationArray[0]));
		}
		catch (Exception e) {					
			Log.w(TAG, "[LOCATION_PARSE] Exception While parsing locations");
			retVal.setLatitude(-200);
			retVal.setLongitude(-200);
		}
		return retVal;
	}
	
	/**
	 * Runs on a worker thread; the locationLaunched check avoids a second registration when the
	 * watchdog or another path has already started updates.
	 */
	private void updateLocation () {
		try {
			/* Here we wait */
			Thread.sleep(TIME_TO_REFRESH_LOCATION);
			Log.d(TAG, "[UpdatingLocation]");
		}		
		catch (Exception e) {
			Log.w(TAG, "Can't sleep in updateLocation.");
		}		
		if (!locationLaunched)
			startLocationProviderInternal();
	}

    
    /**
     * Called by the system when the service is first created.  Do not call this method directly.
     */
    public void onCreate() {	    	
       super.onCreate();
       Log.i(TAG, "Background Location Service Connection created");        
	   // On a new service locationLaunched is false, so this normally just starts the provider;
	   // the else path re-registers if updates are already active.
	   if(!locationLaunched) {
	       startLocationProviderInternal();
	   }
	   else {
		   stopLocationProviderInternal();
		   startLocationProviderInternal();
	   }
    }

    /**
     * Called by the system when the service is started.  Do not call this method directly.
     */
    public void onStart(Intent intent, int startId) {
    	super.onStart(intent, startId);
        Log.i(TAG, "Connection location XmppService started");        
    }
    

    @Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	public void onDestroy() {
	   super.onDestroy();
	   // Clearing the flag makes any pending delayed restart ignore its start request.
	   shouldUpdateLocation = false;
	   // The GPS status listener is removed only here; stopLocationProviderInternal removes just
	   // the location updates.
	   mgr.removeUpdates(onLocationChange);
	   mgr.removeGpsStatusListener(gpsListener);
	   Log.i(TAG, "LocationBackgroundService destroyed");
	}

    /**
     * Return a Location Object with the current quickest <i>Quality</i> (the quicker it is, the lesser the accuracy) given by android.
     * @return The last known location of the best coarse provider, or a copy of the stored last known location if there is none
     */
    private Location getQuickLocation() {
    	/* First we declare accurate needs */
    	Criteria hdCrit = new Criteria();
    	// Coarse accuracy, low power and no cost favour a fast answer over precision;
    	// getBestProvider considers enabled providers only and may return null.
    	hdCrit.setAccuracy(Criteria.ACCURACY_COARSE);
    	hdCrit.setAltitudeRequired(false);
    	hdCrit.setBearingRequired(false);
    	hdCrit.setCostAllowed(false);
    	hdCrit.setPowerRequirement(Criteria.POWER_LOW);
    	
    	/* We get the android location provider */
    	LocationManager hdLocMgr = (LocationManager)getSystemService(LOCATION_SERVICE);
    	
    	/* We get the best provider available for the given needs */
    	String hdLocProvider  = hdLocMgr.getBestProvider(hdCrit, true);
    	
    	/* Finally we get the last known location... */
    	Location retVal = hdLocProvider == null ? null : hdLocMgr.getLastKnownLocation(hdLocProvider);

    	/* ...but there might be NO last known location... */
    	if(retVal != null) {
    		return retVal;
    	}
    	/* ... In those case, we use the stored last known location */
    	else {
    		// A copy is returned, so callers cannot change the stored position through it.
    		Location retVal2 = new Location("gps");
    		retVal2.setLatitude(lastKnownLocation.getLatitude());
			retVal2.setLongitude(lastKnownLocation.getLongitude());
			
			/*
			 * -200 or 0,0 means no valid location is known yet,
			 * so the location provider is restarted.
			 */
			if((retVal2 == null) || (retVal2.getLongitude() == -200) || (retVal2.getLatitude() == -200) || ((retVal2.getLatitude() == 0) && (retVal2.getLongitude() == 0))) {
				try {						
					// The flag is forced on so the relaunch is not ignored, even after
					// stopLocationListener.
					shouldUpdateLocation = true;
					new Thread() {
						public void run() {
							Log.d(TAG, "[LOCATION_SERVICE] Relaunching GPS.");
					    	Looper.prepare();
					    	stopLocationProviderInternal();
							startLocationProviderInternal();							
						}
					}.start();					
				}
				catch (Exception e) {
					Log.e(TAG, "[LOCATION_SERVICE] Can't relaunch GPS.");
				}
			}
    		return retVal2;
    	}
    }


	private void updateLastKnownPositionInternal(double lat, double lon) {
		Log.d(TAG, "[POSITION LAST KNOWN POSITION UPDATED]" + " lat:" + lat + " lon:" + lon);								          				     
		lastKnownLocation.setLatitude(lat);
		lastKnownLocation.setLongitude(lon);				
	}
	
	private boolean locationLaunched = false;
	/**
	 * Synchronized with stopLocationProviderInternal so that the several threads calling them
	 * cannot interleave the flag check and the registration.
	 */
	private synchronized void startLocationProviderInternal() {
	    Log.d(TAG, "[LOCATION PROVIDER LAUNCHED]");        
	    boolean launched = false;
	    
	    if (!locationLaunched && shouldUpdateLocation) {
	    	List<String> providers = null;
	    	try {
		    	/* Retain manager */
				mgr = (LocationManager)getSystemService(LOCATION_SERVICE);
				
				/* Launch GPS */
				mgr.requestLocationUpdates(LocationManager.GPS_PROVIDER,0, 0,onLocationChange, Looper.getMainLooper());
				mgr.addGpsStatusListener(gpsListener);		
				
				// Enabled providers are scanned as in gpsListener, so a stored location from any
				// of them seeds the position before the first fix.
				providers = mgr.getProviders(true);				
				launched = true;			    	
	    	}
	    	catch (Exception e) {
	    		Log.w(TAG, "[LOCATION GPS] Not working...");
	    		e.printStackTrace();
	    	}
	    	if (launched) {
				for (int i = providers.size() - 1; i >= 0; i--) {
					Location location = mgr.getLastKnownLocation(providers.get(i));
					if (location != null) {
						lastKnownLocation.setLongitude(location.getLongitude());
						lastKnownLocation.setLatitude(location.getLatitude());
					}						
				}				
	    	}
			
			// Set even when registration threw, so later starts are ignored until the watchdog
			// stops and retries.
			locationLaunched = true;  
			
			/* After 45 seconds, stop the listener if a location is known, otherwise restart it */
	    	Thread t = new Thread() {
				public void run() {
					try {
						// Example: at 45 s with 2.5, 48.8 known, the updates are just stopped.
						// With 0, 0 still stored, they are stopped and started again, which starts
						// a new watchdog each time while shouldUpdateLocation stays true.
						Thread.sleep(45000);
						Looper.prepare();
						if ((lastKnownLocation.getLatitude() != -200) && (lastKnownLocation.getLongitude() != -200) && ((lastKnownLocation.getLongitude() != 0) || (lastKnownLocation.getLatitude() != 0))) {
							Log.d(TAG, "[LOCATION_SERVICE] Stoping automatic location listener.");
							stopLocationProviderInternal();
						}
						else {
							stopLocationProviderInternal();
							startLocationProviderInternal();
						}
					}
					catch (Exception e) {
						Log.e(TAG, "[LOCATION_SERVICE] Can't schedule an automatic stop of location listener.");
					}						
				}
			};
			t.setName("LocationAutomaticStop");
			t.start();
	    }
	    else {
	    	Log.d(TAG, "[LOCATION_SERVICE] Ask for starting GPS ignored : locationLaunched is " + locationLaunched + " and shouldUpdateLocation is " + shouldUpdateLocation);
	    }
	}
	
	private synchronized void stopLocationProviderInternal() {		
		// Does nothing when updates are not registered, so repeated stops have no effect.
		if (locationLaunched) {
			Log.d(TAG, "[LOCATION_SERVICE] Removing Location listener ");
			mgr.removeUpdates(onLocationChange);
			locationLaunched = false;	
		}
	}
}
