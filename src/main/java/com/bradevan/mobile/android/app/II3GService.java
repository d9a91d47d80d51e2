package com.bradevan.mobile.android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

/**
 * The I3G service's binder interface, in the form the AIDL tool gives; the Stub is bound in the
 * same process (I3GService.onBind and onBindo).
 */
public interface II3GService extends IInterface {

	String getI3GAndVersion() throws RemoteException;

	String getInfoString() throws RemoteException;

	String getItem1() throws RemoteException;

	String getItem2(int eventType) throws RemoteException;

	String getMAC() throws RemoteException;

	String getMACHDD() throws RemoteException;

	String getMACNormalString() throws RemoteException;

	String getMDUInfo(int eventCode, int csid, int collectionType) throws RemoteException;

	String getProtocolString(int eventCode, String userInfo, String accessInfo, String sessionId,
			String businessNum, String additionInfo) throws RemoteException;

	int runI3GMobile() throws RemoteException;

	Map runi3GGetEXData(boolean isEx) throws RemoteException;

	void setCollServerInfo(String host, int port, int timeout) throws RemoteException;

	void setWasServerInfo(String host, int port, String path) throws RemoteException;

	abstract class Stub extends Binder implements II3GService {
		private static final String DESCRIPTOR = "com.bradevan.mobile.android.app.II3GService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
