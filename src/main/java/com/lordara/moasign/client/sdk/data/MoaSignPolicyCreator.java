/*
 * Rebuilds MoaSignPolicy objects from a Parcel through its Parcel constructor and creates typed
 * arrays for Android's Parcelable machinery.
 */
package com.lordara.moasign.client.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

final class MoaSignPolicyCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel source) {
		return new MoaSignPolicy(source);
	}

	@Override
	public final Object[] newArray(int size) {
		return new MoaSignPolicy[size];
	}
}
