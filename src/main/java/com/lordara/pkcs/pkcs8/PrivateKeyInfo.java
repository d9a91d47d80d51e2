package com.lordara.pkcs.pkcs8;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Attribute;
import com.lordara.asn1.useful.Attributes;

import java.io.InputStream;
import java.security.PrivateKey;

/**
 * The ASN.1 representation of an PKCS#8 PrivateKeyInfo
 * structure.
 */
public class PrivateKeyInfo extends ASN1Object {


        /**
         * The object&apos;s version.
         */
        private int version;


        /**
         * The id of the algorithm associated with the
         * privateKey.
         *
         */
        private AlgorithmID algorithmId;


        /**
         * The decoded private key information.
         */
        private byte[] privateKeyBytes;


        /**
         * The list of attributes.
         */
        private Attributes attributes;


        /**
         * Empty Constructor.
         */
        public PrivateKeyInfo() {
                // The key bytes stay null until decode or setPrivateKey fills them, so
                // getPrivateKey must not be called on a freshly built, empty object.
                algorithmId = new AlgorithmID();
                attributes = new Attributes();
                version = 0;
                privateKeyBytes = null;
        }


        /**
         * Constructor for decoding from input stream.
         *
         * @param istream source of the encoding
         */
        public PrivateKeyInfo(InputStream istream) {
                // Both holders must exist before decode, which fills these objects in place rather
                // than replacing them.
                algorithmId = new AlgorithmID();
                attributes = new Attributes();

                decode(new BERDecoder(istream));
                // No input bytes are kept here, so dirty is set to make the encoding be rebuilt
                // from the decoded fields.
                dirty = true;
        }



        /**
         * Constructor that takes the raw private key.  Some
         * key types override <code>getEncoded()</code> to
         * return data formatted within a PrivateKeyInfo
         * structure.  This method is used to get a handle on
         * that information.
         * <p>
         * The encoding is copied from the provided PrivateKey
         * instance.
         *
         * @param juk a PrivateKey instance which returns a
         *            PrivateKeyInfo structure in
         *            java.security.PrivateKey.getEncoded()
         */
        public PrivateKeyInfo(PrivateKey juk)
                                throws CloneNotSupportedException
        {
                this.algorithmId = new AlgorithmID();
                this.attributes = new Attributes();
                this.version = 0;

                // A private copy is taken, so this object never shares an array with the key
                // object.
                byte[] fullEncoding1 = (byte[])(juk.getEncoded().clone());
                this.privateKeyBytes = fullEncoding1;

                // The field briefly holds the whole PrivateKeyInfo encoding; decode then replaces
                // it with just the contents of the privateKey OCTET STRING.
                decode(new BERDecoder(privateKeyBytes));
        }


        /**
         * Constructor for decoding from a byte array.
         *
         * @param pkcsInfo the encoded data
         */
        public PrivateKeyInfo(byte[] pkcsInfo) {
            	algorithmId = new AlgorithmID();
                attributes = new Attributes();

                decode(new BERDecoder(pkcsInfo));
                // Decoding comes first, so a malformed input is never cached; the copy keeps later
                // changes to the caller's array out of the cache.
                encoded = (byte[]) pkcsInfo.clone();
                // With dirty false, getEncoded hands back the input bytes as given rather than a
                // re-encoding.
                dirty = false;
        }





        /**
         * Adds an attribute to the list.
         *
         * @param attr the attribute being added
         */
        public void addAttribute(Attribute attr) {
                // The cached encoding no longer includes every attribute, so it must be rebuilt.
                dirty = true;
                attributes.add(attr);
        }


