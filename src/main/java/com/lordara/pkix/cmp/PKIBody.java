/*
 * Holds a CMP message body as a CHOICE: the int contentType records which alternative is chosen,
 * and one field per content class holds its value, with several tag numbers sharing a field.
 * decode reads the outer context-specific tag to set contentType, then decodes the inner value
 * into the matching field. encode writes that tag from contentType and encodes the same field.
 * setContent and getContentBody let callers set and read the type and value together. Fields for
 * other alternatives are not cleared when the type changes, so only the field selected by
 * contentType is meaningful.
 */
package com.lordara.pkix.cmp;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.pki.pkcs10.CertificationRequest;
import com.lordara.pkix.cmp.crmf.CertReqMessages;
import com.lordara.x509.CRLs;
import com.lordara.x509.X509CertImpl;

import java.security.cert.X509Certificate;

/**
 * This is a class used to implement the PKIBody
 * structure:
 * <PRE>
 *	   PKIBody ::= CHOICE {	 -- message-specific body elements
 *		   ir			  [0]  CertReqMessages,	 --Initialization Req
 *		   ip			  [1]  CertRepMessage,	 --Initialization Resp
 *		   cr			  [2]  CertReqMessages,	 --Certification Req
 *		   cp			  [3]  CertRepMessage,	 --Certification Resp
 *		   p10cr		  [4]  CertificationRequest, --imported from [PKCS10]
 *		   popdecc		  [5]  POPODecKeyChallContent,	--pop Challenge
 *		   popdecr		  [6]  POPODecKeyRespContent,	--pop Response
 *		   kur			  [7]  CertReqMessages,	 --Key Update Request
 *		   kup			  [8]  CertRepMessage,	 --Key Update Response
 *		   krr			  [9]  CertReqMessages,	 --Key Recovery Request
 *		   krp			  [10] KeyRecRepContent, --Key Recovery Response
 *		   rr			  [11] RevReqContent,	 --Revocation Request
 *		   rp			  [12] RevRepContent,	 --Revocation Response
 *		   ccr			  [13] CertReqMessages,	 --Cross-Cert. Request
 *		   ccp			  [14] CertRepMessage,	 --Cross-Cert. Resp
 *		   ckuann		  [15] CAKeyUpdAnnContent,
 *		   cann			  [16] X509Certificate,	--optional
 *		   rann			  [17] RevAnnContent,
 *		   crlann		  [18] CRLs,
 *		   conf			  [19] null,			--positive conf. of cert.
 *		   nested		  [20] PKIMessage,		--nested message
 *		   genm			  [21] GeneralMessage,
 *		   genp			  [22] GeneralMessage,
 *		   error		  [23] ErrorMsgContent,
 *		   certConf		  [24] CertConfirmContent,
 *		   pollReq		  [25] PollReqContent,
 *		   pollRep		  [26] PollRepContent
 *	   }
 * </PRE>
 *
 */
public class PKIBody extends ASN1Object
{
	/**
	 * Each constant equals the context tag number of its CHOICE alternative, so contentType is
	 * written and read directly as the tag number.
	 */
	public final static int		ir = 0;
	public final static int		ip = 1;
	public final static int		cr = 2;
	public final static int		cp = 3;
	public final static int		p10cr = 4;
	public final static int		popdecc = 5;
	public final static int		popdecr = 6;
	public final static int		kur = 7;
	public final static int		kup = 8;
	public final static int		krr = 9;
	public final static int		krp = 10;
	public final static int		rr = 11;
	public final static int		rp = 12;
	public final static int		ccr = 13;
	public final static int		ccp = 14;
	public final static int		ckuann = 15;
	public final static int		cann = 16;
	public final static int		rann = 17;
	public final static int		crlann = 18;
	public final static int		conf = 19;
	/**
	 * Same value as conf, so either name selects the NULL alternative.
	 */
	public final static int		pkiconf = 19;
	public final static int		nested = 20;
	public final static int		genm = 21;
	public final static int		genp = 22;
	public final static int		error = 23;
	public final static int		certConf = 24;
	public final static int		pollReq = 25;
	public final static int		pollRep = 26;

