/*
 * Marshals calls to a certificate service across Android Binder. Callers get an implementation
 * from Stub.asInterface, which returns the same-process Stub object directly or wraps a remote
 * binder in a Proxy. For each call, Proxy writes an interface token and the arguments into a
 * Parcel and sends them under a fixed transaction code. Stub.onTransact checks the token, reads
 * the arguments back, calls the abstract method a service subclass implements, and writes an
 * exception header followed by the result. Each side rebuilds the descriptor at call time from its
 * own byte table through its own decodeString, so the two tables and routines must yield equal
 * strings.
 */
package com.soltato.usim.smartcert3rd;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract between callers and the certificate service. Each method travels under a fixed
 * transaction code. Stub.onTransact must read arguments in exactly the order Proxy writes them,
 * so a signature change here means changing both sides together, or calls decode the wrong fields.
 */
public interface SmartCertAidlService extends IInterface
{
    /**
     * Transaction 38. The surrogate_Signed_Data string is written before the subCA byte array, and
     * the reply holds nothing beyond the exception header.
     */
    void addUnSignedAttribute(String surrogate_Signed_Data, byte[] subCA) throws RemoteException;

    /**
     * Transaction 39. Sends subCA as a byte array and reads a byte array back; a null array on
     * either side arrives as null, because Parcel encodes it as length -1.
     */
    byte[] addUnSignedAttributeWithSignedData(byte[] subCA) throws RemoteException;

    /**
     * Transaction 40. One string each way; writeString and readString carry null through
     * unchanged.
     */
    String addUnSignedAttributeWithSignedDataBase64(String surrogate_Signed_Data) throws RemoteException;

    /**
     * Transaction 32. The index int is written before the subject string; the result comes back
     * behind a presence int, so null is a legal reply.
     */
    SmartCertResult deleteCertAndPriKey(int certindex, String subject) throws RemoteException;

    /**
     * Transaction 47. Sends one string; the reply uses the same presence-flag encoding as every
     * SmartCertResult return.
     */
    SmartCertResult deleteSDMemoryCert(String subject) throws RemoteException;

    /**
     * Transaction 43. Four strings are written and read in parameter order; the reply is a bare
     * int after the exception header.
     */
    int findCertIndex(String issuerDN, String serialNumber, String VIDRandom, String verifyData) throws RemoteException;

    /**
     * Transaction 28. keyPairAlg travels behind a presence int, so a null argument reaches the
     * implementation as null rather than failing in Proxy.
     */
    byte[] genKeyPair(SmartCertKeyPairAlg keyPairAlg) throws RemoteException;

    /**
     * Transaction 6. One string goes out and a bare int comes back.
     */
    int getCertCount(String derCAs) throws RemoteException;

    /**
     * Transaction 11. The index is written before derCAs, and the certificate comes back as a byte
     * array.
     */
    byte[] getCertificate(int certindex, String derCAs) throws RemoteException;

    /**
     * Transaction 18. isSubCA crosses as an int placed between the index and derCAs; Stub treats
     * any non-zero value as true.
     */
    String getCertificatePolicy(int certindex, boolean isSubCA, String derCAs) throws RemoteException;

    /**
     * Transaction 12. derCAs is written before DN, unlike the per-certificate getters, which put
     * the int index first.
     */
    String getDNAttributeValue(String derCAs, String DN) throws RemoteException;

    /**
     * Transaction 13. Takes the same inputs as getDNAttributeValue, but the reply is a string
     * array; a null array comes back as null.
     */
    String[] getDNAttributeValues(String derCAs, String DN) throws RemoteException;

    /**
     * Transaction 16. Uses the int-index-then-derCAs layout shared by the per-certificate string
     * getters.
     */
    String getExpiredDate(int certindex, String derCAs) throws RemoteException;

    /**
     * Transaction 36. Only the interface token goes out; the reply is a SmartCertResult behind a
     * presence int.
     */
    SmartCertResult getIsServiceValidState() throws RemoteException;

    /**
     * Transaction 14. An int index, then the derCAs string; the reply is a string.
     */
    String getIssuerDN(int certindex, String derCAs) throws RemoteException;

    /**
     * Transaction 3. Takes no arguments and returns a string that may be null.
     */
    String getLastExceptions() throws RemoteException;

    /**
     * Transaction 5. Takes no arguments; the reply is a bare int after the exception header.
     */
    int getMaxCertCount() throws RemoteException;

    /**
     * Transaction 7. Takes no arguments and returns an int.
     */
    int getMaxPinLen() throws RemoteException;

    /**
     * Transaction 8. Takes no arguments and returns an int.
     */
    int getMinPinLen() throws RemoteException;

    /**
     * Transaction 29. A byte array goes in and a byte array comes out, each able to be null.
     */
    byte[] getPublicKey(byte[] publicKeyInfo) throws RemoteException;

    /**
     * Transaction 33. Takes no arguments and returns an int.
     */
    int getRegisterSessionTimout() throws RemoteException;

    /**
     * Transaction 34. Takes no arguments and returns a string.
     */
    String getRegisterURL() throws RemoteException;

    /**
     * Transaction 2. Takes no arguments; the result is decoded only when its presence int is
     * non-zero.
     */
    SmartCertResult getResultCode() throws RemoteException;

    /**
     * Transaction 9. Takes no arguments and returns an int.
     */
    int getRetryPinCount() throws RemoteException;

    /**
     * Transaction 42. An index, then derCAs; the reply is a string.
     */
    String getSerialNumber(int certindex, String derCAs) throws RemoteException;

    /**
     * Transaction 30. message, a presence-flagged signAlg and publicKeyInfo are written in that
     * order, and Stub reads them in the same order.
     */
    byte[] getSignature(byte[] message, SmartCertSignAlg signAlg, byte[] publicKeyInfo) throws RemoteException;

    /**
     * Transaction 24. Wire order is the index, two presence-flagged Parcelables (signType, then
     * option), then outputData, value and UserDN; the reply is a byte array.
     */
    byte[] getSignedData(int certindex, SmartCertSignType signType, SmartCertSignOption option, byte[] outputData, String value, String UserDN) throws RemoteException;

    /**
     * Transaction 25. Same argument layout as getSignedData; only the reply type differs, a string
     * instead of a byte array.
     */
    String getSignedDataBase64(int certindex, SmartCertSignType signType, SmartCertSignOption option, byte[] outputData, String value, String UserDN) throws RemoteException;

    /**
     * Transaction 41. An index, then derCAs; the reply is a string.
     */
    String getSubjectAltName(int certindex, String derCAs) throws RemoteException;

    /**
     * Transaction 15. An index, then derCAs; the reply is a string.
     */
    String getSubjectDN(int certindex, String derCAs) throws RemoteException;

    /**
     * Transaction 45. type travels behind a presence int, so null reaches the implementation as
     * null.
     */
    String getTokenInfo(SmartCertInfoType type) throws RemoteException;

    /**
     * Transaction 37. Takes no arguments and returns an int.
     */
    int getUpdateState() throws RemoteException;

    /**
     * Transaction 35. Takes no arguments and returns a string.
     */
    String getUpdateURL() throws RemoteException;

    /**
     * Transaction 21. An index, then derCAs; the reply is a byte array.
     */
    byte[] getVIDRandom(int certindex, String derCAs) throws RemoteException;

