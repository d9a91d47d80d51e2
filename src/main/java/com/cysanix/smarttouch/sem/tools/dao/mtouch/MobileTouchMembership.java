/*
 * Holds one membership card record, built either by getParsingMembershipObject from a raw record
 * whose fields run to byte 42 or by CREATOR from a Parcel. The parser copies the 20-byte track 2
 * block, unpacks it with Util.UnPackData and splits the text on 'd' to get the member number, a
 * yyMM expiry and a three-character CVC. Status and name are read only when that split gives
 * exactly two parts. The track data, member number and CVC are masked in dumpToLogcat.
 */
package com.cysanix.smarttouch.sem.tools.dao.mtouch;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.cymetor.utils.LOG;
import kr.co.cymetor.utils.Util;

public class MobileTouchMembership implements Parcelable {
	
	
	protected byte partnerID;
	protected byte affiliateID;
	/**
	 * Fixed at 20 bytes; this class copies into the array rather than replacing it, and
	 * readFromParcel relies on that length.
	 */
	protected byte[] track2Data = new byte[20];
	protected byte membershipStatus;
	protected String membershipName;
	protected String memNumber;
	protected Date expireDate;
	protected String memCVC;

	/**
	 * Uses the raw Creator type, so the overridden methods return Object and delegate to the typed
	 * fromParcel and newArrayOf helpers.
	 */
	public static final Creator<MobileTouchMembership> CREATOR = new Creator() {
		public MobileTouchMembership fromParcel(Parcel parcel) {
			return new MobileTouchMembership(parcel);
		}

		public MobileTouchMembership[] newArrayOf(int i) {
			return new MobileTouchMembership[i];
		}

		@Override
		public Object createFromParcel(Parcel parcel) {
			return fromParcel(parcel);
		}

		@Override
		public Object[] newArray(int i) {
			return newArrayOf(i);
		}
	};

	public MobileTouchMembership() {
	}

	public MobileTouchMembership(Parcel parcel) {
		readFromParcel(parcel);
	}

	/**
	 * The order must match writeToParcel. readByteArray requires the parcelled array length to
	 * equal the 20-byte track2Data, and throws otherwise. Long.MIN_VALUE in place of the expiry
	 * date reads back as no expiry date (null).
	 */
	private void readFromParcel(Parcel parcel) {
		LOG.info(">> readFromParcel()");
		LOG.info("++ in : [%s]", parcel);

		this.partnerID = parcel.readByte();
		this.affiliateID = parcel.readByte();
		parcel.readByteArray(this.track2Data);
		this.membershipStatus = parcel.readByte();
		this.membershipName = parcel.readString();
		this.memNumber = parcel.readString();
		long lExpireDate = parcel.readLong();
		this.expireDate = lExpireDate == Long.MIN_VALUE ? null : new Date(lExpireDate);
		this.memCVC = parcel.readString();
	}

	/**
	 * Returns null if the input is null, empty or starts with 0xFF, or if it ends before the 22nd
	 * byte. A two-part split whose second part is under seven characters, or whose record ends
	 * before byte 42, also gives null. A split that does not give exactly two parts still returns
	 * an object with only partner, affiliate and track data set.
	 */
	public static MobileTouchMembership getParsingMembershipObject(byte[] baMembershipData) {
		LOG.info(">> getParsingMembershipObject()");
		// the raw data carries track 2 card data, so only its length is logged
		LOG.info("++ baMembershipData length : [%s]", Integer.valueOf(baMembershipData == null ? 0 : baMembershipData.length));

		MobileTouchMembership oMTMembership = new MobileTouchMembership();
		try {
			// Running offset: partner 0, affiliate 1, track block 2-21, status 22, name 23-42.
			int nIndex = 0;
			if ((baMembershipData == null) || (baMembershipData.length == 0) || ((baMembershipData[0] & 0xFF) == 255))
				throw new Exception("##### invaild baMembershipData #####");
			// m_byPartnerID
			oMTMembership.setPartnerID(baMembershipData[nIndex]);
			nIndex++;
			// m_byAffiliateID
			oMTMembership.setAffiliateID(baMembershipData[nIndex]);
			nIndex++;
			// m_baTrack2Data
			byte[] baTrack2Data = new byte[20];
			System.arraycopy(baMembershipData, nIndex, baTrack2Data, 0, 20);
			oMTMembership.setTrack2Data(baTrack2Data);
			nIndex += 20;

			byte[] baTmpUnpack = new byte[40];
			// Twenty packed bytes unpack into a 40-character buffer.
			Util.UnPackData(baTmpUnpack, 0, baTrack2Data, 0, 20);
			String strCardNumAndExpire = new String(baTmpUnpack);

			// split drops trailing empty parts, so the text needs exactly one 'd' with characters
			// after it to give two parts; any other count skips everything below.
			String[] strAryCardNumExpire = strCardNumAndExpire.split("d");
			if (strAryCardNumExpire.length == 2) {
				oMTMembership.setMemNumber(strAryCardNumExpire[0]);
				SimpleDateFormat dfTrans = new SimpleDateFormat("yyMM");
				String strTmpExpire = strAryCardNumExpire[1].substring(0, 4);
				// A bad expiry is only logged, unlike the other fields: expireDate stays null and
				// parsing goes on.
				try {
					oMTMembership.setExpireDate(dfTrans.parse(strTmpExpire));
				} catch (Exception e) {
					LOG.error(e);
				}
				// Characters 4 to 6 after the 'd' become the CVC; fewer than seven characters
				// there throws, and the outer catch returns null.
				oMTMembership.setMemCVC(strAryCardNumExpire[1].substring(4, 7));

				// m_byMemStatus
				oMTMembership.setMembershipStatus(baMembershipData[nIndex]);
				nIndex += 1;
				// strMemName
				byte[] baMemName = new byte[20];
				System.arraycopy(baMembershipData, nIndex, baMemName, 0, 20);

				// A fixed default name is used when Util.STRLEN reports zero length. Otherwise the
				// right-trimmed bytes are decoded in the platform default charset, not KSC5601 as
				// for coupon names, and a failure leaves the name unset.
				if (Util.STRLEN(baMemName) == 0) {
					String strTmp = "SmartPay \uba64\ubc84\uc2ed";
					oMTMembership.setMemebershipName(strTmp);
				} else
					try {
						int nTmpLen = Util.TrimRight(baMemName, 0, ' ', 20);
						String strTmp = new String(baMemName, 0, nTmpLen);
						oMTMembership.setMemebershipName(strTmp);
					} catch (Exception e) {
						LOG.error(e);
					}
			}
		} catch (Exception e) {
			LOG.error(e);
			oMTMembership = null;
		}
		return oMTMembership;
	}

