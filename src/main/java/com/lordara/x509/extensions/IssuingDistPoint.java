/*
 * Models the issuing distribution point extension as separate fields that match the SEQUENCE in
 * the class comment. decodeContent reads the fields in tag order from extensionValue, and
 * prepareEncode writes them in the same order. Encoding leaves out absent optional fields and any
 * boolean equal to its FALSE default, as DER requires. Setters mark the extension dirty,
 * loadExtension fills the fields from properties, and toString prints only the fields that are
 * present or true.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNames;
import com.lordara.asn1.useful.RDN;

import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Properties;

/**
 * IssuingDistPoint:
 * CRL extension which identifies the CRL distribution point
 * and indicates whether the CRL covers only user certificates,
 * only CA certificates, only attribute certificates
 * or a limited set of reason codes.
 * <pre>
 * IssuingDistPoint ::= SEQUENCE {
 *    distributionPoint          [0] DistributionPointName OPTIONAL,
 *    onlyContainsUserCerts      [1] BOOLEAN DEFAULT FALSE,
 *    onlyContainsCACerts        [2] BOOLEAN DEFAULT FALSE,
 *    onlySomeReasons            [3] ReasonFlags OPTIONAL,
 *    indirectCRL                [4] BOOLEAN DEFAULT FALSE,
 *    onlyContainsAttributeCerts [5] BOOLEAN DEFAULT FALSE }
 * </pre>
 */
public class IssuingDistPoint extends Extension implements MultiValueExtension
{
	public static final String OID = "2.5.29.28";
	private DistributionPointName distPoint;
	private boolean onlyUserCerts;
	private boolean onlyCACerts;
	private ReasonFlags reasons;
	private boolean indirect;
	private boolean onlyAttributeCerts;

	public IssuingDistPoint()
	{
		// Every field starts absent or false, which is exactly the state that skipEncoding treats
		// as empty. The extension is marked critical by default.
		distPoint = null;
		onlyUserCerts = false;
		onlyCACerts = false;
		reasons = null;
		indirect = false;
		onlyAttributeCerts = false;
		super.setExtensionID( OID );
		super.setCritical( true );
	}

	public IssuingDistPoint(byte[] extnValue) throws CloneNotSupportedException
	{
		super.extensionValue = (byte[])extnValue.clone();
		super.stripHeader();
	}

	@Override
	protected void decodeContent()
	{
		DERDecoder derd = new DERDecoder(super.extensionValue);
		int seq = derd.decodeSequence();
		// Each optional or default field is checked against the next tag in turn, so these blocks
		// must keep the order [0] to [5]. A missing boolean falls back to false, and a missing [0]
		// or [3] leaves the field null.
		if (derd.nextIsOptional(ASN1Tag.makeExplicitTag(0)))
			distPoint = null;
		else {
			int exp = derd.decodeExplicit(ASN1Tag.makeExplicitTag(0));
			// Reuses an existing DistributionPointName rather than replacing it.
			if(distPoint == null)
				distPoint = new DistributionPointName();
			distPoint.decode(derd);
			derd.endOf(exp);
		}
		if (derd.nextIsDefault(ASN1Tag.makeContextTag(1)))
			onlyUserCerts = false;
		else {
			derd.nextIsImplicit(ASN1Tag.makeContextTag(1));
			onlyUserCerts = derd.decodeBoolean();
		}
		if (derd.nextIsDefault(ASN1Tag.makeContextTag(2)))
			onlyCACerts = false;
		else {
			derd.nextIsImplicit(ASN1Tag.makeContextTag(2));
			onlyCACerts = derd.decodeBoolean();
		}
		if (derd.nextIsOptional(ASN1Tag.makeContextTag(3)))
			reasons = null;
		else {
			// A fresh ReasonFlags is built on each decode, so reason bits from an earlier state do
			// not carry over.
			reasons = new ReasonFlags();
			derd.nextIsImplicit(ASN1Tag.makeContextTag(3));
			reasons.decode(derd);
		}
		if (derd.nextIsDefault(ASN1Tag.makeContextTag(4)))
			indirect = false;
		else {
			derd.nextIsImplicit(ASN1Tag.makeContextTag(4));
			indirect = derd.decodeBoolean();
		}
		if (derd.nextIsDefault(ASN1Tag.makeContextTag(5)))
			onlyAttributeCerts = false;
		else {
			derd.nextIsImplicit(ASN1Tag.makeContextTag(5));
			onlyAttributeCerts = derd.decodeBoolean();
		}
		derd.endOf(seq);
	}

