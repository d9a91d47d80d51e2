package com.soltato.usim.smartcert3rd;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Key pair made on the USIM. Travels in Parcels (by ordinal) and in Intent extras.
 */
public enum SmartCertKeyPairAlg implements Parcelable {
    RSA1024, RSA2048;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(ordinal());
    }

    public static final Creator<SmartCertKeyPairAlg> CREATOR = new Creator<SmartCertKeyPairAlg>() {
        public SmartCertKeyPairAlg createFromParcel(Parcel parcel) {
            return values()[parcel.readInt()];
        }

        public SmartCertKeyPairAlg[] newArray(int size) {
            return new SmartCertKeyPairAlg[size];
        }
    };
}
