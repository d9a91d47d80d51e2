package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DEREncoder;

/**
 * This class is used to identify an algorithm.  It can contain both
 * the OID of the algorithm, and optionally an ASN.1 sequence of parameters
 * for the algorithm.  The value is specified as an octet string with
 * the encoding of the parameters already done externally.  When this
 * class decodes itself, it will leave an unparsed octet string of these
 * values.  The user can then decode the parameters with a 
 * {@link com.lordara.asn1.ASN1Decoder} in the usual manner.  This same
 * concept can be used to encode this class with arbitrary parameters
 * of any type.
 */

public class AlgorithmID implements ASN1Type, Cloneable
{
	/**
	 * The AlgorithmID for the rsaEncryption algorithm.
	 */
	public final static AlgorithmID rsaEncryption = 
		new AlgorithmID("1.2.840.113549.1.1.1", null);

	/**
	 * The AlgorithmID for the digitial signing algorithm. 
	 *
	 */
	public final static AlgorithmID dsa = new AlgorithmID("1.2.840.10040.4.1", null);

	/**
	 * The AlgorithmID for the Diffie Hellman agreement.
	 *
	 */
	public final static AlgorithmID dhPublicKey = 
		new AlgorithmID("1.2.840.10046.2.1", null);

	/**
	 * The AlgorithmID for an Elliptic Curve public key.
	 *
	 */
	public final static AlgorithmID ecPublicKey = 
		new AlgorithmID("1.2.840.10045.2.1", null);

	/**
	 * The AlgorithmID for the KCDSA signing algorithm. 
	 */
	public final static AlgorithmID kcdsa1 = 
		new AlgorithmID("1.2.410.200004.1.21", null);

	/**
	 * The AlgorithmID for a signature made with an RSA key using the
	 * MD5 hash function.
	 */
	public final static AlgorithmID MD5WithRSA =
		new AlgorithmID("1.2.840.113549.1.1.4", null);

	/**
	 * The AlgorithmID for a signature made with an RSA key using the
	 * SHA1 hash function.
	 */
	public final static AlgorithmID SHA1WithRSA =
		new AlgorithmID("1.2.840.113549.1.1.5", null);

	/**
	 * The AlgorithmID for a signature made with an RSA key using the
	 * SHA224 hash function.
	 */
	public final static AlgorithmID SHA224WithRSA =
		new AlgorithmID("1.2.840.113549.1.1.14", null);

	/**
	 * The AlgorithmID for a signature made with an RSA key using the
	 * SHA256 hash function.
	 */
	public final static AlgorithmID SHA256WithRSA =
		new AlgorithmID("1.2.840.113549.1.1.11", null);

	/**
	 * The AlgorithmID for a signature made with an RSA key using the
	 * SHA384 hash function.
	 */
	public final static AlgorithmID SHA384WithRSA =
		new AlgorithmID("1.2.840.113549.1.1.12", null);

	/**
	 * The AlgorithmID for a signature made with an RSA key using the
	 * SHA512 hash function.
	 */
	public final static AlgorithmID SHA512WithRSA =
		new AlgorithmID("1.2.840.113549.1.1.13", null);

	/**
	 * The AlgorithmID for a signature made with a DSA key using the
	 * SHA1 hash function.  It has no parameter field.
	 */
	public final static AlgorithmID SHA1WithDSA =
		new AlgorithmID("1.2.840.10040.4.3");

	/**
	 * The AlgorithmID for the HMAC using the SHA1 hash algorithm.
	 */
	public final static AlgorithmID HMACWithSHA1 =
		new AlgorithmID("1.2.840.113549.2.7", null);

	/**
	 * The AlgorithmID for the HMAC using the SHA224 hash algorithm.
	 */
	public final static AlgorithmID HMACWithSHA224 =
		new AlgorithmID("1.2.840.113549.2.8", null);
	/**
	 * The AlgorithmID for the HMAC using the SHA256 hash algorithm.
	 */
	public final static AlgorithmID HMACWithSHA256 =
		new AlgorithmID("1.2.840.113549.2.9", null);
	/**
	 * The AlgorithmID for the HMAC using the SHA384 hash algorithm.
	 */
	public final static AlgorithmID HMACWithSHA384 =
		new AlgorithmID("1.2.840.113549.2.10", null);
	/**
	 * The AlgorithmID for the HMAC using the SHA512 hash algorithm.
	 */
	public final static AlgorithmID HMACWithSHA512 =
		new AlgorithmID("1.2.840.113549.2.11", null);

