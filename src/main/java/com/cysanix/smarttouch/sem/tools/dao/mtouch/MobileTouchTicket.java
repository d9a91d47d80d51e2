/*
 * Holds one mobile touch ticket and moves it two ways. getParsingTicketObject decodes a raw
 * fixed-layout byte record into a new instance through the setters. The Parcelable members carry
 * an instance across an Android Parcel. writeToParcel and readFromParcel must handle the fields in
 * the same order, because a Parcel is read back strictly in sequence. The byte-array fields are
 * allocated once at fixed sizes, and the array setters copy into them rather than replacing them.
 * dumpToLogcat and writeToParcel both read ticketDate, so it must be set before either is called.
 */
package com.cysanix.smarttouch.sem.tools.dao.mtouch;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.cymetor.utils.BinaryUtil;
import kr.co.cymetor.utils.LOG;
import kr.co.cymetor.utils.Util;

/**
 * 
 * Ticket Info
 *
 */

public class MobileTouchTicket implements Parcelable {
	protected byte partnerId;
	protected byte affiliateId;
	protected String ticketId;
	/**
	 * Fixed at 10 bytes. setFranchiseID copies exactly that many into this array, and
	 * readFromParcel fills it in place, so its length must match what writeToParcel wrote.
	 */
	protected byte[] franchiseId = new byte[10];
	protected String ticketNumber;
	protected String ticketName; 
	protected String place; 
	protected Date ticketDate;
	protected byte ticketValue;
	/**
	 * seatNumber and authCode are likewise fixed at 8 bytes each, and both are filled in place by
	 * their setters and by readFromParcel.
	 */
	protected byte[] seatNumber = new byte[8];
	protected byte[] authCode = new byte[8];
	protected byte status;

	// 생성자
	public MobileTouchTicket() {
		
	}

	/**
	 * Rebuilds an instance from a Parcel; CREATOR calls this when the platform unmarshals a
	 * ticket.
	 */
	public MobileTouchTicket(Parcel in) {
		readFromParcel(in);
	}
	
	/**
	 * Reads in exactly the order writeToParcel writes. Moving one line here without moving the
	 * matching line there shifts every later field. The date is rebuilt from its millisecond
	 * count.
	 */
	private void readFromParcel(Parcel in) {
		partnerId = in.readByte();
		affiliateId = in.readByte();		
		in.readByteArray(franchiseId);
		ticketNumber = in.readString();
		ticketName = in.readString();
		place = in.readString();
		ticketDate = new Date(in.readLong());
		ticketValue = in.readByte();
		in.readByteArray(seatNumber);
		ticketId = in.readString();
		in.readByteArray(authCode);
		status = in.readByte();
	}	
	
	/**
	 * Entry point the platform uses for unmarshalling; createFromParcel and newArray only forward
	 * to the two helper methods above them.
	 */
	public static final Parcelable.Creator<MobileTouchTicket> CREATOR = new Creator<MobileTouchTicket>() {
		public MobileTouchTicket createTicket(Parcel out) {
			return new MobileTouchTicket(out);
		}

		@Override
		public MobileTouchTicket createFromParcel(Parcel in) {
			return createTicket(in);
		}

		public MobileTouchTicket[] createTicketArray(int size) {
			return new MobileTouchTicket[size];
		}

		@Override
		public MobileTouchTicket[] newArray(int size) {
			return createTicketArray(size);
		}
	};
	
	/*
	 * ====================================================================================================
	 * S : byteTicketData 데이터 파싱
	 * ====================================================================================================
	 */
	