    /**
     * Transaction 22. Same inputs as getVIDRandom; the reply is a string instead of a byte array.
     */
    String getVIDRandomBase64(int certindex, String derCAs) throws RemoteException;

    /**
     * Transaction 17. An index, then derCAs; the reply is a string.
     */
    String getValidStartDate(int certindex, String derCAs) throws RemoteException;

    /**
     * Transaction 44. The boolean comes back as an int, and Proxy reads any non-zero value as
     * true.
     */
    boolean isInitPin() throws RemoteException;

    /**
     * Transaction 10. The boolean comes back as 1 or 0.
     */
    boolean isPinLocked() throws RemoteException;

    /**
     * Transaction 1. noDialog crosses as 1 or 0, ahead of companyName, productName and inputPinLen
     * in that order.
     */
    SmartCertResult isServiceValid(boolean noDialog, String companyName, String productName, int inputPinLen) throws RemoteException;

    /**
     * Transaction 19. passwordString crosses as a byte array, and Stub receives its own new array
     * built from the parcel.
     */
    SmartCertResult login(byte[] passwordString) throws RemoteException;

    /**
     * Transaction 20. Takes no arguments and returns no value; the reply holds only the exception
     * header.
     */
    void logout() throws RemoteException;

    /**
     * Transaction 27. The boolean comes back as 1 or 0.
     */
    boolean possibleKeyGen() throws RemoteException;

    /**
     * Transaction 46. Sends one string; the SmartCertBag reply uses the presence-int convention
     * and may be null.
     */
    SmartCertBag readCertFromSD(String RootStorePW) throws RemoteException;

    /**
     * Transaction 48. A presence-flagged type is followed by the keyUsage and filter strings.
     */
    void setFilter(SmartCertFilterType type, String keyUsage, String filter) throws RemoteException;

    /**
     * Transaction 4. Two strings in parameter order; nothing is returned.
     */
    void setOIDPolicy(String OIDValue, String PolicyOID) throws RemoteException;

    /**
     * Transaction 23. The index, the verifyData byte array and derCAs are written in that order;
     * the reply is a boolean as 1 or 0.
     */
    boolean verifyID(int certindex, byte[] verifyData, String derCAs) throws RemoteException;

    /**
     * Transaction 26. Three byte arrays, then roleName; the result comes behind a presence int.
     */
    SmartCertResult writeCertAndPriKey(byte[] bycert, byte[] byP1Key, byte[] byP2key, String roleName) throws RemoteException;

    /**
     * Transaction 31. Two byte arrays, then roleName; the result comes behind a presence int.
     */
    SmartCertResult writeCertificate(byte[] bycert, byte[] datas, String roleName) throws RemoteException;

    /**
     * Service-side base class. A service subclasses it, implements the interface methods, and
     * hands it out as the binder; onTransact then turns each incoming transaction into a call on
     * those methods.
     */
    public abstract class Stub extends Binder implements SmartCertAidlService {
        /**
         * Descriptor source for the service side. decodeString takes table[5] and table[16] as
         * seeds and then reads later entries in sequence. Changing any entry changes the
         * descriptor, which then no longer matches what Proxy writes unless its own table is
         * changed to agree.
         */
        private static final byte[] encodedDescriptor = {71, 18, 117, -67, 14, 0, -61, 56, 16, -11, -2, 14, 8, -12, 0, 20, -1, -7, 13, 7, -73, 73, 0, -8, 6, -61, 71, -4, -10, 19, 4, -15, 4, 15, 4, -63, 65, -12, -52, 39, 28, -10, 19, 4, -47, 36, 15, 4, -49, 42, -3, 10, -23, 20, 15, 6, -11, -4, 4};
        /**
         * Returns the local object itself when the binder belongs to this process, so calls skip
         * parceling. Any other binder, or a local object of another type, is wrapped in a Proxy
         * that marshals every call. A null binder gives null, not a proxy.
         */
        public static SmartCertAidlService asInterface(IBinder obj) {
            // A null binder short-circuits here so that queryLocalInterface is never called on
            // null.
            if (obj == null) {
                return null;
            }
            byte[] table = encodedDescriptor;
            // For a binder in this process, queryLocalInterface returns the object that
            // attachInterface registered under an equal descriptor; for a remote binder it returns
            // null, which leads to the Proxy branch.
            IInterface iface = obj.queryLocalInterface(decodeString(table[5], table[16], table[5]).intern());
            if (iface == null || !(iface instanceof SmartCertAidlService)) {
                return new Proxy(obj);
            }
            return (SmartCertAidlService) iface;
        }

        @Override
        public IBinder asBinder() {
            // A Stub is its own binder, so the object that implements the interface and the binder
            // handed to other processes are the same instance.
            return this;
        }

        
        public Stub() {
            byte[] table = encodedDescriptor;
            // attachInterface records this object and the descriptor on the Binder. That lets
            // queryLocalInterface return it to same-process callers and lets
            // getInterfaceDescriptor report the descriptor. Subclasses reach this through their
            // implicit super() call.
            attachInterface(this, decodeString(table[5], table[16], table[5]).intern());
        }