	/**
	 * Tags that share a content class share its field; for example, ir and kur both use
	 * certReqMessages, and only contentType tells them apart.
	 */
	private CertReqMessages		certReqMessages;	// ir cr kur krr ccr
	private CertRepMessage		certRepMessage;		// ip cp kup ccp
	private CertificationRequest	certificationRequest;
	// p10cr
	private POPODecKeyChallContent	popoDecKeyChallContent;
	// popdecc
	private POPODecKeyRespContent	popoDecKeyRespContent;
	// popdecr
	private KeyRecRepContent	keyRecRepContent;	// krp
	private RevReqContent		revReqContent;		// rr
	private RevRepContent		revRepContent;		// rp
	private CAKeyUpdAnnContent	caKeyUpdAnnContent;	// ckuann
	private X509Certificate		x509Certificate;	// cann
	private RevAnnContent		revAnnContent;		// rann
	/**
	 * Unlike the other fields, this one is created up front, so getContentBody for crlann returns
	 * an empty CRLs rather than null when nothing was decoded or set.
	 */
	private CRLs				crls = new CRLs();	// crlann
	/**
	 * The nested message is kept as raw encoded bytes and is not parsed here.
	 */
	private byte[]				anyContent;		// nested
	private GeneralMessage		generalMessage;		// genm genp 
	private ErrorMsgContent		errorMsgContent;	// error
	private CertConfirmContent	certConfirmContent;	// certConf
	private PollReqContent		pollReqContent;		// pollReq
	private PollRepContent		pollRepContent;		// pollRep

	/**
	 * The value -1 matches no case, so before decode or setContent runs, getContentBody returns
	 * null and encode reaches its default branch and throws.
	 */
	private int					contentType = -1;	// unknown type


	/**
	 * Default constructor.
	 */
	public PKIBody()
	{}


	/**
	 * Decode this PKIBody from the specified ASN.1 binary source.
	 * @param dec A decoder to read with.
	 */
	public void decode(ASN1Decoder dec)
	{
		// Any throwable, checked or not, is passed unchanged through rethrow, so decode needs no
		// throws clause.
		try
		{
		int		contentOf, cookie;

		// The tag is only peeked at, which leaves it in place for decodeExplicit below to consume
		// as the wrapper.
		cookie = dec.peekNextTag();
		int classNum = ASN1Tag.getTagClass(cookie);
		
		contentType = ASN1Tag.getTagNumber(cookie);

		// 128 is the context-specific tag class
		if(classNum != 128)
		{ throw(new ASN1Exception("Invalid tag")); }

		// The alternative is wrapped in an explicit context tag; the inner value keeps its own tag
		// and is read by the case below, and contentOf must be closed at the end.
		contentOf = dec.decodeExplicit(ASN1Tag.makeContextTag(contentType));

		switch(contentType)
		{
		case ir:
		case cr:
		case kur:
		case krr:
		case ccr:
			// An existing holder is reused when the same PKIBody decodes again, and one is only
			// created on first use.
			if(certReqMessages == null)
			{ certReqMessages = new CertReqMessages(); }
			certReqMessages.decode(dec);
			break;

		case ip:
		case cp:
		case kup:
		case ccp:
			if(certRepMessage == null)
			{ certRepMessage = new CertRepMessage(); }
			certRepMessage.decode(dec);
			break;

		case p10cr:
			if(certificationRequest == null)
			{ certificationRequest = new CertificationRequest(); }
			certificationRequest.decode(dec);
			break;

		case popdecc:
			if(popoDecKeyChallContent == null)
			{ popoDecKeyChallContent = new POPODecKeyChallContent(); }
			popoDecKeyChallContent.decode(dec);
			break;

		case popdecr:
			if(popoDecKeyRespContent == null)
			{ popoDecKeyRespContent = new POPODecKeyRespContent(); }
			popoDecKeyRespContent.decode(dec);
			break;

		case krp:
			if(keyRecRepContent == null)
			{ keyRecRepContent = new KeyRecRepContent(); }
			keyRecRepContent.decode(dec);
			break;

		case rr:
			if(revReqContent == null)
			{ revReqContent = new RevReqContent();}
			revReqContent.decode(dec);
			break;

		case rp:
			if(revRepContent == null)
			{ revRepContent = new RevRepContent(); }
			revRepContent.decode(dec);
			break;

		case ckuann:
			if(caKeyUpdAnnContent == null)
			{ caKeyUpdAnnContent = new CAKeyUpdAnnContent(); }
			caKeyUpdAnnContent.decode(dec);
			break;

		case cann:
			// A new X509CertImpl is always built, because the field's declared type must be cast
			// to the concrete class to call decode.
			x509Certificate = new X509CertImpl();
			((X509CertImpl)x509Certificate).decode(dec);
			break;

		case rann:
			if(revAnnContent == null)
			{ revAnnContent =  new RevAnnContent();}
			revAnnContent.decode(dec);
			break;

		case crlann:
			// Clearing first keeps CRLs from an earlier decode or setContent from mixing with the
			// newly decoded ones.
			crls.clear();
			crls.decode(dec);
			break;

		case conf:
			dec.decodeNull();
			break;

		case nested:
			// The nested content is captured as bytes and left for the caller to decode.
			anyContent = dec.decodeAnyAsByteArray();
			break;

		case genm:
		case genp:
			if(generalMessage == null)
			{ generalMessage = new GeneralMessage(); }
			generalMessage.decode(dec);
			break;

		case error:
			if(errorMsgContent == null)
			{ errorMsgContent = new ErrorMsgContent(); }
			errorMsgContent.decode(dec);
			break;

		case certConf:
			if(certConfirmContent == null)
			{ certConfirmContent = new CertConfirmContent(); }
			certConfirmContent.decode(dec);
			break;

		case pollReq:
			if(pollReqContent == null)
			{ pollReqContent = new PollReqContent(); }
			pollReqContent.decode(dec);
			break;

		case pollRep:
			if(pollRepContent == null)
			{ pollRepContent = new PollRepContent(); }
			pollRepContent.decode(dec);
			break;

		default:
			// Any tag number with no case, such as 27 or higher, is rejected.
			throw(new ASN1Exception("Unexpected Choice Alternative " + contentType));
		}

		// Closes the explicit wrapper opened by decodeExplicit.
		dec.endOf(contentOf);
		}
		catch(Throwable thrown)
		{ throw(rethrow(thrown)); }
	}



