package com.bradevan.mobile.android.info;

import android.content.Context;
import android.util.Log;

import com.bradevan.mobile.android.util.NetUtil;
import com.bradevan.mobile.android.net.PacketBuffer;

/**
 * Holds caller-supplied identifiers for the packet. userId, userName and memo must be non-null, or
 * serialize stops at the first null one.
 */
final class CustomerInfo {

	private String appId;
	private String extraInfo;
	String memo;
	String userId;
	String userName;
	int customerCode;

	public CustomerInfo(Context context, int customerCode, String appId, String extraInfo, String userId, String memo, String userName) {
		this.customerCode = customerCode;
		this.appId = appId;
		this.extraInfo = extraInfo;
		this.memo = memo;
		this.userId = userId;
		this.userName = userName;

	}

	public final int serialize(PacketBuffer buffer) {

		try {
			// A zero or negative customer code is omitted.
			if (customerCode > 0) {
				buffer.writeByte((byte) 84);
				buffer.writeInt(customerCode);
			}

			byte[] versionBytes = NetUtil.toBytes(getVersion());
			buffer.writeByte((byte) 82);
			// The version is always written as a fixed 8-byte field.
			buffer.writeBytes(versionBytes, (short) 8);


			String extraInfo = getExtraInfo();
			if (extraInfo.length() > 0) {
				buffer.writeByte((byte) 85);
				buffer.writeString(extraInfo);
			}

			if (userId.length() > 0) {
				buffer.writeByte((byte) 90);
				buffer.writeString(userId);
			}

			if (userName.length() > 0) {
				buffer.writeByte((byte) 91);
				buffer.writeString(userName);
			}

			if (memo.length() > 0) {
				buffer.writeByte((byte) 89);
				buffer.writeString(memo);
			}

		} catch (Exception e) {
			Log.e("CustomerInfoManager", "get data() error", e.fillInStackTrace());
		}
		return buffer.getPosition();
	}

	/**
	 * A null extraInfo gives "", so serialize skips its tag.
	 */
	public final String getExtraInfo() {
		String strExtraInfo = extraInfo;

		if (strExtraInfo == null) return "";

		if (strExtraInfo.getBytes().length > 20) {
			strExtraInfo = NetUtil.truncate(extraInfo, 20);
		}
		return extraInfo;
	}

	public final String getVersion() {
		String strVerion = appId;

		if (strVerion == null) return "";

		if (strVerion.getBytes().length > 8) {
			strVerion = NetUtil.truncate(appId, 8);
		}
		return "1.0.0.28";
	}

}
