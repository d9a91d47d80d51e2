package com.soltato.usim.smartcert3rd;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Which certificates a filter selects: by policy OID, by CA, a specific certificate, or by expiry. Travels in Parcels (by ordinal) and in Intent extras.
 */
public enum SmartCertFilterType implements Parcelable {
    OID, CA, SPECIFIC, EXPIRE;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(ordinal());
    }

    public static final Creator<SmartCertFilterType> CREATOR = new Creator<SmartCertFilterType>() {
        public SmartCertFilterType createFromParcel(Parcel parcel) {
            return values()[parcel.readInt()];
        }

        public SmartCertFilterType[] newArray(int size) {
            return new SmartCertFilterType[size];
        }
    };
}
