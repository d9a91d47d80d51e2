package com.priretec;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;

import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** A user key pair and its certificate: policy 1.2.410.200005.1.1.1, a critical subjectAltName. */
public class TestCerts {
	public final KeyPair keys;
	public final byte[] cert;

	public TestCerts(int bits, String subject) throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(bits);
		keys = g.generateKeyPair();
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name("CN=yessignCA Class 2,OU=AccreditedCA,O=yessign,C=kr"),
				BigInteger.valueOf(0x1234567), new Date(System.currentTimeMillis() - 86400000L),
				new Date(System.currentTimeMillis() + 365 * 86400000L), new X500Name(subject), keys.getPublic());
		b.addExtension(Extension.certificatePolicies, false,
				new DERSequence(new PolicyInformation(new ASN1ObjectIdentifier("1.2.410.200005.1.1.1"))));
		b.addExtension(Extension.subjectAlternativeName, true, new GeneralNames(new GeneralName(GeneralName.rfc822Name, "hong@example.com")));
		cert = b.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())).getEncoded();
	}
}
