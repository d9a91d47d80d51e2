package com.lordara.pkix.cmp.crmf;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.pkix.cmp.crmf.control.PKIXControl;
import com.lordara.pkix.cmp.crmf.reginfo.PKIXRegInfo;

/**
 * The CertReqMsg class represents an ASN1 object which
 * holds a particular CertReqMsg as defined in PKIX CRMF.
 * <pre>
 *  CertReqMsg ::= SEQUENCE {
 *    certReq    CertRequest,
 *    popo       ProofOfPossession    OPTIONAL,
 *    --content depends upon key type
 *    regInfo    SEQUENCE SIZE(1..MAX) OF AttributeTypeAndValue
 *                                       OPTIONAL }
 * </pre>
 */
public class CertReqMsg extends ASN1Object
{
	/**
	 * Kept separately because it is encoded into the cached CertRequest bytes together with the
	 * template and controls.
	 */
	private int certReqId;
	private CertTemplate certTemplate = new CertTemplate();
	private Controls controls = new Controls();
	private ProofOfPossession proofOfPossession = null;
	private RegInfos regInfos = new RegInfos();

	/**
	 * DER encoding of the CertRequest SEQUENCE (certReqId, template, controls). null means it must
	 * be rebuilt.
	 */
	private byte[] cachedCertRequest = null;
	
	/**
	 * Adds an new control to this structure.
     * @see com.lordara.pkix.cmp.crmf.control.PKIXControl
	 * @param controlType the OID that indentifies the control.
	 * @param value the type of PKIXControl.
	 */
	public void addControl(ASN1OID controlType, PKIXControl value)
	{
		dirty = true;
		controls.add(new Control(controlType, value.getEncoded()));
	}

	/**
	 * Adds an new control to this structure.
	 * @param controlType the OID that indentifies the control.
	 * @param valueStr the String value of the control.
	 */
	public void addControl(ASN1OID controlType, String valueStr)
	{
		dirty = true;
		controls.add(new Control(controlType, valueStr));
	}

	/**
	 * Adds an new control to this structure.
	 * @param controlType the OID that indentifies the control.
	 * @param value the encoded value of this control.
	 */
	public void addControl(ASN1OID controlType, byte[] value)
	{
		dirty = true;
		controls.add(new Control(controlType, value));
	}
	
	/**
	 * Adds an new control to this structure.
	 * @see Control
	 * @param c the control to add.
	 */
	public void addControl(Control c)
	{
		dirty = true;
		controls.add(c);
	}

	/**
	 * Adds an new control to this structure.
	 * @see com.lordara.pkix.cmp.crmf.control.PKIXControl
	 * @param controlType the OID that indentifies the control.
	 * @param value the control to add.
	 */
	public void addControl(String controlType, PKIXControl value)
	{
		dirty = true;
		controls.add(new Control(new ASN1OID(controlType), value));
	}
	
	/**
	 * Adds an new control to this structure.
	 * @param controlType the OID (in String form) that indentifies the control.
	 * @param value the String value of this control.
	 */
	public void addControl(String controlType, String value)
	{
		dirty = true;
		controls.add(new Control(new ASN1OID(controlType), value));
	}

	/**
	 * Adds an new control to this structure.
	 * @param controlType the OID (in String form) that indentifies this control.
	 * @param value the encoded value of this control..
	 */
	public void addControl(String controlType, byte[] value)
	{
		dirty = true;
		controls.add(new Control(new ASN1OID(controlType), value));
	}
	
	/**
	 * Adds an new info to the list of registration informations.
	 * @see com.lordara.pkix.cmp.crmf.reginfo.PKIXRegInfo
	 * @param regInfoType the OID that indentifies the registration info.
	 * @param value the type of PKIXRegInfo.
	 */
	public void addRegInfo(ASN1OID regInfoType, PKIXRegInfo value)
	{
		// Only the encoded form of value is passed on. The PKIXRegInfo object itself is not kept.
		regInfos.putRegInfo(new RegInfo(regInfoType, value.getEncoded()));
	}

