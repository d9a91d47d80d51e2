package com.soltato.usim.smartcert3rd;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Form of the signed data: a raw PKCS#1 signature or a PKCS#7 SignedData. Travels in Parcels (by ordinal) and in Intent extras.
 */
public enum SmartCertSignType implements Parcelable {
    PKCS1, PKCS7;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(ordinal());
    }

    public static final Creator<SmartCertSignType> CREATOR = new Creator<SmartCertSignType>() {
        public SmartCertSignType createFromParcel(Parcel parcel) {
            return values()[parcel.readInt()];
        }

        public SmartCertSignType[] newArray(int size) {
            return new SmartCertSignType[size];
        }
    };
}
