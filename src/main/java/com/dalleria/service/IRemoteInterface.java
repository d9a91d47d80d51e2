/*
 * Defines both ends of a Binder IPC contract in which every operation returns a Map. A caller
 * turns an IBinder into an IRemoteInterface through Stub.asInterface. A binder from the same
 * process yields the service object itself; any other is wrapped in Proxy, which marshals the
 * arguments into a Parcel and blocks in transact until the reply arrives. On the service side,
 * Stub.onTransact checks the interface token, reads the arguments in the order Proxy wrote them,
 * calls the method a concrete subclass supplies, and writes a no-exception marker followed by the
 * Map. The descriptor string, the transaction codes 1 to 24 and each method's argument order
 * together form the wire contract that both halves share.
 */
package com.dalleria.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Binder contract for a cross-process service whose calls all return a Map. Each method maps to a
 * fixed transaction code. Proxy and Stub.onTransact must agree on that code and on the order of
 * the written arguments, or the wrong method runs on the wrong data.
 */
public interface IRemoteInterface extends IInterface {
    /**
     * Stub is abstract and only does the Binder dispatch. A service subclasses it and supplies the
     * Map-returning methods declared at the bottom of the interface, which onTransact then calls.
     */
    abstract class Stub extends Binder implements IRemoteInterface {
        /**
         * Used by attachInterface and queryLocalInterface. Proxy writes the same text as a literal
         * and onTransact checks it as a literal, so every copy must stay identical or
         * enforceInterface rejects each incoming call.
         */
        private static final String DESCRIPTOR = "com.dalleria.service.IRemoteInterface";