	/**
	 * Encode this PKIBody in binary form to the specified source.
	 * @param enc An encoder to write to.
	 */
	public void encode(ASN1Encoder enc)
	{
		try
		{
		int		cookie;

		// The tag comes straight from contentType, so the field for that type must already be set;
		// a null field fails with NullPointerException in the case below.
		cookie = enc.encodeExplicit(ASN1Tag.makeContextTag(contentType));

		switch(contentType)
		{
			case ir:
			case cr:
			case kur:
			case krr:
			case ccr:
				certReqMessages.encode(enc);
				break;

			case ip:
			case cp:
			case kup:
			case ccp:
				certRepMessage.encode(enc);
				break;

			case p10cr:
				// The request is written from its own encoding through encodeAny rather than
				// through an encode call.
				enc.encodeAny(certificationRequest.getEncoded());
				break;

			case popdecc:
				popoDecKeyChallContent.encode(enc);
				break;

			case popdecr:
				popoDecKeyRespContent.encode(enc);
				break;

			case krp:
				keyRecRepContent.encode(enc);
				break;

			case rr:
				revReqContent.encode(enc);
				break;

			case rp:
				revRepContent.encode(enc);
				break;

			case ckuann:
				caKeyUpdAnnContent.encode(enc);
				break;

			case cann:
				try
				{
					// getEncoded on an X509Certificate declares CertificateEncodingException,
					// which is wrapped here as an ASN1Exception.
					enc.encodeAny(x509Certificate.getEncoded());
				}
				catch(Exception e)
				{ throw(new ASN1Exception(e)); }
				break;

			case rann:
				revAnnContent.encode(enc);
				break;

			case crlann:
				crls.encode(enc);
				break;

			case conf:
				enc.encodeNull();
				break;

			case nested:
				// The bytes are written as they are, so they must already form a complete
				// encoding.
				enc.encodeAny(anyContent);
				break;

			case genm:
			case genp:
				generalMessage.encode(enc);
				break;

			case error:
				errorMsgContent.encode(enc);
				break;

			case certConf:
				certConfirmContent.encode(enc);
				break;

			case pollReq:
				pollReqContent.encode(enc);
				break;

			case pollRep:
				pollRepContent.encode(enc);
				break;
			default:
				throw(new ASN1Exception("Unexpected Choice Alternative " + contentType));
		}

		enc.endOf(cookie);
		}
		catch(Throwable thrown)
		{ throw(rethrow(thrown)); }
	}