	/**
	 * The AlgorithmID for the SHA1 hash algorithm.
	 */
	public final static AlgorithmID SHA1 = new AlgorithmID("1.3.14.3.2.26", null);

	/**
	 * The AlgorithmID for the SHA224 hash algorithm.
	 */
	public final static AlgorithmID SHA224 = 
		 new AlgorithmID("2.16.840.1.101.3.4.2.4", null);

	/**
	 * The AlgorithmID for the SHA256 hash algorithm.
	 */
	public final static AlgorithmID SHA256 =
		new AlgorithmID("2.16.840.1.101.3.4.2.1", null);

	/**
	 * The AlgorithmID for the SHA384 hash algorithm.
	 */
	public final static AlgorithmID SHA384 =
		new AlgorithmID("2.16.840.1.101.3.4.2.2", null);

	/**
	 * The AlgorithmID for the SHA512 hash algorithm.
	 */
	public final static AlgorithmID SHA512 =
		new AlgorithmID("2.16.840.1.101.3.4.2.3", null);

	/**
	 * The AlgorithmID for the MD5 hash algotithm.
	 */
	public final static AlgorithmID MD5 = new AlgorithmID("1.2.840.113549.2.5", null);

	/**
	 * The AlgorithmID for the HAS-160 hash algorithm.
	 */
	public final static AlgorithmID HAS160 = 
		new AlgorithmID("1.2.410.200004.1.2", null);

	/**
	 * The AlgorithmID for the a signature made with an ECDSA key and with SHA224 hash
	 */
	public final static AlgorithmID SHA224withECDSA =
		new AlgorithmID("1.2.840.10045.4.3.1", null);

	/**
	 * The AlgorithmID for the a signature made with an ECDSA key and with SHA256 hash
	 */
	public final static AlgorithmID SHA256withECDSA = 
		new AlgorithmID("1.2.840.10045.4.3.2", null);

	/**
	 * The AlgorithmID for the a signature made with an ECDSA key and with SHA384 hash
	 */
	public final static AlgorithmID SHA384withECDSA =
		new AlgorithmID("1.2.840.10045.4.3.3", null);

	/**
	 * The AlgorithmID for the a signature made with an ECDSA key and with SHA512 hash
	 */
	public final static AlgorithmID SHA512withECDSA =
		new AlgorithmID("1.2.840.10045.4.3.4", null);

	/**
	 * The AlgorithmID for the key using nfcObjectBasedEncryption
	 */
	public final static AlgorithmID nfcObjectBasedEncryption =
		new AlgorithmID("1.3.6.1.4.1.7150.11.30", null);

	/**
	 * The AlgorithmID for the key using bluetoothObjectBasedEncryption
	 */
	public final static AlgorithmID bluetoothObjectBasedEncryption =
		new AlgorithmID("1.3.6.1.4.1.7150.11.31", null);

	/**
	 * The AlgorithmID for the key using fingerprintBasedEncryption
	 */
	public final static AlgorithmID fingerprintBasedEncryption =
		new AlgorithmID("1.3.6.1.4.1.7150.11.40", null);

	/**
	 * The AlgorithmID for the key using irisBasedEncryption
	 */
	public final static AlgorithmID irisBasedEncryption =
		new AlgorithmID("1.3.6.1.4.1.7150.11.41", null);

	/**
	 * The AlgorithmID for the key using smartsignBasedEncryption
	 */
	public final static AlgorithmID smartsignBasedEncryption =
		new AlgorithmID("1.3.6.1.4.1.7150.11.42", null);
	
	/**
	 * The AlgorithmID for the key using voiceBasedEncryption
	 */
	public final static AlgorithmID voiceBasedEncryption =
		new AlgorithmID("1.3.6.1.4.1.7150.11.43", null);

	// The OID of the algorithm.
    private ASN1OID algorithm;

    // The encoded parameters of the algorithm as needed.
    private byte[] parameter;

    // Whether we omit encoding the NULL when no params given.
    private boolean parameterOmitted;
    
    // A cached form of the encoding, regenerated only after a state change.
    private byte[] encoded;

    // Whether the current value of the encoding is stale due to a state
    // changing operation.
    private boolean encodingStale = true;