        /**
         * Parses the underlying object from a BER
         * encoded data stream.
         *
         * @param decoder source of the data
         */
        public void decode(ASN1Decoder decoder) {

                // The fields are read in PKCS#8 order: version, algorithm identifier, privateKey
                // OCTET STRING, then the optional [0] attributes.
                int pkcs8Len = decoder.decodeSequence();
                this.version = decoder.decodeIntegerAsInt();
                algorithmId.decode(decoder);
                privateKeyBytes = decoder.decodeOctetString();

                // Attributes are read only when the optional [0] element is present; otherwise
                // whatever the attribute list already held is left in place, because it is not
                // cleared here.
                if (!decoder.nextIsOptional(
                                ASN1Tag.makeContextTag(0)) ) {
                        // The [0] tag stands in for the SET tag, so the decoder must be told this
                        // before the attributes are read.
                        decoder.nextIsImplicit(
                                 ASN1Tag.makeContextTag(0));

                        attributes.decode(decoder);
                }

                // This closes the sequence opened above, and pkcs8Len pairs the two calls.
                decoder.endOf(pkcs8Len);
        }


        /**
         * Writes the underlying object to a BER
         * encoded data stream.
         *
         * @param encoder destination of the data
         */
        public void encode(ASN1Encoder encoder) {
                // The field order must mirror decode exactly, or re-encoded keys will not parse
                // back.
                int pkcs8Len = encoder.encodeSequence();

                encoder.encodeInteger(version);
                algorithmId.encode(encoder);
                encoder.encodeOctetString(privateKeyBytes);

                // An empty attribute list is omitted entirely rather than written as an empty [0]
                // set; decoding such output leaves the list empty, so a round trip keeps the same
                // state.
                if (attributes.size() > 0) {
                        encoder.nextIsImplicit(
                                 ASN1Tag.makeContextTag(0));
                        attributes.encode(encoder);
                }
                encoder.endOf(pkcs8Len);
        }


        /**
         * Zeroes out the stored encoding, which contains
         * security relevant information.
         */
        protected void finalize() {
            // The field is null when no encoding has been cached, as after the stream and
            // PrivateKey constructors.
            if (encoded != null) {
                for (int i=0; i<encoded.length; i++) {
                    encoded[i] = 0;
                }
            }
        }


        /**
         * Returns the algorithm ID string.
         *
         * @return the algorithm ID
         */
        public String getAlgorithm() {
                return algorithmId.getAlg();
        }

        /**
         * Returns the attribute with the specified name.
         *
         * @param oid the requested attribute&apos;s OID
         * @return the attribute
         */
        public Attribute getAttribute(String oid) {
                return attributes.get(oid);
        }


        /**
         * Returns the attributes.
         *
         * @return the attributes
         */
        public Attributes getAttributes() {
                // This returns the live list, not a copy, and changes made through it do not set
                // dirty.
                return attributes;
        }


        /**
         * Returns the algorithm&apos;s parameters.
         *
         * @return the algorithm parameters
         */
        public byte[] getParameters() {
                return algorithmId.getParameter();
        }


        /**
         * Returns the private key information.
         *
         * @return the private key information as one
         *         byte array.
         */
        public byte[] getPrivateKey() {
                // A copy is returned, so callers cannot alter the stored key bytes.
                return (byte[]) privateKeyBytes.clone();
        }


        /**
         * Set the attribute list
         *
         * @param attrs the new attributes
         */
        public void setAttributes(Attributes attrs) {
                dirty = true;
                // The given object is stored by reference, so later changes made through attrs
                // show up here without setting dirty.
                attributes = attrs;
        }


        /**
         * Sets the private key information.
         *
         * @param privateKey contents of the <code>privateKey</code>
         *                   field.
         */
        public void setPrivateKey(byte[] privateKey) {
                dirty = true;
                // A copy is stored, so the caller may reuse or wipe its array afterwards.
                this.privateKeyBytes = (byte[]) privateKey.clone();
        }


        /**
         * Sets the algorithm and algorithm parameters associated
         * with the private key.
         *
         * @param algorithm the associated algorithm and parameters
         */
        public void setPrivateKeyAlgorithm(AlgorithmID algorithm) {
                dirty = true;
                // A clone is stored, so the caller's instance can change later without affecting
                // this key.
                this.algorithmId = (AlgorithmID) algorithm.clone();
        }


        /**
         * Set the version.
         *
         * @param version the version number
         */
        public void setVersion(int version) {
                dirty = true;
                this.version = version;
        }

}
