/*
 * Holds one mobile-touch coupon, built either by getParsingCouponObject from a fixed-layout raw
 * record of at least 67 bytes or by CREATOR from a Parcel. The static parser walks the record with
 * a running offset, expands the packed ID, date and amount fields through Util.UnPackData, hands
 * the two attribute bytes to MobileTouchCouponAttribute, and returns null on any failure.
 * writeToParcel and readFromParcel must keep one shared field order, since a Parcel carries no
 * field names. dumpToLogcat and getSWCouponID read the populated fields, so they suit coupons that
 * were parsed or unparcelled.
 */
package com.cysanix.smarttouch.sem.tools.dao.mtouch;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.cymetor.utils.LOG;
import kr.co.cymetor.utils.Util;

public class MobileTouchCoupon implements Parcelable {
	protected byte partnerID;
	protected byte affiliateID;
	/**
	 * Fixed at 10 bytes; this class copies into the array rather than replacing it, which keeps
	 * the length at 10 for writeToParcel.
	 */
	protected byte[] franchiseID = new byte[10];
	protected String couponID;
	protected MobileTouchCouponAttribute attribute;
	protected Date startDate;
	protected Date endDate;
	protected String couponName;
	protected String discountInfo;
	/**
	 * Fixed at 3 bytes and filled by copying, like franchiseID.
	 */
	protected byte[] adjustmentID = new byte[3];
	protected byte status;
	/**
	 * Parsed with Long.valueOf from the 8 characters unpacked out of 4 record bytes.
	 */
	protected long basePaymentPee;
	protected byte canUsingCnt;
	/**
	 * Fixed at 3 bytes and filled by copying, like franchiseID.
	 */
	protected byte[] authCode = new byte[3];

