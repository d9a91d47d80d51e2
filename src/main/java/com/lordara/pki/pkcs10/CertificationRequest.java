package com.lordara.pki.pkcs10;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Attribute;
import com.lordara.asn1.useful.Attributes;
import com.lordara.asn1.useful.Name;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Enumeration;

/**
 * This class represents a PKCS#10 certification request
 * forwarded to a Certificate Authority (CA) for signing.
 */
public class CertificationRequest extends ASN1Object {


        /**
         * The object's version.
         */
        private int version;


        /**
         * The certificate request's subject name.
         */
        private Name subject;


        /**
         * The certificate request's public key.
         */
        private PublicKeyInfo publicKeyInfo;


        /**
         * The certificate request's attributes.
         */
        private Attributes attributes;


        /**
         * A flag for quick access to whether the
         * TBS value is dirty.
         */
        private boolean tbsDirty;


        /*
         * The To-Be-Signed bytes, which can be cached.
         */
        private byte[] tbsCache;


        /**
         * In the CertificationRequest, the "AlgorithmId"
         * field is called "signatureAlg".
         */
        private AlgorithmID signatureAlgorithm;


        /**
         * The certificate request's signature.
         */
        private ASN1BitString signature;


        /**
         * Default constructor, which initializes all fields
         * for decoding.
         */
        public CertificationRequest() {
                // All parts are created empty so that decode can fill them in place.
                version = 0;
                subject = new Name();
                publicKeyInfo = new PublicKeyInfo();
                attributes = new Attributes();
                tbsDirty = true;
                signatureAlgorithm = new AlgorithmID();
                signature = new ASN1BitString();
        }


        /**
         * Constructor for loading a PKCS#10 from an
         * encoded byte array.
         *
         * @param encoding PKCS#10 encoding as byte array
         */
        public CertificationRequest(byte[] encoding) {
                // this() must run first, because decode writes into the objects it creates.
                this();
                decode(new DERDecoder(encoding));
                // The caller's bytes are copied and cached; with both dirty flags false,
                // getEncoded returns them unchanged.
                this.encoded = (byte[]) encoding.clone();
                dirty = false;
        }


        /*
         * Decodes the contents of a To-Be-Signed encoding
         * to the current object.
         *
         * @param tbs encoded contents of to-be-signed field
         */
        private void decodeTBS(byte[] tbs) {
                BERDecoder decoder = new DERDecoder(tbs);
                // The CertificationRequestInfo fields are read in order: version, subject,
                // subjectPKInfo, then [0] attributes.
                int start = decoder.decodeSequence();

                version = decoder.decodeIntegerAsInt();
                subject.decode(decoder);
                publicKeyInfo.decode(decoder);

                // The list is cleared first, so decoding into a reused object does not merge old
                // and new attributes.
                attributes.clear();
                // Unlike in PKCS#8, the [0] attributes field is required here, so it is read
                // unconditionally.
                decoder.nextIsImplicit(ASN1Tag.makeContextTag(0));
                attributes.decode(decoder);

                decoder.endOf(start);
        }


        /*
         * Returns the DER encoding of the To-Be-Signed information.
         * If no changes have been made, the cached encoding is
         * returned.
         *
         * @return DER encoding of the To-Be-Signed information
         */
        private byte[] encodeTBS() {
                // The cached array itself is returned, not a copy, as long as nothing inside the
                // TBS part has changed since it was built.
                if (tbsDirty == false && tbsCache != null)
                        return tbsCache;

                DEREncoder encoder = new DEREncoder();
                int start = encoder.encodeSequence();

                encoder.encodeInteger(version);
                subject.encode(encoder);
                // The public key is written from its own finished encoding, as an already-encoded
                // element.
                encoder.encodeAny(publicKeyInfo.getEncoded());

                // Attributes are always written, so an empty list still yields a [0] element of
                // length zero.
                encoder.nextIsImplicit(ASN1Tag.makeContextTag(0));
                attributes.encode(encoder);
                encoder.endOf(start);

                tbsCache = encoder.toByteArray();
                encoder.finish();
                // The flag is cleared only after the cache holds the new bytes, so a failure part
                // way through leaves it marked stale.
                tbsDirty = false;
                return tbsCache;
        }


