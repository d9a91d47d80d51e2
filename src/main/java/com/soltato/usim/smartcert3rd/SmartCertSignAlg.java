package com.soltato.usim.smartcert3rd;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Signature algorithm of getSignature. Travels in Parcels (by ordinal) and in Intent extras.
 */
public enum SmartCertSignAlg implements Parcelable {
    SHA1withRSA, SHA256withRSA;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(ordinal());
    }

    public static final Creator<SmartCertSignAlg> CREATOR = new Creator<SmartCertSignAlg>() {
        public SmartCertSignAlg createFromParcel(Parcel parcel) {
            return values()[parcel.readInt()];
        }

        public SmartCertSignAlg[] newArray(int size) {
            return new SmartCertSignAlg[size];
        }
    };
}