	/**
	 * Uses the raw Creator type, so the overridden createFromParcel and newArray return Object and
	 * delegate to the typed fromParcel and newArrayOf helpers.
	 */
	public static final Creator<MobileTouchCoupon> CREATOR = new Creator() {
		public MobileTouchCoupon fromParcel(Parcel parcel) {
			return new MobileTouchCoupon(parcel);
		}

		public MobileTouchCoupon[] newArrayOf(int i) {
			return new MobileTouchCoupon[i];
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

	public MobileTouchCoupon() {
	}

	public MobileTouchCoupon(Parcel parcel) {
		readFromParcel(parcel);
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them, so a change to one must be
	 * mirrored in the other. Each byte array is created from the parcel and its first 10 or 3
	 * bytes copied into the fixed field, so a shorter array throws. Dates are rebuilt from their
	 * millisecond values.
	 */
	private void readFromParcel(Parcel parcel) {
		LOG.info(">> readFromParcel()");
		LOG.info("++ in : [%s]", parcel);

		this.partnerID = parcel.readByte();
		this.affiliateID = parcel.readByte();
		System.arraycopy(parcel.createByteArray(), 0, this.franchiseID, 0, 10);
		this.couponID = parcel.readString();
		// Passes the attribute class's loader so the nested Parcelable can be resolved.
		this.attribute = ((MobileTouchCouponAttribute) parcel.readParcelable(MobileTouchCouponAttribute.class.getClassLoader()));
		this.startDate = new Date(parcel.readLong());
		this.endDate = new Date(parcel.readLong());
		this.couponName = parcel.readString();
		this.discountInfo = parcel.readString();
		System.arraycopy(parcel.createByteArray(), 0, this.adjustmentID, 0, 3);
		this.status = parcel.readByte();
		this.basePaymentPee = parcel.readLong();
		this.canUsingCnt = parcel.readByte();
		System.arraycopy(parcel.createByteArray(), 0, this.authCode, 0, 3);
	}

	/**
	 * Decodes a raw coupon record into a new coupon, or returns null if the input is null, empty,
	 * starts with 0xFF, is shorter than the 67 bytes the offsets reach, or holds a date, amount or
	 * name that fails to decode. Any Exception is logged and swallowed in the single catch, so
	 * callers must test for null instead of catching.
	 */
	public static MobileTouchCoupon getParsingCouponObject(byte[] baCouponData) {
		LOG.info(">> getParsingCouponObject()");
		LOG.info("++ baCouponData : [%s]", Util.byteArrayToHexString(baCouponData));

		MobileTouchCoupon oMTCoupon = new MobileTouchCoupon();
		try {
			// Running read offset, advanced by each field's width: partner 0, affiliate 1,
			// franchise 2-11, coupon ID 12-21, attribute 22-23, dates 24-31, name 32-51, discount
			// 52-54, adjustment 55-57, base fee 58-61, status 62, usable count 63, auth code
			// 64-66.
			int nIndex = 0;
			// Only the first byte is checked here; a record that is too short fails later with an
			// ArrayIndexOutOfBoundsException, which the catch below turns into null.
			if ((baCouponData == null) || (baCouponData.length == 0) || ((baCouponData[0] & 0xFF) == 255))
				throw new Exception("##### invaild baCouponData #####");
			// byPartnerID
			oMTCoupon.setPartnerID(baCouponData[nIndex]);
			nIndex++;
			// byAffiliateID
			oMTCoupon.setAffiliateID(baCouponData[nIndex]);
			nIndex++;
			// baFranchiseID
			byte[] baTmp =  new byte[10];
			System.arraycopy(baCouponData, nIndex, baTmp, 0, 10);
			oMTCoupon.setFranchiseID(baTmp);
			
			nIndex += 10;
			// strCouponID
			byte[] baCouponBCD = new byte[10];
			byte[] baCouponID = new byte[20];
			System.arraycopy(baCouponData, nIndex, baCouponBCD, 0, 10);
			// Ten packed bytes unpack into a buffer twice as long, which becomes a 20-character ID
			// in the platform default charset; getSWCouponID later reads its first six characters.
			Util.UnPackData(baCouponID, 0, baCouponBCD, 0, 10);
			oMTCoupon.setCouponID(new String(baCouponID));
			LOG.info("++ couponBCD : [%s]", Util.byteArrayToHexString(baCouponBCD));
			LOG.info("++ couponID : [%s]", Util.byteArrayToHexString(baCouponID));
			nIndex += 10;
			// oAttribute
			byte[] baCouponAttr = new byte[2];
			System.arraycopy(baCouponData, nIndex, baCouponAttr, 0, 2);
			// The two bytes go to the bit-field constructor of MobileTouchCouponAttribute.
			oMTCoupon.setAttribute(baCouponAttr);
			LOG.info("++ couponAttr : [%s]", Util.byteArrayToHexString(baCouponAttr));
			nIndex += 2;
			// oStartDate
			// oEndDate
			byte[] baExpireDateBCD = new byte[8];
			byte[] baStartDateData = new byte[8];
			byte[] baEndDateData = new byte[8];

			SimpleDateFormat dfTrans = new SimpleDateFormat("yyMMddHH");

			System.arraycopy(baCouponData, nIndex, baExpireDateBCD, 0, 8);
			// One 8-byte block holds both dates: bytes 0-3 unpack to the start and bytes 4-7 to
			// the end, each as 8 characters in yyMMddHH form, so minutes and seconds come out as
			// zero.
			Util.UnPackData(baStartDateData, 0, baExpireDateBCD, 0, 4);
			Util.UnPackData(baEndDateData, 0, baExpireDateBCD, 4, 4);

			String strTmpDate = new String(baStartDateData);
			String strTmpDate2 = new String(baEndDateData);
			// A ParseException from either date ends the whole parse with a null result.
			oMTCoupon.setStartDate(dfTrans.parse(strTmpDate));
			oMTCoupon.setEndDate(dfTrans.parse(strTmpDate2));

			LOG.info("++ expireDateBCD : [%s]", Util.byteArrayToHexString(baExpireDateBCD));
			LOG.info("++ startDateData : [%s]", Util.byteArrayToHexString(baStartDateData));
			LOG.info("++ endDateData : [%s]", Util.byteArrayToHexString(baEndDateData));
			
			nIndex += 8;
			// strCouponName
			byte[] baCouponName = new byte[20];
			System.arraycopy(baCouponData, nIndex, baCouponName, 0, 20);
			// When Util.STRLEN reports zero length a fixed default name is used; otherwise the
			// bytes are cut at the length Util.TrimRight returns for trailing spaces and decoded
			// as KSC5601.
			if (Util.STRLEN(baCouponName) == 0) {
				String strTmp = "SmartPay \ucfe0\ud3f0";
				oMTCoupon.setCouponName(strTmp);
			} else {
				int nTmpLen = Util.TrimRight(baCouponName, 0, ' ', 20);
				String strTmp = new String(baCouponName, 0, nTmpLen, "KSC5601");
				oMTCoupon.setCouponName(strTmp);
			}
			LOG.info("++ couponName : [%s]", Util.byteArrayToHexString(baCouponName));
			nIndex += 20;

			// strDiscountInfo
			byte[] baPaymentBCD = new byte[3];
			byte[] baPaymentData = new byte[6];
			System.arraycopy(baCouponData, nIndex, baPaymentBCD, 0, 3);
			Util.UnPackData(baPaymentData, 0, baPaymentBCD, 0, 3);
			// Kept as the 6 unpacked characters; it is not converted to a number.
			oMTCoupon.setDiscountInfo(new String(baPaymentData));
			LOG.info("++ paymentBCD : [%s]", Util.byteArrayToHexString(baPaymentBCD));
			LOG.info("++ paymentData : [%s]", Util.byteArrayToHexString(baPaymentData));

			nIndex += 3;
			// m_baAdjustmentID
			byte[] baCouponMapID = new byte[3];
			System.arraycopy(baCouponData, nIndex, baCouponMapID, 0, 3);
			oMTCoupon.setAdjustmentID(baCouponMapID);
			LOG.info("++ adjustmentID : [%s]", Util.byteArrayToHexString(baCouponMapID));

			nIndex += 3;
			// m_lBasePaymentPee
			byte[] baBasePeeBCD = new byte[4];
			byte[] baBasePeeData = new byte[8];
			System.arraycopy(baCouponData, nIndex, baBasePeeBCD, 0, 4);
			Util.UnPackData(baBasePeeData, 0, baBasePeeBCD, 0, 4);
			// Long.valueOf throws NumberFormatException on any non-numeric character, which also
			// ends in a null result.
			oMTCoupon.setBasePaymentPee(Long.valueOf(new String(baBasePeeData)).longValue());
			LOG.info("++ baseBCD : [%s]", Util.byteArrayToHexString(baBasePeeBCD));
			LOG.info("++ baseData : [%s]", Util.byteArrayToHexString(baBasePeeData));

			nIndex += 4;
			// m_byStatus
			oMTCoupon.setStatus(baCouponData[nIndex]);
			nIndex += 1;
			// m_byCanUsingCnt
			oMTCoupon.setCanUsingCnt(baCouponData[nIndex]);
			nIndex += 1;

			// m_baAuthCode
			byte[] baCouponAuth = new byte[3];
			System.arraycopy(baCouponData, nIndex, baCouponAuth, 0, 3);
			oMTCoupon.setAuthCode(baCouponAuth);
			LOG.info("++ couponAuth : [%s]", Util.byteArrayToHexString(baCouponAuth));

		} catch (Exception e) {
			LOG.error(e);
			oMTCoupon = null;
		}
		return oMTCoupon;
	}

	@Override
	public int describeContents() {
		LOG.info(">> describeContents()");
		return 0;
	}

	/**
	 * Dereferences attribute, startDate and endDate and calls getSWCouponID, so it expects those
	 * fields set and a coupon ID whose first six characters are digits.
	 */
	public void dumpToLogcat() {
		LOG.info("===========================================");
		LOG.info(" MobileTouchCoupon (" + couponID + ")");
		LOG.info("===========================================");
		LOG.info(" m_byPartnerID(HEX) : 0x" + Util.getHexChar(partnerID));
		LOG.info(" m_byAffiliateID(HEX) : 0x" + Util.getHexChar(affiliateID));
		LOG.info(" m_baFranchiseID(HEX) : " + Util.getHexString(franchiseID));
		LOG.info(" m_strCouponID : " + couponID);
		LOG.info(" m_oAttribute : ");
		attribute.dumpToLogcat();
		LOG.info(" m_oStartDate : " + startDate.toLocaleString());
		LOG.info(" m_oEndDate : " + endDate.toLocaleString());
		LOG.info(" m_strCouponName : " + couponName);
		LOG.info(" m_strDiscountInfo : " + discountInfo);
		LOG.info(" m_baAdjustmentID(HEX) : " + Util.getHexString(adjustmentID));
		LOG.info(" m_byStatus : " + status);
		LOG.info(" m_lBasePaymentPee : " + basePaymentPee);
		LOG.info(" m_byCanUsingCnt : " + canUsingCnt);
		LOG.info(" m_baAuthCode(HEX) : " + Util.getHexString(authCode));
		LOG.info(" -------------- ");
		LOG.info(" SmartWallet Coupon ID : " + getSWCouponID());
		LOG.info(" -------------- ");
		LOG.info("===========================================");
	}

	/**
	 * Returns the internal array, so writes through it change this coupon; getFranchiseID and
	 * getAuthCode behave the same way.
	 */
	public byte[] getAdjustmentID() {
		return adjustmentID;
	}

	public byte getAffiliateID() {
		return affiliateID;
	}

	public MobileTouchCouponAttribute getAttribute() {
		return attribute;
	}

	public byte[] getAuthCode() {
		return authCode;
	}

	public long getBasePaymentPee() {
		return basePaymentPee;
	}

	public byte getCanUsingCnt() {
		return canUsingCnt;
	}

	public String getCouponID() {
		return couponID;
	}

	public String getCouponName() {
		return couponName;
	}

	public String getDiscountInfo() {
		return discountInfo;
	}

	public Date getEndDate() {
		return endDate;
	}

	public byte[] getFranchiseID() {
		return franchiseID;
	}

	public byte getPartnerID() {
		return partnerID;
	}

	/**
	 * Returns -1 when no ID is set; otherwise parses the first six characters as an int, so a
	 * shorter ID or a non-digit there throws. For example, an ID starting with 001234 yields 1234.
	 */
	public int getSWCouponID() {
		if (this.couponID == null) {
			return -1;
		}
		return Integer.valueOf(this.couponID.substring(0, 6)).intValue();
	}

	public Date getStartDate() {
		return startDate;
	}

	public byte getStatus() {
		return status;
	}

	/**
	 * Copies exactly 3 bytes into the existing array: a shorter source throws and extra bytes are
	 * ignored.
	 */
	public void setAdjustmentID(byte[] baAdjustmentID) {
		System.arraycopy(baAdjustmentID, 0, adjustmentID, 0, 3);
	}

	public void setAffiliateID(byte byAffiliateID) {
		affiliateID = byAffiliateID;
	}

	public void setAttribute(MobileTouchCouponAttribute oAttribute) {
		attribute = oAttribute;
	}

	/**
	 * Decodes the two raw attribute bytes; MobileTouchCouponAttribute holds the bit layout.
	 */
	public void setAttribute(byte[] baAttribute) {
		this.attribute = new MobileTouchCouponAttribute(baAttribute);
	}

	/**
	 * Copies exactly 3 bytes into the existing array: a shorter source throws and extra bytes are
	 * ignored.
	 */
	public void setAuthCode(byte[] baAuthCode) {
		System.arraycopy(baAuthCode, 0, authCode, 0, 3);
	}

	public void setBasePaymentPee(long lBasePaymentPee) {
		basePaymentPee = lBasePaymentPee;
	}

	public void setCanUsingCnt(byte byCanUsingCnt) {
		canUsingCnt = byCanUsingCnt;
	}

	public void setCouponID(String strCouponID) {
		couponID = strCouponID;
	}

	public void setCouponName(String strCouponName) {
		couponName = strCouponName;
	}

	public void setDiscountInfo(String strDiscountInfo) {
		discountInfo = strDiscountInfo;
	}

	public void setEndDate(Date oEndDate) {
		endDate = oEndDate;
	}

	/**
	 * Copies exactly 10 bytes into the existing array: a shorter source throws and extra bytes are
	 * ignored.
	 */
	public void setFranchiseID(byte[] baFranchiseID) {
		System.arraycopy(baFranchiseID, 0, franchiseID, 0, 10);
	}

	public void setPartnerID(byte byPartnerID) {
		partnerID = byPartnerID;
	}

	public void setStartDate(Date oStartDate) {
		startDate = oStartDate;
	}

	public void setStatus(byte byStatus) {
		status = byStatus;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte(this.partnerID);
		dest.writeByte(this.affiliateID);
		dest.writeByteArray(this.franchiseID, 0, 10);
		dest.writeString(this.couponID);
		dest.writeParcelable(this.attribute, 1);
		dest.writeLong(this.startDate.getTime());
		dest.writeLong(this.endDate.getTime());
		dest.writeString(this.couponName);
		dest.writeString(this.discountInfo);
		dest.writeByteArray(this.adjustmentID, 0, 3);
		dest.writeByte(this.status);
		dest.writeLong(this.basePaymentPee);
		dest.writeByte(this.canUsingCnt);
		dest.writeByteArray(this.authCode, 0, 3);
	}
}