        /**
         * Dispatch for incoming calls. Every case has the same shape: check the interface token,
         * read arguments in the order Proxy wrote them, call the method, write the no-exception
         * header, then write the result. Handled codes return true; anything else goes to Binder's
         * default handling.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            int i = code;
            Parcel parcel = reply;
            // 1598968902 is IBinder.INTERFACE_TRANSACTION. That query skips the switch and is
            // answered at the end of the method by writing the descriptor, with no interface-token
            // check.
            if (i != 1598968902) {
                // Nullable Parcelable arguments start as null and are filled only when the
                // caller's presence int is non-zero. These are locals of a single invocation and
                // only one case runs, so no value carries over between calls.
                SmartCertInfoType smartCertInfoType = null;
                SmartCertSignAlg smartCertSignAlg = null;
                SmartCertKeyPairAlg smartCertKeyPairAlg = null;
                SmartCertSignOption smartCertSignOption = null;
                SmartCertFilterType smartCertFilterType = null;
                Parcel dataParcel = data;
                // Used only by the isInitPin case to turn its result into 1 or 0.
                boolean z = false;
                // The case numbers must equal the constants Proxy passes to transact. They do not
                // follow the interface's declaration order, so a new method needs a code that is
                // unused on both sides.
                switch (i) {
                    case 1:
                        byte[] table = encodedDescriptor;
                        // enforceInterface compares the token that Proxy wrote with
                        // writeInterfaceToken against this descriptor. On a mismatch it throws
                        // SecurityException before any argument is read.
                        dataParcel.enforceInterface(decodeString(table[5], table[16], table[5]).intern());
                        // Java evaluates arguments left to right, so the reads run as flag,
                        // companyName, productName, inputPinLen, matching Proxy.isServiceValid.
                        // Reordering these expressions reorders the reads and scrambles the
                        // fields.
                        SmartCertResult _result = isServiceValid(data.readInt() != 0, data.readString(), data.readString(), data.readInt());
                        // The no-exception header must come before the result, because Proxy calls
                        // readException before it reads any value.
                        parcel.writeNoException();
                        if (_result != null) {
                            // A presence int of 1 comes before the object. Proxy checks this int
                            // first and calls CREATOR only when it is non-zero.
                            parcel.writeInt(1);
                            // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which marks the
                            // object as a return value; Proxy writes arguments with flag 0.
                            _result.writeToParcel(parcel, 1);
                            break;
                        } else {
                            // 0 tells Proxy to return null without reading anything more from the
                            // reply.
                            parcel.writeInt(0);
                            break;
                        }
                    case 2:
                        byte[] table2 = encodedDescriptor;
                        dataParcel.enforceInterface(decodeString(table2[5], table2[16], table2[5]).intern());
                        SmartCertResult _result2 = getResultCode();
                        parcel.writeNoException();
                        if (_result2 != null) {
                            parcel.writeInt(1);
                            _result2.writeToParcel(parcel, 1);
                            break;
                        } else {
                            parcel.writeInt(0);
                            break;
                        }
                    case 3:
                        byte[] table3 = encodedDescriptor;
                        dataParcel.enforceInterface(decodeString(table3[5], table3[16], table3[5]).intern());
                        String _result3 = getLastExceptions();
                        parcel.writeNoException();
                        // writeString accepts null, and Proxy's readString returns null for it, so
                        // a null result needs no special case.
                        parcel.writeString(_result3);
                        break;
                    case 4:
                        byte[] table4 = encodedDescriptor;
                        dataParcel.enforceInterface(decodeString(table4[5], table4[16], table4[5]).intern());
                        // The reads run OIDValue first, then PolicyOID, the order
                        // Proxy.setOIDPolicy writes them; a void method replies with the header
                        // only.
                        setOIDPolicy(data.readString(), data.readString());
                        parcel.writeNoException();
                        break;
                    case 5:
                        byte[] table5 = encodedDescriptor;
                        dataParcel.enforceInterface(decodeString(table5[5], table5[16], table5[5]).intern());
                        int _result4 = getMaxCertCount();
                        parcel.writeNoException();
                        parcel.writeInt(_result4);
                        break;
                    case 6:
                        byte[] table6 = encodedDescriptor;
                        dataParcel.enforceInterface(decodeString(table6[5], table6[16], table6[5]).intern());
                        // A null derCAs written by Proxy arrives here as null.
                        int _result5 = getCertCount(data.readString());
                        parcel.writeNoException();
                        parcel.writeInt(_result5);
                        break;
                    case 7:
                        byte[] table7 = encodedDescriptor;
                        dataParcel.enforceInterface(decodeString(table7[5], table7[16], table7[5]).intern());
                        int _result6 = getMaxPinLen();
                        parcel.writeNoException();
                        parcel.writeInt(_result6);
                        break;
                    case 8:
                        byte[] table8 = encodedDescriptor;
                        dataParcel.enforceInterface(decodeString(table8[5], table8[16], table8[5]).intern());
                        int _result7 = getMinPinLen();
                        parcel.writeNoException();
                        parcel.writeInt(_result7);
                        break;
                    case 9:
                        byte[] table9 = encodedDescriptor;
                        dataParcel.enforceInterface(decodeString(table9[5], table9[16], table9[5]).intern());
                        int _result8 = getRetryPinCount();
                        parcel.writeNoException();
                        parcel.writeInt(_result8);
                        break;
                    case 10:
                        byte[] table10 = encodedDescriptor;
                        dataParcel.enforceInterface(decodeString(table10[5], table10[16], table10[5]).intern());
                        boolean _result9 = isPinLocked();
                        parcel.writeNoException();
                        // Booleans cross as 1 or 0, and Proxy treats any non-zero int as true.
                        parcel.writeInt(_result9 ? 1 : 0);
                        break;
                    case 11:
                        byte[] table11 = encodedDescriptor;
                        dataParcel.enforceInterface(decodeString(table11[5], table11[16], table11[5]).intern());
                        // The int index is read before the string, mirroring the Proxy write
                        // order; swapping them would misread both values.
                        byte[] _result10 = getCertificate(data.readInt(), data.readString());
                        parcel.writeNoException();
                        // writeByteArray(null) writes length -1, which Proxy's createByteArray
                        // turns back into null.
                        parcel.writeByteArray(_result10);
                        break;
                    case 12:
                        byte[] table12 = encodedDescriptor;
                        dataParcel.enforceInterface(decodeString(table12[5], table12[16], table12[5]).intern());
                        // Reads derCAs, then DN, the string-first layout Proxy.getDNAttributeValue
                        // uses.
                        String _result11 = getDNAttributeValue(data.readString(), data.readString());
                        parcel.writeNoException();
                        parcel.writeString(_result11);
                        break;
                    case 13:
                        byte[] table13 = encodedDescriptor;
                        dataParcel.enforceInterface(decodeString(table13[5], table13[16], table13[5]).intern());
                        String[] _result12 = getDNAttributeValues(data.readString(), data.readString());
                        parcel.writeNoException();
                        // A null array is written as length -1 and comes back from
                        // createStringArray as null.
                        parcel.writeStringArray(_result12);
                        break;
                    case 14:
                        byte[] table14 = encodedDescriptor;
                        dataParcel.enforceInterface(decodeString(table14[5], table14[16], table14[5]).intern());
                        String _result13 = getIssuerDN(data.readInt(), data.readString());
                        parcel.writeNoException();
                        parcel.writeString(_result13);
                        break;
                    case 15:
                        byte[] table15 = encodedDescriptor;
                        dataParcel.enforceInterface(decodeString(table15[5], table15[16], table15[5]).intern());
                        String _result14 = getSubjectDN(data.readInt(), data.readString());
                        parcel.writeNoException();
                        parcel.writeString(_result14);
                        break;
                    case 16:
                        byte[] table16 = encodedDescriptor;
                        dataParcel.enforceInterface(decodeString(table16[5], table16[16], table16[5]).intern());
                        String _result15 = getExpiredDate(data.readInt(), data.readString());
                        parcel.writeNoException();
                        parcel.writeString(_result15);
                        break;
                    case 17:
                        byte[] table17 = encodedDescriptor;
                        dataParcel.enforceInterface(decodeString(table17[5], table17[16], table17[5]).intern());
                        String _result16 = getValidStartDate(data.readInt(), data.readString());
                        parcel.writeNoException();
                        parcel.writeString(_result16);
                        break;
                    case 18:
                        byte[] table18 = encodedDescriptor;
                        dataParcel.enforceInterface(decodeString(table18[5], table18[16], table18[5]).intern());
                        // Reads the index, then the isSubCA int, then derCAs. Any non-zero middle
                        // int counts as true, although Proxy sends only 1 or 0.
                        String _result17 = getCertificatePolicy(data.readInt(), data.readInt() != 0, data.readString());
                        parcel.writeNoException();
                        parcel.writeString(_result17);
                        break;
                    case 19:
                        byte[] table19 = encodedDescriptor;
                        dataParcel.enforceInterface(decodeString(table19[5], table19[16], table19[5]).intern());
                        // createByteArray allocates a new array holding the caller's bytes, or
                        // returns null when Proxy wrote null.
                        SmartCertResult _result18 = login(data.createByteArray());
                        parcel.writeNoException();
                        if (_result18 != null) {
                            parcel.writeInt(1);
                            _result18.writeToParcel(parcel, 1);
                            break;
                        } else {
                            parcel.writeInt(0);
                            break;
                        }
                    case 20:
                        byte[] table20 = encodedDescriptor;
                        dataParcel.enforceInterface(decodeString(table20[5], table20[16], table20[5]).intern());
                        logout();
                        parcel.writeNoException();
                        break;
                    case 21:
                        byte[] table21 = encodedDescriptor;
                        dataParcel.enforceInterface(decodeString(table21[5], table21[16], table21[5]).intern());
                        // Reads the index, then derCAs; the byte-array reply follows the header.
                        byte[] _result19 = getVIDRandom(data.readInt(), data.readString());
                        parcel.writeNoException();
                        parcel.writeByteArray(_result19);
                        break;
                    case 22:
                        byte[] table22 = encodedDescriptor;
                        dataParcel.enforceInterface(decodeString(table22[5], table22[16], table22[5]).intern());
                        String _result20 = getVIDRandomBase64(data.readInt(), data.readString());
                        parcel.writeNoException();
                        parcel.writeString(_result20);
                        break;
                    case 23:
                        byte[] table23 = encodedDescriptor;
                        dataParcel.enforceInterface(decodeString(table23[5], table23[16], table23[5]).intern());
                        // Reads the index, the verifyData array, then derCAs, the same order as
                        // Proxy.verifyID.
                        boolean _result21 = verifyID(data.readInt(), data.createByteArray(), data.readString());
                        parcel.writeNoException();
                        parcel.writeInt(_result21 ? 1 : 0);
                        break;
                    case 24:
                        byte[] table24 = encodedDescriptor;
                        dataParcel.enforceInterface(decodeString(table24[5], table24[16], table24[5]).intern());
                        // The index is read into a local first because it precedes the type flag
                        // on the wire. Reading the Parcelables first would consume the index as a
                        // presence flag.
                        int certIndex = data.readInt();
                        // CREATOR.createFromParcel reads the type's own fields from the same
                        // parcel, so the next readInt lands on the option's presence flag.
                        SmartCertSignType _arg1 = data.readInt() != 0 ? SmartCertSignType.CREATOR.createFromParcel(dataParcel) : null;
                        if (data.readInt() != 0) {
                            smartCertSignOption = SmartCertSignOption.CREATOR.createFromParcel(dataParcel);
                        }
                        // The remaining reads run outputData, value, UserDN, left to right, after
                        // both Parcelables have been consumed.
                        byte[] _result22 = getSignedData(certIndex, _arg1, smartCertSignOption, data.createByteArray(), data.readString(), data.readString());
                        parcel.writeNoException();
                        parcel.writeByteArray(_result22);
                        break;
                    case 25:
                        byte[] table25 = encodedDescriptor;
                        dataParcel.enforceInterface(decodeString(table25[5], table25[16], table25[5]).intern());
                        int certIndex2 = data.readInt();
                        // Same layout as case 24: the index, then presence-flagged type and
                        // option, with CREATOR advancing the parcel past each object it reads.
                        SmartCertSignType _arg12 = data.readInt() != 0 ? SmartCertSignType.CREATOR.createFromParcel(dataParcel) : null;
                        if (data.readInt() != 0) {
                            smartCertSignOption = SmartCertSignOption.CREATOR.createFromParcel(dataParcel);
                        }
                        // Only the reply differs from case 24; it is a string written after the
                        // header.
                        String _result23 = getSignedDataBase64(certIndex2, _arg12, smartCertSignOption, data.createByteArray(), data.readString(), data.readString());
                        parcel.writeNoException();
                        parcel.writeString(_result23);
                        break;
                    case 26:
                        byte[] table26 = encodedDescriptor;
                        dataParcel.enforceInterface(decodeString(table26[5], table26[16], table26[5]).intern());
                        // Reads three byte arrays, then roleName, mirroring
                        // Proxy.writeCertAndPriKey.
                        SmartCertResult _result24 = writeCertAndPriKey(data.createByteArray(), data.createByteArray(), data.createByteArray(), data.readString());
                        parcel.writeNoException();
                        if (_result24 != null) {
                            parcel.writeInt(1);
                            _result24.writeToParcel(parcel, 1);
                            break;
                        } else {
                            parcel.writeInt(0);
                            break;
                        }
                    case 27:
                        byte[] table27 = encodedDescriptor;
                        dataParcel.enforceInterface(decodeString(table27[5], table27[16], table27[5]).intern());
                        boolean _result25 = possibleKeyGen();
                        parcel.writeNoException();
                        parcel.writeInt(_result25 ? 1 : 0);
                        break;
                    case 28:
                        byte[] table28 = encodedDescriptor;
                        dataParcel.enforceInterface(decodeString(table28[5], table28[16], table28[5]).intern());
                        if (data.readInt() != 0) {
                            // When the flag is 0, smartCertKeyPairAlg stays null and genKeyPair
                            // receives null.
                            smartCertKeyPairAlg = SmartCertKeyPairAlg.CREATOR.createFromParcel(dataParcel);
                        }
                        byte[] _result26 = genKeyPair(smartCertKeyPairAlg);
                        parcel.writeNoException();
                        parcel.writeByteArray(_result26);
                        break;
                    case 29:
                        byte[] table29 = encodedDescriptor;
                        dataParcel.enforceInterface(decodeString(table29[5], table29[16], table29[5]).intern());
                        byte[] _result27 = getPublicKey(data.createByteArray());
                        parcel.writeNoException();
                        parcel.writeByteArray(_result27);
                        break;
                    case 30:
                        byte[] table30 = encodedDescriptor;
                        dataParcel.enforceInterface(decodeString(table30[5], table30[16], table30[5]).intern());
                        // message is read into a local before the algorithm flag because Proxy
                        // writes it first. Reading it inline after the Parcelable would shift
                        // every later field.
                        byte[] _arg0 = data.createByteArray();
                        if (data.readInt() != 0) {
                            smartCertSignAlg = SmartCertSignAlg.CREATOR.createFromParcel(dataParcel);
                        }
                        // publicKeyInfo is the last field Proxy wrote, so it is read after the
                        // optional algorithm.
                        byte[] _result28 = getSignature(_arg0, smartCertSignAlg, data.createByteArray());
                        parcel.writeNoException();
                        parcel.writeByteArray(_result28);
                        break;
                    case 31:
                        byte[] table31 = encodedDescriptor;
                        dataParcel.enforceInterface(decodeString(table31[5], table31[16], table31[5]).intern());
                        // Reads two byte arrays, then roleName, the order Proxy.writeCertificate
                        // writes them.
                        SmartCertResult _result29 = writeCertificate(data.createByteArray(), data.createByteArray(), data.readString());
                        parcel.writeNoException();
                        if (_result29 != null) {
                            parcel.writeInt(1);
                            _result29.writeToParcel(parcel, 1);
                            break;
                        } else {
                            parcel.writeInt(0);
                            break;
                        }
                    case 32:
                        byte[] table32 = encodedDescriptor;
                        dataParcel.enforceInterface(decodeString(table32[5], table32[16], table32[5]).intern());
                        // Reads the index, then subject; the result follows with the presence-int
                        // convention.
                        SmartCertResult _result30 = deleteCertAndPriKey(data.readInt(), data.readString());
                        parcel.writeNoException();
                        if (_result30 != null) {
                            parcel.writeInt(1);
                            _result30.writeToParcel(parcel, 1);
                            break;
                        } else {
                            parcel.writeInt(0);
                            break;
                        }
                    case 33:
                        byte[] table33 = encodedDescriptor;
                        dataParcel.enforceInterface(decodeString(table33[5], table33[16], table33[5]).intern());
                        int _result31 = getRegisterSessionTimout();
                        parcel.writeNoException();
                        parcel.writeInt(_result31);
                        break;
                    case 34:
                        byte[] table34 = encodedDescriptor;
                        dataParcel.enforceInterface(decodeString(table34[5], table34[16], table34[5]).intern());
                        String _result32 = getRegisterURL();
                        parcel.writeNoException();
                        parcel.writeString(_result32);
                        break;
                    case 35:
                        byte[] table35 = encodedDescriptor;
                        dataParcel.enforceInterface(decodeString(table35[5], table35[16], table35[5]).intern());
                        String _result33 = getUpdateURL();
                        parcel.writeNoException();
                        parcel.writeString(_result33);
                        break;
                    case 36:
                        byte[] table36 = encodedDescriptor;
                        dataParcel.enforceInterface(decodeString(table36[5], table36[16], table36[5]).intern());
                        SmartCertResult _result34 = getIsServiceValidState();
                        parcel.writeNoException();
                        if (_result34 != null) {
                            parcel.writeInt(1);
                            _result34.writeToParcel(parcel, 1);
                            break;
                        } else {
                            parcel.writeInt(0);
                            break;
                        }
                    case 37:
                        byte[] table37 = encodedDescriptor;
                        dataParcel.enforceInterface(decodeString(table37[5], table37[16], table37[5]).intern());
                        int _result35 = getUpdateState();
                        parcel.writeNoException();
                        parcel.writeInt(_result35);
                        break;
                    case 38:
                        byte[] table38 = encodedDescriptor;
                        dataParcel.enforceInterface(decodeString(table38[5], table38[16], table38[5]).intern());
                        // Reads the string before the byte array, matching Proxy; nothing is
                        // returned beyond the header.
                        addUnSignedAttribute(data.readString(), data.createByteArray());
                        parcel.writeNoException();
                        break;
                    case 39:
                        byte[] table39 = encodedDescriptor;
                        dataParcel.enforceInterface(decodeString(table39[5], table39[16], table39[5]).intern());
                        byte[] _result36 = addUnSignedAttributeWithSignedData(data.createByteArray());
                        parcel.writeNoException();
                        parcel.writeByteArray(_result36);
                        break;
                    case 40:
                        byte[] table40 = encodedDescriptor;
                        dataParcel.enforceInterface(decodeString(table40[5], table40[16], table40[5]).intern());
                        String _result37 = addUnSignedAttributeWithSignedDataBase64(data.readString());
                        parcel.writeNoException();
                        parcel.writeString(_result37);
                        break;
                    case 41:
                        byte[] table41 = encodedDescriptor;
                        dataParcel.enforceInterface(decodeString(table41[5], table41[16], table41[5]).intern());
                        String _result38 = getSubjectAltName(data.readInt(), data.readString());
                        parcel.writeNoException();
                        parcel.writeString(_result38);
                        break;
                    case 42:
                        byte[] table42 = encodedDescriptor;
                        dataParcel.enforceInterface(decodeString(table42[5], table42[16], table42[5]).intern());
                        String _result39 = getSerialNumber(data.readInt(), data.readString());
                        parcel.writeNoException();
                        parcel.writeString(_result39);
                        break;
                    case 43:
                        byte[] table43 = encodedDescriptor;
                        dataParcel.enforceInterface(decodeString(table43[5], table43[16], table43[5]).intern());
                        // The four strings are read in the order issuerDN, serialNumber,
                        // VIDRandom, verifyData, matching Proxy.findCertIndex.
                        int _result40 = findCertIndex(data.readString(), data.readString(), data.readString(), data.readString());
                        parcel.writeNoException();
                        parcel.writeInt(_result40);
                        break;
                    case 44:
                        byte[] table44 = encodedDescriptor;
                        dataParcel.enforceInterface(decodeString(table44[5], table44[16], table44[5]).intern());
                        boolean _result41 = isInitPin();
                        parcel.writeNoException();
                        // The same effect as writing _result41 ? 1 : 0 directly.
                        if (_result41) {
                            z = true;
                        }
                        parcel.writeInt(z ? 1 : 0);
                        break;
                    case 45:
                        byte[] table45 = encodedDescriptor;
                        dataParcel.enforceInterface(decodeString(table45[5], table45[16], table45[5]).intern());
                        if (data.readInt() != 0) {
                            // When the flag is 0, getTokenInfo receives null.
                            smartCertInfoType = SmartCertInfoType.CREATOR.createFromParcel(dataParcel);
                        }
                        String _result42 = getTokenInfo(smartCertInfoType);
                        parcel.writeNoException();
                        parcel.writeString(_result42);
                        break;
                    case 46:
                        byte[] table46 = encodedDescriptor;
                        dataParcel.enforceInterface(decodeString(table46[5], table46[16], table46[5]).intern());
                        SmartCertBag _result43 = readCertFromSD(data.readString());
                        parcel.writeNoException();
                        // SmartCertBag uses the same presence-int convention, and Proxy decodes it
                        // with SmartCertBag.CREATOR.
                        if (_result43 != null) {
                            parcel.writeInt(1);
                            _result43.writeToParcel(parcel, 1);
                            break;
                        } else {
                            parcel.writeInt(0);
                            break;
                        }
                    case 47:
                        byte[] table47 = encodedDescriptor;
                        dataParcel.enforceInterface(decodeString(table47[5], table47[16], table47[5]).intern());
                        SmartCertResult _result44 = deleteSDMemoryCert(data.readString());
                        parcel.writeNoException();
                        if (_result44 != null) {
                            parcel.writeInt(1);
                            _result44.writeToParcel(parcel, 1);
                            break;
                        } else {
                            parcel.writeInt(0);
                            break;
                        }
                    case 48:
                        byte[] table48 = encodedDescriptor;
                        dataParcel.enforceInterface(decodeString(table48[5], table48[16], table48[5]).intern());
                        if (data.readInt() != 0) {
                            // The type is optional; the keyUsage and filter strings are read after
                            // it whether or not it was present.
                            smartCertFilterType = SmartCertFilterType.CREATOR.createFromParcel(dataParcel);
                        }
                        setFilter(smartCertFilterType, data.readString(), data.readString());
                        parcel.writeNoException();
                        break;
                    default:
                        // Codes not listed go to Binder.onTransact, which handles the framework's
                        // own codes and returns false for any other.
                        return super.onTransact(code, data, reply, flags);
                }
                // Returning true tells the Binder runtime the code was handled and the reply is
                // complete.
                return true;
            }
            byte[] table49 = encodedDescriptor;
            // Only the descriptor is written for the interface query, with no no-exception header
            // before it.
            parcel.writeString(decodeString(table49[5], table49[16], table49[5]).intern());
            return true;
        }

        // Rebuilds the interface descriptor from the encoded byte table.
        private static String decodeString(int lengthSeed, int offsetSeed, int valueSeed) {
            // value holds the byte to write next. Each later byte is the previous one plus the
            // next table entry minus 2, so the table stores steps rather than characters.
            int value = 99 - (valueSeed * 2);
            // position is advanced before each read, so the first entry used is offsetSeed + 5 and
            // entry offsetSeed + 4 is never read.
            int position = offsetSeed + 4;
            // The output length is lengthSeed*3 + 56; for example, a seed of 2 gives 62 bytes.
            int length = (lengthSeed * 3) + 56;
            byte[] source = encodedDescriptor;
            byte[] out = new byte[length];
            // The loop returns right after writing index last, so it reads exactly length - 1
            // entries. The highest index read is offsetSeed + length + 3, and it must stay inside
            // the table or the read throws ArrayIndexOutOfBoundsException.
            int last = length - 1;
            int index;
            if (source == null) {
                value = position + last - 2;
                index = 0;
            } else {
                index = 0;
            }
            while (true) {
                // The cast keeps the low 8 bits, so a running value beyond the byte range wraps;
                // for example, 200 is stored as -56.
                out[index] = (byte) value;
                int next = index + 1;
                if (index == last) {
                    // The String(byte[], int hibyte) constructor with hibyte 0 maps each byte b to
                    // the char b & 0xFF, so no charset decoding happens and negative bytes become
                    // chars 128 to 255.
                    return new String(out, 0);
                }
                position++;
                // Table entries are bytes, but the sum runs in int and is narrowed only when
                // written on the next pass.
                value = value + source[position] - 2;
                index = next;
            }
        }

        /**
         * Client side: each method obtains two parcels, writes the token and arguments, calls
         * transact with its fixed code, checks for a remote exception and reads the result. Its
         * only state is the binder, so concurrent calls each work on their own parcels.
         */
        private static final class Proxy implements SmartCertAidlService {
            /**
             * Inside Proxy this field hides Stub.encodedDescriptor, so Proxy.decodeString reads
             * only this table, and a change to either table never reaches the other side's
             * decoding.
             */
            private static final byte[] encodedDescriptor = {4, 45, 97, -42, -14, 0, 61, -56, -16, 11, 2, -14, -8, 12, 0, -20, 1, 7, -13, -7, 73, -73, 0, 8, -6, 61, -71, 4, 10, -19, -4, 15, -4, -15, -4, 63, -65, 12, 52, -39, -28, 10, -19, -4, 47, -36, -15, -4, 49, -42, 3, -10, 23, -20, -15, -6, 11, 4, -4};
            /**
             * The binder every call is sent through; it is set only in the constructor.
             */
            private IBinder remote;

