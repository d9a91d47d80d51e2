package com.lordara.pkcs.pkcs11;

import com.lordara.pkcs.pkcs11.data.CK_ATTRIBUTE;
import com.lordara.pkcs.pkcs11.objects.Key;
import com.lordara.pkcs.pkcs11.objects.PKCS11Attribute;
import com.lordara.pkcs.pkcs11.objects.PKCS11KeyPair;
import com.lordara.pkcs.pkcs11.objects.PKCS11Object;
import com.lordara.pkcs.pkcs11.objects.PrivateKey;
import com.lordara.pkcs.pkcs11.objects.PublicKey;
import com.lordara.pkcs.pkcs11.objects.SecretKey;

/**
 * A PKCS#11 session opened on a token.
 * 
 */
public class Session implements PKCS11Constants {

	/**
	 * Value passed as userType to login() to log in as the security officer. It matches the
	 * PKCS#11 CKU_SO value; USER below matches CKU_USER.
	 */
	public static final long SECURITY_OFFICER = 0;

	public static final long USER = 1;

	/**
	 * The PKCS#11 module interface
	 */
	protected PKCS11 pkcs11;

	/**
	 * Token
	 */
	protected Token token;

	/**
	 * Session ID
	 */
	protected long sessionHandle;

	/**
	 * Session lock
	 */
	protected SessionLock lock;

	/**
	 * Whether the session is closed
	 */
	protected boolean closed = true;

	/**
	 * Constructeur de classe
	 * 
	 * @param pkcs11 the PKCS#11 module interface
	 * @param token Token
	 * @param sessionId Session ID
	 */
	protected Session(PKCS11 pkcs11, Token token, long sessionId) {
		// The module, token and handle are kept as given. Every operation on this session goes
		// through this module with this handle.
		this.pkcs11 = pkcs11;
		this.token = token;
		this.sessionHandle = sessionId;
		// The field defaults to true, so a session only counts as open once it has a handle.
		// close() sets it back to true exactly once.
		this.closed = false;
		// Each session gets its own lock instance. lock() and unlock() act only on this session.
		lock = new SessionLock();
	}

	/**
	 * Synchronized so that an explicit close() and the finalizer cannot both reach C_CloseSession
	 * for the same handle. A second call does nothing.
	 */
	public synchronized void close() {
		if (!closed) {
			// The module is called before the state changes. If this call throws, closed stays
			// false and pkcs11 is kept, so close() can be called again.
			pkcs11.C_CloseSession(sessionHandle);
			// Dropping the module reference means any later operation on this session fails with a
			// NullPointerException. The closed handle never reaches the module again.
			pkcs11 = null;
			closed = true;
		}
	}

	/**
	 * Copies an object, creating a new object for the copy.
	 * 
	 * @param sourceHandle A handle for the object to copy.
	 * @param attributes a template for the new object.
	 * @return the new object's handle
	 */
	public long copyObject(long sourceHandle, CK_ATTRIBUTE[] attributes) {
		return pkcs11.C_CopyObject(sessionHandle, sourceHandle, attributes);
	}

	/**
	 * Copies an object, creating a new object for the copy.
	 * 
	 * @param source The objet to copy
	 * @param attributes a template for the new object.
	 * @return the new object instance
	 */
	public PKCS11Object copyObject(PKCS11Object source, PKCS11Object attributes) throws PKCS11Exception {
		// The template object is reduced to its raw attributes. Only attributes present in it are
		// sent with the copy request.
		CK_ATTRIBUTE[] ctemplate = PKCS11Object.getCkAttributes(attributes);
		long sourceHandle = source.getObjectHandle();
		long newObjectHandle = pkcs11.C_CopyObject(sessionHandle, sourceHandle, ctemplate);
		// The new object is bound to this session's handle, like every object this class returns.
		return PKCS11Object.getInstance(pkcs11, sessionHandle, newObjectHandle);
	}

	/**
	 * Creates a new object.
	 * 
	 * @param template the object's template.
	 * @return the new object's handle
	 */
	public long createObject(CK_ATTRIBUTE[] template) throws PKCS11Exception {
		return pkcs11.C_CreateObject(sessionHandle, template);
	}

	/**
	 * Creates a new object.
	 * 
	 * @param template the object's template.
	 * @return the new object instance
	 */
	public PKCS11Object createObject(PKCS11Object template) throws PKCS11Exception {
		CK_ATTRIBUTE[] ctemplate = PKCS11Object.getCkAttributes(template);
		long handle = pkcs11.C_CreateObject(sessionHandle, ctemplate);
		return PKCS11Object.getInstance(pkcs11, sessionHandle, handle);
	}

	/**
	 * Decrypts encrypted data in a single part.
	 * 
	 * @param encryptedData The encrypted data.
	 * @param encryptedDataOffset the index of the first encrypted byte to process.
	 * @param encryptedDataLen the number of encrypted bytes to process.
	 * @param data location that receives the recovered data.
	 * @param dataOffset the index in data where the recovered data is written.
	 * @return the length of the recovered data.
	 */
	public int decrypt(byte[] encryptedData, int encryptedDataOffset, int encryptedDataLen, byte[] data,
			int dataOffset) {
		// The module reports the length as a long. Narrowing to int holds for any length that fits
		// in a Java array.
		return (int) pkcs11.C_Decrypt(sessionHandle, encryptedData, encryptedDataOffset, encryptedDataLen, data,
				dataOffset);
	}

