package com.lordara.core.ocsp.extensions;

import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.OIDDictionary;
import com.lordara.asn1.useful.Extension;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An <code>AcceptableResponses</code> object represents the
 * <i>id-pkix-ocsp-response</i> extension.
 * This extension is used in the OCSP request.  It determines the types of
 * responses that the requesting client finds acceptable.
 * If this extension is not included the responder will provide all known
 * response types in its reply.
 *
 * <p>According to RFC2560:
 * <br><p><blockquote>
 * <pre>
 * AcceptableResponses ::= SEQUENCE OF OBJECT IDENTIFIER
 * </pre>
 * </blockquote><p>
 *
 *@see 		Extension
 */
public class AcceptableResponses extends Extension
{

	/** OCSP AcceptableResponses extension OID value */
	public static final String OID = "1.3.6.1.5.5.7.48.1.4";

	/** The pre-defined OID for basic responses */
	public static final String BASIC = "1.3.6.1.5.5.7.48.1.1";

	/** The default AcceptableResponses extension, accepting basic responses */
	public static final AcceptableResponses RFC2560 = new AcceptableResponses();

	/** A vector of ASN1OID objects representing the types */
	private Vector	acceptableTypes = new Vector();

	/** The ASN1OID objects of the types, keyed by their OID string */
	private Hashtable	typesByOid = new Hashtable();

	static {
		// RFC2560 is one shared mutable instance; types added to it later affect every user.
		RFC2560.addAcceptableType(BASIC);
		// Encodes once while the class loads; any failure is swallowed so loading the class never
		// fails here.
		try { RFC2560.getEncoded(); } catch (Exception ignore) { }
	}

	/**
	 * Creates an empty non-critical <code>AcceptableResponses</code>
	 * extension using the default OID value.
	 */
	public AcceptableResponses()
	{
		this(false);
	}

	/**
	 * Creates an empty <code>AcceptableResponses</code> extension
	 * using the default OID value.
	 *
	 * @param critical		<code>true</code> if extension is marked as critical
	 */
	public AcceptableResponses(boolean critical)
	{
		setExtensionID(OID);
		setCritical(critical);
	}

	/**
	 * Creates a non-critical <code>AcceptableResponses</code> extension
	 * using the default OID value.
	 *
	 * @param value		the DER encoded value of the extension.
	 */
	public AcceptableResponses(byte[] value)
	{
		this();
		extensionValue = (byte[])value.clone();
		stripHeader();
	}

	/**
	 * Decodes the content of the <code>AcceptableResponses</code> extension from
	 * the DER-encoded value.
	 */
	@Override
	protected void decodeContent()
	{
		BERDecoder asn1 = new DERDecoder(extensionValue);
		ASN1OID oid;

		acceptableTypes.clear();
		int acceptableTypesSequence = asn1.decodeSequenceOf();
		// Both collections are filled so isAcceptableType also sees decoded types.
		while (!asn1.endOf(acceptableTypesSequence)) {
			oid = asn1.decodeObjectIdentifier();
			acceptableTypes.addElement(oid);
			typesByOid.put(oid.get(), oid);
		}
	}

	/**
	 * Add another acceptable type that extension should acknowledge.
	 * RFC2560 requires only basic acceptable responses.
	 *
	 * @param oid		the OID of an acceptable response type.
	 */
	public void addAcceptableType(String oid)
	{
		// Accepts a dotted OID or a name known to OIDDictionary; an unknown name is silently
		// ignored.
		if (!ASN1OID.isOID(oid)) {
			oid = OIDDictionary.getOIDbyName(oid);
			if (oid == null)
				return;
		}
		dirty = true;
		ASN1OID acceptable = new ASN1OID(oid);
		// Adding the same OID twice lists it twice in the encoding, while the lookup table keeps
		// one entry.
		acceptableTypes.addElement(acceptable);
		typesByOid.put(oid, acceptable);
	}

	/**
	 * Prepares to encode the <code>AcceptableResponses</code> extension
	 * values.
	 */
	@Override
	protected void prepareEncode()
	{
		DEREncoder asn1 = new DEREncoder();
		int acceptableTypesSequence = asn1.encodeSequenceOf();
		for (Enumeration e = acceptableTypes.elements(); e.hasMoreElements();)
			asn1.encodeObjectIdentifier((ASN1OID)e.nextElement());
		asn1.endOf(acceptableTypesSequence);
		extensionValue = asn1.toByteArray();
	}

	@Override
	protected boolean skipEncoding()
	{
		// With no types the extension is left out rather than encoded as an empty SEQUENCE.
		return acceptableTypes.size() == 0;
	}

	/**
	 * Return the names of the acceptable types of responses of the new extension.
	 * RFC2560 requires only basic acceptable responses.
	 *
	 * @return the OID names of the acceptable response types
	 */
	public String[] getAcceptableTypes()
	{
		String[]	types = new String[acceptableTypes.size()];
		for (int i = 0; i < acceptableTypes.size(); i++)
			types[i] = ((ASN1OID)acceptableTypes.elementAt(i)).getName();
		return types;
	}

	/**
	 * Check if the response type represented by the OID is an acceptable
	 * response type for the new extension.
	 * RFC2560 requires only basic acceptable responses.
	 *
	 * @param oid		the OID of a response type.
	 * @return <code>true</code> if the type represented by the OID is
	 * an acceptable response type.
	 */
	public boolean isAcceptableType(String oid)
	{
		if (!ASN1OID.isOID(oid)) {
			oid = OIDDictionary.getOIDbyName(oid);
			if (oid == null)
				return false;
		}
		// Names are resolved to dotted form first, because the table is keyed by OID string.
		return typesByOid.get(oid) != null;
	}
}
