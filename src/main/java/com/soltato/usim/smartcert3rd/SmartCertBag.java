/*
 * Parcelable holder for a certificate and a private key as byte arrays, carried across processes
 * in a Parcel.
 */
package com.soltato.usim.smartcert3rd;

import android.os.Parcel;
import android.os.Parcelable;

public class SmartCertBag implements Parcelable {


    /**
     * Both arrays are set only by the Parcel constructor, so a bag made with the no-argument
     * constructor returns null from both getters.
     */
    private byte[] certificate = null;
    private byte[] privateKey = null;

    public SmartCertBag() {

    }

    protected SmartCertBag(Parcel in) {
        certificate = in.createByteArray();
        privateKey = in.createByteArray();
    }


    @Override
    public int describeContents() {return 0;}

    public byte[] getCertificate()
    {
        return certificate;
    }

    public byte[] getPrivateKey()
    {
        return privateKey;
    }


    /**
     * The write order must match the read order in the Parcel constructor; a null array is written
     * and read back as null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByteArray(certificate);
        parcel.writeByteArray(privateKey);
    }

    public static final Creator<SmartCertBag> CREATOR = new Creator() {
        public final Object createFromParcel(Parcel parcel) {
            return new SmartCertBag(parcel);
        }

        public final Object[] newArray(int i) {
            return new SmartCertBag[i];
        }
    };
}
