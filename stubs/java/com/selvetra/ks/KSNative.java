/*
 * Stand-in for the KS library's JNI class (its native library, libKeySharp_Android_Core.so, is not
 * available): the same calls in Java.
 * - qrdecrypt: the native QR scheme is not known. This stand-in's own scheme is SEED-CBC under
 *   QR_KEY with a zero IV and PKCS#5 padding; the stand-in relay (stubs.qrrelay) makes its QR
 *   texts with it.
 * - SHA256: MessageDigest. KSVerifyChain: signature chain check with java.security.cert.
 */
package com.selvetra.ks;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public class KSNative {
	/** The stand-in's QR key, shared with stubs.qrrelay.QRRelayServer. */
	public static final byte[] QR_KEY = "KSNativeStandIn!".getBytes();

	private static KSNative instance;

	public static synchronized KSNative getInstance() {
		if (instance == null) instance = new KSNative();
		return instance;
	}

	/**
	 * Decrypts len bytes of in into out; returns the plain length, or -1 for data that is not a
	 * QR blob of this scheme or does not fit out.
	 */
	public int qrdecrypt(byte[] out, byte[] in, int len) {
		try {
			byte[] data = new byte[len];
			System.arraycopy(in, 0, data, 0, len);
			byte[] plain = KSSeed.unpad(new KSSeed().CBCDecrypt(data, new byte[16], QR_KEY));
			if (plain == null || plain.length > out.length) return -1;
			System.arraycopy(plain, 0, out, 0, plain.length);
			return plain.length;
		} catch (Exception e) {
			return -1;
		}
	}

	public void SHA256(byte[] out, byte[] in, int len) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(in, 0, len);
			System.arraycopy(md.digest(), 0, out, 0, 32);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * caCert holds the CA and root certificates, DER one after another. Returns 0 when the user
	 * certificate leads through them to a self-signed root by valid signatures, else -1.
	 */
	public int KSVerifyChain(byte[] userCert, int userLen, byte[] caCert, int caLen) {
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(userCert, 0, userLen));
			List<X509Certificate> cas = new ArrayList<X509Certificate>();
			for (Object c : cf.generateCertificates(new ByteArrayInputStream(caCert, 0, caLen))) {
				cas.add((X509Certificate) c);
			}
			for (int depth = 0; depth <= cas.size(); depth++) {
				X509Certificate issuer = null;
				for (X509Certificate ca : cas) {
					if (ca.getSubjectX500Principal().equals(cert.getIssuerX500Principal())) issuer = ca;
				}
				if (issuer == null) return -1;
				cert.checkValidity();
				cert.verify(issuer.getPublicKey());
				if (issuer == cert) return 0;
				cert = issuer;
			}
			return -1;
		} catch (Exception e) {
			return -1;
		}
	}
}