	public void addDistPoint(GeneralName gn)
	{
		super.dirty = true;
		// Creates the name holder on first use, then adds the name to fullName.
		if(distPoint == null)
			distPoint = new DistributionPointName();
		distPoint.fullName.add(gn);
	}

	@Override
	protected void prepareEncode()
	{
		DEREncoder dere = new DEREncoder();
		int sequence = dere.encodeSequence();
		if (distPoint != null) {
			int exp = dere.encodeExplicit(ASN1Tag.makeContextTag(0));
			distPoint.encode(dere);
			dere.endOf(exp);
		}
		// Booleans are written only when true, because DER leaves out values equal to their
		// DEFAULT. decodeContent restores false when they are missing.
		if (onlyUserCerts) {
			dere.nextIsImplicit(ASN1Tag.makeContextTag(1));
			dere.encodeBoolean(onlyUserCerts);
		}
		if (onlyCACerts) {
			dere.nextIsImplicit(ASN1Tag.makeContextTag(2));
			dere.encodeBoolean(onlyCACerts);
		}
		if (reasons != null) {
			dere.nextIsImplicit(ASN1Tag.makeContextTag(3));
			reasons.encode(dere);
		}
		if (indirect) {
			dere.nextIsImplicit(ASN1Tag.makeContextTag(4));
			dere.encodeBoolean(indirect);
		}
		if (onlyAttributeCerts) {
			dere.nextIsImplicit(ASN1Tag.makeContextTag(5));
			dere.encodeBoolean(onlyAttributeCerts);
		}
		dere.endOf(sequence);
		super.extensionValue = dere.toByteArray();
	}

	public void clearDistPoint()
	{
		super.dirty = true;
		// distPoint must be non-null here. The same holds for elementDistPoint and sizeDistPoint.
		distPoint.fullName.clear();
	}

	public boolean containDistPoint()
	{
		return distPoint != null;
	}

	public boolean containOnlyAttributeCert()
	{
		return onlyAttributeCerts;
	}

	public boolean containOnlyCACert()
	{
		return onlyCACerts;
	}

	public boolean containOnlyUserCert()
	{
		return onlyUserCerts;
	}

	public boolean containReason(int reason)
	{
		// Without onlySomeReasons the CRL is taken to cover every reason, so any reason code
		// returns true.
		if(reasons == null)
			return true;
		else
			return reasons.isAReason(reason);
	}

	public boolean containsFullName()
	{
		// choice 0 is the fullName form. getRDN reads nameRelativeToIssuer for any non-zero
		// choice.
		return distPoint != null && distPoint.choice == 0;
	}

	@Override
	protected boolean skipEncoding()
	{
		// Skipped only when every field is absent or at its default.
		return distPoint == null && onlyUserCerts == false && onlyCACerts == false && reasons == null
			&& indirect == false && onlyAttributeCerts == false;
	}

	public Enumeration elementDistPoint()
	{
		return distPoint.fullName.elements();
	}

	public GeneralNames getFullName()
	{
		if(distPoint != null && distPoint.choice != 1)
			return distPoint.fullName;
		else
			return null;
	}

	public RDN getRDN()
	{
		if(distPoint != null && distPoint.choice != 0)
			return distPoint.nameRelativeToIssuer;
		else
			return null;
	}

	public boolean isIndirect()
	{
		return indirect;
	}

