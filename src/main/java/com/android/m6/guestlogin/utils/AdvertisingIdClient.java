/*
 * Binds to the advertising-id service and waits on a one-slot queue for the binder that the
 * connection callback hands over. It then makes two raw binder transactions and unbinds once the
 * bind has succeeded.
 */
package com.android.m6.guestlogin.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Asks Google Play services' advertising-id service for the id; throws where the service is absent.
 * Not for the main thread.
 */
public class AdvertisingIdClient {
	private static final String GMS = "com.google.android.gms";
	private static final String SERVICE = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

	public static class AdInfo {
		private final String id;
		private final boolean limitAdTracking;

		AdInfo(String id, boolean limitAdTracking) {
			this.id = id;
			this.limitAdTracking = limitAdTracking;
		}

		public String getId() {
			return id;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTracking;
		}
	}

	public static AdInfo getAdvertisingIdInfo(Context ctx) throws Exception {
		// Throws NameNotFoundException when Google Play services is not installed, before any
		// binding is attempted.
		ctx.getPackageManager().getPackageInfo(GMS, 0);
		// The queue holds one binder; offer drops a second binder instead of blocking the
		// callback.
		final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<IBinder>(1);
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				binders.offer(service);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage(GMS);
		if (!ctx.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			throw new IOException("Google Play services is not available");
		}
		try {
			// Blocks up to ten seconds. On the main thread the connection callback could not run
			// during this wait, so the wait would time out.
			IBinder binder = binders.poll(10, TimeUnit.SECONDS);
			if (binder == null) {
				throw new IOException("Google Play services did not answer");
			}
			return new AdInfo(call(binder, 1).readString(), call(binder, 2).readInt() != 0);
		} finally {
			// Runs after a result, a timeout or a remote failure, so the binding is released on
			// every path.
			ctx.unbindService(connection);
		}
	}

	/** Transaction 1 asks the id; 2 whether ad tracking is limited. */
	private static Parcel call(IBinder binder, int code) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		data.writeInterfaceToken(SERVICE);
		// Transaction 2 takes one extra int argument set to 1; transaction 1 takes only the
		// interface token.
		if (code == 2) {
			data.writeInt(1);
		}
		binder.transact(code, data, reply, 0);
		// Rethrows any exception the service wrote into the reply. The reply parcel is returned
		// unrecycled so the caller can read it.
		reply.readException();
		data.recycle();
		return reply;
	}
}
