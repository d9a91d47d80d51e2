/*
 * Wraps a list of GetCertList objects in one more Parcelable layer, giving three levels of nesting
 * down to the single-certificate GetCertList_Parcel. Serialization works as in GetCertList:
 * writeTypedList on write, while CREATOR calls the private constructor, which traces whether the
 * Parcel is null and then reads with readTypedList and GetCertList.CREATOR.
 */
package com.dalleria.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalleria.api.RaonLogger;

import java.util.ArrayList;

public final class GetCertList_ implements Parcelable{
	  public ArrayList<GetCertList> certlist = new ArrayList<GetCertList>();
	  public int describeContents() { return 0; } 
	  
	  public GetCertList_(){}
	  private GetCertList_(Parcel src){
		  this();
		  if(src==null){
			  RaonLogger.trace("Service USE 서 private GetCertList_(Parcel src) Null");
		  }else{
			  RaonLogger.trace("Service USE 서 private GetCertList_(Parcel src) Not Null");
		  }
		  readFromParcel(src);
	  }
	  
	  public static final Parcelable.Creator<GetCertList_> CREATOR = new Parcelable.Creator<GetCertList_>(){

		@Override
		public GetCertList_ createFromParcel(Parcel src) {
			return new GetCertList_(src);
		}

		@Override
		public GetCertList_[] newArray(int size) {
			return new GetCertList_[size];
		}
		  
	  };
	  
	  
	public void readFromParcel(Parcel src) {
		if(src==null){
			RaonLogger.trace("Service USE 서 readFromParcel Null");
		}
		RaonLogger.trace("Service USE 서 readFromParcel Start");
		
		// Each nested GetCertList is read through its own CREATOR, which in turn reads its
		// certificate entries.
		src.readTypedList(certlist, GetCertList.CREATOR);
		
		RaonLogger.trace("Service USE 서 readFromParcel End");
	}
	
	public void writeToParcel(Parcel dest, int flags) {
		RaonLogger.trace("Service 서 writeToParcel 인증서 갯수 = "+ certlist.size());
		dest.writeTypedList(certlist);	
		RaonLogger.trace("Service 서 writeToParcel 인증서 갯수 = "+ certlist.size());
	}

	

}
