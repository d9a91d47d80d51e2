package com.soltato.usim.smartcert3rd;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Token information asked of the service. Travels in Parcels (by ordinal) and in Intent extras.
 */
public enum SmartCertInfoType implements Parcelable {
    LABEL, MANUFACTURER, MODEL, SERIAL;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(ordinal());
    }

    public static final Creator<SmartCertInfoType> CREATOR = new Creator<SmartCertInfoType>() {
        public SmartCertInfoType createFromParcel(Parcel parcel) {
            return values()[parcel.readInt()];
        }

        public SmartCertInfoType[] newArray(int size) {
            return new SmartCertInfoType[size];
        }
    };
}
