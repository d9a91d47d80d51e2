package com.lordara.cpv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.lordara.core.x509.x509CertificateInfo;
import com.lordara.cpv.manager.CertStatusManager;
import com.lordara.cpv.manager.impl.OPPRACertStatusManager;
import com.lordara.cpv.manager.impl.OPPRACertStatusManagerParameters;
import com.lordara.xsafe.cert.TestPki;

/** Certificate status through the TCP status servers (the VFSVR and OPPRA stand-ins). */
@RunWith(RobolectricTestRunner.class)
public class StatusServerTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	interface Server
	{
		void main(String[] args) throws Exception;
	}

	private String write(String name, String text) throws Exception
	{
		File f = tmp.newFile(name);
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f.getPath();
	}

	/** Starts a stand-in on a free port, answering from the given status lines; returns the port. */
	private int serve(final Server server, String status) throws Exception
	{
		ServerSocket probe = new ServerSocket(0);
		final int port = probe.getLocalPort();
		probe.close();
		final String statusPath = write("status.txt", status);
		Thread t = new Thread() {
			public void run()
			{
				try {
					server.main(new String[] { String.valueOf(port), statusPath });
				} catch (Exception e) {
				}
			}
		};
		t.setDaemon(true);
		t.start();
		Thread.sleep(300);
		return port;
	}

	private static Object check(String csp, String conf, X509Certificate cert)
	{
		Hashtable result = x509CertificateInfo.checkCertStatus(null, new String[] { csp }, new String[] { conf }, null, cert, "127.0.0.1", null, null);
		return result.get("RETURN_CODE");
	}

	@Test
	public void statusServerAnswersValidAndRevoked() throws Exception
	{
		TestPki pki = new TestPki("C=kr,O=Lordara,CN=Status Root");
		X509Certificate good = pki.issue("C=kr,O=Lordara,CN=good", 21, TestPki.rsa(), null);
		X509Certificate revoked = pki.issue("C=kr,O=Lordara,CN=revoked", 22, TestPki.rsa(), null);
		int port = serve(stubs.vfsvr.VfsvrServer::main, "22=30\n");
		String conf = write("vfsvr.properties", "VFSVR.IP=127.0.0.1\nVFSVR.Port=" + port + "\n");

		assertEquals("000", check("VFSVR", conf, good));
		assertEquals("938", check("VFSVR", conf, revoked));

		// path validation with the settings handed over as Properties (no file): the server from the same settings
		File root = tmp.newFile("root.der");
		TestPki.write(root, pki.caCert.getEncoded());
		Properties props = new Properties();
		props.setProperty("CPV.TrustCerts", root.getPath());
		props.setProperty("VFSVR.IP", "127.0.0.1");
		props.setProperty("VFSVR.Port", String.valueOf(port));
		assertTrue(x509CertificateInfo.validate(x509CertificateInfo.loadCertificate(good.getEncoded()), props, "VFSVR"));
		assertFalse(x509CertificateInfo.validate(x509CertificateInfo.loadCertificate(revoked.getEncoded()), props, "VFSVR"));
	}

	@Test
	public void oppraAnswersValidRevokedAndSuspended() throws Exception
	{
		TestPki pki = new TestPki("C=kr,O=Lordara,CN=Oppra Root");
		X509Certificate good = pki.issue("C=kr,O=Lordara,CN=good", 31, TestPki.rsa(), null);
		X509Certificate revoked = pki.issue("C=kr,O=Lordara,CN=revoked", 32, TestPki.rsa(), null);
		X509Certificate suspended = pki.issue("C=kr,O=Lordara,CN=suspended", 33, TestPki.rsa(), null);
		int port = serve(stubs.oppra.OppraServer::main, "32=30\n33=40\n1=99\n");
		String conf = write("oppra.properties", "OPPRA.1.Version=5\nOPPRA.1.IP=127.0.0.1\nOPPRA.1.Port=" + port
				+ "\nOPPRA.1.Issuer=Oppra Root\n");

		assertEquals("000", check("OPPRA", conf, good));
		assertEquals("938", check("OPPRA", conf, revoked));
		assertEquals("939", check("OPPRA", conf, suspended));

		// each certificate's own policy code: the root (no policies, 04) after a user certificate (01); its
		// unknown status (99) puts the reply, which echoes the request, in the message
		CertStatusManager m = CertStatusManager.getInstance("OPPRA", new OPPRACertStatusManagerParameters(conf));
		m.setCertificate(good);
		assertTrue(m.isValid());
		m.setCertificate(pki.caCert);
		assertFalse(m.isValid());
		assertTrue(m.getErrorMessage(), m.getErrorMessage().contains("$99$04$1$000000000001$"));

		// a second manager with other settings leaves the first one its own server
		Properties other = new Properties();
		other.setProperty("OPPRA.1.Version", "5");
		other.setProperty("OPPRA.1.IP", "127.0.0.1");
		other.setProperty("OPPRA.1.Port", "1");
		other.setProperty("OPPRA.1.Issuer", "Other Root");
		new OPPRACertStatusManager(new OPPRACertStatusManagerParameters(conf), other);
		m.setCertificate(good);
		assertTrue(m.isValid());
	}
}
