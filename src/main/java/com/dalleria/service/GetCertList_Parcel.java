/*
 * Parcelable carrying one certificate as raw bytes plus its path string. The write order is
 * length, byte array, path, and readFromParcel consumes them in that same order.
 */
package com.dalleria.service;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalleria.api.RaonLogger;

public final class GetCertList_Parcel implements Parcelable{
	public byte[] cert;
	public String certpath;
	
	public int describeContents() { return 0; } 
	
	public GetCertList_Parcel(){}
	private GetCertList_Parcel(Parcel src){
	
		readFromParcel(src);
	}
	
	public static final Parcelable.Creator<GetCertList_Parcel> CREATOR = new Parcelable.Creator<GetCertList_Parcel>(){
		
		public GetCertList_Parcel createFromParcel(Parcel src) {
			return new GetCertList_Parcel(src);
		}

		public GetCertList_Parcel[] newArray(int size) {
			return new GetCertList_Parcel[size];
		}
	};
	

	public void readFromParcel(Parcel src) {
		RaonLogger.trace("Service readFromParcel Start");
		
		// The leading int sizes the array and is rejected if negative or larger than the bytes
		// left, e.g. 3 with 10 bytes remaining passes and allocates byte[3].
		int certLength = src.readInt();
		if (certLength < 0 || certLength > src.dataAvail()) {
			throw new BadParcelableException("Invalid cert length: " + certLength);
		}
		cert = new byte[certLength];
		
		// readByteArray fills a preallocated array, so it must already have the written length.
		src.readByteArray(cert);
		
		RaonLogger.trace("cert 길이 = "+ cert.length);
		
		certpath = src.readString();
			
			RaonLogger.trace("certpath =  "+ certpath );
		
		
		
		RaonLogger.trace("Service readFromParcel End");
		
		
	}

	
	public void writeToParcel(Parcel dest, int flags) {
		RaonLogger.trace("Service writeToParcel Start");
		
		RaonLogger.trace("cert 길이 = "+ cert.length);
		// This explicit length is what readFromParcel uses to size the array before readByteArray.
		dest.writeInt(cert.length);
			
			  dest.writeByteArray(cert);
		
			 
			  RaonLogger.trace("certpath =  "+ certpath );
			 
			  dest.writeString(certpath);
		
			  RaonLogger.trace("Service writeToParcel End");
	}

}
