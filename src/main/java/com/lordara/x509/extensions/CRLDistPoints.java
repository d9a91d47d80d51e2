package com.lordara.x509.extensions;

import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.cryptox.util.StringUtil;

import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * This class represents a CRL Distribution Points Certificate Extension.
 *
 * <pre>
 *
 *			CRLDistPoints ::= SEQUENCE SIZE (1..MAX) OF DistPoint
 *
 * </pre>
 * <p>
 * When loaded from properties, each distribution point n = 1, 2, ... is read
 * from the keys <i>baseKey</i><b>n.URI.m</b>, <i>baseKey</i><b>n.reasons</b>
 * and <i>baseKey</i><b>n.issuer.m</b> (m = 1, 2, ...).  Loading stops at the
 * first distribution point without a URI.
 *
 * @see com.lordara.x509.extensions.DistPoint
 */
public class CRLDistPoints extends Extension implements MultiValueExtension {
	/**
	 * Uniquely identifies the CRL Distribution Points Extension.
	 */
	public static final String OID = "2.5.29.31";

	/**
	 * The distribution points.
	 */
	private Vector distPoints;

	/**
	 * Creates an empty CRL Distribution Points extension.
	 */
	public CRLDistPoints() {
		setExtensionID(OID);
		setCritical(false);

		distPoints = new Vector(4);
	}

	/**
	 * Loads an extension from a DER encoded byte array.
	 *
	 * @param valueIn
	 *		The CRL Distribution Points extension DER encoded value.
	 *
	 * @exception CloneNotSupportedException
	 *		The extension could not be cloned.
	 */
	public CRLDistPoints(byte[] valueIn)
	throws CloneNotSupportedException {
		this();

		extensionValue = (byte[]) valueIn.clone();

		stripHeader();
	}

	/**
	 * {@inheritDoc}
	 */
	protected void decodeContent() {
		int seq;
		BERDecoder d;
		DistPoint dp;

		// Cleared first so decoding again does not add the points a second time.
		distPoints.removeAllElements();

		d = new DERDecoder(extensionValue);

		seq = d.decodeSequenceOf();

		// Each DistPoint reads its own elements from the shared decoder, so the loop ends only
		// when the whole SEQUENCE OF has been read.
		while (!d.endOf(seq)) {
			dp = new DistPoint();
			dp.decode(d);
			distPoints.addElement(dp);
		}
	}

	/**
	 * Adds a distribution point to the end of this extension.
	 *
	 * @param distPt
	 *		The distribution point to add.
	 */
	public void add(DistPoint distPt) {
		dirty = true;
		distPoints.addElement(distPt);
	}

	/**
	 * Adds a distribution point built from the given URIs, reasons and
	 * issuers to the end of this extension.
	 *
	 * @param dps
	 *		The distribution point URIs.
	 *
	 * @param reasons
	 *		The reason flags of the distribution point, or null.
	 *
	 * @param issuers
	 *		The CRL issuer names of the distribution point.
	 */
	public void add(String[] dps, int[] reasons, String[] issuers) {
		// dps and issuers must not be null; only reasons may be null.
		dirty = true;

		DistPoint dp = new DistPoint();

		for(int i = 0; i < dps.length; i++) {
			dp.addDistPointURI(dps[i]);
		}

		// Every reason in the array is applied to the single new point.
		if (reasons != null)
			for(int i = 0; i < reasons.length; i++)
				dp.setReason(reasons[i]);

		for(int i = 0; i < issuers.length; i++) {
			dp.addIssuer(issuers[i]);
		}

		distPoints.addElement(dp);
	}

	/**
	 * {@inheritDoc}
	 */
	protected void prepareEncode() {
		int seq;
		DEREncoder e = new DEREncoder();

		seq = e.encodeSequenceOf();
		for (int i = 0; i < distPoints.size(); i++) {
			((DistPoint) distPoints.elementAt(i)).encode(e);
		}
		e.endOf(seq);

		extensionValue = e.toByteArray();
	}

	/**
	 * Removes all of the distribution points.
	 */
	public void clear() {
		dirty = true;
		distPoints.removeAllElements();
	}

	/**
	 * {@inheritDoc}
	 */
	protected boolean skipEncoding() {
		// A SEQUENCE OF with no points is never written, which keeps the SIZE (1..MAX) rule.
		return distPoints.size() == 0;
	}

	/**
	 * Retrieves the distirubtion point at the specified index.
	 *
	 * @param indx
	 *		The desired distribution point index.
	 *
	 * @return The element or null if the index is out of bounds.
	 */
	public DistPoint elementAt(int indx) {
		// Returns null for a bad index instead of letting Vector throw.
		if (indx < 0 || indx > distPoints.size() - 1)
			return null;
		else
			return (DistPoint) distPoints.elementAt(indx);
	}

	/**
	 * Returns an enumeration of the distribution points containted in this
	 * extension.
	 *
	 * @return Am enumeration of DistPoint objects.
	 */
	public Enumeration elements() {
		return distPoints.elements();
	}

	/**
	 * {@inheritDoc}
	 *
	 * @return
	 *	True if this extension holds at least one distribution point.
	 */
	public boolean loadExtension(boolean isCritical, String extParam,
	X509Certificate caCert, String baseKey, Properties list) {
		DistPoint dp;
		String val;
		int i, j, level;
		String key;

		level = 1;

		// With baseKey "crl." the keys read are "crl.1.URI.1", "crl.1.URI.2", ..., then
		// "crl.2.URI.1". Numbers must run from 1 with no gaps, because the first missing key ends
		// that list.
		for(;;) {
			i = 1;
			dp = new DistPoint();
			for(;;){
				key = baseKey + level + ".URI." + i;

				val = list.getProperty(key);
				if (val == null)
					break;
				dp.addDistPointURI(val);
				i++;
			}
			// A point with no URI ends the whole load; its reasons and issuers are not read.
			if (i <= 1)
				break;
			key = baseKey + level + ".reasons";
			val = list.getProperty(key);
			if (val != null) {
				dp.setReasons(val);
			}
			j = 1;
			for(;;) {
				key = baseKey + level + ".issuer." + j;
				val = list.getProperty(key);
				if (val == null)
					break;
				dp.addIssuer(val);
				j++;
			}
			distPoints.addElement(dp);
			level++;
		}
		// Points are appended to any already held, so the result also counts earlier ones.
		if (distPoints.size() <= 0) {
			return false;
		}
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public int size() {
		return distPoints.size();
	}

	/**
	 * {@inheritDoc}
	 */
	public void toString (StringBuffer buf, int indent) {
		DistPoint dp;

		appendIndent(buf, indent);
		buf.append("X509v3 CRL Distribution Points:");
		if (critical)
			buf.append(" critical");
		buf.append('\n');

		if (distPoints.size() == 0) {
			appendIndent(buf, indent + 1);
			buf.append("<empty>\n");
			return;
		}

		for (int i = 0; i < distPoints.size(); i++) {
			dp = (DistPoint) distPoints.elementAt(i);
			StringUtil.indent(buf, indent + 1);
			buf.append("DistributionPoint:\n");
			dp.toString(buf, 2 + indent);
		}
	}
}
