/*
 * Splits the two attribute bytes of a coupon record into separate flags and small codes, and
 * carries them across Parcels. The byte-array constructor is the decoding path, reached from
 * MobileTouchCoupon.setAttribute; the Parcel constructor and writeToParcel mirror each other,
 * using bytes for the codes and ints of 1 or 0 for the flags. Once decoded, the fields are plain
 * values with setters, and nothing ties them back to the source bytes.
 */
package com.cysanix.smarttouch.sem.tools.dao.mtouch;

import android.os.Parcel;
import android.os.Parcelable;

import kr.co.cymetor.utils.LOG;

public class MobileTouchCouponAttribute implements Parcelable {
	protected byte useCondition;
	protected byte discountType;
	protected boolean usePoint;
	protected boolean useMileage;
	protected boolean useMembership;
	protected boolean duplicateUse;
	protected boolean selected;
	protected byte useType;
	protected byte useCnt;
	protected byte eventType;
	protected byte issueType;

	/**
	 * Uses the raw Creator type, so the overridden methods return Object and delegate to the typed
	 * fromParcel and newArrayOf helpers.
	 */
	public static final Creator<MobileTouchCouponAttribute> CREATOR = new Creator() {
		public MobileTouchCouponAttribute fromParcel(Parcel parcel) {
			return new MobileTouchCouponAttribute(parcel);
		}

		public MobileTouchCouponAttribute[] newArrayOf(int i) {
			return new MobileTouchCouponAttribute[i];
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

	public MobileTouchCouponAttribute() {
	}

	public MobileTouchCouponAttribute(Parcel parcel) {
		readFromParcel(parcel);
	}

	/**
	 * Needs at least two bytes. Byte 0 holds useCondition in bits 7-5 (0 to 7) and discountType in
	 * bit 4, then the point, mileage, membership and duplicate-use flags in bits 3 to 0. Byte 1
	 * holds selected in bit 7, useType in bits 6-5 (0 to 3), useCnt in bits 4-2 (0 to 7),
	 * eventType in bit 1 and issueType in bit 0. Example: byte 0 = 0xB5 gives useCondition 5,
	 * discountType 1, usePoint false, useMileage true, useMembership false, duplicateUse true.
	 */
	public MobileTouchCouponAttribute(byte[] baAttribute) {
		// Masking before shifting drops the sign-extended high bits of the promoted byte, so the
		// result stays within 0 to 7 even when bit 7 is set: 0xB5 masks to 0xA0, and shifting by 5
		// gives 5.
		this.useCondition = ((byte) ((baAttribute[0] & 0xE0) >> 5));
		this.discountType = ((byte) ((baAttribute[0] & 0x10) >> 4));
		this.usePoint = ((baAttribute[0] & 0x8) != 0);
		this.useMileage = ((baAttribute[0] & 0x4) != 0);
		this.useMembership = ((baAttribute[0] & 0x2) != 0);
		this.duplicateUse = ((baAttribute[0] & 0x1) != 0);

		this.selected = ((baAttribute[1] & 0x80) != 0);
		this.useType = ((byte) ((baAttribute[1] & 0x60) >> 5));
		this.useCnt = ((byte) ((baAttribute[1] & 0x1C) >> 2));
		this.eventType = ((byte) ((baAttribute[1] & 0x2) >> 1));
		this.issueType = ((byte) (baAttribute[1] & 0x1));
	}

	/**
	 * Must match writeToParcel in order and width: two bytes, then five ints, then four bytes.
	 * Only an int of exactly 1 reads back as true.
	 */
	private void readFromParcel(Parcel parcel) {
		LOG.info(">> readFromParcel()");
		LOG.info("++ in : [%s]", parcel);

		setUseCondition(parcel.readByte());
		setDiscountType(parcel.readByte());
		setPoint(parcel.readInt() == 1);
		setMileage(parcel.readInt() == 1);
		setMembership(parcel.readInt() == 1);
		setDuplicateUse(parcel.readInt() == 1);
		setSelected(parcel.readInt() == 1);
		setUseType(parcel.readByte());
		setUseCnt(parcel.readByte());
		setEventType(parcel.readByte());
		setIssueType(parcel.readByte());
	}

	@Override
	public int describeContents() {
		LOG.info(">> describeContents()");
		return 0;
	}

	public void dumpToLogcat() {
		LOG.info("#####################");
		LOG.info(" MTCouponAttribute");
		LOG.info("#####################");
		LOG.info(" useCondition : " + this.useCondition);
		LOG.info(" discountType : " + this.discountType);
		LOG.info(" usePoint : " + this.usePoint);
		LOG.info(" useMileage : " + this.useMileage);
		LOG.info(" useMembership : " + this.useMembership);
		LOG.info(" isDuplicateUse : " + this.duplicateUse);
		LOG.info(" isSelected : " + this.selected);
		LOG.info(" useType : " + this.useType);
		LOG.info(" useCnt : " + this.useCnt);
		LOG.info(" eventType : " + this.eventType);
		LOG.info(" issueType : " + this.issueType);
		LOG.info("#####################");
	}

	public byte getDiscountType() {
		return this.discountType;
	}

	public byte getEventType() {
		return this.eventType;
	}

	public byte getIssueType() {
		return this.issueType;
	}

	public byte getUseCnt() {
		return this.useCnt;
	}

	public byte getUseCondition() {
		return this.useCondition;
	}

	public byte getUseType() {
		return this.useType;
	}

	public boolean isDuplicateUse() {
		return this.duplicateUse;
	}

	public boolean isMembership() {
		return this.useMembership;
	}

	public boolean isMileage() {
		return this.useMileage;
	}

	public boolean isPoint() {
		return this.usePoint;
	}

	public boolean isSelected() {
		return this.selected;
	}

	public void setDiscountType(byte byDiscountType) {
		this.discountType = byDiscountType;
	}

	public void setDuplicateUse(boolean bDuplicateUse) {
		this.duplicateUse = bDuplicateUse;
	}

	public void setEventType(byte byEventType) {
		this.eventType = byEventType;
	}

	public void setIssueType(byte byIssueType) {
		this.issueType = byIssueType;
	}

	public void setMembership(boolean bMembership) {
		this.useMembership = bMembership;
	}

	public void setMileage(boolean bMileage) {
		this.useMileage = bMileage;
	}

	public void setPoint(boolean bPoint) {
		this.usePoint = bPoint;
	}

	public void setSelected(boolean bSelected) {
		this.selected = bSelected;
	}

	public void setUseCnt(byte byUseCnt) {
		this.useCnt = byUseCnt;
	}

	public void setUseCondition(byte byUseCondition) {
		this.useCondition = byUseCondition;
	}

	public void setUseType(byte byUseType) {
		this.useType = byUseType;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		LOG.info(">> writeToParcel()");
		LOG.info("++ dest : [%s]", dest);
		LOG.info("++ flags : [%s]", Integer.valueOf(flags));

		dest.writeByte(getUseCondition());
		dest.writeByte(getDiscountType());
		dest.writeInt(isPoint() ? 1 : 0);
		dest.writeInt(isMileage() ? 1 : 0);
		dest.writeInt(isMembership() ? 1 : 0);
		dest.writeInt(isDuplicateUse() ? 1 : 0);
		dest.writeInt(isSelected() ? 1 : 0);
		dest.writeByte(getUseType());
		dest.writeByte(getUseCnt());
		dest.writeByte(getEventType());
		dest.writeByte(getIssueType());
	}
}
