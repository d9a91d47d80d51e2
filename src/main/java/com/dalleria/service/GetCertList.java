/*
 * Parcelable holder for a list of GetCertList_Parcel entries, so certificates can be passed
 * between processes. writeToParcel emits the list with writeTypedList, and the private Parcel
 * constructor, reached through CREATOR, refills it with readTypedList using the element CREATOR.
 */
package com.dalleria.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalleria.api.RaonLogger;

import java.util.ArrayList;

public final class GetCertList implements Parcelable{
	  public ArrayList<GetCertList_Parcel> certlist = new ArrayList<GetCertList_Parcel>();
	  public int describeContents() { return 0; } 
	  
	  public GetCertList(){}
	  private GetCertList(Parcel src){
		  this();
		  
		  readFromParcel(src);
	  }
	  
	  public static final Parcelable.Creator<GetCertList> CREATOR = new Parcelable.Creator<GetCertList>(){

		@Override
		public GetCertList createFromParcel(Parcel src) {
			return new GetCertList(src);
		}

		@Override
		public GetCertList[] newArray(int size) {
			return new GetCertList[size];
		}
		  
	  };
	  
	  
	public void readFromParcel(Parcel src) {
		if(src==null){
			RaonLogger.trace("Service USE 서 readFromParcel Null");
		}
		RaonLogger.trace("Service USE 서 readFromParcel Start");
		
		// Reading must mirror the write order; each element is rebuilt through
		// GetCertList_Parcel.CREATOR.
		src.readTypedList(certlist, GetCertList_Parcel.CREATOR);
		
		RaonLogger.trace("Service USE 서 readFromParcel End");
	}
	
	public void writeToParcel(Parcel dest, int flags) {
		RaonLogger.trace("Service 서 writeToParcel 인증서 갯수 = "+ certlist.size());
		dest.writeTypedList(certlist);	
		RaonLogger.trace("Service 서 writeToParcel 인증서 갯수 = "+ certlist.size());
	}

	

}
