/*
 * Stand-in for the outside app-integrity library net.melvivio.ap (not available): a key pair for
 * the exchange, Base64, and verification data signed with the pair's private key over the
 * server's nonce, the commands and the app's package name. Only the members the app calls.
 */
package net.melvivio.ap;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

public class AppProtect {

	public AppProtect(Context context) {
	}

	/** [0] the X.509 public key, [1] the PKCS#8 private key. */
	public byte[][] GenerateKeypair() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
			generator.initialize(256);
			KeyPair pair = generator.generateKeyPair();
			return new byte[][] { pair.getPublic().getEncoded(), pair.getPrivate().getEncoded() };
		} catch (Exception e) {
			return null;
		}
	}

	public String Base64Encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	public byte[] Base64Decode(String data) {
		return Base64.getDecoder().decode(data);
	}

	public byte[] mkVerifyData(Context context, byte[] nonce, byte[] privateKey, String command1, int count,
			String command2) {
		try {
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			data.write(nonce);
			data.write((command1 + "," + count + "," + command2 + "," + context.getPackageName()).getBytes("UTF-8"));
			Signature signature = Signature.getInstance("SHA256withECDSA");
			signature.initSign(KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(privateKey)));
			signature.update(data.toByteArray());
			return signature.sign();
		} catch (Exception e) {
			return null;
		}
	}
}