    //**************************************************************************
    // Constructors
    //**************************************************************************

/**
 * Creates a non-initialized AlgorithmID
 */
    public AlgorithmID() {
		// A default instance omits the parameter field, so its encoding is only the SEQUENCE with
		// the OID. The two-argument constructors behave differently.
		algorithm = new ASN1OID();
		parameter = null;
		parameterOmitted = true;
	}

/**
 * Creates an AlgorithmID initialized with the given ASN1OID and
 * parameters.  If the parameters are null, an ASN.1 NULL is encoded
 * in their place.
 * @param alg the ASN1OID to set this algorithm value to
 * @param params the algorithm params as a byte array
 *
 * @exception CloneNotSupportedException if the parameters are not
 * cloneable	
 */
    public AlgorithmID(ASN1OID alg, byte[] params)
	throws CloneNotSupportedException {
		// alg is stored as given, not copied. setAlgorithm later writes into this same ASN1OID, so
		// the caller's object changes too.
		algorithm = alg;
		// The field is never omitted here: a null params makes encode write an ASN.1 NULL in the
		// parameter slot. The constants above built with null therefore carry a NULL. SHA1WithDSA,
		// built with the one-argument constructor, has no parameter field at all.
		parameterOmitted = false;
		if (params == null) {
		    parameter = null;
		}
		else {
		    // Copied so that later changes to the caller's array do not reach this object's
		    // encoding.
		    parameter = (byte[])params.clone();
		}
	}

/**
 * Creates an AlgorithmID initialized with the given OID.
 * This is in dotted-decimal form (eg. 1.2.3.4)
 * The parameters are omitted.
 * @param algID the dotted decimal form of the algorithm ID
 */
    public AlgorithmID(String algID) {
		// Same omitted state as the no-argument constructor. Call omitParameter(false) to get a
		// NULL parameter instead.
		this.algorithm = new ASN1OID(algID);
		this.parameter = null;
		this.parameterOmitted = true;
	}

/**
 * Creates an AlgorithmID initialized with the given OID and
 * parameters.  This is in dotted-decimal form (eg. 1.2.3.4)
 * parameters are not decoded or instantiated.  To parse the parameters,
 * the user must parse them separately.
 * @param algID the dotted decimal form of the algorithm ID
 * @param params the algorithm parameters as a byte array
 */
    public AlgorithmID(String algID, byte[] params) {
	    this.algorithm = new ASN1OID(algID);
	    // A null params still means a NULL is encoded, not that the field is left out.
	    parameterOmitted = false;
	    if (params == null) {
		parameter = null;
	    }
	    else {
			parameter = (byte[])params.clone();
		}
	}