	/**
	 * Returns the field selected by contentType, and the caller casts it by type: kur yields
	 * CertReqMessages and nested yields byte[].
	 */
	public Object getContentBody()
	{
		Object		obj;

		switch(contentType)
		{
		case ir:
		case cr:
		case kur:
		case krr:
		case ccr:
			obj = certReqMessages;
			break;
		case ip:
		case cp:
		case kup:
		case ccp:
			obj = certRepMessage;
			break;
		case p10cr:
			obj = certificationRequest;
			break;
		case popdecc:
			obj = popoDecKeyChallContent;
			break;
		case popdecr:
			obj = popoDecKeyRespContent;
			break;
		case krp:
			obj = keyRecRepContent;
			break;
		case rr:
			obj = revReqContent;
			break;
		case rp:
			obj = revRepContent;
			break;
		case ckuann:
			obj = caKeyUpdAnnContent;
			break;
		case cann:
			obj = x509Certificate;
			break;
		case rann:
			obj = revAnnContent;
			break;
		case crlann:
			obj = crls;
			break;
		case nested:
			obj = anyContent;
			break;
		case genm:
		case genp:
			obj = generalMessage;
			break;
		case error:
			obj = errorMsgContent;
			break;
		case certConf:
			obj = certConfirmContent;
			break;
		case pollReq:
			obj = pollReqContent;
			break;
		case pollRep:
			obj = pollRepContent;
			break;
		case conf:		// its ok, conf has no content
		default:		// its bogus
			obj = null;
			break;
		}

		return(obj);
	}


	/**
	 * Returns the tag number of the chosen alternative, or -1 before any decode or setContent.
	 */
	public int getContentType()
	{ return(contentType); }


	public void setContent(int type, Object value)
	{
		// The type is stored before the cast, so a value of the wrong class throws
		// ClassCastException after contentType has already changed.
		contentType = type;

		// A type with no case only updates contentType, and a later encode then throws "Unexpected
		// Choice Alternative".
		switch(contentType)
		{
			case ir:
			case cr:
			case kur:
			case krr:
			case ccr:
				// Only the field for the new type is replaced; the other fields keep their earlier
				// values.
				certReqMessages = (CertReqMessages)value;
				break;

			case ip:
			case cp:
			case kup:
			case ccp:
				certRepMessage = (CertRepMessage)value;
				break;

			case p10cr:
				certificationRequest = (CertificationRequest)value;
				break;

			case popdecc:
				popoDecKeyChallContent = (POPODecKeyChallContent)value;
				break;

			case popdecr:
				popoDecKeyRespContent = (POPODecKeyRespContent)value;
				break;

			case krp:
				keyRecRepContent = (KeyRecRepContent)value;
				break;

			case rr:
				revReqContent = (RevReqContent)value;
				break;

			case rp:
				revRepContent = (RevRepContent)value;
				break;

			case ckuann:
				caKeyUpdAnnContent = (CAKeyUpdAnnContent)value;
				break;

			case cann:
				x509Certificate = (X509Certificate)value;
				break;

			case rann:
				revAnnContent = (RevAnnContent)value;
				break;

			case crlann:
				crls = (CRLs)value;
				break;

			case nested:
				// Three forms are accepted and each is turned into bytes; any other value leaves
				// anyContent unchanged while contentType is still set to nested.
				if(value instanceof byte[])
				{ anyContent = (byte[])value; }
				else if(value instanceof PKIMessage)
				{ anyContent = ((PKIMessage)value).getEncoded(); }
				else if(value instanceof PKIMessages)
				{
					DEREncoder	enc;

					enc = new DEREncoder();
					((PKIMessages)value).encode(enc);
					// A PKIMessages value is DER-encoded here, so later changes to that object do
					// not reach the stored bytes.
					anyContent = enc.toByteArray();
				}
				break;

			case genm:
			case genp:
				generalMessage = (GeneralMessage)value;
				break;

			case error:
				errorMsgContent = (ErrorMsgContent)value;
				break;

			case certConf:
				certConfirmContent = (CertConfirmContent)value;
				break;

			case pollReq:
				pollReqContent = (PollReqContent)value;
				break;

			case pollRep:
				pollRepContent = (PollRepContent)value;
				break;
		}
	}


	// Passes any throwable on unchanged, without declaring checked exceptions.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{ throw (T)thrown; }
}
