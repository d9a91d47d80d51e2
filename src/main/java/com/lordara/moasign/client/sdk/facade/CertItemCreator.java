package com.lordara.moasign.client.sdk.facade;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>Description: CertItem Parcelable Creator</p>
 */
final class CertItemCreator implements  Parcelable.Creator {

    /*
     * (do no javadoc)
     * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
     */
    public final Object createFromParcel( Parcel parcel ) {
        return new CertItem( parcel );
    }

    /*
     * (do no javadoc)
     * @see android.os.Parcelable.Creator#newArray(int)
     */
    public final Object[] newArray( int size ) {
        return new CertItem[size];
    }
}