            /**
             * Built only by asInterface, for a binder with no matching local object.
             */
            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                // Returns the wrapped binder, not the proxy. Passing it back to asInterface
                // therefore yields a new Proxy around the same remote.
                return this.remote;
            }

            // Rebuilds the interface descriptor from the encoded byte table.
            private static String decodeString(int valueSeed, int lengthSeed, int positionSeed) {
                // Unlike the Stub routine, the start position comes from positionSeed, and the
                // first entry read is at 4 - positionSeed*2; for example, a seed of 1 starts the
                // reads at index 2.
                int position = 3 - positionSeed * 2;
                // The first byte is 99 - valueSeed*4, and each later byte subtracts the table
                // entry and then 2, where Stub's routine adds the entry.
                int value = 99 - valueSeed * 4;
                // The length is lengthSeed*2 + 56. Every call site in Proxy passes table[5] for
                // all three seeds, so that one entry sets the start value, the length and the
                // start position together.
                int length = lengthSeed * 2 + 56;
                byte[] source = encodedDescriptor;
                byte[] out = new byte[length];
                int index;
                if (source == null) {
                    value = position + -value - 2;
                    index = 0;
                } else {
                    index = 0;
                }
                while (true) {
                    int next = index + 1;
                    out[index] = (byte) value;
                    // position is incremented even on the final pass, but no read follows it
                    // there. The highest index read is therefore length + 2 - positionSeed*2,
                    // which must lie inside the table.
                    position++;
                    // next is compared before the read, so the loop reads exactly length - 1
                    // entries after writing the first byte.
                    if (next == length) {
                        return new String(out, 0);
                    }
                    value = value + -source[position] - 2;
                    index = next;
                }
            }

