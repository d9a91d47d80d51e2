package com.priretec.ks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.priretec.TestCerts;
import com.priretec.common.KSByteUtil;

import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

import org.junit.Test;

public class KSX509UtilTest {

	/** Names, policy label, a critical subjectAltName and the days left are read from the DER certificate. */
	@Test
	public void parsesACertificate() throws Exception {
		TestCerts user = new TestCerts(1024, "CN=홍길동()0011,OU=personal4IB,OU=KFTC,O=yessign,C=kr");
		KSX509Util x = new KSX509Util(user.cert);
		assertEquals("cn=홍길동()0011,ou=KFTC,ou=personal4IB,o=yessign,c=kr", x.getSubjectDn());
		assertEquals("홍길동", x.getSubjectNameOnly());
		assertEquals("yessign", x.getIssuerOrg());
		assertEquals("범용개인", x.getPolicy());
		assertEquals("2a 83 1a 8c 9a 45 01 01 01", x.getPolicyCode());
		assertEquals("01 23 45 67", x.getSerialNumberHex());
		assertEquals(365, x.getRemain());
		assertTrue(new String(x.getSubjectAltName(), "ISO-8859-1").contains("hong@example.com"));
		assertEquals(((RSAPublicKey) user.keys.getPublic()).getModulus(), new BigInteger(1, KSPkcs1.I2OSP(x.getPkcs1PublicKey().n, 128)));
	}

	@Test
	public void sizeWithFewerDigitsThanThePrecision() {
		assertEquals("1.0 KB", KSByteUtil.SizeReturn(1024, " KB", 3));
		assertEquals("1.07 KB", KSByteUtil.SizeReturn(1100, " KB", 3));
		assertEquals("2.0 MB", KSByteUtil.SizeReturn(2 * 1048576, " MB", 3));
	}

	@Test
	public void truncatedCertificateIsRefused() throws Exception {
		byte[] der = new TestCerts(1024, "CN=a,O=b,C=kr").cert;
		try {
			new KSX509Util(Arrays.copyOf(der, 60));
			fail();
		} catch (KSException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("KSX501Name"));
		}
	}
}