        /**
         * Adds an attribute to the CertificationRequest's set
         * of attributes.
         *
         * @param attr the attribute being added
         */
        public void add(Attribute attr) {
                // Any TBS change also makes getEncoded rebuild, and an existing signature no
                // longer covers the content until sign runs again.
                tbsDirty = true;
                attributes.add(attr);
        }


        /**
         * Clears out all the attributes.
         */
        public void clearAttributes() {
                tbsDirty = true;
                attributes.clear();
        }


        /**
         * Decodes the certificate request from a DER
         * encoded stream.
         *
         * @param decoder source of the encoded information
         */
        public void decode(ASN1Decoder decoder) {
                int start = decoder.decodeSequence();

                // The raw received TBS bytes are kept as the cache, so verify checks exactly what
                // was signed rather than a re-encoding.
                tbsCache = decoder.decodeAnyAsByteArray();
                tbsDirty = false;
                decodeTBS(tbsCache);

                // The signature algorithm and value lie outside the TBS part, after it in the
                // sequence.
                signatureAlgorithm.decode(decoder);
                signature = decoder.decodeBitString();

                decoder.endOf(start);
        }


        /**
         * Encodes the certificate request to a DER
         * encoded stream.
         *
         * @param encoder destination of encoded data
         */
        public void encode(ASN1Encoder encoder) {
                int start = encoder.encodeSequence();
                // The TBS part is written as already-encoded bytes, cached or rebuilt.
                encoder.encodeAny(encodeTBS());
                signatureAlgorithm.encode(encoder);
                encoder.encodeBitString(signature);
                encoder.endOf(start);
        }


        /**
         * Returns the attribute with a particular OID value.
         *
         * @param oid the requested attribute's OID
         * @return the attribute
         */
        public Attribute getAttribute(String oid) {
                return attributes.get(oid);
        }


        /**
         * Returns the Attributes as an enumeration.
         *
         * @return enumeration of attributes
         */
        public Enumeration getAttributes() {
                return attributes.elements();
        }


        /**
         * Returns the encoding of this certificate request.
         * If no changes have been made, the stored encoding
         * is returned.
         *
         * @return DER encoding of the PKCS#10
         */
        public byte[] getEncoded() {
                // A change to either the TBS part or the signature fields makes the base class
                // rebuild the encoding through encode; otherwise the cached array itself is
                // returned.
                if (tbsDirty || dirty || encoded == null)
                        super.getEncoded();
                return encoded;
        }