            @Override
            public final void addUnSignedAttribute(String surrogate_Signed_Data, byte[] subCA) throws RemoteException {
                // Parcel.obtain takes parcels from a shared pool, and the finally block below
                // returns both to it.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    byte[] table = encodedDescriptor;
                    // The token must be the first thing written, because Stub's enforceInterface
                    // reads it before any argument.
                    _data.writeInterfaceToken(decodeString(table[5], table[5], table[5]).intern());
                    _data.writeString(surrogate_Signed_Data);
                    _data.writeByteArray(subCA);
                    // Flags 0 makes a synchronous two-way call: transact blocks until the service
                    // has filled _reply.
                    this.remote.transact(38, _data, _reply, 0);
                    // readException rethrows an exception the service recorded in the reply
                    // header. After Stub's writeNoException it consumes the header and returns,
                    // leaving the reply positioned at any result.
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both parcels even when transact or
                    // readException throws. Neither parcel may be used after this point.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final byte[] addUnSignedAttributeWithSignedData(byte[] subCA) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    byte[] table = encodedDescriptor;
                    _data.writeInterfaceToken(decodeString(table[5], table[5], table[5]).intern());
                    _data.writeByteArray(subCA);
                    this.remote.transact(39, _data, _reply, 0);
                    _reply.readException();
                    // The return expression is evaluated before the finally block recycles the
                    // reply, so the bytes are copied out first.
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final String addUnSignedAttributeWithSignedDataBase64(String surrogate_Signed_Data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    byte[] table = encodedDescriptor;
                    _data.writeInterfaceToken(decodeString(table[5], table[5], table[5]).intern());
                    _data.writeString(surrogate_Signed_Data);
                    this.remote.transact(40, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final SmartCertResult deleteCertAndPriKey(int certindex, String subject) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    byte[] table = encodedDescriptor;
                    _data.writeInterfaceToken(decodeString(table[5], table[5], table[5]).intern());
                    _data.writeInt(certindex);
                    _data.writeString(subject);
                    this.remote.transact(32, _data, _reply, 0);
                    _reply.readException();
                    // A zero presence int means the service returned null, and nothing more is
                    // read.
                    return _reply.readInt() != 0 ? SmartCertResult.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final SmartCertResult deleteSDMemoryCert(String subject) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    byte[] table = encodedDescriptor;
                    _data.writeInterfaceToken(decodeString(table[5], table[5], table[5]).intern());
                    _data.writeString(subject);
                    this.remote.transact(47, _data, _reply, 0);
                    _reply.readException();
                    // Decoding happens before recycle, so the returned SmartCertResult does not
                    // depend on the reply parcel afterwards.
                    return _reply.readInt() != 0 ? SmartCertResult.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final int findCertIndex(String issuerDN, String serialNumber, String VIDRandom, String verifyData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    byte[] table = encodedDescriptor;
                    _data.writeInterfaceToken(decodeString(table[5], table[5], table[5]).intern());
                    _data.writeString(issuerDN);
                    _data.writeString(serialNumber);
                    _data.writeString(VIDRandom);
                    _data.writeString(verifyData);
                    this.remote.transact(43, _data, _reply, 0);
                    _reply.readException();
                    // The int is read right after the header, because Stub writes nothing else.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final byte[] genKeyPair(SmartCertKeyPairAlg keyPairAlg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    byte[] table = encodedDescriptor;
                    _data.writeInterfaceToken(decodeString(table[5], table[5], table[5]).intern());
                    // The presence int lets Stub tell a null algorithm apart from an object; Stub
                    // reads the object only after seeing 1.
                    if (keyPairAlg != null) {
                        _data.writeInt(1);
                        // Flag 0 marks an argument rather than a return value.
                        keyPairAlg.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.remote.transact(28, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final int getCertCount(String derCAs) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    byte[] table = encodedDescriptor;
                    _data.writeInterfaceToken(decodeString(table[5], table[5], table[5]).intern());
                    _data.writeString(derCAs);
                    this.remote.transact(6, _data, _reply, 0);
                    _reply.readException();
                    // The count comes back as a plain int with no presence flag.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final byte[] getCertificate(int certindex, String derCAs) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    byte[] table = encodedDescriptor;
                    _data.writeInterfaceToken(decodeString(table[5], table[5], table[5]).intern());
                    _data.writeInt(certindex);
                    _data.writeString(derCAs);
                    this.remote.transact(11, _data, _reply, 0);
                    _reply.readException();
                    // A null certificate from the service arrives as null, because it was written
                    // with length -1.
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final String getCertificatePolicy(int certindex, boolean isSubCA, String derCAs) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    byte[] table = encodedDescriptor;
                    _data.writeInterfaceToken(decodeString(table[5], table[5], table[5]).intern());
                    _data.writeInt(certindex);
                    // The boolean is written as 1 or 0 so that Stub can read it with readInt.
                    _data.writeInt(isSubCA ? 1 : 0);
                    _data.writeString(derCAs);
                    this.remote.transact(18, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final String getDNAttributeValue(String derCAs, String DN) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    byte[] table = encodedDescriptor;
                    _data.writeInterfaceToken(decodeString(table[5], table[5], table[5]).intern());
                    // derCAs goes before DN, the order Stub's case 12 reads them.
                    _data.writeString(derCAs);
                    _data.writeString(DN);
                    this.remote.transact(12, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final String[] getDNAttributeValues(String derCAs, String DN) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    byte[] table = encodedDescriptor;
                    _data.writeInterfaceToken(decodeString(table[5], table[5], table[5]).intern());
                    _data.writeString(derCAs);
                    _data.writeString(DN);
                    this.remote.transact(13, _data, _reply, 0);
                    _reply.readException();
                    // createStringArray returns null when Stub wrote a null array.
                    return _reply.createStringArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final String getExpiredDate(int certindex, String derCAs) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    byte[] table = encodedDescriptor;
                    _data.writeInterfaceToken(decodeString(table[5], table[5], table[5]).intern());
                    _data.writeInt(certindex);
                    _data.writeString(derCAs);
                    this.remote.transact(16, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final SmartCertResult getIsServiceValidState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    byte[] table = encodedDescriptor;
                    _data.writeInterfaceToken(decodeString(table[5], table[5], table[5]).intern());
                    this.remote.transact(36, _data, _reply, 0);
                    _reply.readException();
                    // Same presence-int decoding as the other SmartCertResult replies.
                    return _reply.readInt() != 0 ? SmartCertResult.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final String getIssuerDN(int certindex, String derCAs) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    byte[] table = encodedDescriptor;
                    _data.writeInterfaceToken(decodeString(table[5], table[5], table[5]).intern());
                    _data.writeInt(certindex);
                    _data.writeString(derCAs);
                    this.remote.transact(14, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final String getLastExceptions() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    byte[] table = encodedDescriptor;
                    _data.writeInterfaceToken(decodeString(table[5], table[5], table[5]).intern());
                    this.remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    // A null string from the service arrives as null.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final int getMaxCertCount() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    byte[] table = encodedDescriptor;
                    _data.writeInterfaceToken(decodeString(table[5], table[5], table[5]).intern());
                    this.remote.transact(5, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final int getMaxPinLen() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    byte[] table = encodedDescriptor;
                    _data.writeInterfaceToken(decodeString(table[5], table[5], table[5]).intern());
                    this.remote.transact(7, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final int getMinPinLen() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    byte[] table = encodedDescriptor;
                    _data.writeInterfaceToken(decodeString(table[5], table[5], table[5]).intern());
                    this.remote.transact(8, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final byte[] getPublicKey(byte[] publicKeyInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    byte[] table = encodedDescriptor;
                    _data.writeInterfaceToken(decodeString(table[5], table[5], table[5]).intern());
                    _data.writeByteArray(publicKeyInfo);
                    this.remote.transact(29, _data, _reply, 0);
                    _reply.readException();
                    // createByteArray allocates a new array sized by the length in the reply.
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final int getRegisterSessionTimout() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    byte[] table = encodedDescriptor;
                    _data.writeInterfaceToken(decodeString(table[5], table[5], table[5]).intern());
                    this.remote.transact(33, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final String getRegisterURL() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    byte[] table = encodedDescriptor;
                    _data.writeInterfaceToken(decodeString(table[5], table[5], table[5]).intern());
                    this.remote.transact(34, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final SmartCertResult getResultCode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    byte[] table = encodedDescriptor;
                    _data.writeInterfaceToken(decodeString(table[5], table[5], table[5]).intern());
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    // A zero presence int returns null without touching CREATOR.
                    return _reply.readInt() != 0 ? SmartCertResult.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final int getRetryPinCount() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    byte[] table = encodedDescriptor;
                    _data.writeInterfaceToken(decodeString(table[5], table[5], table[5]).intern());
                    this.remote.transact(9, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final String getSerialNumber(int certindex, String derCAs) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    byte[] table = encodedDescriptor;
                    _data.writeInterfaceToken(decodeString(table[5], table[5], table[5]).intern());
                    _data.writeInt(certindex);
                    _data.writeString(derCAs);
                    this.remote.transact(42, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final byte[] getSignature(byte[] message, SmartCertSignAlg signAlg, byte[] publicKeyInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    byte[] table = encodedDescriptor;
                    _data.writeInterfaceToken(decodeString(table[5], table[5], table[5]).intern());
                    // message must come before the algorithm, because Stub reads it first into its
                    // own local.
                    _data.writeByteArray(message);
                    if (signAlg != null) {
                        _data.writeInt(1);
                        signAlg.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // publicKeyInfo is written last, after the optional algorithm.
                    _data.writeByteArray(publicKeyInfo);
                    this.remote.transact(30, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final byte[] getSignedData(int certindex, SmartCertSignType signType, SmartCertSignOption option, byte[] outputData, String value, String UserDN) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    byte[] table = encodedDescriptor;
                    _data.writeInterfaceToken(decodeString(table[5], table[5], table[5]).intern());
                    _data.writeInt(certindex);
                    // Each optional Parcelable gets its own presence int, so signType and option
                    // can be null independently of each other.
                    if (signType != null) {
                        _data.writeInt(1);
                        signType.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (option != null) {
                        _data.writeInt(1);
                        option.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The byte array and both strings follow both Parcelables, in the order Stub's
                    // case 24 reads them.
                    _data.writeByteArray(outputData);
                    _data.writeString(value);
                    _data.writeString(UserDN);
                    this.remote.transact(24, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final String getSignedDataBase64(int certindex, SmartCertSignType signType, SmartCertSignOption option, byte[] outputData, String value, String UserDN) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    byte[] table = encodedDescriptor;
                    _data.writeInterfaceToken(decodeString(table[5], table[5], table[5]).intern());
                    _data.writeInt(certindex);
                    if (signType != null) {
                        _data.writeInt(1);
                        signType.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (option != null) {
                        _data.writeInt(1);
                        option.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeByteArray(outputData);
                    _data.writeString(value);
                    _data.writeString(UserDN);
                    // Uses code 25 with the same argument layout as getSignedData; only the reply
                    // type differs.
                    this.remote.transact(25, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final String getSubjectAltName(int certindex, String derCAs) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    byte[] table = encodedDescriptor;
                    _data.writeInterfaceToken(decodeString(table[5], table[5], table[5]).intern());
                    _data.writeInt(certindex);
                    _data.writeString(derCAs);
                    this.remote.transact(41, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final String getSubjectDN(int certindex, String derCAs) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    byte[] table = encodedDescriptor;
                    _data.writeInterfaceToken(decodeString(table[5], table[5], table[5]).intern());
                    _data.writeInt(certindex);
                    _data.writeString(derCAs);
                    this.remote.transact(15, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final String getTokenInfo(SmartCertInfoType type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    byte[] table = encodedDescriptor;
                    _data.writeInterfaceToken(decodeString(table[5], table[5], table[5]).intern());
                    // A null type is sent as a single 0 and reaches getTokenInfo as null.
                    if (type != null) {
                        _data.writeInt(1);
                        type.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.remote.transact(45, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final int getUpdateState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    byte[] table = encodedDescriptor;
                    _data.writeInterfaceToken(decodeString(table[5], table[5], table[5]).intern());
                    this.remote.transact(37, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final String getUpdateURL() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    byte[] table = encodedDescriptor;
                    _data.writeInterfaceToken(decodeString(table[5], table[5], table[5]).intern());
                    this.remote.transact(35, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final byte[] getVIDRandom(int certindex, String derCAs) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    byte[] table = encodedDescriptor;
                    _data.writeInterfaceToken(decodeString(table[5], table[5], table[5]).intern());
                    _data.writeInt(certindex);
                    _data.writeString(derCAs);
                    this.remote.transact(21, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final String getVIDRandomBase64(int certindex, String derCAs) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    byte[] table = encodedDescriptor;
                    _data.writeInterfaceToken(decodeString(table[5], table[5], table[5]).intern());
                    _data.writeInt(certindex);
                    _data.writeString(derCAs);
                    this.remote.transact(22, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final String getValidStartDate(int certindex, String derCAs) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    byte[] table = encodedDescriptor;
                    _data.writeInterfaceToken(decodeString(table[5], table[5], table[5]).intern());
                    _data.writeInt(certindex);
                    _data.writeString(derCAs);
                    this.remote.transact(17, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final boolean isInitPin() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                // The default false is overwritten only when the reply int is non-zero.
                boolean _result = false;
                try {
                    byte[] table = encodedDescriptor;
                    _data.writeInterfaceToken(decodeString(table[5], table[5], table[5]).intern());
                    this.remote.transact(44, _data, _reply, 0);
                    _reply.readException();
                    // Any non-zero int counts as true, though Stub writes only 1 or 0.
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final boolean isPinLocked() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    byte[] table = encodedDescriptor;
                    _data.writeInterfaceToken(decodeString(table[5], table[5], table[5]).intern());
                    this.remote.transact(10, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final SmartCertResult isServiceValid(boolean noDialog, String companyName, String productName, int inputPinLen) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    byte[] table = encodedDescriptor;
                    _data.writeInterfaceToken(decodeString(table[5], table[5], table[5]).intern());
                    // The flag is written ahead of the two strings and inputPinLen, matching
                    // Stub's case 1.
                    _data.writeInt(noDialog ? 1 : 0);
                    _data.writeString(companyName);
                    _data.writeString(productName);
                    _data.writeInt(inputPinLen);
                    this.remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0 ? SmartCertResult.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final SmartCertResult login(byte[] passwordString) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    byte[] table = encodedDescriptor;
                    _data.writeInterfaceToken(decodeString(table[5], table[5], table[5]).intern());
                    // The password bytes go out as a byte array; Stub works on its own array built
                    // from the parcel, not on this one.
                    _data.writeByteArray(passwordString);
                    this.remote.transact(19, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0 ? SmartCertResult.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void logout() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    byte[] table = encodedDescriptor;
                    _data.writeInterfaceToken(decodeString(table[5], table[5], table[5]).intern());
                    this.remote.transact(20, _data, _reply, 0);
                    // The reply is still read for an exception even though logout returns nothing.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final boolean possibleKeyGen() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    byte[] table = encodedDescriptor;
                    _data.writeInterfaceToken(decodeString(table[5], table[5], table[5]).intern());
                    this.remote.transact(27, _data, _reply, 0);
                    _reply.readException();
                    // Same 1-or-0 decoding as the other boolean replies.
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final SmartCertBag readCertFromSD(String RootStorePW) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    byte[] table = encodedDescriptor;
                    _data.writeInterfaceToken(decodeString(table[5], table[5], table[5]).intern());
                    _data.writeString(RootStorePW);
                    this.remote.transact(46, _data, _reply, 0);
                    _reply.readException();
                    // SmartCertBag uses the presence-int convention, with its CREATOR reading the
                    // object's fields.
                    return _reply.readInt() != 0 ? SmartCertBag.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void setFilter(SmartCertFilterType type, String keyUsage, String filter) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    byte[] table = encodedDescriptor;
                    _data.writeInterfaceToken(decodeString(table[5], table[5], table[5]).intern());
                    // A null type is sent as 0; keyUsage and filter are written afterwards either
                    // way.
                    if (type != null) {
                        _data.writeInt(1);
                        type.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(keyUsage);
                    _data.writeString(filter);
                    this.remote.transact(48, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void setOIDPolicy(String OIDValue, String PolicyOID) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    byte[] table = encodedDescriptor;
                    _data.writeInterfaceToken(decodeString(table[5], table[5], table[5]).intern());
                    _data.writeString(OIDValue);
                    _data.writeString(PolicyOID);
                    // The reply carries only the header, which readException checks.
                    this.remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final boolean verifyID(int certindex, byte[] verifyData, String derCAs) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    byte[] table = encodedDescriptor;
                    _data.writeInterfaceToken(decodeString(table[5], table[5], table[5]).intern());
                    _data.writeInt(certindex);
                    // The byte array sits between the index and derCAs, matching Stub's case 23.
                    _data.writeByteArray(verifyData);
                    _data.writeString(derCAs);
                    this.remote.transact(23, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final SmartCertResult writeCertAndPriKey(byte[] bycert, byte[] byP1Key, byte[] byP2key, String roleName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    byte[] table = encodedDescriptor;
                    _data.writeInterfaceToken(decodeString(table[5], table[5], table[5]).intern());
                    _data.writeByteArray(bycert);
                    _data.writeByteArray(byP1Key);
                    // Three byte arrays, then roleName, in the order Stub's case 26 reads them.
                    _data.writeByteArray(byP2key);
                    _data.writeString(roleName);
                    this.remote.transact(26, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0 ? SmartCertResult.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final SmartCertResult writeCertificate(byte[] bycert, byte[] datas, String roleName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    byte[] table = encodedDescriptor;
                    _data.writeInterfaceToken(decodeString(table[5], table[5], table[5]).intern());
                    _data.writeByteArray(bycert);
                    _data.writeByteArray(datas);
                    // Two byte arrays, then roleName, the order Stub's case 31 reads them.
                    _data.writeString(roleName);
                    this.remote.transact(31, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0 ? SmartCertResult.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
