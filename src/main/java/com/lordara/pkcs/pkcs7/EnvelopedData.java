/*
 * Builds and opens an enveloped message. seal encrypts the current content under a symmetric
 * content key, either generated or supplied, and has each Sealer wrap that key into a
 * RecipientInfo. open walks the RecipientInfos, unwraps the key with the first private key a
 * PKCS7KeyManager supplies, and decrypts back to plain content. decode and encode read and write a
 * SEQUENCE of version, a SET OF RecipientInfo and the EncryptedContentInfo, and encode refuses
 * anything not in the encrypted state. The IV comes from the caller, from the algorithm parameter
 * through EncryptedContentInfo, or from a fixed literal that seal and open share as a fallback.
 */
package com.lordara.pkcs.pkcs7;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.pki.util.ArrayComparator;
import com.lordara.pki.util.Hex;
import com.lordara.provider.crypto.spec.RSAOAEPParameterSpec;

import java.security.PrivateKey;
import java.util.Vector;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class EnvelopedData extends PKCS7EncryptedType
{
    /**
     * Assigned only by a successful open, to the raw content key wrapped in a SecretKeySpec. It
     * stays null after seal, so getSecretKey returns null until an envelope has been opened.
     */
    private SecretKey secretKey = null;
    private int version = 0;
    /**
     * RecipientInfo elements, appended by decode or by the sealers in seal. encode may reorder
     * them in place, and getRecipientInfos hands out this same Vector.
     */
    private Vector recipientInfos = new Vector();

    /**
     * When true, open and seal print progress to standard output, including key sizes, algorithm
     * parameters and the plaintext in hex.
     */
    public static boolean debug = false;
    // DER mode sorting for recipientInfos elements.
    public static void sortDERSet(Vector v, boolean isDER)
    {
        // DER wants SET OF members in ascending order of their encodings, so each element is
        // encoded once into ba up front. ba is then swapped in step with the Vector, which keeps
        // each encoding next to its element. A non-DER encoder leaves the order untouched.
        if (isDER)
        {
            byte[][] ba = new byte[v.size()][];
            for (int i = 0; i < v.size(); i++)
            {
                DEREncoder t_enc = new DEREncoder();
                ((ASN1Type)v.elementAt(i)).encode(t_enc);
                ba[i] = t_enc.toByteArray();
            }
            // Exchange sort: after pass i, position i holds the encoding that ArrayComparator
            // ranks lowest among the rest. The cost grows with the square of the number of
            // recipients.
            for (int i = 0; i < v.size() - 1; i++)
            {
                for (int j = i + 1; j < v.size(); j++)
                {
                    if (ArrayComparator.compare(ba[i], ba[j]) > 0)
                    {
                        byte[] tempBA = ba[i];
                        ba[i] = ba[j];
                        ba[j] = tempBA;
                        Object tempObj = v.elementAt(i);
                        v.setElementAt(v.elementAt(j), i);
                        v.setElementAt(tempObj, j);
                    }
                }
            }
        }
    }

    public EnvelopedData() { encryptedContentInfo = new EncryptedContentInfo(); }

    @Override
    public void decode(ASN1Decoder decoder)
    {
        int seq = decoder.decodeSequence();
        version = decoder.decodeIntegerAsInt();

        int sof = decoder.decodeSetOf();
        // endOf reports when the SET OF is exhausted, so any number of RecipientInfo elements,
        // including none, are read.
        while (!decoder.endOf(sof))
        {
            RecipientInfo ri = new RecipientInfo();
            ri.decode(decoder);
            recipientInfos.add(ri);
        }
        encryptedContentInfo.decode(decoder);
        decoder.endOf(seq);

        // A decoded envelope holds only ciphertext, so it is ready for open, while getContent and
        // getPlainContent throw until then.
        state = STAT_ENCRYPTED_CONTENT;
    }

    @Override
    public void encode(ASN1Encoder encoder)
    {
        // Plain or parsed content must go through seal first; otherwise an ASN1Exception escapes
        // unchecked.
        if (state != STAT_ENCRYPTED_CONTENT)
            throw rethrow(new ASN1Exception("not enveloped for plain content"));
        // Sorting here mutates recipientInfos, so after a DER encode getRecipientInfos shows the
        // sorted order.
        sortDERSet(recipientInfos, encoder instanceof DEREncoder);

        int seq = encoder.encodeSequence(true);
        encoder.encodeInteger(version);
        int sof = encoder.encodeSetOf(true);
        for (int i = 0; i < recipientInfos.size(); i++)
            ((RecipientInfo)recipientInfos.elementAt(i)).encode(encoder);
        encoder.endOf(sof);
        encryptedContentInfo.encode(encoder);
        encoder.endOf(seq);
    }

    public AlgorithmID getContentEncAlg()
    {
        return encryptedContentInfo.getContentEncryptionAlgorithm();
    }

    public EncryptedContentInfo getEncryptedContentInfo()
    {
        return encryptedContentInfo;
    }

    public Vector getRecipientInfos() { return recipientInfos; }

    public SecretKey getSecretKey() { return secretKey; }

    @Override
    public ASN1OID getType() { return PKCS7Factory.envelopedData; }

    /**
     * Opens with SHA1 as the digest for the OAEP parameter spec.
     */
    public void open(PKCS7KeyManager pkm)
    throws PKCS7Exception
    {
        open(pkm, "SHA1");
    }

    /**
     * Finds a recipient whose private key the key manager holds and unwraps the content key with
     * OAEP parameters built from digAlg. It then rebuilds the content key, decrypts the content
     * and moves to the plain state, after which getContent can parse the result.
     */
    public void open(PKCS7KeyManager pkm, String digAlg)
    throws PKCS7Exception
    {
        // After a successful open the state is plain, so a second call on the same object throws.
        if (STAT_ENCRYPTED_CONTENT != state)
            throw new PKCS7Exception("The envelope is opened");

        try
        {
            byte[] rawKey = null;
            RecipientInfo ri;
            PrivateKey key;
            Cipher c;

            // The first recipient that the key manager returns a private key for wins, and later
            // entries are never tried. With no recipients the loop does not run, rawKey stays
            // null, and the SecretKeySpec constructor fails, which ends as a PKCS7Exception.
            for (int i=0; i<recipientInfos.size(); i++)
            {
            	ri = (RecipientInfo)recipientInfos.elementAt(i);

            	key = pkm.getPrivateKey(ri.getIssuerAndSerialNumber());

            	if(key == null)
            	{
            		// Reaching the last entry without a key means no recipient matched.
            		if(recipientInfos.size()-1 == i)
            		{
            			throw new PKCS7Exception("KeyManager have no PrivateKey for any recipient");
            		}
            		else
                    {
            			continue;
                    }
            	}
            	else
            	{
                    String pad = "AutoPadding";
                    // The transformation is the recipient's key-encryption algorithm name followed
                    // by /ECB/AutoPadding, looked up in the named provider.
                    c = Cipher.getInstance(ri.getKeyEncryptionAlgorithm().getAlgName()
                                           + "/ECB/" + pad, "Lordara");
                    // 2: decrypt mode
                    c.init(2, key, new RSAOAEPParameterSpec(digAlg, null));
                    // The unwrapped bytes are the content key, and they are also kept in the
                    // RecipientInfo through setRawKey.
                    rawKey = c.doFinal(ri.getEncryptedKey());
                    ri.setRawKey(rawKey);

                    if(debug) System.out.println("[EnvelopedData] RecipientInfo decrypted rawKey size :[" + rawKey.length + "]");
            		break;
            	}
        	}

            // This local provider key, used for decryption, shadows the field; the field receives
            // the plain SecretKeySpec instead.
            com.lordara.cryptox.SecretKey secretKey = null;
            String alg = this.encryptedContentInfo.getContentEncryptionAlgorithm()
                             .getAlgName();

            if(EnvelopedData.debug) System.out.println("[EnvelopedData] EncryptedContentInfo.Algorithm["+alg+"]");
            SecretKeySpec secretKeySpec = new SecretKeySpec(rawKey, alg);
            if (EnvelopedData.debug) System.out.println("[EnvelopedData] open method SecretKeySpec Created!");

            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(alg , "Lordara");
            if (EnvelopedData.debug) System.out.println("[EnvelopedData] open method SecretKeyFactory Created!");
            secretKey = secretKeyFactory.generateSecret(secretKeySpec);
            if (EnvelopedData.debug) System.out.println("[EnvelopedData] open method SecretKey Created!");

            // Kept so that getSecretKey can return the content key after opening.
            this.secretKey = secretKeySpec;
            byte[] algParam = this.encryptedContentInfo.getContentEncryptionAlgorithm().getParameter();
            if (EnvelopedData.debug)  System.out.println("[EnvelopedData] open method AlgorithmIDParameter ["+((algParam==null)?"null":(Hex.dumpHex(algParam)))+"]");
            
            // A parameter whose hex dump equals "0500" is treated like no parameter. With a real
            // parameter, EncryptedContentInfo decrypts without an explicit IV. Otherwise the IV is
            // the bytes of the fixed literal, the same literal seal uses when the algorithm has no
            // parameter, so such envelopes round-trip.
            if( algParam != null && !"0500".equals(Hex.dumpHex(algParam)))
            {
    	        plainContent = encryptedContentInfo.decrypt(secretKey);
            }
            else
            {
    	        IvParameterSpec ivSpec = new IvParameterSpec("LORDARA PKCS7LIB".getBytes());
    	        plainContent = encryptedContentInfo.decrypt(secretKey, ivSpec);
            }
	        
	        if(EnvelopedData.debug) System.out.println("[EnvelopedData] plainContent Hex:["+Hex.dumpHex(plainContent)+"]");
            
            state = STAT_PLAIN_CONTENT;
        }
        catch (PKCS7Exception e) { e.printStackTrace();
        // The trace goes to both standard error and standard output before propagating. The
        // wrapping in the next handler keeps only the original's toString text.
        e.printStackTrace(System.out);
        throw e; }
        catch (Exception e) { e.printStackTrace();
        e.printStackTrace(System.out);
        throw new PKCS7Exception(e.toString()); }
    }
    
    /**
     * Uses the same recipient search and key unwrap as the digest overload, with two differences.
     * The cipher is named by the key-encryption algorithm plus the caller's suffix, or by the bare
     * name when the suffix is null, and it is initialised without OAEP parameters. The content is
     * always decrypted with algParam as the IV, whatever the stored algorithm parameter holds.
     */
    public void open(PKCS7KeyManager pkm, byte[] algParam, String reservedForExtention)
    	throws PKCS7Exception
    {
	    if (STAT_ENCRYPTED_CONTENT != state)
	        throw new PKCS7Exception("The envelope is opened");

	    try
	    {
	        byte[] rawKey = null;
	        RecipientInfo ri;
	        PrivateKey key;
	        Cipher c;

	        for (int i=0; i<recipientInfos.size(); i++)
	        {
	        	ri = (RecipientInfo)recipientInfos.elementAt(i);

	        	key = pkm.getPrivateKey(ri.getIssuerAndSerialNumber());

	        	if(key == null)
	        	{
	        		if(recipientInfos.size()-1 == i)
	        		{
	        			throw new PKCS7Exception("KeyManager have no PrivateKey for any recipient");
	        		}
	        		else
	                {
	        			continue;
	                }
	        	}
	        	else
	        	{
	                c = Cipher.getInstance(ri.getKeyEncryptionAlgorithm().getAlgName()
	                                        + (reservedForExtention==null?"":reservedForExtention), "Lordara");
	                // 2: decrypt mode
	                c.init(2, key);
	                rawKey = c.doFinal(ri.getEncryptedKey());
	                ri.setRawKey(rawKey);
	
	                if(debug) System.out.println("[EnvelopedData] RecipientInfo decrypted rawKey size :[" + rawKey.length + "]");
	        		break;
	        	}
	    	}
	
	        com.lordara.cryptox.SecretKey secretKey = null;
	        String alg = this.encryptedContentInfo.getContentEncryptionAlgorithm()
	                         .getAlgName();
	
	        if(EnvelopedData.debug) System.out.println("[EnvelopedData] EncryptedContentInfo.Algorithm["+alg+"]");
	        SecretKeySpec secretKeySpec = new SecretKeySpec(rawKey, alg);
	        if (EnvelopedData.debug) System.out.println("[EnvelopedData] open method SecretKeySpec Created!");
	
	        SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(alg , "Lordara");
	        if (EnvelopedData.debug) System.out.println("[EnvelopedData] open method SecretKeyFactory Created!");
	        secretKey = secretKeyFactory.generateSecret(secretKeySpec);
	        if (EnvelopedData.debug) System.out.println("[EnvelopedData] open method SecretKey Created!");

		    // IV supplied by the caller
			IvParameterSpec ivSpec = new IvParameterSpec(algParam);
		    // The stored algorithm parameter is not consulted here, unlike the digest overload.
		    plainContent = encryptedContentInfo.decrypt(secretKey, ivSpec);
		    
		    if(EnvelopedData.debug) System.out.println("[EnvelopedData] plainContent Hex:["+Hex.dumpHex(plainContent)+"]");
	        
	        state = STAT_PLAIN_CONTENT;
	    }
	    catch (PKCS7Exception e) { e.printStackTrace();
	    e.printStackTrace(System.out);
	    throw e; }
	    catch (Exception e) { e.printStackTrace();
	    e.printStackTrace(System.out);
	    throw new PKCS7Exception(e.toString()); }
    }
    
    /**
     * Opens with a caller-supplied IV and the bare key-encryption algorithm name as the
     * transformation.
     */
    public void open2(PKCS7KeyManager pkm, byte[] algParam)
    throws PKCS7Exception
    {
    	open(pkm, algParam, null);
    }
    
    /**
     * Encrypts the current content under the caller's key and wraps that key for each sealer. The
     * content comes from getContent, so it must have been set by setContent or setPlainContent.
     * Data contributes its raw octets; any other type contributes the bytes of its toString text
     * in the platform charset.
     */
    public void seal(AlgorithmID encAlgId, SecretKey key, Sealer[] sealers)
    {
        if(EnvelopedData.debug) System.out.println("[EnvelopedData] contentAlg:["+ encAlgId.getAlgName() +"]");

        encryptedContentInfo.setContentEncryptionAlgorithm(encAlgId);
        try
        {
            PKCS7Type plainContentObj = this.getContent();
            byte[] contents = (plainContentObj.toString()).getBytes();
            if(plainContentObj instanceof Data)
            {
                Data data = (Data)plainContentObj;
                contents = data.getRawContent();
            }

            if(EnvelopedData.debug) System.out.println("[EnvelopedData] seal plainContent Length : "+ plainContentObj.toString().length());
            if(EnvelopedData.debug) System.out.println("[EnvelopedData] seal plainContent : "+new String(plainContentObj.toString()));
            // A non-empty algorithm parameter leaves the IV to EncryptedContentInfo. With no
            // parameter, the fixed literal IV is used, which matches open's fallback.
            if(encAlgId.getParameter() != null && encAlgId.getParameter().length >= 1)
            {
    	        encryptedContentInfo.encrypt(key, contents);
            }
            else
            {
	        IvParameterSpec ivSpec = new IvParameterSpec("LORDARA PKCS7LIB".getBytes());
	        encryptedContentInfo.encrypt(key, ivSpec, contents);
            }
            state = STAT_ENCRYPTED_CONTENT;

            // Every sealer receives the same raw key bytes and appends one RecipientInfo. An empty
            // sealers array adds none.
            byte[] rawKey = key.getEncoded();

            for (int i = 0; i < sealers.length; i++)
            {
        	    sealers[i].encryptKey(rawKey);
        	    recipientInfos.add(sealers[i].getRecipientInfo());
            }
        }
        catch (PKCS7Exception e) { throw rethrow(e); }
        catch (Exception e) { e.printStackTrace();throw rethrow(new PKCS7Exception(e.toString())); }
    }
    
    /**
     * The most general seal. When key is null, it generates one for the algorithm name from the
     * named provider. The IV is ivParam if given, and otherwise follows the parameter rule of the
     * key-taking seal. Each sealer wraps the key using providerName and the transformation suffix.
     */
    public void seal(AlgorithmID encAlgId, byte[] ivParam, SecretKey key, Sealer[] sealers, String providerName, String reservedForExtention)
    {
		if(EnvelopedData.debug) System.out.print("[EnvelopedData] seal contentAlg:["+ encAlgId.getAlgName() +"], IV:[");
		if(EnvelopedData.debug) System.out.println(((encAlgId.getParameter()==null)?"null]":(Hex.dumpHex(encAlgId.getParameter()) + "]")));
    	
		this.encryptedContentInfo.setContentEncryptionAlgorithm(encAlgId);
        
        try
        {
        	// generate a key if none is given
            if(key == null)
            {
                // The generated key's algorithm comes from encAlgId, so the same name later labels
                // the key in open.
                javax.crypto.KeyGenerator keyGenerator = javax.crypto.KeyGenerator.getInstance(encAlgId.getAlgName(), "Lordara");
                key = keyGenerator.generateKey();
            }
            

        	PKCS7Type plainContentObj = this.getContent();
        	byte[] contents = (plainContentObj.toString()).getBytes();
        	if(plainContentObj instanceof Data)
        	    contents = ((Data)plainContentObj).getRawContent();
        	
        	if(EnvelopedData.debug) System.out.println("[EnvelopedData] seal plainContent Length : "+ plainContentObj.toString().length());
        	if(EnvelopedData.debug) System.out.println("[EnvelopedData] seal plainContent : "+new String(plainContentObj.toString()));

        	// An explicit ivParam overrides the algorithm-parameter rule.
        	if( ivParam == null )
			{
                if(encAlgId.getParameter() != null && encAlgId.getParameter().length >= 1)
                {
        	        encryptedContentInfo.encrypt(key, contents);
                }
                else
                {
        	        IvParameterSpec ivSpec = new IvParameterSpec("LORDARA PKCS7LIB".getBytes());
        	        encryptedContentInfo.encrypt(key, ivSpec, contents);
                }
			}
			else
			{
                IvParameterSpec ivSpec = new IvParameterSpec(ivParam);
                encryptedContentInfo.encrypt(key, ivSpec, contents);
			}

            state = STAT_ENCRYPTED_CONTENT;

            byte[] rawKey = key.getEncoded();

            for (int i = 0; i < sealers.length; i++)
            {
                sealers[i].encryptKey(rawKey, providerName, reservedForExtention);
        	    recipientInfos.add(sealers[i].getRecipientInfo());
            }
        }
        catch (PKCS7Exception e) { throw rethrow(e); }
        catch (Exception e) { e.printStackTrace();throw rethrow(new PKCS7Exception(e.toString())); }
    }

    /**
     * Always generates a fresh content key and encrypts with ivParam as the IV. The sealers wrap
     * the key with their default settings.
     */
    public void seal(AlgorithmID encAlgId, byte[] ivParam, Sealer[] sealers)
    {
		if(EnvelopedData.debug) System.out.print("[EnvelopedData] seal contentAlg:["+ encAlgId.getAlgName() +"], IV:[");
		if(EnvelopedData.debug) System.out.println(((encAlgId.getParameter()==null)?"null]":(Hex.dumpHex(encAlgId.getParameter()) + "]")));

		this.encryptedContentInfo.setContentEncryptionAlgorithm(encAlgId);

        try
        {
            javax.crypto.KeyGenerator keyGenerator = javax.crypto.KeyGenerator.getInstance(encAlgId.getAlgName(), "Lordara");
            SecretKey key = keyGenerator.generateKey();

        	PKCS7Type plainContentObj = this.getContent();
        	byte[] contents = (plainContentObj.toString()).getBytes();
        	if(plainContentObj instanceof Data)
        	    contents = ((Data)plainContentObj).getRawContent();

        	if(EnvelopedData.debug) System.out.println("[EnvelopedData] seal plainContent Length : "+ plainContentObj.toString().length());
        	if(EnvelopedData.debug) System.out.println("[EnvelopedData] seal plainContent : "+new String(plainContentObj.toString()));

            // ivParam is used as given, and the algorithm parameter is not checked here.
            IvParameterSpec ivSpec = new IvParameterSpec(ivParam);
            encryptedContentInfo.encrypt(key, ivSpec, contents);

            state = STAT_ENCRYPTED_CONTENT;

            byte[] rawKey = key.getEncoded();

            for (int i = 0; i < sealers.length; i++)
            {
                sealers[i].encryptKey(rawKey);
        	    recipientInfos.add(sealers[i].getRecipientInfo());
            }
        }
        catch (PKCS7Exception e) { throw rethrow(e); }
        catch (Exception e) { e.printStackTrace();throw rethrow(new PKCS7Exception(e.toString())); }
    }

    /**
     * Passes a null key, so the general overload generates one.
     */
    public void seal(AlgorithmID encAlgId, byte[] ivParam, Sealer[] sealers, String providerName, String reservedForExtention)
    {
    	seal(encAlgId, ivParam, null, sealers, providerName, reservedForExtention);
    }

    /**
     * Generates a fresh content key, then picks the IV from the algorithm parameter in the same
     * way as the key-taking seal.
     */
    public void seal(AlgorithmID encAlgId, Sealer[] sealers)
    {
		if(EnvelopedData.debug) System.out.print("[EnvelopedData] seal contentAlg:["+ encAlgId.getAlgName() +"], IV:[");
		if(EnvelopedData.debug) System.out.println(((encAlgId.getParameter()==null)?"[null]": (Hex.dumpHex(encAlgId.getParameter()) + "]")));

		this.encryptedContentInfo.setContentEncryptionAlgorithm(encAlgId);

        try
        {
            javax.crypto.KeyGenerator keyGenerator = javax.crypto.KeyGenerator.getInstance(encAlgId.getAlgName(), "Lordara");
            SecretKey key = keyGenerator.generateKey();

        	PKCS7Type plainContentObj = this.getContent();
        	byte[] contents = (plainContentObj.toString()).getBytes();
            if(plainContentObj instanceof Data)
            {
                Data data = (Data)plainContentObj;
                contents = data.getRawContent();
            }

        	if(EnvelopedData.debug) System.out.println("[EnvelopedData] seal plainContent Length : "+ plainContentObj.toString().length());
        	if(EnvelopedData.debug) System.out.println("[EnvelopedData] seal plainContent : "+new String(plainContentObj.toString()));

            // A parameter of one or more bytes skips the fixed IV, and open falls back to that
            // same IV when no parameter is present.
            if(encAlgId.getParameter() != null && encAlgId.getParameter().length >= 1)
            {
    	        encryptedContentInfo.encrypt(key, contents);
            }
            else
            {
		        IvParameterSpec ivSpec = new IvParameterSpec("LORDARA PKCS7LIB".getBytes());
		        encryptedContentInfo.encrypt(key, ivSpec, contents);
            }
            state = STAT_ENCRYPTED_CONTENT;

            byte[] rawKey = key.getEncoded();

            for (int i = 0; i < sealers.length; i++)
            {
                sealers[i].encryptKey(rawKey);
        	    recipientInfos.add(sealers[i].getRecipientInfo());
            }
        }
        catch (PKCS7Exception e) { throw rethrow(e); }
        catch (Exception e) { e.printStackTrace();throw rethrow(new PKCS7Exception(e.toString())); }
    }

    /**
     * A null IV sends the general overload down its parameter rule, with a generated key.
     */
    public void seal(AlgorithmID encAlgId, Sealer[] sealers, String providerName, String reservedForExtention)
    {
    	byte[] ivParam = null;
        seal(encAlgId, ivParam, sealers, providerName, reservedForExtention);
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // Never returns normally; the return type exists only so call sites can be written as
        // throw rethrow(e).
        throw (T) thrown;
    }
}