	/**
	 * Mobile Touch Ticket 데이터 파싱
	 * 
	 * @param baTicketData
	 *            　파싱할 티켓 데이터
	 * @return 패킷 파싱에 성공하면, ticketObj 반환
	 *          패킷 파싱에 실패하면,  null 반환
	 */
	public static MobileTouchTicket getParsingTicketObject(byte[] baTicketData) {
		LOG.info(">> getParsingTicketObject()");
		LOG.info("++ baMembershipData : [%s]", Util.byteArrayToHexString(baTicketData));
		
		// The record layout by offset is: 0 partner, 1 affiliate, 2–11 franchise, 12–17 ticket
		// number, 18–57 title, 58–61 place, 62–66 BCD expiry, 67 value, 68–75 seat, 76–83 BCD
		// ticket id, 84–91 auth code, 92 status. That makes 93 bytes in all. A shorter array makes
		// an index or arraycopy throw, and the catch below turns this into a null result.
		MobileTouchTicket ticketObj = new MobileTouchTicket();

        byte[] buf;
		try {
			// 예외처리
			if ((baTicketData == null) || (baTicketData.length == 0) || (baTicketData[0] == (byte) 0xFF)) {
				throw new Exception("##### invaild baTicketData #####");
			}

			// PartnerID(1)		
			ticketObj.setPartnerID(baTicketData[0]);
			LOG.info("PartnerID : " + ticketObj.getPartnerID());

			// AffiliateId(1)
			ticketObj.setAffiliateID(baTicketData[1]);
	        LOG.info("AffiliateID : " + ticketObj.getAffiliateID());
			
	        // FranchiseId(10)
			buf = new byte[10];
			System.arraycopy(baTicketData, 2, buf, 0, 10);
			ticketObj.setFranchiseID(buf);
			Util.DumpPacket("franchiseID", ticketObj.getFranchiseID(), ticketObj.getFranchiseID().length);
	        
			// ticketNum(6)
			buf = new byte[6];
			int len;
			System.arraycopy(baTicketData, 12, buf, 0, 6);
			// An all-empty number field falls back to "000000". Otherwise trailing NUL bytes are
			// trimmed and the rest is decoded with the platform default charset.
			if (Util.STRLEN(buf) == 0) {
				ticketObj.setTicketNumber("000000");
			} else {
				len = Util.TrimRight(buf, 0, '\0', 6);
				ticketObj.setTicketNumber(new String(buf, 0, len));
			}
			Util.DumpPacket("ticketNumber", buf, 6);
			LOG.info("Ticket Number : " + ticketObj.getTicketNumber());
			
			// Ticket Title(40)
			buf = new byte[40];
			System.arraycopy(baTicketData, 18, buf, 0, 40);
			if (Util.STRLEN(buf) == 0) {
				ticketObj.setTicketName("Mobile Touch Ticket");
			} else {
				try {
					len = Util.TrimRight(buf, 0, '\0', 40);
					// The title is decoded as KSC5601. If that charset is unavailable, the
					// exception is only printed, ticketName stays null, and parsing continues.
					ticketObj.setTicketName(new String(buf, 0, len, "KSC5601"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			Util.DumpPacket("ticketTitle", buf, 40);
			LOG.info("Ticket Title : " + ticketObj.getTicketName());
		
			// Ticket Place(4)
			buf = new byte[4];
			System.arraycopy(baTicketData, 58, buf, 0, 4);
			if (Util.STRLEN(buf) == 0) {
				// An empty place falls back to the literal "Ticket Place"; otherwise decoding and
				// failure handling are the same as for the title.
				ticketObj.setPlace("Ticket Place");
			} else {
				try {
					len = Util.TrimRight(buf, 0, '\0', 4);
					ticketObj.setPlace(new String(buf, 0, len, "KSC5601"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			Util.DumpPacket("ticketPlace", buf, 4);
			LOG.info("Ticket Place : " + ticketObj.getPlace());

			// expireDate(5), (BCD)
			byte[] bcdExpDate = new byte[5];
			byte[] bcdUnpackExpDate = new byte[10];
			String strExpDateData;		
			SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmm");
			System.arraycopy(baTicketData, 62, bcdExpDate, 0, 5);
			// The five packed bytes are unpacked into a buffer twice as long, giving the ten
			// characters that the yyMMddHHmm pattern expects.
			Util.UnPackData(bcdUnpackExpDate, 0, bcdExpDate, 0, 5);
			strExpDateData = new String(bcdUnpackExpDate);
			try {
				ticketObj.setTicketDate(sdf.parse(strExpDateData));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			Util.DumpPacket("expireDate(BCD)", bcdExpDate, 5);
			Util.DumpPacket("startDateData(Unpack)", bcdUnpackExpDate, 5);
			LOG.info("startDate : " + ticketObj.getTicketDate().toLocaleString());

			// Ticket Value(1)
			ticketObj.setTicketValue(baTicketData[67]);
			LOG.info("ticket Value : " + ticketObj.getTicketValue());
		
			// Seat num(8)
			buf = new byte[8];
			System.arraycopy(baTicketData, 68, buf, 0, 8);
			ticketObj.setSeatNumber(buf);
			Util.DumpPacket("seat Number", ticketObj.getSeatNumber(), ticketObj.getSeatNumber().length);
		
			// ticketId(8), (BCD)
			byte[] bcdTicketId = new byte[8];
			byte[] bcdUnpackTicketId = new byte[16];
			System.arraycopy(baTicketData, 76, bcdTicketId, 0, 8);
			// The eight packed bytes unpack into sixteen characters, which become the ticket id
			// string.
			Util.UnPackData(bcdUnpackTicketId, 0, bcdTicketId, 0, 8);		
			ticketObj.setTicketID(new String(bcdUnpackTicketId));
			Util.DumpPacket("ticketID(BCD)", bcdTicketId, 8);
			Util.DumpPacket("ticketID(Unpack)", bcdUnpackTicketId, 8);
			LOG.info("ticketID : " + ticketObj.getTicketID());
			
			// Auth Code(8)
			buf = new byte[8];
			System.arraycopy(baTicketData, 84, buf, 0, 8);
			ticketObj.setAuthCode(buf);
			Util.DumpPacket("auth Number", ticketObj.getAuthCode(), ticketObj.getAuthCode().length);	

			// Status(1)
			ticketObj.setStatus(baTicketData[92]);
			LOG.info("ticket Status : " + ticketObj.getStatus());	
		} catch (Exception e) {
			LOG.error(e);
			ticketObj = null;
		}
		
		return ticketObj;
	}
	
	/*
	 * ====================================================================================================
	 * E : byteTicketData 데이터 파싱
	 * ====================================================================================================
	 */

	@Override
	public int describeContents() {
		LOG.info(">> describeContents()");
		// Zero tells the platform that the parcel holds no file descriptors.
		return 0;
	}

	/**
	 * Logs every field as hex or text. ticketDate must be non-null here, or toLocaleString throws.
	 */
	public void dumpToLogcat() {
		LOG.info("===========================================");
		LOG.info(" MobileTouchTicket (" + this.ticketId + ")");
		LOG.info("===========================================");
		LOG.info(" m_byPartnerID(HEX) : 0x" + Util.getHexChar(this.partnerId));
		LOG.info(" m_byAffiliateID(HEX) : 0x" + Util.getHexChar(this.affiliateId));
		LOG.info(" m_baFranchiseID(HEX) : " + Util.getHexString(this.franchiseId));
		LOG.info(" m_strTicketNumber : " + this.ticketNumber);
		LOG.info(" m_strTicketName : " + this.ticketName);
		LOG.info(" m_strPlace : " + this.place);
		LOG.info(" m_oTicketDate : " + this.ticketDate.toLocaleString());
		LOG.info(" m_byTicketValue : 0x" + BinaryUtil.toHexString(this.ticketValue));
		LOG.info(" m_baSeatNumber : " + BinaryUtil.toHexString(this.seatNumber));
		LOG.info(" m_strTicketID : " + this.ticketId);
		LOG.info(" m_baAuthCode : " + BinaryUtil.toHexString(this.authCode));
		LOG.info(" m_byStatus : 0x" + BinaryUtil.toHexString(this.status));
		LOG.info("===========================================");
	}

	/*
	 * ================================ Getter, Setter ================================
	 */
	public byte getAffiliateID() {
		return affiliateId;
	}

	/**
	 * Returns the internal array itself, so a caller that changes it changes this ticket.
	 * getFranchiseID and getSeatNumber behave the same way.
	 */
	public byte[] getAuthCode() {
		return authCode;
	}

	public byte[] getFranchiseID() {
		return franchiseId;
	}

	public byte getPartnerID() {
		return partnerId;
	}

	public String getPlace() {
		return place;
	}

	public byte[] getSeatNumber() {
		return seatNumber;
	}

	public byte getStatus() {
		return status;
	}

	public Date getTicketDate() {
		return ticketDate;
	}

	public String getTicketID() {
		return ticketId;
	}

	public String getTicketName() {
		return ticketName;
	}

	public String getTicketNumber() {
		return ticketNumber;
	}

	public byte getTicketValue() {
		return ticketValue;
	}
	
	public void setAffiliateID(byte affiliateID) {
		this.affiliateId = affiliateID;
	}

	/**
	 * Copies exactly 8 bytes into the existing array: a shorter argument makes arraycopy throw,
	 * and extra bytes are ignored. setFranchiseID (10 bytes) and setSeatNumber (8 bytes) follow
	 * the same rule.
	 */
	public void setAuthCode(byte[] authCode) {
		System.arraycopy(authCode, 0, this.authCode, 0, 8);
	}

	public void setFranchiseID(byte[] franchiseID) {
		System.arraycopy(franchiseID, 0, this.franchiseId, 0, 10);
	}

	public void setPartnerID(byte partnerID) {
		this.partnerId = partnerID;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public void setSeatNumber(byte[] seatNumber) {
		System.arraycopy(seatNumber, 0, this.seatNumber, 0, 8);
	}

	public void setStatus(byte status) {
		this.status = status;
	}

	public void setTicketDate(Date ticketDate) {
		this.ticketDate = ticketDate;
	}

	public void setTicketID(String ticketID) {
		this.ticketId = ticketID;
	}

	public void setTicketName(String ticketName) {
		this.ticketName = ticketName;
	}

	public void setTicketNumber(String ticketNumber) {
		this.ticketNumber = ticketNumber;
	}

	public void setTicketValue(byte ticketValue) {
		this.ticketValue = ticketValue;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeByte(partnerId);
		out.writeByte(affiliateId);
		out.writeByteArray(franchiseId);
		out.writeString(ticketNumber);
		out.writeString(ticketName);
		out.writeString(place);
		out.writeLong(ticketDate.getTime());
		out.writeByte(ticketValue);
		out.writeByteArray(seatNumber);
		out.writeString(ticketId);
		out.writeByteArray(authCode);
		out.writeByte(status);
	}
}