	/**
	 * Adds an new info to the list of registration informations.
	 * @param regInfoType the OID that indentifies the registration info.
	 * @param value the String value of the registration info.
	 */
	public void addRegInfo(ASN1OID regInfoType, String value)
	{
		regInfos.putRegInfo(new RegInfo(regInfoType, value));
	}

	/**
	 * Adds an new info to the list of registration informations.
	 * @param type the OID that indentifies the registration info.
	 * @param value its encoded value.
	 */
	public void addRegInfo(ASN1OID type, byte[] value)
	{
		regInfos.putRegInfo(new RegInfo(type, value));
	}
	
	/**
	 * Adds an new info to the list of registration informations.
	 * @see RegInfo
	 * @param regInfo the registration info to add.
	 */
	public void addRegInfo(RegInfo regInfo)
	{
		regInfos.putRegInfo(regInfo);
	}

	/**
	 * Adds an new info to the list of registration informations.
	 * @param regInfoType the OID (String form) that indentifies the registration info.
	 * @param regInfo the type of PKIXRegInfo.
	 * @see com.lordara.pkix.cmp.crmf.reginfo.PKIXRegInfo
	 */
	public void addRegInfo(String regInfoType, PKIXRegInfo regInfo)
	{
		regInfos.putRegInfo(new RegInfo(new ASN1OID(regInfoType), regInfo));
	}

	/**
	 * Adds an new info to the list of registration informations.
	 * @param regInfoType the OID (String form) that indentifies the registration info.
	 * @param regInfoStr the String value of the registration info.
	 */
	public void addRegInfo(String regInfoType, String regInfoStr)
	{
		regInfos.putRegInfo(new RegInfo(new ASN1OID(regInfoType), regInfoStr));
	}

	/**
	 * Adds an new info to the list of registration informations.
	 * @param regInfoType the OID (String form) that indentifies the registration info.
	 * @param regInfoValue the encoded value of this registration info.
	 */
	public void addRegInfo(String regInfoType, byte[] regInfoValue)
	{
		regInfos.putRegInfo(new RegInfo(new ASN1OID(regInfoType), regInfoValue));
	}

	/**
	 * True only once a POP was decoded or set, or getProofOfPossession has created one.
	 */
	public boolean containsPOP()
	{
	    return proofOfPossession != null;
	}
	
	/**
	 * Decodes this object according to the Basic Encoding Rules.
	 *@param decoder the decoder to read the data from BER/DER encodings.
	 */
	@Override
	public void decode(ASN1Decoder decoder)
	{
		int certReqMsg = decoder.decodeSequence();

		// The certRequest SEQUENCE is nested inside CertReqMsg. certReqId, certTemplate and
		// controls are read from it in that order.
		int certRequest = decoder.decodeSequence();

		certReqId = decoder.decodeIntegerAsInt();

		// An existing template object is reused and overwritten by the decode.
		if(certTemplate == null)
			certTemplate = new CertTemplate();
		certTemplate.decode(decoder);

		// Controls are cleared before the optional check, so a message without controls does not
		// keep earlier ones.
		controls.clear();
		// 16 is the universal SEQUENCE tag
		if(!decoder.nextIsOptional(16))
		{
			controls.decode(decoder);
		}
		decoder.endOf(certRequest);

		// 0x80 is the context-specific class bit. The ProofOfPossession alternatives carry context
		// tags, while regInfo starts with a universal SEQUENCE.
		if((decoder.peekNextTag() & 0x80) > 0)
		{
			if(proofOfPossession == null)
				proofOfPossession = new ProofOfPossession();
			proofOfPossession.decode(decoder);
		}
		else
			proofOfPossession = null;

		// regInfo is handled the same way: emptied first, then filled only when a SEQUENCE
		// follows.
		regInfos.clear();
		if(!decoder.nextIsOptional(16))
		{
			regInfos.decode(decoder);
		}
		decoder.endOf(certReqMsg);
	}
	
