package com.cysanix.seio.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback that a client registers with the SEIO agent (ISEIOAgentService.registerCallback). The
 * agent reports the state of its link to the secure element: 50 when it is up, -40 when it is lost.
 */
public interface ISEIOConnection extends IInterface {

	public static abstract class Stub extends Binder implements ISEIOConnection {
		private static final String DESCRIPTOR = "com.cysanix.seio.aidl.ISEIOConnection";
		static final int TRANSACTION_onStateChanged = IBinder.FIRST_CALL_TRANSACTION + 0;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static ISEIOConnection asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof ISEIOConnection) {
				return (ISEIOConnection) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == TRANSACTION_onStateChanged) {
				data.enforceInterface(DESCRIPTOR);
				onStateChanged(data.readInt());
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ISEIOConnection {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void onStateChanged(int state) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(state);
					remote.transact(TRANSACTION_onStateChanged, data, null, IBinder.FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}
		}
	}

	public void onStateChanged(int state) throws RemoteException;
}
