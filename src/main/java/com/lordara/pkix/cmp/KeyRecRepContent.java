/*
 * Models a key recovery reply as a SEQUENCE of status info, an optional certificate under [0],
 * optional CA certificates under [1] and an optional key history under [2], which is a SEQUENCE OF
 * CertifiedKeyPair. decode and encode walk these parts in that order. On decode an absent part is
 * cleared, and on encode a null or empty part is left out. Checked exceptions thrown while
 * encoding are rethrown unchecked through sneakyThrow.
 */
package com.lordara.pkix.cmp;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.ASN1Type;
import com.lordara.x509.Certificates;
import com.lordara.x509.X509CertImpl;

import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

public class KeyRecRepContent implements ASN1Type {
	private X509Certificate certificate;
	private PKIStatusInfo statusInfo = new PKIStatusInfo();
	
	private Certificates caCertificates = new Certificates(); 
	private Vector keyHistory = new Vector();

	public void addCACertificate(X509Certificate cert) {
		caCertificates.add(cert);
	}

	/**
	 * Entries are kept in the order they are added and encoded in that order, with no check for
	 * duplicates.
	 */
	public void addKeyHistory(CertifiedKeyPair keypair) {
		keyHistory.addElement(keypair);
	}

	public void clearKeyHistorys() {
		keyHistory.removeAllElements();
	}

	public void decode(ASN1Decoder d) {
		int pos = d.decodeSequence();
		{
			statusInfo.decode(d);

			// If [0] is absent, certificate is set to null; if present, it is decoded as an
			// X509CertImpl.
			if (d.nextIsOptional(ASN1Tag.makeExplicitTag(0))) certificate = null;
			else {
				int pos1 = d.decodeExplicit(ASN1Tag.makeContextTag(0));
				{
					X509CertImpl cert = new X509CertImpl();
					cert.decode(d);

					certificate = cert;
				}
				d.endOf(pos1);
			}

			// An absent [1] empties caCertificates, so nothing from an earlier decode or
			// addCACertificate remains.
			if (d.nextIsOptional(ASN1Tag.makeExplicitTag(1))) caCertificates.clear();
			else {
				int pos1 = d.decodeExplicit(ASN1Tag.makeContextTag(1));
				{
					caCertificates.decode(d);
				}
				d.endOf(pos1);
			}

			// The history is cleared before the optional [2] is read, so entries from
			// addKeyHistory or an earlier decode never survive a decode.
			keyHistory.removeAllElements();
			if (!d.nextIsOptional(ASN1Tag.makeExplicitTag(2))) {
				int pos1 = d.decodeExplicit(ASN1Tag.makeContextTag(2));
				{
					int pos0 = d.decodeSequenceOf();
					// Each pass reads one CertifiedKeyPair until endOf reports the inner SEQUENCE
					// OF used up; an empty list gives no entries.
					while (!d.endOf(pos0)) {
						CertifiedKeyPair kp = new CertifiedKeyPair();
						kp.decode(d);
						keyHistory.addElement(kp);
					}
				}
				d.endOf(pos1);
			}

		}
		d.endOf(pos);
	}

	public void encode(ASN1Encoder e) {
		try {
			int pos = e.encodeSequence();
			{
				statusInfo.encode(e);

				if (certificate != null) {
					int pos1 = e.encodeExplicit(ASN1Tag.makeContextTag(0));
					{
						try {
							// The certificate's own encoding is inserted unchanged, and any
							// failure is wrapped in an ASN1Exception.
							e.encodeAny(certificate.getEncoded());
						} catch (Exception ce) {
							throw new ASN1Exception(ce);
						}
					}
					e.endOf(pos1);
				}

				// An empty CA list is left out rather than written as an empty container, so
				// decoding it again gives the same cleared state.
				if (caCertificates.size() > 0) {
					int pos1 = e.encodeExplicit(ASN1Tag.makeContextTag(1));
					{
						caCertificates.encode(e);
					}
					e.endOf(pos1);
				}

				if (keyHistory.size() > 0) {
					int pos1 = e.encodeExplicit(ASN1Tag.makeContextTag(2));
					{
						int pos0 = e.encodeSequenceOf();
						for (int i = 0; i < keyHistory.size(); i++) {
							CertifiedKeyPair kp = (CertifiedKeyPair) keyHistory.elementAt(i);
							kp.encode(e);
						}
						e.endOf(pos0);
					}
					e.endOf(pos1);
				}

			}
			e.endOf(pos);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public X509Certificate[] getCACertificates() {
		return caCertificates.getCertificates();
	}

	public X509Certificate getCertificate() {
		return certificate;
	}

	public PKIStatusInfo getStatusInfo() {
		return statusInfo;
	}

	public Enumeration keyHistorys() {
		return keyHistory.elements();
	}

	public int nOfkeyHistorys() {
		return keyHistory.size();
	}

	/**
	 * Stores the reference as given; null makes encode leave out [0].
	 */
	public void setCertificate(X509Certificate cert) {
		certificate = cert;
	}

	public void setStatusInfo(PKIStatusInfo statusInfo) {
		this.statusInfo = statusInfo;
	}

	/**
	 * Rethrows a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		// The cast to T is erased at runtime, so the original Throwable is thrown unchanged; the
		// RuntimeException return type only lets callers write throw sneakyThrow(t).
		throw (T) t;
	}
}
