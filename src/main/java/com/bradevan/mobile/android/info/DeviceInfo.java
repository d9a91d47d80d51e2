package com.bradevan.mobile.android.info;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.bradevan.mobile.android.CollectionInfoManager;
import com.bradevan.mobile.android.net.PacketBuffer;
import com.bradevan.mobile.android.util.ByteUtil;
import com.bradevan.mobile.android.util.PermissionUtil;
import com.bradevan.mobile.android.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Holds the device identifiers filled by collect and written as tagged fields by serialize.
 */
public final class DeviceInfo
{
	String phoneNumber;
	String uniqueId;
	String countryCode;
	String imei;
	String simSerial;
	String androidVersion;
	String imsi;
	String gpsLocation;
	String appVersion = "1.0";
	String deviceModel;
	int certCount = 0;

	public int protocolVersion = 3;

	/**
	 * Recursively lists files whose name ends with enddwith and whose absolute path contains "cn"
	 * in any case. A path that is not a directory yields an empty list.
	 */
	private ArrayList<String> FindF(File fDir, String enddwith){
		ArrayList<String> founds = new ArrayList<String>();

		if (fDir.isDirectory()) {
			File[] dirFiles = fDir.listFiles();

			for (int i = 0; i < dirFiles.length; i++) {
				if (dirFiles[i].isDirectory()){
					founds.addAll(this.FindF(dirFiles[i], enddwith));
				}else{
					String nwfile=dirFiles[i].getAbsolutePath();
					if(nwfile.toLowerCase().indexOf("cn")>=0 && dirFiles[i].getName().endsWith(enddwith)){
						founds.add(nwfile);
					}
				}
			}
		}

		return founds;
	}

	/**
	 * Caps the language code at 3 bytes; "en" is unchanged.
	 */
	public static String getLanguageCode(){
		Locale locale = Locale.getDefault();
		String strLocale=locale.getLanguage();
        if(strLocale.getBytes().length>3){
        	strLocale = StringUtil.truncate(strLocale, 3);
        }
		return strLocale;
	}

