package com.lordara.pkix.cmp;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.GeneralName;

import java.util.Date;
import java.util.Vector;

/**
 * <pre>
 * PKIHeader ::= SEQUENCE {
 *     pvno           INTEGER { cmp1999(1), cmp2000(2) },
 *     sender         GeneralName,
 *     recipient      GeneralName,
 *     messageTime    [0] GeneralizedTime OPTIONAL,
 *     protectionAlg  [1] AlgorithmIdentifier OPTIONAL,
 *     senderKID      [2] KeyIdentifier OPTIONAL,
 *     recipKID       [3] KeyIdentifier OPTIONAL,
 *     transactionID  [4] OCTET STRING OPTIONAL,
 *     senderNonce    [5] OCTET STRING OPTIONAL,
 *     recipNonce     [6] OCTET STRING OPTIONAL,
 *     freeText       [7] PKIFreeText OPTIONAL,
 *     generalInfo    [8] SEQUENCE SIZE (1..MAX) OF InfoTypeAndValue OPTIONAL }
 * </pre>
 * The tags are explicit (the CMP module uses EXPLICIT TAGS).
 */
public class PKIHeader extends ASN1Object
{
	private int pvno = 2;
	private GeneralName sender = new GeneralName();
	private GeneralName recipient = new GeneralName();
	private Date messageTime;
	private AlgorithmID protectionAlg;
	private byte[] senderKID;
	private byte[] recipKID;
	private byte[] transactionID;
	private byte[] senderNonce;
	private byte[] recipNonce;
	private PKIFreeText freeText = new PKIFreeText();
	private Vector generalInfo = new Vector();

	public PKIHeader()
	{
	}

	private static boolean next(ASN1Decoder dec, int n)
	{
		return !dec.nextIsOptional(ASN1Tag.makeExplicitTag(n));
	}

	public void decode(ASN1Decoder dec)
	{
		// The bytes as received are kept as the encoding (until a setter), so that the protection
		// is checked over them and not over a re-encoding (e.g. of a messageTime with fractions).
		byte[] der = dec.decodeAnyAsByteArray();
		dec = new DERDecoder(der);
		int seq = dec.decodeSequence();
		pvno = dec.decodeIntegerAsInt();
		sender = new GeneralName();
		sender.decode(dec);
		recipient = new GeneralName();
		recipient.decode(dec);
		messageTime = null; protectionAlg = null; senderKID = null; recipKID = null;
		transactionID = null; senderNonce = null; recipNonce = null;
		freeText = new PKIFreeText();
		generalInfo.removeAllElements();
		for (int n = 0; n <= 8; n++)
		{
			if (!next(dec, n))
				continue;
			int ex = dec.decodeExplicit(ASN1Tag.makeContextTag(n));
			switch (n)
			{
			case 0: messageTime = dec.decodeGeneralizedTime(); break;
			case 1: protectionAlg = new AlgorithmID(); protectionAlg.decode(dec); break;
			case 2: senderKID = dec.decodeOctetString(); break;
			case 3: recipKID = dec.decodeOctetString(); break;
			case 4: transactionID = dec.decodeOctetString(); break;
			case 5: senderNonce = dec.decodeOctetString(); break;
			case 6: recipNonce = dec.decodeOctetString(); break;
			case 7: freeText.decode(dec); break;
			default:
				int list = dec.decodeSequenceOf();
				while (!dec.endOf(list))
				{
					InfoTypeAndValue itv = new InfoTypeAndValue();
					itv.decode(dec);
					generalInfo.addElement(itv);
				}
			}
			dec.endOf(ex);
		}
		dec.endOf(seq);
		encoded = der;
		dirty = false;
	}

	private static int open(ASN1Encoder enc, int n)
	{
		return enc.encodeExplicit(ASN1Tag.makeContextTag(n));
	}

	private static void octets(ASN1Encoder enc, int n, byte[] value)
	{
		if (value == null)
			return;
		int ex = open(enc, n);
		enc.encodeOctetString(value);
		enc.endOf(ex);
	}

	public void encode(ASN1Encoder enc)
	{
		int seq = enc.encodeSequence();
		enc.encodeInteger(pvno);
		sender.encode(enc);
		recipient.encode(enc);
		if (messageTime != null)
		{
			int ex = open(enc, 0);
			enc.encodeGeneralizedTime(messageTime);
			enc.endOf(ex);
		}
		if (protectionAlg != null)
		{
			int ex = open(enc, 1);
			protectionAlg.encode(enc);
			enc.endOf(ex);
		}
		octets(enc, 2, senderKID);
		octets(enc, 3, recipKID);
		octets(enc, 4, transactionID);
		octets(enc, 5, senderNonce);
		octets(enc, 6, recipNonce);
		if (freeText.size() > 0)
		{
			int ex = open(enc, 7);
			freeText.encode(enc);
			enc.endOf(ex);
		}
		if (generalInfo.size() > 0)
		{
			int ex = open(enc, 8);
			int list = enc.encodeSequenceOf();
			for (int i = 0; i < generalInfo.size(); i++)
				((InfoTypeAndValue)generalInfo.elementAt(i)).encode(enc);
			enc.endOf(list);
			enc.endOf(ex);
		}
		enc.endOf(seq);
	}

	public void setPvno(int pvno) { this.pvno = pvno; dirty = true; }

	public void setSender(GeneralName sender) { this.sender = sender; dirty = true; }

	public void setRecipient(GeneralName recipient) { this.recipient = recipient; dirty = true; }

	public void setMessageTime(Date time) { this.messageTime = time; dirty = true; }

	public AlgorithmID getProtectionAlg() { return protectionAlg; }
	public void setProtectionAlg(AlgorithmID alg) { this.protectionAlg = alg; dirty = true; }

	public void setSenderKID(byte[] kid) { this.senderKID = kid; dirty = true; }

	public void setRecipKID(byte[] kid) { this.recipKID = kid; dirty = true; }

	public byte[] getTransactionID() { return transactionID; }
	public void setTransactionID(byte[] id) { this.transactionID = id; dirty = true; }

	public byte[] getSenderNonce() { return senderNonce; }
	public void setSenderNonce(byte[] nonce) { this.senderNonce = nonce; dirty = true; }

	public byte[] getRecipNonce() { return recipNonce; }
	public void setRecipNonce(byte[] nonce) { this.recipNonce = nonce; dirty = true; }

	public PKIFreeText getFreeText() { return freeText; }
}
