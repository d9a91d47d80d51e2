package com.soltato.usim.smartcert3rd;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a PKCS#7 SignedData carries besides the signature. Travels in Parcels (by ordinal) and in Intent extras.
 */
public enum SmartCertSignOption implements Parcelable {
    NONE, WITH_CONTENT, WITH_SIGNING_TIME;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(ordinal());
    }

    public static final Creator<SmartCertSignOption> CREATOR = new Creator<SmartCertSignOption>() {
        public SmartCertSignOption createFromParcel(Parcel parcel) {
            return values()[parcel.readInt()];
        }

        public SmartCertSignOption[] newArray(int size) {
            return new SmartCertSignOption[size];
        }
    };
}