    //**************************************************************************
    // Public methods
    //**************************************************************************

/**
 * Clones this object.  The copy gets its own OID and its own copy
 * of the parameter array.
 *
 * @return a copy of this object
 */
	public Object clone()
	{	
		// The fresh instance owns its own ASN1OID, and setAlgorithm writes the value into it
		// through set. The copy therefore never holds this object's OID reference. The public
		// constants are shared, and their setters change them in place, so clone one before
		// modifying it.
		AlgorithmID out = new AlgorithmID();
		
		out.setAlgorithm(algorithm);

		// omitParameter must come first, because setParameter always clears parameterOmitted. A
		// parameter held while omitted is not copied, so the copy's getParameter returns null.
		out.omitParameter(parameterOmitted);
		if (!parameterOmitted) {
			out.setParameter(parameter);
		}
		return out;
	}
	
/**
 * Decodes this object from a stream
 * @param d the ASN1Decoder to use to decode this object
*/
    public void decode(ASN1Decoder d) {
		// The handle t is closed by endOf only after the optional parameter has been read, so the
		// parameter is decoded inside this SEQUENCE.
		int t = d.decodeSequence();
		algorithm = d.decodeObjectIdentifier();
		// An absent parameter field is recorded as omitted, so re-encoding also leaves it out.
		if (d.nextIsOptional(0)) { // if !hasParam
			parameterOmitted = true;
			parameter = null;
		}
		else {
			int tag = d.peekNextTag();
			int cl = ASN1Tag.getTagNumber(tag);

			// A present field, NULL or not, is never omitted, so re-encoding writes it back.
			parameterOmitted = false;

			// 5 is the tag number of ASN.1 NULL
			if (cl != 5) {
				parameter = d.decodeAnyAsByteArray();
			}
			else {
				// An explicit NULL becomes parameter null with parameterOmitted false, and encode
				// turns that pair back into a NULL, which keeps the round trip. The NULL must
				// still be read to move past it before endOf.
				parameter = null;
				d.decodeAnyAsByteArray(); // consume nulls
			}
		}
		d.endOf(t);
		this.encodingStale = true; // encoding is stale!
		return;
	}

/**
 * Encodes this object and writes to a stream
 * @param e the encoder to use to encode this object
 */
    public void encode(ASN1Encoder e) {
        int t = e.encodeSequence();
        e.encodeObjectIdentifier(algorithm);
        
        // Three states: omitted writes nothing, a null parameter writes an ASN.1 NULL, and
        // otherwise the stored bytes are written as an already encoded value.
        if (!parameterOmitted) {
			if (parameter != null) {
				e.encodeAny(parameter);
			}
			else {
				e.encodeNull();
			}
        }
        
        e.endOf(t);
	}

/**
 * Returns the OID of the algorithm represented by this object, in dotted decimal form
 *
 * @return the OID in dotted decimal form
 */
    public String getAlg() {
		return algorithm.get();
	}

/**
 * Returns the name of the algorithm represented by this object, as
 * resolved by the ASN1OID lookup.
 *
 * @return the name of the OID w/o prefixed category name, eg. PKCS
 */
    public String getAlgName() {
		return algorithm.getName();
	}

/**
 * Returns the category value of this OID, which is trivially
 * the return value of getCategory()
 *
 * @return the category value of this OID
 */
    public int getAlgorithmCategory() {
		return algorithm.getCategory();
	}

/**
 * Returns the encoded value of this class as a byte array
 *
 * @return the encoded class as defined in ASN.1
 */
    public byte[] getEncoded() {
		// Create encoding when necessary.
        if (encodingStale || encoded == null) {
            // The cached array is returned directly, not copied, so callers must not modify it.
            // Every setter sets encodingStale to force a rebuild on the next call.
            try {
            	DEREncoder enc = new DEREncoder();
            	encode(enc);
            	encoded = enc.toByteArray();
            	encodingStale = false;
            }
            catch (Exception e) {
            	throw new IllegalStateException("Unable to encode AlgorithmID", e);
            }
        }
            		
		return encoded;
	}

/**
 * Returns the algorithm parameters in a byte array.  If no parameters are
 * present, this method will return null.  This method returns a clone of
 * the array of bytes, if present.
 *
 * @return a byte array containing the algorithm parameters that
 * were read from a stream
 */
	public byte[] getParameter() {
		// Returns a copy so callers cannot change the stored bytes behind the cached encoding.
		if(parameter == null) return null;
		return (byte[])parameter.clone();
	}

	/**
	 * Returns whether this object will includes parameters in an
	 * encoding
	 * 
	 * @return true if the parameters will be placed in the encoding
	 */	
	public boolean hasParameter() { 
		// A NULL parameter is still written by encode, but it counts as no parameter here.
		if(parameterOmitted) return false;
		
		if(parameter == null) return false;
		
		return true;
	}

/**
 * Defines whether the parameter field is left out of the encoding.
 * When it is not omitted and no parameters are set, an ASN.1 NULL
 * is encoded instead.
 * 	
 * @param omit true to omit the parameter field
 */
	public void omitParameter(boolean omit) {
		parameterOmitted = omit;
		this.encodingStale = true; // encoding is stale!
	}
	
/**
 * Sets this AlgorithmID's OID.
 *
 * @param oid the algorithm identifier
 */
    public void setAlgorithm(ASN1OID oid) {
		this.algorithm.set(oid);
		this.encodingStale = true; // encoding is stale!
	}

/**
 * Sets this object's OID.  This will overwrite any previous OID value.
 *
 * @param str the string containing the OID in dotted decimal form, eg. 1.2.3.4
 */
    public void setAlgorithm(String str) {
		this.algorithm.set(str);
		this.encodingStale = true; // encoding is stale!
	}

/**
 * Sets this object's encoded parameter value.  This method performs an
 * array copy of the byte array.  If the byte array is null, subsequent
 * calls to getParameter will return null.
 *
 * @param p the byte array that represents the algorithm parameters
 */
	public void setParameter(byte[] p) {
		// Setting a parameter, even null, always turns the field back on. setParameter(null)
		// therefore means an ASN.1 NULL will be encoded.
		parameterOmitted = false;
		if (p != null) {
			parameter = (byte[])p.clone();
		} 
		else {
		    parameter = null;
		}
		this.encodingStale = true; // encoding is stale!		
	}
}
