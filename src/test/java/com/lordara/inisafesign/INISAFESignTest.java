package com.lordara.inisafesign;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.x509.X509CertImplTest;

/** Enveloped data made for a certificate, opened with its key here and by Bouncy Castle. */
@RunWith(RobolectricTestRunner.class)
public class INISAFESignTest {
	@Test
	public void envelopeOpensWithTheRecipientKey() throws Exception {
		LordaraProvider.addAsProvider();
		byte[] cert = X509CertImplTest.resource("user.pem");
		byte[] pkcs8 = X509CertImplTest.resource("user.key.pem");
		byte[] text = "pay 100 won".getBytes("UTF-8");
		INISAFESign sign = new INISAFESign();

		byte[] envelope = sign.envelop_encrypt(text, cert);
		assertNotNull(envelope);
		byte[] pkcs1 = PrivateKeyInfo.getInstance(pkcs8).parsePrivateKey().toASN1Primitive().getEncoded();
		assertArrayEquals(text, sign.envelop_decrypt(envelope, cert, pkcs1));

		BouncyCastleProvider bc = new BouncyCastleProvider();
		PrivateKey key = KeyFactory.getInstance("RSA", bc).generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
		RecipientInformation recipient = new CMSEnvelopedData(envelope).getRecipientInfos().getRecipients().iterator().next();
		assertArrayEquals(text, recipient.getContent(new JceKeyTransEnvelopedRecipient(key).setProvider(bc)));
	}
}
