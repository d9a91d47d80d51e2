package com.cysanix.seio.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The SEIO service of the agent app: the APDU link to the USIM (bound after the agent's
 * bindToSEIO; SEMConstants -40 when it can't be bound). openChannel gives a handle above 0 or an
 * error of -1..-8; transmit answers the card's raw response with its status word.
 */
public interface ISEIOService extends IInterface {

	public static abstract class Stub extends Binder implements ISEIOService {
		private static final String DESCRIPTOR = "com.cysanix.seio.aidl.ISEIOService";
		static final int TRANSACTION_openChannel = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_transmit = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_closeChannel = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_getATR = IBinder.FIRST_CALL_TRANSACTION + 3;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static ISEIOService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof ISEIOService) {
				return (ISEIOService) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case TRANSACTION_openChannel:
				data.enforceInterface(DESCRIPTOR);
				int channel = openChannel();
				reply.writeNoException();
				reply.writeInt(channel);
				return true;
			case TRANSACTION_transmit:
				data.enforceInterface(DESCRIPTOR);
				byte[] response = transmit(data.readInt(), data.createByteArray());
				reply.writeNoException();
				reply.writeByteArray(response);
				return true;
			case TRANSACTION_closeChannel:
				data.enforceInterface(DESCRIPTOR);
				closeChannel(data.readInt());
				reply.writeNoException();
				return true;
			case TRANSACTION_getATR:
				data.enforceInterface(DESCRIPTOR);
				byte[] atr = getATR();
				reply.writeNoException();
				reply.writeByteArray(atr);
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ISEIOService {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			private Parcel call(int code, Integer channel, byte[] apdu) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if (channel != null)
						data.writeInt(channel);
					if (apdu != null)
						data.writeByteArray(apdu);
					remote.transact(code, data, reply, 0);
					reply.readException();
					return reply;
				} catch (RemoteException | RuntimeException e) {
					reply.recycle();
					throw e;
				} finally {
					data.recycle();
				}
			}

			@Override
			public int openChannel() throws RemoteException {
				Parcel reply = call(TRANSACTION_openChannel, null, null);
				try {
					return reply.readInt();
				} finally {
					reply.recycle();
				}
			}

			@Override
			public byte[] transmit(int channel, byte[] apdu) throws RemoteException {
				Parcel reply = call(TRANSACTION_transmit, channel, apdu);
				try {
					return reply.createByteArray();
				} finally {
					reply.recycle();
				}
			}

			@Override
			public void closeChannel(int channel) throws RemoteException {
				call(TRANSACTION_closeChannel, channel, null).recycle();
			}

			@Override
			public byte[] getATR() throws RemoteException {
				Parcel reply = call(TRANSACTION_getATR, null, null);
				try {
					return reply.createByteArray();
				} finally {
					reply.recycle();
				}
			}
		}
	}

	public int openChannel() throws RemoteException;

	public byte[] transmit(int channel, byte[] apdu) throws RemoteException;

	public void closeChannel(int channel) throws RemoteException;

	public byte[] getATR() throws RemoteException;
}
