package com.selvetra.ks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KSCertificateManagerTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** The byte-password change rewrites signPri.key under the new password, keeping its random. */
	@Test
	public void changeBytePwdRewrapsTheKeyFile() throws Exception {
		byte[] random = new KSRandomBytes().generate(20);
		KSUtil.saveFile(new File(dir.getRoot(), "signPri.key").getPath(), new KSPkcs8Util() {
			byte[] wrap() throws KSException {
				return encryptKeyInfo(new byte[] { 0x30, 0x00 }, "old1234".getBytes(), random);
			}
		}.wrap());
		KSCertificate cert = new KSCertificate(dir.getRoot().getPath());

		assertEquals(-1001, KSCertificateManager.changeBytePwd(cert, "wrong".getBytes(), "new1234".getBytes()));
		assertEquals(0, KSCertificateManager.changeBytePwd(cert, "old1234".getBytes(), "new1234".getBytes()));
		assertFalse(KSCertificateManager.checkPwd(cert, "old1234"));
		assertTrue(KSCertificateManager.checkPwd(cert, "new1234"));
		assertArrayEquals(random, KSCertificateManager.getRandom(cert, "new1234"));
	}
}
