package com.lordara.xsafe.cert;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import com.lordara.core.crypto.INIHandlerKeyPair;

/** Test certificates (Bouncy Castle) and an NPKI folder laid out as a device keeps it. */
public class TestPki
{
	public static final String POLICY = "1.2.410.200005.1.1.1";
	public static final long DAY = 86400000L;

	public final KeyPair caKey;
	public final X509Certificate caCert;

	public TestPki(String caName) throws Exception
	{
		caKey = rsa();
		X500Name dn = new X500Name(caName);
		X509v3CertificateBuilder b = new X509v3CertificateBuilder(dn, BigInteger.ONE, new Date(System.currentTimeMillis() - DAY),
				new Date(System.currentTimeMillis() + 3650 * DAY), dn, org.bouncycastle.asn1.x509.SubjectPublicKeyInfo.getInstance(caKey.getPublic().getEncoded()));
		JcaX509ExtensionUtils u = new JcaX509ExtensionUtils();
		b.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
		b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
		b.addExtension(Extension.subjectKeyIdentifier, false, u.createSubjectKeyIdentifier(caKey.getPublic()));
		caCert = new JcaX509CertificateConverter().getCertificate(b.build(signer(caKey)));
	}

	/** A CA made elsewhere (e.g. a sub CA issued by another TestPki). */
	public TestPki(KeyPair caKey, X509Certificate caCert)
	{
		this.caKey = caKey;
		this.caCert = caCert;
	}

	public static KeyPair rsa() throws Exception
	{
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		return g.generateKeyPair();
	}

	public static ContentSigner signer(KeyPair k) throws Exception
	{
		return new JcaContentSignerBuilder("SHA256withRSA").build(k.getPrivate());
	}

	/** Names are given in DER order (C first), as Korean CAs encode them. A user certificate with the NPKI policy, and a CRL distribution point when crlUrl is given. */
	public X509Certificate issue(String subject, long serial, KeyPair key, String crlUrl) throws Exception
	{
		X509v3CertificateBuilder b = new X509v3CertificateBuilder(X500Name.getInstance(caCert.getSubjectX500Principal().getEncoded()),
				BigInteger.valueOf(serial), new Date(System.currentTimeMillis() - DAY), new Date(System.currentTimeMillis() + 365 * DAY),
				new X500Name(subject), org.bouncycastle.asn1.x509.SubjectPublicKeyInfo.getInstance(key.getPublic().getEncoded()));
		JcaX509ExtensionUtils u = new JcaX509ExtensionUtils();
		b.addExtension(Extension.basicConstraints, false, new BasicConstraints(false));
		b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
		b.addExtension(Extension.authorityKeyIdentifier, false, u.createAuthorityKeyIdentifier(caCert));
		b.addExtension(Extension.subjectKeyIdentifier, false, u.createSubjectKeyIdentifier(key.getPublic()));
		b.addExtension(Extension.certificatePolicies, false, new CertificatePolicies(new PolicyInformation(new ASN1ObjectIdentifier(POLICY))));
		if (crlUrl != null) {
			GeneralNames names = new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, crlUrl));
			b.addExtension(Extension.cRLDistributionPoints, false,
					new CRLDistPoint(new DistributionPoint[] { new DistributionPoint(new DistributionPointName(names), null, null) }));
		}
		return new JcaX509CertificateConverter().getCertificate(b.build(signer(caKey)));
	}

	public X509CRL crl(BigInteger... revoked) throws Exception
	{
		X509v2CRLBuilder b = new X509v2CRLBuilder(X500Name.getInstance(caCert.getSubjectX500Principal().getEncoded()), new Date());
		b.setNextUpdate(new Date(System.currentTimeMillis() + DAY));
		for (BigInteger s : revoked)
			b.addCRLEntry(s, new Date(), 1);
		b.addExtension(Extension.cRLNumber, false, new org.bouncycastle.asn1.x509.CRLNumber(BigInteger.ONE));
		b.addExtension(Extension.authorityKeyIdentifier, false, new JcaX509ExtensionUtils().createAuthorityKeyIdentifier(caCert));
		return new JcaX509CRLConverter().getCRL(b.build(signer(caKey)));
	}

	/** NPKI/&lt;CA&gt;/USER/&lt;user&gt;/signCert.der + signPri.key (key encrypted with password). */
	public static File writeNpki(File root, String caDir, String userDir, X509Certificate cert, KeyPair key, String password) throws Exception
	{
		File dir = new File(root, "NPKI/" + caDir + "/USER/" + userDir);
		dir.mkdirs();
		write(new File(dir, "signCert.der"), cert.getEncoded());
		write(new File(dir, "signPri.key"), INIHandlerKeyPair.getEncryptedPrivateKey(key.getPrivate(), password.toCharArray()));
		return dir;
	}

	public static void write(File f, byte[] data) throws Exception
	{
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
	}
}