	@Override
	public int describeContents() {
		LOG.info(">> describeContents()");
		return 0;
	}

	/**
	 * A null expireDate is logged as null.
	 */
	public void dumpToLogcat() {
		LOG.info("===========================================");
		LOG.info(" MobileTouchMembership");
		LOG.info("===========================================");
		LOG.info(" m_byPartnerID(HEX) : 0x" + Util.getHexChar(partnerID));
		LOG.info(" m_byAffiliateID(HEX) : 0x" + Util.getHexChar(affiliateID));
		LOG.info(" m_baTrack2Data(HEX) : " + "****");
		LOG.info(" m_byMemStatus(HEX) : 0x" + Util.getHexChar(membershipStatus));
		LOG.info(" m_strMemName : " + membershipName);
		LOG.info(" m_strMemNumber(MemNumber) : " + "****");
		LOG.info(" m_oExpireDate(ExpireDate) : " + (expireDate == null ? null : expireDate.toLocaleString()));
		LOG.info(" m_strMemCVC(CVC) : " + "***");
		LOG.info("===========================================");
	}

	public byte getAffiliateID() {
		return affiliateID;
	}

	public Date getExpireDate() {
		return expireDate;
	}

	public String getMemCVC() {
		return memCVC;
	}

	public String getMemNumber() {
		return memNumber;
	}

	public byte getMembershipStatus() {
		return membershipStatus;
	}

	public String getMemebershipName() {
		return membershipName;
	}

	public byte getPartnerID() {
		return partnerID;
	}

	/**
	 * Returns the internal array, so writes through it change this membership.
	 */
	public byte[] getTrack2Data() {
		return track2Data;
	}

	public void setAffiliateID(byte byAffiliateID) {
		affiliateID = byAffiliateID;
	}

	public void setExpireDate(Date oExpireDate) {
		expireDate = oExpireDate;
	}

	public void setMemCVC(String strMemCVC) {
		memCVC = strMemCVC;
	}

	public void setMemNumber(String strMemNumber) {
		memNumber = strMemNumber;
	}

	public void setMembershipStatus(byte byMemStatus) {
		membershipStatus = byMemStatus;
	}

	public void setMemebershipName(String strMemName) {
		membershipName = strMemName;
	}

	public void setPartnerID(byte byPartnerID) {
		partnerID = byPartnerID;
	}

	public void setTrack2Data(byte[] baTrack2Data) {
		// Copies exactly 20 bytes into the existing array: a shorter source throws and extra bytes
		// are ignored.
		System.arraycopy(baTrack2Data, 0, track2Data, 0, 20);
	}

	/**
	 * This order is the parcel format that readFromParcel expects. A null expireDate is written
	 * as Long.MIN_VALUE.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		LOG.info(">> writeToParcel()");
		LOG.info("++ dest : [%s]", dest);
		LOG.info("++ flags : [%s]", Integer.valueOf(flags));

		 dest.writeByte(this.partnerID);
		 dest.writeByte(this.affiliateID);
		 dest.writeByteArray(this.track2Data);
		 dest.writeByte(this.membershipStatus);
		 dest.writeString(this.membershipName);
		 dest.writeString(this.memNumber);
		 dest.writeLong(this.expireDate == null ? Long.MIN_VALUE : this.expireDate.getTime());
		 dest.writeString(this.memCVC);
	}
}