	/**
	 * Encodes this object according to the Distinguished Encoding Rules.
	 *@param encoder the encoder to write the data in BER/DER encodings.
	 */
	@Override
	public void encode(ASN1Encoder encoder)
	{
		int sequence = encoder.encodeSequence();

		// The CertRequest part is written from its cached bytes. Controls live inside it, not at
		// this level.
		encoder.encodeAny(getCertRequest());

		// An absent POP is omitted. Calling getProofOfPossession creates one, which is then
		// encoded.
		if(proofOfPossession != null)
			proofOfPossession.encode(encoder);

		// regInfo is SIZE(1..MAX) OPTIONAL, so an empty list is left out rather than written as an
		// empty SEQUENCE.
		if(regInfos.size() > 0)
			regInfos.encode(encoder);
			
		encoder.endOf(sequence);
	}
	
	/**
	 * Return the certReqId of this CertReqMsg.
	 */
	public int getCertReqId()
	{
		return certReqId;
	}

	/**
	 * The CertRequest structure BER encoded as byte[].
	 */
	public byte[] getCertRequest()
	{	
		try
		{
		    //Only create a new certRequest if the
			//one we have cached is no longer good.
			if(cachedCertRequest == null || certTemplate.isModified() || dirty)
			{
				DEREncoder gen = new DEREncoder();
		   
				int cr = gen.encodeSequence();
				// certReqId is the first field. Changing it through setCertReqId sets dirty, so
				// the cache is rebuilt.
				gen.encodeInteger(certReqId);

				gen.encodeAny(certTemplate.getEncoded());
				
				// controls is OPTIONAL and is left out when empty.
				if(this.controls.size() > 0)
					this.controls.encode(gen);
				
				gen.endOf(cr);

				cachedCertRequest = gen.toByteArray();
			}    
		}
		catch(Exception ex)
		{
			// only encoding errors are handled here
			if(!(ex instanceof ASN1Exception))
				throw ex;
		    //destroy the certRequest if we got an error
			cachedCertRequest = null;
            ex.printStackTrace();
			throw ex;
		}
		
		// Exceptions propagate to the caller.
		return cachedCertRequest;
	}
	
	/**
	 * The CertTemplate structure of this CertReqMsg.
	 */
	public CertTemplate getCertTemplate()
	{
		return certTemplate;
	}

	/**
	 * Searches for a matching (by OID) Control in this structure,
	 * and returns its BER encoded value as a byte array.
	 */
	public byte[] getControlValue(String type)
	{
		return controls.getControlValue(type);
	}

	/**
	 * The Contols contained in this CertReqMsg.
	 */
	public Controls getControls()
	{
		return controls;
	}

	/**
	 * The POP structure of this CertReqMsg. If an POP struture was not
	 * added then one is created before this method returns. Therefor,
	 * this method will never return a null.
	 */
	public ProofOfPossession getProofOfPossession()
	{
		// Because it is created on demand, a later encode includes this POP even if it was never
		// filled in.
		if(proofOfPossession == null)
			proofOfPossession = new ProofOfPossession();
		return proofOfPossession;
	}

	/**
	 * Searches for a matching (by OID) RegInfo in this structure,
	 * and returns its BER encoding as a byte array.
	 */
	public byte[] getRegInfoValue(String type)
	{
		return regInfos.getRegInfoValue(type);
	}

	/**
	 * The RegInfos contained in this structure.
	 */
	public RegInfos getRegistrationInfo()
	{
		return regInfos;
	}

	/**
	 * Sets the CertReqId of this CertReqMsg.
	 */
	public void setCertReqId(int certReqId)
	{
		// Setters mark the object dirty so getCertRequest rebuilds the cached encoding.
		dirty = true;
		this.certReqId = certReqId;
	}
	
	/**
	 * Sets the CertTemplate of this CertReqMsg.
	 */
	public void setCertTemplate(CertTemplate certTemplate)
	{
		dirty = true;
		this.certTemplate = certTemplate;
	}
	
	/**
	 * Sets the ProofOfPossession structure of this CertReqMsg.
	 */
	public void setProofOfPossession(ProofOfPossession proofOfPossession)
	{
		// Passing null removes the POP from the encoding.
		dirty = true;
		this.proofOfPossession = proofOfPossession;
	}
}
