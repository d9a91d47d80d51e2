package com.lordara.cpv;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.security.cert.X509Certificate;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.lordara.core.x509.x509CertificateInfo;
import com.lordara.xsafe.cert.TestPki;

/** Certificate status through a TCP status server (the VFSVR stand-in). */
@RunWith(RobolectricTestRunner.class)
public class StatusServerTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void statusServerAnswersValidAndRevoked() throws Exception
	{
		TestPki pki = new TestPki("C=kr,O=Lordara,CN=Status Root");
		X509Certificate good = pki.issue("C=kr,O=Lordara,CN=good", 21, TestPki.rsa(), null);
		X509Certificate revoked = pki.issue("C=kr,O=Lordara,CN=revoked", 22, TestPki.rsa(), null);
		File status = tmp.newFile("status.txt");
		FileWriter w = new FileWriter(status);
		w.write("22=30\n");
		w.close();
		ServerSocket probe = new ServerSocket(0);
		final int port = probe.getLocalPort();
		probe.close();
		final String statusPath = status.getPath();
		Thread server = new Thread() {
			public void run()
			{
				try {
					stubs.vfsvr.VfsvrServer.main(new String[] { String.valueOf(port), statusPath });
				} catch (Exception e) {
				}
			}
		};
		server.setDaemon(true);
		server.start();
		Thread.sleep(300);
		File props = tmp.newFile("vfsvr.properties");
		w = new FileWriter(props);
		w.write("VFSVR.IP=127.0.0.1\nVFSVR.Port=" + port + "\n");
		w.close();

		String[] csp = { "VFSVR" };
		String[] conf = { props.getPath() };
		Hashtable ok = x509CertificateInfo.checkCertStatus(null, csp, conf, null, good, "127.0.0.1", null, null);
		assertEquals(ok.toString(), "000", ok.get("RETURN_CODE"));
		Hashtable bad = x509CertificateInfo.checkCertStatus(null, csp, conf, null, revoked, "127.0.0.1", null, null);
		assertEquals(bad.toString(), "938", bad.get("RETURN_CODE"));
	}
}