	/**
	 * Decrypts encrypted data in a single part.
	 * 
	 * @param encryptedData The encrypted data.
	 * @param data location that receives the recovered data.
	 * @param dataOffset the index in data where the recovered data is written.
	 * @return the length of the recovered data.
	 */
	public int decrypt(byte[] encryptedData, byte[] data, int dataOffset) {
		// The whole encryptedData array is processed, starting at index 0.
		return decrypt(encryptedData, 0, encryptedData.length, data, dataOffset);
	}

	/**
	 * Decrypts encrypted data in a single part.
	 * 
	 * @param encryptedData The encrypted data.
	 * @return the recovered data.
	 */
	public byte[] decrypt(byte[] encryptedData) {
		return decrypt(encryptedData, 0, encryptedData.length);
	}

	public byte[] decrypt(byte[] encryptedData, int encryptedDataOffset, int encryptedDataLen) {
		// The module returns a new array holding exactly the recovered bytes.
		return pkcs11.C_Decrypt(sessionHandle, encryptedData, encryptedDataOffset, encryptedDataLen);
	}

	/**
	 * Terminates a decryption operation.
	 * 
	 * @param lastPart location that receives the last recovered data.
	 * @param lastPartOffset the index in lastPart where the data is written.
	 * @return the length of the last recovered data.
	 */
	public int decryptFinal(byte[] lastPart, int lastPartOffset) {
		return (int) pkcs11.C_DecryptFinal(sessionHandle, lastPart, lastPartOffset);
	}

	/**
	 * Terminates a decryption operation.
	 * 
	 * @return the last recovered data.
	 */
	public byte[] decryptFinal() {
		return pkcs11.C_DecryptFinal(sessionHandle);
	}

	/**
	 * Initializes a decryption operation.
	 * 
	 * @param mechanism The decryption mechanism.
	 * @param hKey The handle of the decryption key.
	 */
	public void decryptInit(Mechanism mechanism, long hKey) {
		pkcs11.C_DecryptInit(sessionHandle, (mechanism.toCK_MECHANISM()), hKey);
	}

	/**
	 * Initializes a decryption operation.
	 * 
	 * @param mechanism The mechanism
	 * @param key The decryption key.
	 */
	public void decryptInit(Mechanism mechanism, Key key) throws PKCS11Exception {

		// Only secret and private keys pass this check. A public key, any other Key type, or a
		// null key is rejected here, before the module is called.
		if (!(key instanceof SecretKey) && !(key instanceof PrivateKey)) {
			throw new PKCS11Exception("Invalid Decryption Key");
		}

		long handle = key.getObjectHandle();
		pkcs11.C_DecryptInit(sessionHandle, (mechanism.toCK_MECHANISM()), handle);
	}

	/**
	 * Continues a multiple-part decryption operation.
	 * 
	 * @param encryptedPart The encrypted data.
	 * @param encryptedPartOffset the index of the first encrypted byte to process.
	 * @param encryptedPartLen the number of encrypted bytes to process.
	 * @param clearPart location that receives the recovered data.
	 * @param clearPartOffset the index in clearPart where the recovered data is written.
	 * @return the length of recovered data.
	 */
	public int decryptUpdate(byte[] encryptedPart, int encryptedPartOffset, int encryptedPartLen, byte[] clearPart,
			int clearPartOffset) {
		// The length comes back as a long and is narrowed to int. A destination array cannot hold
		// more than int range anyway.
		return (int) pkcs11.C_DecryptUpdate(sessionHandle, encryptedPart, encryptedPartOffset, encryptedPartLen,
				clearPart, clearPartOffset);
	}

	/**
	 * Continues a multiple-part decryption operation.
	 * 
	 * @param encryptedPart The encrypted data.
	 * @param clearPart location that receives the recovered data.
	 * @param clearPartOffset the index in clearPart where the recovered data is written.
	 * @return the length of recovered data.
	 */
	public int decryptUpdate(byte[] encryptedPart, byte[] clearPart, int clearPartOffset) {
		// The whole encryptedPart array is processed, starting at index 0.
		return decryptUpdate(encryptedPart, 0, encryptedPart.length, clearPart, clearPartOffset);
	}

	public byte[] decryptUpdate(byte[] encryptedPart) {
		return decryptUpdate(encryptedPart, 0, encryptedPart.length);
	}

	/**
	 * Continues a multiple-part decryption operation. encryptedPartOffset and encryptedPartLen parameters indicate
	 * the relevant data part from the byte array encryptedPart.
	 * 
	 * @param encryptedPart The encrypted data.
	 * @return the recovered data.
	 */
	public byte[] decryptUpdate(byte[] encryptedPart, int encryptedPartOffset, int encryptedPartLen) {
		return pkcs11.C_DecryptUpdate(sessionHandle, encryptedPart, encryptedPartOffset, encryptedPartLen);
	}

