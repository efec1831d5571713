package com.jalvelia.android.common.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Interface of LocationService for the clients bound to it, in the form an AIDL interface takes.
 */
public interface LocationServiceBinder extends IInterface {

	void startLocationListener() throws RemoteException;

	void stopLocationListener() throws RemoteException;

	/** "longitude:latitude" of the last known position. */
	String getLocation() throws RemoteException;

	void updateLastKnownPosition(double latitude, double longitude) throws RemoteException;

	/** The service's side: the binder handed to clients in the same process. */
	abstract class Stub extends Binder implements LocationServiceBinder {
		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