        /**
         * The public key inside of the certificate request.
         *
         * @return the public key, or <code>null</code> if it
         *         cannot be obtained
         */
        public PublicKey getPublicKey() {
                // Any failure to build the key becomes null here; verify turns that null into an
                // InvalidKeyException.
                try {
                        return publicKeyInfo.getPublicKey();
                } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                }
        }


        /**
         * Returns a unique identifier associated with the
         * certificate request's public key.
         *
         * @return public key identifier bytes
         */
        public byte[] getPublicKeyAsIdentifier() {
                return publicKeyInfo.getPublicKeyAsIdentifier();
        }


        /**
         * Returns the signature associated with the certificate
         * request.
         *
         * @return the signature
         */
        public byte[] getSignature() {
                return signature.getAsByteArray();
        }


        /**
         * Returns the signature algorithm and parameters
         * associated with the signature.
         *
         * @return the signature algorithm and parameters
         */
        public AlgorithmID getSignatureAlgorithm() {
                // The stored object is returned, not a clone, so changes made through it do not
                // set dirty.
                return signatureAlgorithm;
        }


        /**
         * Returns the subject Name that this certificate
         * request is for.
         *
         * @return the certificate request's subject
         */
        public Name getSubject() {
                // The live Name is returned; changing it directly does not set tbsDirty, so a
                // cached TBS would stay stale.
                return subject;
        }


        /**
         * Returns the encoding of the to-be-signed information.
         * <p>
         * In the event that this method fails, it returns
         * <code>null</code> instead of the To-Be-Signed data.
         *
         * @return the encoded To-Be-Signed information
         */
        public byte[] getTBSInfo() {
                // Only ASN1Exception is turned into null; other runtime exceptions still
                // propagate.
                try {
                        return encodeTBS();
                } catch (ASN1Exception e) {
                        return null;
                }
        }


        /**
         * Sets the CertificationRequestInfo field's public key.
         *
         * @param key non-null public key
         */
        public void setPublicKey(PublicKey key) throws InvalidKeyException {
                tbsDirty = true;
                publicKeyInfo.setPublicKey(key);
        }


        /**
         * Sets the signature value for the PKCS#10.
         *
         * @param signatureBytes the encoded signature bytes
         */
        public void setSignature(byte[] signatureBytes) {
                // The signature lies outside the TBS part, so only the outer encoding is marked
                // stale.
                dirty = true;
                signature.setByteArray(signatureBytes);
        }


        /**
         * Sets the signature algorithm.  This is done
         * as part of the signing process.
         *
         * @param algorithm algorithm and parameters applied
         *                  to To-Be-Signed information.
         */
        public void setSignatureAlgorithm(AlgorithmID algorithm) {
                dirty = true;
                signatureAlgorithm = (AlgorithmID) algorithm.clone();
        }


        /**
         * Sets the subject Name.
         *
         * @param subject non-null subject name
         */
        public void setSubject(Name subject) {
                tbsDirty = true;
                // The Name is stored by reference, so later changes the caller makes to it bypass
                // tbsDirty.
                this.subject = subject;
        }


        /**
         * Sets the subject Name
         *
         * @param dnString the subject name
         */
        public void setSubject(String dnString) {
                tbsDirty = true;
                // The existing Name is changed in place, which also affects any reference
                // previously handed out by getSubject.
                subject.set(dnString);
        }


        /**
         * Signs the certificate request with the given algorithm.
         * <p>
         * Note that this operation takes place in the Lordara
         * Security Provider.
         *
         * @param privateKey the private key for signing
         * @param algorithm the algorithm to sign with
         * @throws InvalidKeyException if the private key supplied is null
         * @throws NoSuchAlgorithmException if the private key algorithm is not
         *                                  compatible with the requested algorithm
         * @throws SignatureException if there is an error generating the signature
         */
        public void sign(PrivateKey privateKey, AlgorithmID algorithm)
                                throws InvalidKeyException,
                                        NoSuchAlgorithmException,
                                        SignatureException
        {
                sign(privateKey, algorithm, LordaraProvider.NAME);

        }


        /**
         * Signs the certificate request with the given algorithm.
         *
         * @param privateKey the private key for signing
         * @param algorithm the algorithm to sign with
         * @param provider The Provider to use for cryptographic
         *                 operations.
         * @throws InvalidKeyException if the private key supplied is null
         * @throws NoSuchAlgorithmException if the private key algorithm is not
         *                                  compatible with the requested algorithm
         * @throws SignatureException if there is an error generating the signature
         *                            or the security provider does not exist
         */
        public void sign(PrivateKey privateKey, AlgorithmID algorithm,
                                String provider)
                                throws InvalidKeyException,
                                        NoSuchAlgorithmException,
                                        SignatureException
        {
                Signature sigEngine = null;

                try {
                        // A missing provider is rethrown as SignatureException, because
                        // NoSuchProviderException is not among the declared exceptions.
                        sigEngine = Signature.getInstance(algorithm.getAlgName(), provider);
                } catch (NoSuchProviderException e) {
                        throw new SignatureException(e.toString());
                }

                // The engine must be initialised for signing before any update call.
                sigEngine.initSign(privateKey);

                try {
                        // The signature covers the current TBS encoding, which is rebuilt first if
                        // any field has changed.
                        sigEngine.update(encodeTBS());
                } catch (ASN1Exception e) {
                        throw new SignatureException(e.toString());
                }

                // setByteArray does not set dirty itself; setSignatureAlgorithm does, which marks
                // the new signature and algorithm together for re-encoding.
                signature.setByteArray(sigEngine.sign());
                // The algorithm is recorded only after signing succeeds, so a failed sign leaves
                // the previous algorithm in place.
                setSignatureAlgorithm(algorithm);

        }



        /**
         * Signs the certificate request with the given algorithm in
         * string format.
         * <p>
         * Note that this operation takes place in the Lordara
         * Security Provider.
         *
         * @param privateKey the private key for signing
         * @param algorithm the algorithm to sign with
         * @throws InvalidKeyException if the private key supplied is null
         * @throws NoSuchAlgorithmException if the private key algorithm is not
         *                                  compatible with the requested algorithm
         * @throws SignatureException if there is an error generating the signature
         *
          */
        public void sign(java.security.PrivateKey privateKey,
                                String algorithm)
                                throws java.security.InvalidKeyException,
                                        java.security.NoSuchAlgorithmException,
                                        java.security.SignatureException
        {
                sign(privateKey, algorithm, LordaraProvider.NAME);
        }


        /**
         * Signs the certificate request with the given algorithm in
         * string format.
         *
         * @param privateKey the private key for signing
         * @param algorithm the algorithm to sign with
         * @param provider The Provider to use for cryptographic
         *                 operations.
         * @throws InvalidKeyException if the private key supplied is null
         * @throws NoSuchAlgorithmException if the private key algorithm is not
         *                                  compatible with the requested algorithm
         * @throws SignatureException if there is an error generating the signature
         *                            or the security provider does not exist
          */
        public void sign(java.security.PrivateKey privateKey,
                                String algorithm,
                                String provider)
                                throws java.security.InvalidKeyException,
                                        java.security.NoSuchAlgorithmException,
                                        java.security.SignatureException
        {
                sign(privateKey, new AlgorithmID(algorithm), provider);
        }


        /**
         * Verifies the signature on the certificate request.
         * <p>
         * Note that this operation is performed using the Lordara
         * Security Provider.
         *
         * @return true if verified; false otherwise
         * @throws InvalidKeyException if the certificate request
         *                             does not contain a public key
         * @throws SignatureException if there is an error during
         *                            signature verification
         */
        public boolean verify() throws InvalidKeyException,
                                       SignatureException
        {
                return verify(LordaraProvider.NAME);
        }


        /**
         * Verifies the signature on the certificate request.
         *
         * @param provider the security provider to use
         * @return true if verified; false otherwise
         * @throws InvalidKeyException if the certificate request
         *                             does not contain a public key
         * @throws SignatureException if there is an error during
         *                            signature verification
         */
        public boolean verify(String provider) throws InvalidKeyException,
                                                      SignatureException
        {
                // The request is checked against its own embedded public key, which proves
                // possession of the matching private key.
                PublicKey key = getPublicKey();

                if (key == null) {
                        throw new InvalidKeyException();
                }

                try {
                        // The algorithm comes from the decoded signatureAlgorithm field, not from
                        // the caller.
                        Signature sigEngine = Signature.getInstance(signatureAlgorithm.getAlgName(), provider);
                        sigEngine.initVerify(key);
                        sigEngine.update(encodeTBS());
                        return sigEngine.verify(signature.getAsByteArray());
                } catch (Exception e) {
                        throw new SignatureException(e.toString());
                }
        }
}
