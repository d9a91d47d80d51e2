/*
 * Defines the Binder IPC contract for an agent service, with a server side and a client side that
 * must agree on a shared wire format. The abstract Stub runs inside the service: onTransact
 * decodes each transaction code and dispatches it to the abstract methods the service implements.
 * Proxy runs in the caller: for each call it writes the interface token and the arguments into a
 * Parcel, transacts, and reads back the exception status and then the result. asInterface picks
 * between the local object and a new Proxy. Both sides must use the same transaction codes and the
 * same order: token, then arguments, then writeNoException/readException, then the value.
 */
package com.cysanix.seio.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISEIOAgentService extends IInterface {

	/**
	 * Local-side IPC implementation stub class.
	 */
	public static abstract class Stub extends Binder implements ISEIOAgentService {

		/**
		 * Construct the stub and attach it to the interface.
		 */
		public Stub() {
			// Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
			// return it directly to callers in the same process, so their calls skip Parcel
			// marshalling.
			attachInterface(this, DESCRIPTOR);
		}

		// ----------------------------------------------------------------------

		private static class Proxy implements ISEIOAgentService {

			private IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public String getVersion() throws RemoteException {
				// Each call takes two pooled parcels and recycles them in finally, so they go back
				// to the pool even when transact or readException throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String result = null;
				try {
					// The token written first is checked by enforceInterface in onTransact, which
					// rejects a Parcel whose token differs from DESCRIPTOR.
					_data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(Stub.TRANSACTION_getVersion, _data, _reply, 0);
					// readException rethrows any exception the service reported before the result
					// is read, matching the order writeNoException then value in onTransact.
					_reply.readException();
					result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return result;
			}

			@Override
			public boolean bindToSEIO() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result = false;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(Stub.TRANSACTION_bindToSEIO, _data, _reply, 0);
					_reply.readException();
					// Booleans travel as an int; the stub writes 1 or 0, and any nonzero value
					// read here counts as true.
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void unBindToSEIO() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(Stub.TRANSACTION_unBindToSEIO, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void registerCallback(ISEIOConnection conn) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null connection is sent as a null binder, so the service side's
					// asInterface also yields null.
					_data.writeStrongBinder((conn != null) ? conn.asBinder() : null);
					remote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void unregisterCallback(ISEIOConnection conn) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((conn != null) ? conn.asBinder() : null);
					remote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * Cast an IBinder object into an ISEIOAgentService interface,
		 * creating a proxy if needed.
		 */
		public static ISEIOAgentService asInterface(IBinder obj) {
			// A null binder maps to a null interface rather than a Proxy around nothing.
			if ((obj == null)) {
				return null;
			}
			// A non-null local interface of the right type means the service lives in this
			// process, so it is returned as is; otherwise calls go through a Proxy.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && iin instanceof ISEIOAgentService)) {
				return ((ISEIOAgentService) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			String descriptor = DESCRIPTOR;
			switch (code) {
			// The descriptor query is answered without enforceInterface, because it carries no
			// interface token.
			case INTERFACE_TRANSACTION: {
				reply.writeString(descriptor);
				return true;
			}
			case TRANSACTION_getVersion: {
				data.enforceInterface(descriptor);
				String result = this.getVersion();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case TRANSACTION_bindToSEIO: {
				data.enforceInterface(descriptor);
				boolean _result = this.bindToSEIO();
				reply.writeNoException();
				reply.writeInt(_result ? 0x01 : 0x00);
				return true;
			}
			case TRANSACTION_unBindToSEIO: {
				data.enforceInterface(descriptor);
				this.unBindToSEIO();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_registerCallback: {
				data.enforceInterface(descriptor);
				// The callback arrives as a raw binder and is wrapped by
				// ISEIOConnection.Stub.asInterface, giving a Proxy when it came from another
				// process so the service can call back across it.
				ISEIOConnection conn = ISEIOConnection.Stub.asInterface(data.readStrongBinder());
				this.registerCallback(conn);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_unregisterCallback: {
				data.enforceInterface(descriptor);
				ISEIOConnection conn = ISEIOConnection.Stub.asInterface(data.readStrongBinder());
				this.unregisterCallback(conn);
				reply.writeNoException();
				return true;
			}
			}
			// Codes not handled above go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Id of the IPC interface.
		 */
		private static final String DESCRIPTOR = "com.cysanix.seio.aidl.ISEIOAgentService";
		/**
		 * Constant of transaction function.
		 * 
		 */
		static final int TRANSACTION_getVersion = IBinder.FIRST_CALL_TRANSACTION + 0;
		/**
		 * Codes are consecutive offsets from FIRST_CALL_TRANSACTION; Proxy and onTransact use the
		 * same constants, so a peer in another process must use identical numbering.
		 */
		static final int TRANSACTION_bindToSEIO = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_unBindToSEIO = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 4;
	}

	// ----------------------------------------------------------------------

	/**
	 * Service interface function.
	 * 
	 */
	public String getVersion() throws RemoteException;

	public boolean bindToSEIO() throws RemoteException;

	public void unBindToSEIO() throws RemoteException;

	public void registerCallback(ISEIOConnection conn) throws RemoteException;

	public void unregisterCallback(ISEIOConnection conn) throws RemoteException;
}