        private static class Proxy implements IRemoteInterface {
            /**
             * Set once in the constructor and used by every method's transact call and by
             * asBinder.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public Map getCert_map(int position) throws RemoteException {
                // Every Proxy method follows this pattern. It obtains a request and a reply parcel
                // from the pool, writes the token and then the arguments, transacts, rethrows any
                // remote error and reads the Map. The finally block recycles both parcels even
                // when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // Must be the first thing in the request, because enforceInterface on the
                    // service side reads it back before any argument.
                    _data.writeInterfaceToken("com.dalleria.service.IRemoteInterface");
                    _data.writeInt(position);
                    // Code 7 selects the getCert_map branch of onTransact. Flags of 0 make the
                    // call synchronous, so this thread blocks until the service returns and the
                    // reply is filled.
                    this.remote.transact(7, _data, _reply, 0);
                    // If the service side recorded an exception in the reply, it is thrown here.
                    // Otherwise this consumes the no-exception marker, so the next read starts at
                    // the Map.
                    _reply.readException();
                    // The class loader resolves any Parcelable or Serializable values stored in
                    // the Map. readHashMap builds a new HashMap, so the result stays valid after
                    // the reply parcel is recycled below.
                    Map map = _reply.readHashMap(getClass().getClassLoader());
                    return map;
                } finally {
                    // Recycled parcels go back to a shared pool and must not be read afterward,
                    // which is why the map is read inside the try before this runs.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Map getCertCount_map() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dalleria.service.IRemoteInterface");
                    // No arguments follow the token, and onTransact case 1 reads nothing more.
                    this.remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                    Map map = _reply.readHashMap(getClass().getClassLoader());
                    return map;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Map getCertList_map() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dalleria.service.IRemoteInterface");
                    // Code 2, with a token-only request like code 1.
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    Map map = _reply.readHashMap(getClass().getClassLoader());
                    return map;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Map getCertList_Filter_map(String certType, String subjectDN, String oid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dalleria.service.IRemoteInterface");
                    // Three strings go in this order: certType, subjectDN, oid. Case 3 reads them
                    // back in the same order, so swapping two writes here would silently swap the
                    // filter fields on the service side.
                    _data.writeString(certType);
                    _data.writeString(subjectDN);
                    _data.writeString(oid);
                    this.remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    Map map = _reply.readHashMap(getClass().getClassLoader());
                    return map;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Map getCertList_Filter_SubjectDn(String subjectDn) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dalleria.service.IRemoteInterface");
                    _data.writeString(subjectDn);
                    // Code 4 carries exactly one string after the token.
                    this.remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                    Map map = _reply.readHashMap(getClass().getClassLoader());
                    return map;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Map getCertList_Filter_Oid(String oid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dalleria.service.IRemoteInterface");
                    _data.writeString(oid);
                    // Code 5 also carries one string, and only the code tells the service whether
                    // it is an oid or a subject DN.
                    this.remote.transact(5, _data, _reply, 0);
                    _reply.readException();
                    Map map = _reply.readHashMap(getClass().getClassLoader());
                    return map;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Map getCertList_SD_map() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dalleria.service.IRemoteInterface");
                    // Code 6, with a token-only request.
                    this.remote.transact(6, _data, _reply, 0);
                    _reply.readException();
                    Map map = _reply.readHashMap(getClass().getClassLoader());
                    return map;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Map Usim_Sign_map(String Role, int Position, String Password) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dalleria.service.IRemoteInterface");
                    // The String, int, String layout of Role, Position and Password is shared by
                    // codes 8, 9, 10, 11 and 23. Only the transaction code differs, so a wrong
                    // code runs a different signing method with arguments that still parse
                    // correctly.
                    _data.writeString(Role);
                    _data.writeInt(Position);
                    _data.writeString(Password);
                    // Code 8 dispatches to Usim_Sign_map.
                    this.remote.transact(8, _data, _reply, 0);
                    _reply.readException();
                    Map map = _reply.readHashMap(getClass().getClassLoader());
                    return map;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Map Usim_Sign_P7_map(String Role, int Position, String Password) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dalleria.service.IRemoteInterface");
                    _data.writeString(Role);
                    _data.writeInt(Position);
                    _data.writeString(Password);
                    // Code 9 dispatches to Usim_Sign_P7_map, with the same three-value layout as
                    // code 8.
                    this.remote.transact(9, _data, _reply, 0);
                    _reply.readException();
                    Map map = _reply.readHashMap(getClass().getClassLoader());
                    return map;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Map Usim_Sign_P7_Koscom(String Role, int Position, String Password) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dalleria.service.IRemoteInterface");
                    _data.writeString(Role);
                    _data.writeInt(Position);
                    _data.writeString(Password);
                    // Code 10 uses the same Role, Position, Password layout; the service side
                    // reads it back in case 10.
                    this.remote.transact(10, _data, _reply, 0);
                    _reply.readException();
                    Map map = _reply.readHashMap(getClass().getClassLoader());
                    return map;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Map Usim_Sign_P1_Koscom_Simple(String Role, int Position, String Password) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dalleria.service.IRemoteInterface");
                    _data.writeString(Role);
                    _data.writeInt(Position);
                    _data.writeString(Password);
                    // Code 11 uses the same three-value layout again; only this number separates
                    // it from codes 8, 9, 10 and 23.
                    this.remote.transact(11, _data, _reply, 0);
                    _reply.readException();
                    Map map = _reply.readHashMap(getClass().getClassLoader());
                    return map;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Map Usim_Sign_P7_addTime_map(String Role, int Position, String Password, String time) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dalleria.service.IRemoteInterface");
                    _data.writeString(Role);
                    _data.writeInt(Position);
                    _data.writeString(Password);
                    // time is the fourth value, after the three that the other signing calls send.
                    // Case 12 reads exactly four values, with the int in second place.
                    _data.writeString(time);
                    this.remote.transact(12, _data, _reply, 0);
                    _reply.readException();
                    Map map = _reply.readHashMap(getClass().getClassLoader());
                    return map;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Map addUnAuthAttributesWithSignedDataBase64(String Role, String OID_A, String OID_B) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dalleria.service.IRemoteInterface");
                    _data.writeString(Role);
                    _data.writeString(OID_A);
                    _data.writeString(OID_B);
                    // Code 13 carries three strings: Role, then OID_A, then OID_B.
                    this.remote.transact(13, _data, _reply, 0);
                    _reply.readException();
                    Map map = _reply.readHashMap(getClass().getClassLoader());
                    return map;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Map check_pin_map(String Password) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dalleria.service.IRemoteInterface");
                    _data.writeString(Password);
                    // Code 14 carries Password as its only argument.
                    this.remote.transact(14, _data, _reply, 0);
                    _reply.readException();
                    Map map = _reply.readHashMap(getClass().getClassLoader());
                    return map;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Map putcert_map(String strKey, String role, String tokenInfo, String Password) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dalleria.service.IRemoteInterface");
                    _data.writeString(strKey);
                    _data.writeString(role);
                    _data.writeString(tokenInfo);
                    _data.writeString(Password);
                    // Code 15 carries four strings in this order, and case 15 reads them with four
                    // readString calls in the same order.
                    this.remote.transact(15, _data, _reply, 0);
                    _reply.readException();
                    Map map = _reply.readHashMap(getClass().getClassLoader());
                    return map;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Map putcert_filepath_map(String strKey, String filePath, String Password) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dalleria.service.IRemoteInterface");
                    _data.writeString(strKey);
                    _data.writeString(filePath);
                    _data.writeString(Password);
                    // Code 16 sends strKey, filePath, Password; it has the same shape as code 13
                    // but dispatches elsewhere.
                    this.remote.transact(16, _data, _reply, 0);
                    _reply.readException();
                    Map map = _reply.readHashMap(getClass().getClassLoader());
                    return map;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Map getVidRandom_map(int count) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dalleria.service.IRemoteInterface");
                    // count travels as a 32-bit int, and case 17 reads it back with readInt.
                    _data.writeInt(count);
                    this.remote.transact(17, _data, _reply, 0);
                    _reply.readException();
                    Map map = _reply.readHashMap(getClass().getClassLoader());
                    return map;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Map getEmptyRoom_map() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dalleria.service.IRemoteInterface");
                    // Code 18, with a token-only request.
                    this.remote.transact(18, _data, _reply, 0);
                    _reply.readException();
                    Map map = _reply.readHashMap(getClass().getClassLoader());
                    return map;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Map Usim_Issue_Cert_map(int id, String type, int issuer, String gongin, String yike, String garim) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dalleria.service.IRemoteInterface");
                    // Mixed layout: int, String, int, String, String, String. readInt and
                    // readString are not interchangeable, so each value must keep its position.
                    // For example, issuer is the third value and is picked up by the second
                    // readInt in case 19.
                    _data.writeInt(id);
                    _data.writeString(type);
                    _data.writeInt(issuer);
                    _data.writeString(gongin);
                    _data.writeString(yike);
                    _data.writeString(garim);
                    this.remote.transact(19, _data, _reply, 0);
                    _reply.readException();
                    Map map = _reply.readHashMap(getClass().getClassLoader());
                    return map;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Map Check_User() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dalleria.service.IRemoteInterface");
                    // Code 20, with a token-only request.
                    this.remote.transact(20, _data, _reply, 0);
                    _reply.readException();
                    Map map = _reply.readHashMap(getClass().getClassLoader());
                    return map;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Map Delete_Cert_map(int postion, String gubun) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dalleria.service.IRemoteInterface");
                    // The parameter is spelled postion here and position in the declaration. Only
                    // the wire order matters: an int, then a String, under code 21.
                    _data.writeInt(postion);
                    _data.writeString(gubun);
                    this.remote.transact(21, _data, _reply, 0);
                    _reply.readException();
                    Map map = _reply.readHashMap(getClass().getClassLoader());
                    return map;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Map Verify_VID(int type, String vid, String cipher) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dalleria.service.IRemoteInterface");
                    _data.writeInt(type);
                    _data.writeString(vid);
                    _data.writeString(cipher);
                    // Code 22 sends an int, then vid, then cipher, and case 22 reads them in that
                    // order.
                    this.remote.transact(22, _data, _reply, 0);
                    _reply.readException();
                    Map map = _reply.readHashMap(getClass().getClassLoader());
                    return map;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Map Usim_Sign_P1_map(String Role, int Position, String Password) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dalleria.service.IRemoteInterface");
                    _data.writeString(Role);
                    _data.writeInt(Position);
                    _data.writeString(Password);
                    // Code 23 uses the same three-value layout as code 8 and is distinguished from
                    // it only by this number.
                    this.remote.transact(23, _data, _reply, 0);
                    _reply.readException();
                    Map map = _reply.readHashMap(getClass().getClassLoader());
                    return map;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Map Check_App_Version() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dalleria.service.IRemoteInterface");
                    // Code 24 is the highest numbered transaction, and its request is token-only.
                    this.remote.transact(24, _data, _reply, 0);
                    _reply.readException();
                    Map map = _reply.readHashMap(getClass().getClassLoader());
                    return map;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder rather than this, so asBinder on a Proxy
                // yields the same object that asInterface received.
                return this.remote;
            }
        }

        public Stub() {
            // Registers this object under the descriptor, so that queryLocalInterface(DESCRIPTOR)
            // on this binder returns it. asInterface relies on that to skip Proxy within the same
            // process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteInterface asInterface(IBinder obj) {
            // A null binder yields a null interface rather than a Proxy around nothing.
            if (obj == null) {
                return null;
            }
            // This is non-null only when obj is a local Binder on which attachInterface registered
            // the same descriptor, that is, a Stub in this process. Calls then run directly on the
            // service object, with no parceling and no transaction codes involved.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof IRemoteInterface)) {
                return (IRemoteInterface) iin;
            }
            // Any other binder is wrapped in a new Proxy. Each call creates a separate wrapper
            // around the same remote binder.
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            // A Stub is its own binder, so it hands itself out for other processes to wrap in a
            // Proxy.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each numbered case mirrors one Proxy method: it verifies the token, reads the
            // arguments in write order, calls the subclass implementation, then writes the
            // no-exception marker and the Map. Returning true tells Binder the code was handled.
            // For cross-process calls this runs on a binder thread, so implementations may be
            // entered concurrently.
            switch (code) {
                case 1:
                    // Parcel.enforceInterface throws SecurityException when the token written by
                    // the caller differs from this descriptor, so no argument is read and no
                    // method runs.
                    data.enforceInterface("com.dalleria.service.IRemoteInterface");
                    Map _result = getCertCount_map();
                    // The marker is written only after the implementation returns, so if the
                    // implementation throws, this case writes neither the marker nor a Map.
                    reply.writeNoException();
                    // writeMap stores each entry through writeValue, so every key and value must
                    // be of a type Parcel can marshal, or this call throws after the marker is
                    // already written.
                    reply.writeMap(_result);
                    return true;
                case 2:
                    data.enforceInterface("com.dalleria.service.IRemoteInterface");
                    Map _result2 = getCertList_map();
                    reply.writeNoException();
                    reply.writeMap(_result2);
                    return true;
                case 3:
                    data.enforceInterface("com.dalleria.service.IRemoteInterface");
                    // Java evaluates arguments left to right, so the three readString calls
                    // consume certType, subjectDN and oid in the order Proxy wrote them.
                    Map _result3 = getCertList_Filter_map(data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeMap(_result3);
                    return true;
                case 4:
                    data.enforceInterface("com.dalleria.service.IRemoteInterface");
                    Map _result4 = getCertList_Filter_SubjectDn(data.readString());
                    reply.writeNoException();
                    reply.writeMap(_result4);
                    return true;
                case 5:
                    data.enforceInterface("com.dalleria.service.IRemoteInterface");
                    Map _result5 = getCertList_Filter_Oid(data.readString());
                    reply.writeNoException();
                    reply.writeMap(_result5);
                    return true;
                case 6:
                    data.enforceInterface("com.dalleria.service.IRemoteInterface");
                    Map _result6 = getCertList_SD_map();
                    reply.writeNoException();
                    reply.writeMap(_result6);
                    return true;
                case 7:
                    data.enforceInterface("com.dalleria.service.IRemoteInterface");
                    // Dispatch follows the code number, not the order of declaration: getCert_map
                    // is listed first in Proxy but answers to code 7.
                    Map _result7 = getCert_map(data.readInt());
                    reply.writeNoException();
                    reply.writeMap(_result7);
                    return true;
                case 8:
                    data.enforceInterface("com.dalleria.service.IRemoteInterface");
                    // Reading String, int, String matches the shared signing layout written by
                    // Proxy for code 8.
                    Map _result8 = Usim_Sign_map(data.readString(), data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeMap(_result8);
                    return true;
                case 9:
                    data.enforceInterface("com.dalleria.service.IRemoteInterface");
                    Map _result9 = Usim_Sign_P7_map(data.readString(), data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeMap(_result9);
                    return true;
                case 10:
                    data.enforceInterface("com.dalleria.service.IRemoteInterface");
                    Map _result10 = Usim_Sign_P7_Koscom(data.readString(), data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeMap(_result10);
                    return true;
                case 11:
                    data.enforceInterface("com.dalleria.service.IRemoteInterface");
                    Map _result11 = Usim_Sign_P1_Koscom_Simple(data.readString(), data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeMap(_result11);
                    return true;
                case 12:
                    data.enforceInterface("com.dalleria.service.IRemoteInterface");
                    // Example: a Proxy call with ("r", 2, "p", "t") writes String, int, String,
                    // String. Here readString gives "r", readInt gives 2, readString gives "p",
                    // and the final readString gives "t".
                    Map _result12 = Usim_Sign_P7_addTime_map(data.readString(), data.readInt(), data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeMap(_result12);
                    return true;
                case 13:
                    data.enforceInterface("com.dalleria.service.IRemoteInterface");
                    Map _result13 = addUnAuthAttributesWithSignedDataBase64(data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeMap(_result13);
                    return true;
                case 14:
                    data.enforceInterface("com.dalleria.service.IRemoteInterface");
                    Map _result14 = check_pin_map(data.readString());
                    reply.writeNoException();
                    reply.writeMap(_result14);
                    return true;
                case 15:
                    data.enforceInterface("com.dalleria.service.IRemoteInterface");
                    // Four readString calls in a row return strKey, role, tokenInfo and Password,
                    // in that order.
                    Map _result15 = putcert_map(data.readString(), data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeMap(_result15);
                    return true;
                case 16:
                    data.enforceInterface("com.dalleria.service.IRemoteInterface");
                    Map _result16 = putcert_filepath_map(data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeMap(_result16);
                    return true;
                case 17:
                    data.enforceInterface("com.dalleria.service.IRemoteInterface");
                    Map _result17 = getVidRandom_map(data.readInt());
                    reply.writeNoException();
                    reply.writeMap(_result17);
                    return true;
                case 18:
                    data.enforceInterface("com.dalleria.service.IRemoteInterface");
                    Map _result18 = getEmptyRoom_map();
                    reply.writeNoException();
                    reply.writeMap(_result18);
                    return true;
                case 19:
                    data.enforceInterface("com.dalleria.service.IRemoteInterface");
                    // The two readInt calls pick up id and then issuer, while the four readString
                    // calls take type, gongin, yike and garim, interleaved exactly as Proxy wrote
                    // them.
                    Map _result19 = Usim_Issue_Cert_map(data.readInt(), data.readString(), data.readInt(), data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeMap(_result19);
                    return true;
                case 20:
                    data.enforceInterface("com.dalleria.service.IRemoteInterface");
                    Map _result20 = Check_User();
                    reply.writeNoException();
                    reply.writeMap(_result20);
                    return true;
                case 21:
                    data.enforceInterface("com.dalleria.service.IRemoteInterface");
                    // Reads an int and then a String, matching the order in which the
                    // Delete_Cert_map proxy writes them.
                    Map _result21 = Delete_Cert_map(data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeMap(_result21);
                    return true;
                case 22:
                    data.enforceInterface("com.dalleria.service.IRemoteInterface");
                    // Reads type as an int, then vid and cipher as strings.
                    Map _result22 = Verify_VID(data.readInt(), data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeMap(_result22);
                    return true;
                case 23:
                    data.enforceInterface("com.dalleria.service.IRemoteInterface");
                    Map _result23 = Usim_Sign_P1_map(data.readString(), data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeMap(_result23);
                    return true;
                case 24:
                    data.enforceInterface("com.dalleria.service.IRemoteInterface");
                    Map _result24 = Check_App_Version();
                    reply.writeNoException();
                    reply.writeMap(_result24);
                    return true;
                case 1598968902:
                    // Answers with the descriptor string alone. Unlike the numbered cases, this
                    // one checks no token and writes no exception marker before its reply.
                    reply.writeString("com.dalleria.service.IRemoteInterface");
                    return true;
                default:
                    // Codes this switch does not list fall through to Binder's own handling, which
                    // returns false for codes it does not recognize either.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * Sent as transaction 24 with no arguments.
     */
    Map Check_App_Version() throws RemoteException;