	/**
	 * Destroys an object.
	 * 
	 * @param hObject A handle of the object to delete.
	 */
	public void destroyObject(long hObject) {
		pkcs11.C_DestroyObject(sessionHandle, hObject);
	}

	/**
	 * Destroys an object.
	 * 
	 * @param object Object to destroy.
	 */
	public void destroyObject(PKCS11Object object) {
		// Only the object's handle is sent. The Java object itself is not marked as destroyed.
		pkcs11.C_DestroyObject(sessionHandle, object.getObjectHandle());
	}

	/**
	 * Digests data in a single part.
	 * 
	 * @param data The data to digest.
	 * @return The message digest value.
	 */
	public byte[] digest(byte[] data) {
		// The whole data array is digested. A zero-length array is passed on as a zero-length
		// range.
		return digest(data, 0, data.length);
	}

	/**
	 * Digests data in a single part. fromOffset and length parameters indicate the relevant data part from the byte
	 * array data.
	 * 
	 * @param data The data to digest.
	 * @param fromOffset the index of the first data byte to process.
	 * @param length the number of bytes to process.
	 * @return The message digest value.
	 */
	public byte[] digest(byte[] data, int fromOffset, int length) {
		return pkcs11.C_Digest(this.sessionHandle, data, fromOffset, length);

	}

	/**
	 * Ends a multiple-part message-digesting operation.
	 * 
	 * @return the message digest value.
	 */
	public byte[] digestFinal() {
		return pkcs11.C_DigestFinal(this.sessionHandle);

	}

	/**
	 * Initializes a message-digesting operation.
	 * 
	 * @param mechanism the digesting mechanism
	 */
	public void digestInit(Mechanism mechanism) {
		pkcs11.C_DigestInit(this.sessionHandle, mechanism.toCK_MECHANISM());
	}

	/**
	 * Continues a multiple-part message-digesting operation.
	 * 
	 * @param data The data bytes to be digested.
	 */
	public void digestUpdate(byte[] data) {
		digestUpdate(data, 0, data.length);
	}

	/**
	 * Continues a multiple-part message-digesting operation. fromOffset and length parameters indicate the relevant
	 * data part from the byte array data.
	 * 
	 * @param data The data bytes to be digested.
	 * @param fromOffset the index of the first data byte to process.
	 * @param length the number of bytes to process.
	 */
	public void digestUpdate(byte[] data, int fromOffset, int length) {
		pkcs11.C_DigestUpdate(this.sessionHandle, data, fromOffset, length);

	}

	/**
	 * Encrypts data in a single part.
	 * 
	 * @param data The data to encrypt.
	 * @param dataOffset the index of the first data byte to process.
	 * @param len the number of bytes to process.
	 * @param encryptedData location that receives the encrypted data.
	 * @param encryptedDataOffset the index in encryptedData where the encrypted data is written.
	 * @return the length of the encrypted data.
	 */
	public int encrypt(byte[] data, int dataOffset, int len, byte[] encryptedData, int encryptedDataOffset) {
		// The length comes back as a long and is narrowed to int, as in decrypt.
		return (int) pkcs11.C_Encrypt(sessionHandle, data, dataOffset, len, encryptedData, encryptedDataOffset);
	}

	/**
	 * Encrypts data in a single part.
	 * 
	 * @param data The data to encrypt.
	 * @param encryptedData location that receives the encrypted data.
	 * @param encryptedDataOffset the index in encryptedData where the encrypted data is written.
	 * @return the length of the encrypted data.
	 */
	public int encrypt(byte[] data, byte[] encryptedData, int encryptedDataOffset) {
		return encrypt(data, 0, data.length, encryptedData, encryptedDataOffset);

	}

	/**
	 * Encrypts data in a single part.
	 * 
	 * @param data The data to encrypt.
	 */
	public byte[] encrypt(byte[] data) {
		return encrypt(data, 0, data.length);

	}

	/**
	 * Encrypts data in a single part. fromOffset and length parameters indicate the relevant data part from the byte
	 * array data.
	 * 
	 * @param data The data to encrypt.
	 * @return the encrypted data.
	 */
	public byte[] encrypt(byte[] data, int fromOffset, int length) {
		return pkcs11.C_Encrypt(sessionHandle, data, fromOffset, length);
	}

	/**
	 * Terminates an encryption operation.
	 * 
	 * @param lastEncryptedPart location that receives the last encrypted data part, if any.
	 * @param lastEncryptedPartOffset the index in lastEncryptedPart where the data is written.
	 * @return the length of the last encrypted data part.
	 */
	public int encryptFinal(byte[] lastEncryptedPart, int lastEncryptedPartOffset) {
		return (int) pkcs11.C_EncryptFinal(sessionHandle, lastEncryptedPart, lastEncryptedPartOffset);
	}

	/**
	 * Terminates an encryption operation.
	 * 
	 * @return the last encrypted data part.
	 */
	public byte[] encryptFinal() {
		return pkcs11.C_EncryptFinal(sessionHandle);
	}