	@Override
	public boolean loadExtension(
		boolean critical,
		String value,
		X509Certificate issuer,
		String prefix,
		Properties props)
	{
		setCritical(critical);
		// Boolean.valueOf returns true only for "true", ignoring case. A missing key or any other
		// value gives false.
		String setting = props.getProperty(prefix + "onlyUserCerts");
		onlyUserCerts = setting != null ? Boolean.valueOf(setting).booleanValue() : false;
		setting = props.getProperty(prefix + "onlyCACerts");
		onlyCACerts = setting != null ? Boolean.valueOf(setting).booleanValue() : false;
		setting = props.getProperty(prefix + "indirect");
		indirect = setting != null ? Boolean.valueOf(setting).booleanValue() : false;
		setting = props.getProperty(prefix + "onlySomeReasons");
		// Without an onlySomeReasons key the current reasons are kept, not cleared.
		// onlyAttributeCerts is not read from the properties at all.
		if(setting != null)
		{
			reasons = new ReasonFlags();
			reasons.setReasons(setting);
		}
		// Existing names are dropped first. The keys distPoint.1, distPoint.2 and so on are then
		// read until the first missing number. Example: prefix "idp." with idp.distPoint.1 and
		// idp.distPoint.3 loads one name.
		if(distPoint != null)
			distPoint.fullName.clear();
		int i = 1;
		String name;
		for(; (name = props.getProperty(prefix + "distPoint." + i)) != null; i++)
		{
			GeneralName generalName = new GeneralName();
			generalName.setFromString(name);
			if(distPoint == null)
				distPoint = new DistributionPointName();
			distPoint.fullName.add(generalName);
		}

		// Returns true whether or not any property was found.
		return true;
	}

	public void setContainCACert(boolean b)
	{
		super.dirty = true;
		onlyCACerts = b;
	}

	public void setContainUserCert(boolean b)
	{
		super.dirty = true;
		onlyUserCerts = b;
	}

	public void setIndirect(boolean b)
	{
		super.dirty = true;
		indirect = b;
	}

	public void setReason(int reason)
	{
		super.dirty = true;
		// Creates the flags on first use. Once reasons is non-null, field [3] is encoded and
		// containReason consults the flags.
		if(reasons == null)
			reasons = new ReasonFlags();
		reasons.set(reason);
	}

	public int sizeDistPoint()
	{
		return distPoint.fullName.size();
	}

	@Override
	public void toString(StringBuffer stringbuffer, int indent)
	{
		appendIndent(stringbuffer, indent);
		stringbuffer.append("X509v3 Issuing Distribution Point:");
		if(super.critical)
			stringbuffer.append(" critical");
		stringbuffer.append('\n');
		if(distPoint != null)
		{
			appendIndent(stringbuffer, indent + 1);
			stringbuffer.append("Distribution Point:");
			stringbuffer.append('\n');
			distPoint.printName(stringbuffer, indent + 2);
		}
		if(onlyUserCerts)
		{
			appendIndent(stringbuffer, indent + 1);
			stringbuffer.append("Only contains user certificates\n");
		}
		if(onlyCACerts)
		{
			appendIndent(stringbuffer, indent + 1);
			stringbuffer.append("Only contains CA certificates\n");
		}
		// Reasons print only when flags exist and isClean is false. Empty flags are therefore
		// hidden here, although prepareEncode still encodes them.
		if(reasons != null && !reasons.isClean())
		{
			appendIndent(stringbuffer, indent + 1);
			stringbuffer.append("Only contains following Reasons : ");
			stringbuffer.append(reasons.toString());
			stringbuffer.append('\n');
		}
		if(indirect)
		{
			appendIndent(stringbuffer, indent + 1);
			stringbuffer.append("Indirect CRL\n");
		}
		if(onlyAttributeCerts)
		{
			appendIndent(stringbuffer, indent + 1);
			stringbuffer.append("Only contains Attribute Certificates\n");
		}
	}

	public void unsetReason(int reason)
	{
		super.dirty = true;
		// Creating flags here makes field [3] present. After that, containReason depends on
		// isAReason instead of always returning true.
		if(reasons == null)
			reasons = new ReasonFlags();
		reasons.unset(reason);
	}
}