    /**
     * Sent as transaction 20 with no arguments.
     */
    Map Check_User() throws RemoteException;

    /**
     * Transaction 21; position goes first as an int, then gubun as a string.
     */
    Map Delete_Cert_map(int position, String gubun) throws RemoteException;

    /**
     * Transaction 19; the six values travel in parameter order, mixing ints and strings.
     */
    Map Usim_Issue_Cert_map(int id, String type, int issuer, String gongin, String yike, String garim) throws RemoteException;

    /**
     * Transaction 11, with the Role, Position, Password layout.
     */
    Map Usim_Sign_P1_Koscom_Simple(String Role, int Position, String Password) throws RemoteException;

    /**
     * Transaction 23, with the same layout as transaction 8.
     */
    Map Usim_Sign_P1_map(String Role, int Position, String Password) throws RemoteException;

    /**
     * Transaction 10, with the Role, Position, Password layout.
     */
    Map Usim_Sign_P7_Koscom(String Role, int Position, String Password) throws RemoteException;

    /**
     * Transaction 12; time is appended as a fourth value after Password.
     */
    Map Usim_Sign_P7_addTime_map(String Role, int Position, String Password, String time) throws RemoteException;

    /**
     * Transaction 9, with the Role, Position, Password layout.
     */
    Map Usim_Sign_P7_map(String Role, int Position, String Password) throws RemoteException;

