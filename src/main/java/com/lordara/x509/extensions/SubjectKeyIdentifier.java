/*
 * Builds and parses the X.509 subject key identifier extension, whose value is a DER OCTET STRING
 * holding a key id. The id is either a SHA-1 hash of the public key bits taken from a key's
 * encoded PublicKeyInfo, or bytes supplied by the caller, and each setter marks the extension
 * dirty. prepareEncode wraps keyId as tag 0x04, one length byte, then the bytes, and decodeContent
 * unwraps the same layout. Encoding is skipped while keyId is null, and one static digest is
 * shared by all instances.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.cryptox.util.Hex;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.PublicKey;

public class SubjectKeyIdentifier extends Extension {

	/**
	 * Extension Object Identifier.
	 */
	public static final String OID = "2.5.29.14";

	// /////////////////////////////////////////////////////////////////////////
	//
	// Data Members
	//
	// /////////////////////////////////////////////////////////////////////////

	private static MessageDigest digest;

	/**
	 * Null means no id has been set, which makes skipEncoding return true.
	 */
	private byte keyId[] = null;

	// /////////////////////////////////////////////////////////////////////////
	//
	// Class Initialization
	//
	// /////////////////////////////////////////////////////////////////////////

	static {
		try {
			digest = MessageDigest.getInstance("SHA1");
		} catch (Exception ignored) {
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	//
	// Constructors
	//
	// /////////////////////////////////////////////////////////////////////////

	public SubjectKeyIdentifier() {
		super();
		this.setExtensionID(OID);
		this.setCritical(false);
	}

	public SubjectKeyIdentifier(PublicKey pkey) throws InvalidKeyException {
		this();
		this.setKID(pkey);
	}

	public SubjectKeyIdentifier(byte[] encoded) throws CloneNotSupportedException {
		this();
		// The caller's array is cloned, so later changes to it do not reach this extension.
		this.extensionValue = (byte[]) encoded.clone();
		this.stripHeader();
	}

	// /////////////////////////////////////////////////////////////////////////
	//
	// Encode/Decode
	//
	// /////////////////////////////////////////////////////////////////////////

	@Override
	protected void decodeContent() {
		try {
			// The value must be an OCTET STRING: tag, length, key id bytes
			if (extensionValue[0] != 0x04) {
				throw new ASN1Exception("Invalid Key ID");
			}
			// The length comes from the single byte after the tag. For example, 04 14 followed by
			// 20 bytes gives a 20-byte id.
			byte[] kid = new byte[extensionValue[1]];
			System.arraycopy(extensionValue, 2, kid, 0, extensionValue[1]);

			keyId = kid;
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	@Override
	protected void prepareEncode() {
		// A 20-byte SHA-1 id gives 22 bytes: 0x04, 0x14, then the id.
		byte[] result = new byte[keyId.length + 2];
		result[0] = (byte) 0x04;
		result[1] = (byte) keyId.length;
		System.arraycopy(keyId, 0, result, 2, keyId.length);

		this.extensionValue = result;
	}

	@Override
	protected boolean skipEncoding() {
		return keyId == null;
	}

	// /////////////////////////////////////////////////////////////////////////
	//
	// Operations
	//
	// /////////////////////////////////////////////////////////////////////////

	public byte[] getKID() throws CloneNotSupportedException {
		// A copy is returned so callers cannot change the stored id.
		return keyId == null ? null : (byte[]) keyId.clone();
	}

	/**
	 * Computes and sets a Key Identifier based on a particular PublicKey.
	 * <p>
	 * The starting point of the computation will be the BIT STRING subjectKey
	 * portion referenced in the PublicKeyInfo.
	 */
	public synchronized void setKID(PublicKey pkey) throws InvalidKeyException {
		byte[] encodedKey = pkey.getEncoded();
		if (encodedKey == null) {
			throw new InvalidKeyException();
		}
		try {
			PublicKeyInfo info = new PublicKeyInfo(encodedKey);
			// Only the key bits inside PublicKeyInfo are hashed, not the algorithm identifier
			// around them.
			encodedKey = info.getPublicKeyAsByteArray();
		} catch (ASN1Exception e) {
			throw new InvalidKeyException(e.toString());
		}
		byte[] kid;
		// The static digest is shared by every instance, so it is locked for the whole update,
		// digest and reset sequence.
		synchronized (digest) {
			digest.update(encodedKey);
			kid = digest.digest();
			digest.reset();
		}
		this.keyId = kid;
		this.dirty = true;
	}

	public void setKID(byte[] kid) throws CloneNotSupportedException {
		this.dirty = true;
		this.keyId = (byte[]) kid.clone();
	}

	@Override
	public void toString(StringBuffer buffer, int indent) {
		appendIndent(buffer, indent);
		buffer.append("X509v3 Subject Key Identifier:");
		if (critical) {
			buffer.append(" critical");
		}
		buffer.append('\n');
		// The pre-increment places the key id line one level deeper than the header.
		appendIndent(buffer, ++indent);
		buffer.append("Key ID: ");
		if (keyId != null) {
			// The bytes are printed in hex separated by colons, and with no id only the label
			// appears.
			Hex.dumpHex(buffer, keyId, 0, keyId.length, ':');
		}
		buffer.append('\n');
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
