package com.lordara.moasign.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.lordara.moasign.client.sdk.facade.Manage;
import com.lordara.moasign.client.utils.CertUtil;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.xsafe.cert.CertInfo;
import com.lordara.xsafe.cert.KeyPadCipher;
import com.lordara.xsafe.util.NFilterXSafePublicKey;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class LocalCertManagerTest {

	private static final String USER_DIR = "NPKI/yessign/USER/CN=Hong Gildong()0001,OU=TEST,O=yessign,C=kr";

	/** The launcher lists the certificate laid in NPKI, shows it, changes its password and deletes it. */
	@Test
	public void launcherListsChangesPasswordAndDeletes() throws Exception {
		layCertificate("abcd1234!");
		ProgramHost host = new ProgramHost();
		host.launch(null);
		host.settle(1000);
		host.tapDialog(DialogInterface.BUTTON_POSITIVE); // the notice, then the list
		host.settle(2000);
		ListView list = host.top().findViewById(R.id.list_cert);
		assertEquals(1, list.getCount());
		list.performItemClick(list.getChildAt(0), 0, 0);
		host.settle(1000);

		host.top().findViewById(R.id.btn_detail_view).performClick();
		host.settle(1000);
		assertTrue(host.screen(), host.screen().contains("19088743 (0x1234567)"));
		host.top().onBackPressed();
		host.settle(1000);

		host.top().findViewById(R.id.btn_change_password).performClick();
		host.settle(1000);
		Activity page = host.top();
		keypad(page, 100, "abcd1234!");
		keypad(page, 101, "nw5a7b9@#x");
		keypad(page, 102, "nw5a7b9@#x");
		page.findViewById(R.id.btn_issue_ok).performClick();
		host.settle(2000);
		assertTrue(host.screen(), host.screen().contains(page.getString(R.string.str036)));
		host.tapDialog(DialogInterface.BUTTON_POSITIVE);
		CertInfo stored = (CertInfo) new Manage().getCertListNoPolicy().get(0);
		assertTrue(new Manage().checkPassword(stored, "nw5a7b9@#x"));

		host.top().findViewById(R.id.btn_delete_cert).performClick();
		host.tapDialog(DialogInterface.BUTTON_POSITIVE);
		host.tapDialog(DialogInterface.BUTTON_POSITIVE);
		host.settle(2000);
		assertEquals("CertListActivity", host.top().getClass().getSimpleName());
		assertFalse(new File(Environment.getExternalStorageDirectory(), USER_DIR + "/signCert.der").exists());
	}

	/** A yessign user certificate and its key, stored by the program's own CertUtil. */
	static void layCertificate(String password) throws Exception {
		LordaraProvider.addAsProvider(false, false);
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair pair = generator.generateKeyPair();
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(
				new X500Name("C=kr,O=yessign,OU=AccreditedCA,CN=yessignCA Class 2"), BigInteger.valueOf(0x1234567),
				new Date(System.currentTimeMillis() - 86400000L), new Date(System.currentTimeMillis() + 365 * 86400000L),
				new X500Name("C=kr,O=yessign,OU=TEST,CN=Hong Gildong()0001"), pair.getPublic());
		builder.addExtension(Extension.certificatePolicies, false,
				new CertificatePolicies(new PolicyInformation(new ASN1ObjectIdentifier("1.2.410.200005.1.1.1"))));
		builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
		byte[] der = builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())).getEncoded();
		CertUtil.storeX509EntrySet(new com.lordara.x509.X509CertImpl(der), pair.getPrivate(), password.toCharArray(), "0");
	}

	/**
	 * The keypad's result as the page receives it (opening the keypad ends inside nfilter): the input
	 * encrypted the way KeyPadCipher reads it, under the public key that NFilterKeyboard gives.
	 */
	static void keypad(Activity page, int requestCode, String input) throws Exception {
		NFilterXSafePublicKey.setPublicKey("MDIwGhMABBYDANxV4UGSCyLQ47g+XplAMbzb7qvqBBTrRc/v7ZNI0PlgMhxyJmKn/VlvbA==");
		String pub = NFilterXSafePublicKey.getPublicKey();
		String pubMd5 = new String(xor(md5Hex(pub.getBytes()), pub));
		String derived = new String((byte[]) call("deriveKey", new Class<?>[] { String.class }, pub));
		Field key = KeyPadCipher.class.getDeclaredField("KEYPAD_KEY");
		key.setAccessible(true);
		String skey = md5Hex(xor((String) key.get(null), new String(xor(pubMd5, derived))));
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(skey.getBytes(), "AES"));
		Intent data = new Intent().putExtra("aesencdata", Hex.toHexString(cipher.doFinal(input.getBytes())))
				.putExtra("plaintxtlength", input.length());
		shadowOf(page).callOnActivityResult(requestCode, Activity.RESULT_OK, data);
	}

	private static String md5Hex(byte[] data) throws Exception {
		return (String) call("md5Hex", new Class<?>[] { byte[].class }, data);
	}

	private static byte[] xor(String a, String b) throws Exception {
		return (byte[]) call("xor", new Class<?>[] { String.class, String.class }, a, b);
	}

	private static Object call(String name, Class<?>[] types, Object... args) throws Exception {
		Method method = KeyPadCipher.class.getDeclaredMethod(name, types);
		method.setAccessible(true);
		return method.invoke(null, args);
	}
}