	/**
	 * Initializes an encryption operation.
	 * 
	 * @param mechanism The encryption mechanism.
	 * @param hKey The handle of the encryption key.
	 */
	public void encryptInit(Mechanism mechanism, long hKey) {
		pkcs11.C_EncryptInit(sessionHandle, mechanism.toCK_MECHANISM(), hKey);
	}

	/**
	 * Initializes an encryption operation.
	 * 
	 * @param mechanism The mechanism
	 * @param key The encryption key.
	 */
	public void encryptInit(Mechanism mechanism, Key key) throws PKCS11Exception {

		// Only secret and public keys pass this check. A private key, any other Key type, or a
		// null key is rejected before the module is called.
		if (!(key instanceof SecretKey) && !(key instanceof PublicKey)) {
			throw new PKCS11Exception("Invalid encryption Key");
		}

		long handle = key.getObjectHandle();
		pkcs11.C_EncryptInit(sessionHandle, mechanism.toCK_MECHANISM(), handle);
	}

	/**
	 * Continues a multiple-part encryption operation.
	 * 
	 * @param data The data to encrypt.
	 * @param dataOffset the index of the first data byte to process.
	 * @param dataLen The length of the data to encrypt.
	 * @param encryptedData location that receives the encrypted data.
	 * @param encryptedDataOffset the index in encryptedData where the encrypted data is written.
	 * @return the length of the encrypted data.
	 */
	public int encryptUpdate(byte[] data, int dataOffset, int dataLen, byte[] encryptedData, int encryptedDataOffset) {
		// The length comes back as a long and is narrowed to int, as in decryptUpdate.
		return (int) pkcs11.C_EncryptUpdate(sessionHandle, data, dataOffset, dataLen, encryptedData,
				encryptedDataOffset);
	}

	/**
	 * Continues a multiple-part encryption operation.
	 * 
	 * @param data The data to encrypt.
	 * @param encryptedData location that receives the encrypted data.
	 * @param encryptedDataOffset the index in encryptedData where the encrypted data is written.
	 * @return the length of the encrypted data.
	 */
	public int encryptUpdate(byte[] data, byte[] encryptedData, int encryptedDataOffset) {
		return encryptUpdate(data, 0, data.length, encryptedData, encryptedDataOffset);

	}

	/**
	 * Continues a multiple-part encryption operation.
	 * 
	 * @param data The data to encrypt.
	 */
	public byte[] encryptUpdate(byte[] data) {
		return encryptUpdate(data, 0, data.length);

	}