    /**
     * Transaction 8, the lowest-numbered of the signing calls that share this layout.
     */
    Map Usim_Sign_map(String Role, int Position, String Password) throws RemoteException;

    /**
     * Transaction 22; the int comes first, then the two strings.
     */
    Map Verify_VID(int type, String vid, String cipher) throws RemoteException;

    /**
     * Transaction 13, with three strings in parameter order.
     */
    Map addUnAuthAttributesWithSignedDataBase64(String Role, String OID_A, String OID_B) throws RemoteException;

    /**
     * Transaction 14, with Password as the only argument.
     */
    Map check_pin_map(String Password) throws RemoteException;

    /**
     * Transaction 1, the lowest code, with no arguments.
     */
    Map getCertCount_map() throws RemoteException;

    /**
     * Transaction 5, with one string.
     */
    Map getCertList_Filter_Oid(String oid) throws RemoteException;

    /**
     * Transaction 4, with one string.
     */
    Map getCertList_Filter_SubjectDn(String subjectDn) throws RemoteException;

    /**
     * Transaction 3, with three strings in parameter order.
     */
    Map getCertList_Filter_map(String certType, String subjectDN, String oid) throws RemoteException;

    /**
     * Transaction 6, with no arguments.
     */
    Map getCertList_SD_map() throws RemoteException;

    /**
     * Transaction 2, with no arguments.
     */
    Map getCertList_map() throws RemoteException;

    /**
     * Transaction 7, with position as a single int.
     */
    Map getCert_map(int position) throws RemoteException;

    /**
     * Transaction 18, with no arguments.
     */
    Map getEmptyRoom_map() throws RemoteException;

    /**
     * Transaction 17, with count as a single int.
     */
    Map getVidRandom_map(int count) throws RemoteException;

    /**
     * Transaction 16, with three strings in parameter order.
     */
    Map putcert_filepath_map(String strKey, String filePath, String Password) throws RemoteException;

    /**
     * Transaction 15, with four strings in parameter order.
     */
    Map putcert_map(String strKey, String role, String tokenInfo, String Password) throws RemoteException;
}