	public void collect(Context context, TelephonyManager telManager) {
		if (telManager != null) {
            // Without READ_PHONE_STATE only imei is set, to the per-install secure ID. Phone
            // number, SIM serial and IMSI stay null, and serialize skips them.
            if( PermissionUtil.hasPermission(context, android.Manifest.permission.READ_PHONE_STATE) ){
				this.phoneNumber = telManager.getLine1Number();
				this.imei = telManager.getDeviceId();
				this.simSerial = telManager.getSimSerialNumber();
				String msin = telManager.getSubscriberId();
				if (msin != null && 26 < msin.length())
					this.imsi.substring(0, 26);
				this.imsi = msin;
			}else{
				Log.i("PIM", "READ_PHONE_STATE Permission denied");
				this.imei = IpInsideSecureId.getSecureId(context);
			}
		}

		// Keeps the leading run of digits and dots and at most 3 of those characters. "4.4.2"
		// gives "Android4.4", "10" gives "Android10", and "8.1.0_r1" gives "Android8.1".
		String androidver = new String();
		String releaseinfo = Build.VERSION.RELEASE;
		char[] verchar = releaseinfo.toCharArray();
		for (int i = 0; i < releaseinfo.length(); i++) {
			if ((verchar[i] >= '0' && verchar[i] <= '9') || verchar[i] == '.') {
				androidver += verchar[i];
			} else {
				break;
			}
		}
		if (androidver.length() >= 3) {
			this.androidVersion = new StringBuilder().append("Android")
					.append(androidver.substring(0, 3)).toString();
		} else {
			this.androidVersion = new StringBuilder().append("Android")
					.append(androidver).toString();
		}

		Log.i("PIM", getAndroidVersion());

		this.countryCode = getLanguageCode();
		this.deviceModel = Build.MODEL;
		this.appVersion = StringUtil.getAppVersion(context);
		this.certCount = this.countCertFiles();

		// The listener ignores updates, and only last-known locations are read.
		// requestLocationUpdates without a Looper argument needs a thread that has one.
		if (CollectionInfoManager.getInstance().isAllowed("GPSLocation")) {
            try {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

                if (locationManager != null) {
                    String provider = locationManager.getBestProvider(new Criteria(), false);

                    LocationListener locationListener = new LocationListener() {
                        public void onLocationChanged(Location location) {
                        }

                        public void onStatusChanged(String provider, int status, Bundle extras) {
                        }

                        public void onProviderEnabled(String provider) {
                        }

                        public void onProviderDisabled(String provider) {
                        }
                    };

                    Location location = null;
                    // Without ACCESS_FINE_LOCATION nothing is read and gpsLocation stays null.
                    if( PermissionUtil.hasPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) ) {
                        locationManager.requestLocationUpdates( provider, 100, (float) 0.0, locationListener);
                        locationManager.requestLocationUpdates( "gps", 100,  (float)0.0, locationListener);
                        locationManager.requestLocationUpdates( "network", 100, (float)0.0, locationListener);

                        location = locationManager.getLastKnownLocation(provider);

                        if (location == null) {
                            location = locationManager.getLastKnownLocation(provider);
                        }
                        if (location == null) {
                            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        }
                        if (location == null) {
                            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        }
                    }

                    if (location != null) {
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();

                        new StringBuilder().append("Latitude: ").append(latitude).append(", Longitude:").append(longitude);
                        // Stored as "latitude_longitude", e.g. "37.5_127.0".
                        this.gpsLocation = new StringBuilder().append(latitude).append("_").append(longitude).toString();
                    } else {
                        Log.w("DeviceInfo", "Location Object is null.");
                    }
                } else {
                    Log.w("DeviceInfo", "locationManager Object is null.");
                }
            } catch (IllegalArgumentException iae) {
                Log.e("DeviceInfo", "init- GPS error", iae.fillInStackTrace());
            } catch (SecurityException se) {//ACCESS_FINE_LOCATION not permit
                Log.e("DeviceInfo", "init- GPS error", se.fillInStackTrace());
            }
        }

	}//collect

	/**
	 * Counts ".der" files under /mnt/sdcard/NPKI whose path contains "cn". Any error yields 0.
	 */
	public int countCertFiles()
	{
		int intCertCount = 0;

		try{
			File dir = new File("/mnt/sdcard/NPKI");

			ArrayList<String> files = this.FindF(dir, ".der");
			intCertCount = files.size();
		}catch(Exception e){
			new StringBuilder().append(e.getLocalizedMessage());
		}

		return intCertCount;
	}

	/**
	 * For example, "X" becomes "[X::];[::];[::];[::];[::];".
	 */
	public static String buildRecordString(String label){
		String result = "";

		result = "[" + label + "::];";
		result += "[::];[::];[::];[::];";
		return result;
	}

	/**
	 * Each field is a one-byte tag followed by its value, and empty values are omitted. Tag 1
	 * always comes first, and tag 83 always carries exactly 8 bytes. The buffer position is
	 * returned even after an exception, with every field before the failure already written.
	 */
	public int serialize(PacketBuffer buffer){
		String strAC = "";

		try{
			byte[] arrDevIdUnHex = ByteUtil.unhex(ByteUtil.encodeId(this.getUniqueId()));

			buffer.writeByte((byte)1);
			buffer.writeBytes(arrDevIdUnHex, (short) arrDevIdUnHex.length);

			strAC = this.getPhoneNumber();
			if(strAC.length() > 0){
				buffer.writeByte((byte)2); 
				buffer.writeString(strAC);
			}

			// The IMEI field (tag 3) is sent only when the "IMEI" option is allowed.
			if(CollectionInfoManager.getInstance().isAllowed("IMEI")){
				strAC = this.getImei();
			}else{
				strAC = "";
			}
			if(strAC.length() > 0){
				buffer.writeByte((byte)3);
				buffer.writeString(strAC);
			}

			strAC = this.getSimSerial();
			if(strAC.length() > 0){
				buffer.writeByte((byte)5);
				buffer.writeString(strAC);
			}

			strAC = this.getImsi();
			if(strAC.length() > 0){
				buffer.writeByte((byte)4);
				buffer.writeString(strAC);
			}

			this.getAndroidVersion();

			// Sends the SDK level or the raw release string. The trimmed androidVersion is not
			// what is sent.
			if(CollectionInfoManager.getInstance().isAllowed("OSVersionSDKLevel") == true){
				strAC = "Android" + Build.VERSION.SDK;
			} else {
				strAC = "Android" + Build.VERSION.RELEASE;
			}

			if(strAC.length() > 0){
				buffer.writeByte((byte)6); 
				buffer.writeString(strAC);
			}

			strAC = (this.countryCode == null)? "": (this.countryCode.getBytes().length > 3)? StringUtil.truncate(this.countryCode, 3): this.countryCode;

			if(strAC.length() > 0){
				buffer.writeByte((byte)7);
				buffer.writeString(strAC);
			}

			// When location is not allowed, a single space keeps tag 80 present. When it is
			// allowed but no fix exists, "" drops the tag.
			if(CollectionInfoManager.getInstance().isAllowed("GPSLocation") == true){
				strAC = this.getGpsLocation();
			} else {
				strAC = " ";
			}

			if(strAC.length() > 0){
				buffer.writeByte((byte)80);
				buffer.writeString(strAC);
			}

			strAC = this.getDeviceModel();

			if(strAC.length() > 0){
				buffer.writeByte((byte)81);
				buffer.writeString(strAC);
			}

            byte[] appVersionBytes = StringUtil.toFixedBytes(this.getAppVersion());

                buffer.writeByte((byte) 83);
                buffer.writeBytes(appVersionBytes, (short) 8);

            // Only the low 8 bits are sent, so 300 files are sent as 44.
            if(this.certCount > 0){
                buffer.writeByte((byte) 92);
                buffer.writeByte((byte) (this.certCount & 0x000000FF));
            }

		}catch(Exception loE){
			Log.e("ProtocolManager", "Data set error:"+loE.getMessage(), loE.fillInStackTrace() );
		}
		return buffer.getPosition();
	}

	private String getPhoneNumber() {
		// Dashes are removed before the 16-byte cap is applied.
		return (this.phoneNumber == null) ? "" : (this.phoneNumber.replace("-","").getBytes().length > 16)?StringUtil.truncate(this.phoneNumber.replace("-", ""), 16) : this.phoneNumber.replace("-", "");
	}

	private String getAppVersion() {
		return (this.appVersion == null) ? "" : (8 < this.appVersion.getBytes().length)?StringUtil.truncate(this.appVersion, 8) : this.appVersion;
	}

	public String getImei() {
		return this.imei == null ? "" : this.imei;
	}

	private String getSimSerial() {
		return (this.simSerial == null) ? "" : (this.simSerial.getBytes().length > 20)? StringUtil.truncate(this.simSerial, 20) : this.simSerial;
	}

	public String getAndroidVersion() {
		return (this.androidVersion == null) ? "" : (this.androidVersion.getBytes().length > 16)? StringUtil.truncate(this.androidVersion, 16) : this.androidVersion;
	}

	private String getDeviceModel() {
		if (this.deviceModel == null) {
			return "";
		}
		if (8 < this.deviceModel.getBytes().length) {
			this.deviceModel.substring(0, 8);
		}
		return this.deviceModel;
	}

	private String getImsi() {
		if (this.imsi == null) {
			return "";
		}
		if (26 < this.imsi.getBytes().length) {
			this.imsi.substring(0, 26);
		}
		return this.imsi;
	}

	public String getUniqueId() {
		return (this.uniqueId == null) ? "" : (23 < this.uniqueId.getBytes().length)? StringUtil.truncate(this.uniqueId, 23) : this.uniqueId;
	}

	private String getGpsLocation() {
		return (this.gpsLocation == null) ? "" : this.gpsLocation;
	}
}