	/**
	 * Continues a multiple-part encryption operation. fromOffset and length parameters indicate the relevant data part
	 * from the byte array data.
	 * 
	 * @param data The data to encrypt.
	 * @return the encrypted data stored in a new array.
	 */
	public byte[] encryptUpdate(byte[] data, int fromOffset, int length) {
		return pkcs11.C_EncryptUpdate(sessionHandle, data, fromOffset, length);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Session)) {
			return false;
		}
		Session other = (Session) o;
		// A closed session compares unequal to every object, itself included. The check also keeps
		// the pkcs11 dereference below from running after close() has cleared it.
		if (closed) {
			return false;
		}
		if (sessionHandle != other.sessionHandle) {
			return false;
		}
		// The token is compared with Token.equals, which uses slot ID and module. Two Token
		// instances for the same slot therefore match.
		if (!token.equals(other.token)) {
			return false;
		}

		return pkcs11.equals(other.pkcs11);
	}

	@Override
	protected void finalize() {
		// Safe to reach after an explicit close(): the closed flag turns the second close into a
		// no-op.
		close();
	}

	/**
	 * Call between findObjectsInit and findObjectsFinal. maxCount caps the handles returned per
	 * call, so repeat the call until it yields an empty array.
	 */
	public PKCS11Object[] findObjects(long maxCount) throws PKCS11Exception {
		long[] objectIds = pkcs11.C_FindObjects(sessionHandle, maxCount);
		// A null result from the module is turned into an empty array. Callers can loop on length
		// without a null check.
		if (objectIds == null) {
			return new PKCS11Object[0];
		}
		PKCS11Object[] pkObjects = new PKCS11Object[objectIds.length];
		for (int i = 0; i < objectIds.length; i++) {
			// Each handle is wrapped with this session's handle, so the returned objects belong to
			// this session.
			pkObjects[i] = PKCS11Object.getInstance(pkcs11, sessionHandle, objectIds[i]);
		}
		return pkObjects;
	}

	/**
	 * Terminates an active search operation.
	 */
	public void findObjectsFinal() throws PKCS11Exception {
		pkcs11.C_FindObjectsFinal(sessionHandle);
	}

	/**
	 * Initializes a search for token and session objects that match a pkObject.
	 * 
	 * @param pkObject Attributes to match
	 */
	public void findObjectsInit(PKCS11Object pkObject) throws PKCS11Exception {
		CK_ATTRIBUTE[] ctemplate = PKCS11Object.getCkAttributes(pkObject);
		pkcs11.C_FindObjectsInit(sessionHandle, ctemplate);
	}

	/**
	 * Initializes a search for token and session objects that match a template.
	 * 
	 * @param template Attributes to match
	 */
	public void findObjectsInit(CK_ATTRIBUTE[] template) throws PKCS11Exception {
		pkcs11.C_FindObjectsInit(sessionHandle, template);
	}

	/**
	 * Generates a secret key, creating a new key object.
	 * 
	 * @param mechanism the key generation mechanism
	 * @param template template for the new key
	 */
	public long generateKey(Mechanism mechanism, CK_ATTRIBUTE[] template) throws PKCS11Exception {
		// A null mechanism is reported as a PKCS11Exception, not a NullPointerException from
		// toCK_MECHANISM(). This raw overload does not check the template.
		if (mechanism == null) {
			throw new PKCS11Exception("Invalid mechanism");
		}
		long newKeyHandle = pkcs11.C_GenerateKey(sessionHandle, mechanism.toCK_MECHANISM(), template);

		return newKeyHandle;
	}

	/**
	 * Generates a secret key, creating a new key object.
	 * 
	 * @param mechanism the key generation mechanism
	 * @param template template for the new key
	 */
	public SecretKey generateKey(Mechanism mechanism, SecretKey template) throws PKCS11Exception {
		if (mechanism == null) {
			throw new PKCS11Exception("Invalid mechanism");
		}
		// The typed overload needs a template object to build the attribute array from.
		if (template == null) {
			throw new PKCS11Exception("SecretKey template must be given");
		}
		CK_ATTRIBUTE[] ctemplate = PKCS11Object.getCkAttributes(template);

		long newKeyHandle = pkcs11.C_GenerateKey(sessionHandle, mechanism.toCK_MECHANISM(), ctemplate);
		// The cast assumes the module created a secret key object. Unlike generateKeyPair, a
		// ClassCastException here is not converted.
		return (SecretKey) PKCS11Object.getInstance(pkcs11, sessionHandle, newKeyHandle);
	}

	/**
	 * Generates a public/private key pair, creating new key objects.
	 * 
	 * @param mechanism key-generation mechanism
	 * @param publicKeyTemplate template for the new public key
	 * @param privateKeyTemplate template for the new private key
	 * @return the public/private key pair
	 */
	public PKCS11KeyPair generateKeyPair(Mechanism mechanism, PublicKey publicKeyTemplate,
			PrivateKey privateKeyTemplate) throws PKCS11Exception {
		if (mechanism == null) {
			throw new PKCS11Exception("Invalid mechanism");
		}

		if (publicKeyTemplate == null) {
			throw new PKCS11Exception("PublicKey template must be given");
		}

		if (privateKeyTemplate == null) {
			throw new PKCS11Exception("PrivateKey template must be given");
		}

		CK_ATTRIBUTE[] cpublicKeyTemplate = PKCS11Object.getCkAttributes(publicKeyTemplate);
		CK_ATTRIBUTE[] cprivateKeyTemplate = PKCS11Object.getCkAttributes(privateKeyTemplate);
		// The module returns the public key handle at index 0 and the private key handle at index
		// 1.
		long[] newKeys = pkcs11.C_GenerateKeyPair(sessionHandle, mechanism.toCK_MECHANISM(), cpublicKeyTemplate,
				cprivateKeyTemplate);
		// Both keys already exist on the token by this point. The checks below only affect what is
		// returned.
		try {
			PublicKey publicKey = (PublicKey) PKCS11Object.getInstance(pkcs11, sessionHandle, newKeys[0]);
			PrivateKey privateKey = (PrivateKey) PKCS11Object.getInstance(pkcs11, sessionHandle, newKeys[1]);
			return new PKCS11KeyPair(publicKey, privateKey);
		} catch (ClassCastException cce) {
			// A handle that does not resolve to the expected key type is reported as a
			// PKCS11Exception, not a ClassCastException.
			throw new PKCS11Exception("Failed to generate key");
		}
	}

	public long[] generateKeyPair(Mechanism mechanism, CK_ATTRIBUTE[] publicKeyTemplate,
			CK_ATTRIBUTE[] privateKeyTemplate) throws PKCS11Exception {
		if (mechanism == null) {
			throw new PKCS11Exception("Invalid mechanism");
		}
		// This raw overload also rejects empty templates. The typed overload only rejects null
		// ones.
		if (publicKeyTemplate == null || publicKeyTemplate.length == 0) {
			throw new PKCS11Exception("PublicKey template must be given");
		}
		if (privateKeyTemplate == null || privateKeyTemplate.length == 0) {
			throw new PKCS11Exception("PrivateKey template must be given");
		}
		return pkcs11.C_GenerateKeyPair(sessionHandle, mechanism.toCK_MECHANISM(), publicKeyTemplate,
				privateKeyTemplate);
	}

	/**
	 * Generates random data.
	 * 
	 * @param rnd The array to receive the generated random data.
	 */
	public void generateRandom(byte[] rnd) throws PKCS11Exception {
		// The module fills rnd in place. Its length sets how many random bytes are produced.
		pkcs11.C_GenerateRandom(sessionHandle, rnd);
	}

	/**
	 * Obtains the value of an attribute(must be an attribute of a returned object).
	 * 
	 * @param objectHandle The object handle
	 * @param attribute The attribute to fetch
	 */
	public void getAttributeValue(long objectHandle, PKCS11Attribute attribute) throws PKCS11Exception {
		long attrType = attribute.getType();
		try {
			long[] types = new long[] { attrType };
			// Only one type is requested, so the result holds one entry at index 0.
			CK_ATTRIBUTE attrFromToken = pkcs11.C_GetAttributeValue(sessionHandle, objectHandle, types)[0];
			attribute.setCkAttribute(attrFromToken);
			attribute.setPresent(true);
			attribute.setSensitive(false);
		} catch (PKCS11Exception p) {
			// An unknown attribute type marks the attribute as absent. A sensitive attribute is
			// marked present but sensitive. In both cases the stored CK value is left unchanged.
			if (p.getErrorCode() == CKR_ATTRIBUTE_TYPE_INVALID) {
				attribute.setPresent(false);
				attribute.setSensitive(false);
			} else if (p.getErrorCode() == CKR_ATTRIBUTE_SENSITIVE) {
				attribute.setPresent(true);
				attribute.setSensitive(true);
			} else {
				// Any other module error reaches the caller unchanged.
				throw p;
			}
		}
	}

	/**
	 * Only the handle of pkObject is used. The argument is not changed; a new instance built on
	 * this session is returned.
	 */
	public PKCS11Object getAttributeValues(PKCS11Object pkObject) throws PKCS11Exception {
		long oHandle = pkObject.getObjectHandle();
		return PKCS11Object.getInstance(pkcs11, sessionHandle, oHandle);
	}

	/**
	 * Obtains the values of a set of attributes(must be attributes of a returned object).
	 * 
	 * @param oHandle The object handle
	 * @param attributes Those attributes to fetch
	 */
	public void getAttributeValues(long oHandle, PKCS11Attribute[] attributes) throws PKCS11Exception {
		// Fetching one attribute per call means an invalid or sensitive attribute affects only its
		// own entry, not the rest of the array.
		for (int i = 0; i < attributes.length; i++) {
			getAttributeValue(oHandle, attributes[i]);
		}
	}

	public PKCS11Object getPKCS11Object(long hObject) throws PKCS11Exception {
		return PKCS11Object.getInstance(pkcs11, sessionHandle, hObject);
	}

	/**
	 * Returns information about the session.
	 * 
	 * @return information about the session.
	 */
	public SessionInfo getSessionInfo() {
		// Each call returns a new snapshot of the session state.
		return new SessionInfo(pkcs11.C_GetSessionInfo(sessionHandle));
	}

	public Token getToken() {
		return token;
	}

	/**
	 * Locks the session.
	 */
	public void lock() throws PKCS11Exception {
		lock.lock();
	}

	/**
	 * userType is USER or SECURITY_OFFICER. The PIN is passed as raw bytes.
	 */
	public void login(long userType, byte[] pin) throws PKCS11Exception {
		pkcs11.C_Login(sessionHandle, userType, pin);
	}

	/**
	 * Log the user out from the token.
	 */
	public void logout() throws PKCS11Exception {
		pkcs11.C_Logout(sessionHandle);
	}

	/**
	 * Continues a search for token and session objects that match a template, obtaining additional object handles. Used
	 * for cryptoki C_FindObjects operation.
	 * 
	 * @param maxCount maximum number of object handles to get
	 * @return array of handles of matching objects
	 */
	public long[] rawFindObjects(long maxCount) throws PKCS11Exception {
		// Same as findObjects, but returns the module's handles as they are, without wrapping. The
		// result may be null.
		return pkcs11.C_FindObjects(sessionHandle, maxCount);
	}

	/**
	 * Mixes additional seed material into the token's random number generator.
	 */
	public void seedRandom(byte[] seed) throws PKCS11Exception {
		pkcs11.C_SeedRandom(sessionHandle, seed);
	}

	/**
	 * Modifies the value of a single attribute of an PKCS11 object.
	 * 
	 * @param hObject The object's handle.
	 * @param attr The attribute to modify
	 */
	public void setAttributeValue(long hObject, PKCS11Attribute attr) {
		// A single-element template, so exactly one attribute is written.
		CK_ATTRIBUTE[] template = { attr.getCkAttribute() };
		pkcs11.C_SetAttributeValue(sessionHandle, hObject, template);
	}

	/**
	 * Modifies the attribute values of an PKCS11 object.
	 * 
	 * @param pkObject The object to modify
	 * @param template The object attributes that should be modified
	 */
	public void setAttributeValue(PKCS11Object pkObject, PKCS11Object template) {
		CK_ATTRIBUTE[] ctemplate = PKCS11Object.getCkAttributes(template);
		// Every attribute in template is written to the object in one call.
		pkcs11.C_SetAttributeValue(sessionHandle, pkObject.getObjectHandle(), ctemplate);
	}

	/**
	 * Signs data in a single part.
	 * 
	 * @param data The data to sign.
	 * @return The signature.
	 */
	public byte[] sign(byte[] data) throws PKCS11Exception {
		return sign(data, 0, data.length);
	}

	/**
	 * Signs data in a single part. fromOffset and length parameters indicate the relevant data part from the byte array
	 * data.
	 * 
	 * @param data The data to sign.
	 * @param fromOffset the index of the first data byte to process.
	 * @param length the number of bytes to process.
	 * @return The signature.
	 */
	public byte[] sign(byte[] data, int fromOffset, int length) throws PKCS11Exception {
		return pkcs11.C_Sign((this.sessionHandle), data, fromOffset, length);
	}

	/**
	 * Ends a multiple-part signature operation.
	 * 
	 * @return the signature.
	 */
	public byte[] signFinal() throws PKCS11Exception {
		return pkcs11.C_SignFinal((this.sessionHandle));
	}

	/**
	 * Initializes a signature operation.
	 * 
	 * @param mechanism The signature mechanism.
	 * @param hKey The handle for the signature key.
	 */
	public void signInit(Mechanism mechanism, long hKey) throws PKCS11Exception {
		pkcs11.C_SignInit((this.sessionHandle), mechanism.toCK_MECHANISM(), hKey);
	}

	/**
	 * Initializes a signature operation.
	 * 
	 * @param mechanism The signature mechanism.
	 * @param key The signature key.
	 */
	public void signInit(Mechanism mechanism, PrivateKey key) throws PKCS11Exception {
		// Only the handle is sent. The Java key object is not checked against the mechanism.
		long hKey = key.getObjectHandle();
		pkcs11.C_SignInit((this.sessionHandle), mechanism.toCK_MECHANISM(), hKey);
	}

	/**
	 * Continues a multiple-part signature operation.
	 * 
	 * @param part The data to sign.
	 */
	public void signUpdate(byte[] part) throws PKCS11Exception {
		signUpdate(part, 0, part.length);
	}

	/**
	 * Continues a multiple-part signature operation. fromOffset and length parameters indicate the relevant data part
	 * from the byte array data.
	 * 
	 * @param part The data to sign.
	 * @param fromOffset the index of the first data byte to process.
	 * @param length the number of bytes to process.
	 */
	public void signUpdate(byte[] part, int fromOffset, int length) throws PKCS11Exception {
		pkcs11.C_SignUpdate((this.sessionHandle), part, fromOffset, length);
	}

	/**
	 * Unlocks the session.
	 */
	public void unlock() throws PKCS11Exception {
		lock.unlock();
	}

	/**
	 * Unwraps(decrypts) a wrapped key, creating a new key object.
	 * 
	 * @param mechanism the unwrapping mechanism
	 * @param hUnwrappingKey the handle of the unwrapping key
	 * @param wrappedKey the wrapped key
	 * @param fromOffset the index of the first wrapped key byte to process
	 * @param length the number of wrapped key bytes to process
	 * @param attributes New key's attributes
	 * @return A handle of the recovered key.
	 */
	public long unwrapKey(Mechanism mechanism, long hUnwrappingKey, byte[] wrappedKey, int fromOffset, int length,
			CK_ATTRIBUTE[] attributes) {
		return pkcs11.C_UnwrapKey(sessionHandle, mechanism.toCK_MECHANISM(), hUnwrappingKey, wrappedKey, fromOffset,
				length, attributes);
	}

	public long unwrapKey(Mechanism mechanism, long hUnwrappingKey, byte[] wrappedKey, CK_ATTRIBUTE[] attributes) {
		// The whole wrappedKey array is used, starting at index 0.
		return unwrapKey(mechanism, hUnwrappingKey, wrappedKey, 0, wrappedKey.length, attributes);
	}

	/**
	 * Unwraps(decrypts) a wrapped PKCS11 object.
	 * 
	 * @param mechanism the unwrapping mechanism
	 * @param unwrappingKey the unwrapping key
	 * @param wrappedKey the wrapped PKCS11 object
	 * @param keyTemplate New key's attributes
	 * @return the newly unwrapped PKCS11 Object
	 */
	public PKCS11Object unwrapKey(Mechanism mechanism, Key unwrappingKey, byte[] wrappedKey, int offset, int length,
			PKCS11Object keyTemplate) throws PKCS11Exception {
		CK_ATTRIBUTE[] ctemplate = PKCS11Object.getCkAttributes(keyTemplate);
		// Goes through the raw overload with the unwrapping key's handle. The result is then
		// wrapped on this session.
		long newObjectId = unwrapKey(mechanism, unwrappingKey.getObjectHandle(), wrappedKey, offset, length, ctemplate);

		return PKCS11Object.getInstance(pkcs11, sessionHandle, newObjectId);
	}

	public PKCS11Object unwrapKey(Mechanism mechanism, Key unwrappingKey, byte[] wrappedKey, PKCS11Object keyTemplate)
			throws PKCS11Exception {
		return unwrapKey(mechanism, unwrappingKey, wrappedKey, 0, wrappedKey.length, keyTemplate);
	}

	/**
	 * Verifies a signature in a single-part operation, using the whole signature array.
	 * 
	 * @param signedData the data that was signed.
	 * @param fromOffset the index of the first signedData byte to process.
	 * @param length the number of signedData bytes to process.
	 * @param signature the signature.
	 */
	public boolean verify(byte[] signedData, int fromOffset, int length, byte[] signature) throws PKCS11Exception {
		// The whole signature array is used; only the signed data is a sub-range.
		return verify(signedData, fromOffset, length, signature, 0, signature.length);
	}

	/**
	 * Verifies a signature in a single-part operation. fromOffset et length parameters indicate the relevant data part
	 * from the byte array signedData. fromSigOffset et sigLength indicate the relevant data part from the byte array
	 * signature.
	 * 
	 * @param signedData the data that was signed.
	 * @param fromOffset the index of the first signedData byte to process.
	 * @param length the number of signedData bytes to process.
	 * @param signature the signature.
	 * @param fromSigOffset the index of the first signature byte to process.
	 * @param sigLength the number of signature bytes to process.
	 */
	public boolean verify(byte[] signedData, int fromOffset, int length, byte[] signature, int fromSigOffset,
			int sigLength) throws PKCS11Exception {
		return pkcs11.C_Verify(sessionHandle, signedData, fromOffset, length, signature, fromSigOffset, sigLength);
	}

	/**
	 * Verifies a signature in a single-part operation.
	 * 
	 * @param signedData the data that was signed.
	 * @param signature the signature.
	 */
	public boolean verify(byte[] signedData, byte[] signature) throws PKCS11Exception {
		// Both arrays are used whole, each starting at index 0.
		return verify(signedData, 0, signedData.length, signature, 0, signature.length);
	}

	/**
	 * Finishes a multiple-part verification operation.
	 * 
	 * @param signature the signature.
	 */
	public boolean verifyFinal(byte[] signature) throws PKCS11Exception {
		// The whole signature array is used, starting at index 0.
		return verifyFinal(signature, 0, signature.length);
	}

	/**
	 * Finishes a multiple-part verification operation.
	 * 
	 * @param signature the signature.
	 * @param fromOffset the index of the first signature byte to process.
	 * @param length the number of signature bytes to process.
	 */
	public boolean verifyFinal(byte[] signature, int fromOffset, int length) throws PKCS11Exception {
		return pkcs11.C_VerifyFinal(sessionHandle, signature, fromOffset, length);
	}

	/**
	 * Initializes a verification operation.
	 * 
	 * @param mechanism The verification mechanism.
	 * @param hVerifyingKey A handle of the verification key. The key must be a public key.
	 */
	public void verifyInit(Mechanism mechanism, long hVerifyingKey) throws PKCS11Exception {
		pkcs11.C_VerifyInit(sessionHandle, mechanism.toCK_MECHANISM(), hVerifyingKey);
	}

	/**
	 * Initializes a verification operation.
	 * 
	 * @param mechanism The verification mechanism.
	 * @param verifyingKey The verification key.
	 */
	public void verifyInit(Mechanism mechanism, PublicKey verifyingKey) throws PKCS11Exception {
		long hVerifyingKey = verifyingKey.getObjectHandle();
		pkcs11.C_VerifyInit(sessionHandle, mechanism.toCK_MECHANISM(), hVerifyingKey);
	}

	/**
	 * Continues a multiple-part verification operation, processing another data part.
	 * 
	 * @param part the signed data.
	 */
	public void verifyUpdate(byte[] part) throws PKCS11Exception {
		verifyUpdate(part, 0, part.length);
	}

	/**
	 * Continues a multiple-part verification operation, processing another data part.
	 * 
	 * @param part the signed data.
	 * @param fromOffset the index of the first signedData byte to process.
	 * @param length the number of signedData bytes to process.
	 */
	public void verifyUpdate(byte[] part, int fromOffset, int length) throws PKCS11Exception {
		pkcs11.C_VerifyUpdate(sessionHandle, part, fromOffset, length);
	}

	/**
	 * Wraps (encrypts) a key.
	 * 
	 * @param mechanism the wrapping mechanism
	 * @param hWrappingKey the handle of the wrapping key
	 * @param hKey the handle of the key to be wrapped
	 * @return the wrapped key
	 */
	public byte[] wrapKey(Mechanism mechanism, long hWrappingKey, long hKey) {
		return pkcs11.C_WrapKey(sessionHandle, mechanism.toCK_MECHANISM(), hWrappingKey, hKey);
	}

	/**
	 * Wraps (encrypts) a PKCS11 object.
	 * 
	 * @param mechanism the wrapping mechanism
	 * @param wrappingKey The wrapping key
	 * @param keyToBeWrapped The key to be wrapped
	 * @return the wrapped key
	 */
	public byte[] wrapKey(Mechanism mechanism, Key wrappingKey, Key keyToBeWrapped) throws PKCS11Exception {
		// A private key as wrapping key is refused locally with CKR_KEY_NOT_WRAPPABLE, before the
		// module is called.
		if (wrappingKey instanceof PrivateKey) {
			throw new PKCS11Exception(CKR_KEY_NOT_WRAPPABLE);
		}
		return wrapKey(mechanism, wrappingKey.getObjectHandle(), keyToBeWrapped.getObjectHandle());
	}

}
