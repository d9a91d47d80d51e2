/*
 * Represents an X.509 certificate that can be decoded from bytes or built up through setters, then
 * signed and re-encoded. Decoding keeps the raw TBSCertificate bytes in tbsCache and parses them
 * field by field in parseTbs. It then reads the outer algorithm and signature bits. Setters mark
 * tbsDirty, and some also mark encodingStale, so encodeTbs and getEncoded rebuild their cached
 * bytes lazily. Values derived from extensions and the key are cached, and the extension mutators
 * reset those caches. Call sign after every TBS field is set: a setter used later changes the TBS
 * bytes but leaves the old signature in place.
 */
package com.lordara.x509;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.Extensions;
import com.lordara.asn1.useful.Name;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.asn1.useful.Time;
import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.x509.extensions.BasicConstraints;
import com.lordara.x509.extensions.KeyUsage;
import com.lordara.x509.extensions.SubjectAltName;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;
import java.util.TimeZone;

import javax.security.auth.x500.X500Principal;

/**
 * This class is an implementation of the X509Certificate class
 *
 *
 * @see java.security.Signature
 *
 */
public class X509CertImpl extends X509Certificate implements ASN1Type,
        com.lordara.x509.X509SubjectName {
    /**
     * -2 means not yet computed. Otherwise it holds what getBasicConstraints returns: -1 for no
     * CA, a missing extension or a parse failure, and the path length otherwise.
     */
    protected int basicConstraintsCache;

    /**
     * Holds the DER TBSCertificate bytes, taken either verbatim from decoded input or from
     * encodeTbs. They are reused only while tbsDirty is false.
     */
    protected byte tbsCache[] = null;
    protected boolean tbsDirty = true;

    /**
     * getEncoded hands out this array itself. decode(byte[]) stores a clone of the caller's input
     * here.
     */
    protected byte encodedCache[]; // encoded certificate
    protected boolean encodingStale; // true if cache is stale
    /**
     * Null both before the first lookup and when the key usage extension is absent, so an absent
     * extension is looked up again on each getKeyUsage call.
     */
    protected boolean[] keyUsageCache = null;
    protected PublicKey publicKeyCache;

    /**
     * Counts from one (1, 2 or 3), while the encoded INTEGER counts from zero. parseTbs adds 1 and
     * encodeTbs subtracts 1.
     */
    protected int version;
    protected BigInteger serialNumber;
    /**
     * The signature algorithm inside the TBS. signatureAlg is the copy outside it, and verify
     * rejects the certificate when their OIDs differ.
     */
    protected AlgorithmID sigAlg;
    protected Name issuer;
    protected Time notBefore;

    protected Time notAfter;

    protected Name subject;
    protected PublicKeyInfo publicKeyInfo;
    protected byte issuerUniqueId[];
    protected byte subjectUniqueId[];
    protected Extensions extensions;

    protected AlgorithmID signatureAlg;

    protected ASN1BitString signature;

    /**
     * Creates empty components so decode can fill them in place and a builder can set them one by
     * one. serialNumber stays null until it is set or decoded, yet encodeTbs and toString both
     * read it.
     */
    public X509CertImpl() {
        basicConstraintsCache = -2;
        version = 1;
        serialNumber = null;
        sigAlg = new AlgorithmID();
        issuer = new Name();
        notBefore = new Time();
        notAfter = new Time();
        subject = new Name();
        publicKeyInfo = new PublicKeyInfo();
        issuerUniqueId = null;
        subjectUniqueId = null;
        extensions = new Extensions();
        signatureAlg = new AlgorithmID();
        signature = new ASN1BitString();
    }

    /**
     * An ASN1Exception whose cause is an IOException is rethrown as that IOException, so stream
     * failures stay apart from malformed data. Every other failure becomes a CertificateException.
     */
    public X509CertImpl(java.io.InputStream inputStream)
            throws IOException, CertificateException {
        this();
        try {
            decode(inputStream);
            return;
        } catch (ASN1Exception e) {
            Throwable cause = e.getCause();
            if (cause instanceof IOException)
                throw ((IOException) cause);
            throw new CertificateException("X509Certificate."
                    + e.toString());
        } catch (Exception e) {
            throw new CertificateException("X509Certificate."
                    + e.toString());
        }
    }

    /**
     * Because decode(byte[]) also keeps a copy of the input, getEncoded on a certificate built
     * this way returns the original bytes unchanged.
     */
    public X509CertImpl(byte[] encoded) throws CertificateException {
        this();
        try {
            decode(encoded);
            return;
        } catch (Exception e) {
            throw new CertificateException("X509Certificate."
                    + e.toString());
        }
    }

    /**
     * Reads the TBSCertificate fields in their fixed sequence order. A true result from
     * nextIsOptional means the tagged optional field is absent. Example: an explicit [0] wrapping
     * INTEGER 2 yields version 3, and no [0] at all yields version 1.
     */
    private void parseTbs(byte[] tbs) {
        BERDecoder decoder = new DERDecoder(tbs);
        int seqTag = decoder.decodeSequence();
        if (decoder.nextIsOptional(ASN1Tag
                .makeExplicitTag(0)))
            version = 1;
        else {
            int versionTag = decoder
                    .decodeExplicit(ASN1Tag.makeContextTag(0));
            version = decoder.decodeIntegerAsInt();
            decoder.endOf(versionTag);
            version += 1;
        }
        serialNumber = decoder.decodeInteger();
        sigAlg.decode(decoder);
        issuer.decode(decoder);
        int validityTag = decoder.decodeSequence();
        notBefore.decode(decoder);
        notAfter.decode(decoder);
        decoder.endOf(validityTag);
        subject.decode(decoder);
        publicKeyInfo.decode(decoder);
        // Unique IDs are implicitly tagged [1] and [2] and are read as octet strings. An absent
        // one is set to null.
        if (decoder.nextIsOptional(ASN1Tag
                .makeContextTag(1)))
            issuerUniqueId = null;
        else {
            decoder
                    .nextIsImplicit(ASN1Tag.makeContextTag(1));
            issuerUniqueId = decoder.decodeOctetString();
        }
        if (decoder.nextIsOptional(ASN1Tag
                .makeContextTag(2)))
            subjectUniqueId = null;
        else {
            decoder
                    .nextIsImplicit(ASN1Tag.makeContextTag(2));
            subjectUniqueId = decoder.decodeOctetString();
        }
        // With no [3] field the existing list is cleared, so a decode into a reused object keeps
        // no earlier extensions.
        if (decoder.nextIsOptional(ASN1Tag
                .makeExplicitTag(3)))
            extensions.clear();
        else {
            int extensionsTag = decoder
                    .decodeExplicit(ASN1Tag.makeContextTag(3));
            extensions.decode(decoder);
            decoder.endOf(extensionsTag);
        }
        decoder.endOf(seqTag);
    }

    /**
     * Returns the cache when it is clean. Otherwise it re-encodes from the fields and sets
     * encodingStale, so the outer encoding is rebuilt around the new TBS bytes.
     */
    private byte[] encodeTbs() {
        if ((!tbsDirty) && (tbsCache != null)) {
            return tbsCache;
        }
        DEREncoder encoder = new DEREncoder();
        int seqTag = encoder.encodeSequence();
        // The version is derived from content, not taken from the field. Any extension gives 3,
        // otherwise any unique ID gives 2, otherwise 1. Example: no extensions and only
        // subjectUniqueId set gives 2, written as [0] INTEGER 1. Version 1 omits the [0] field
        // entirely.
        if (extensions.size() > 0)
            version = 3;
        else if ((issuerUniqueId == null) && (subjectUniqueId == null))
            version = 1;
        else
            version = 2;
        if (version > 1) {
            int versionTag = encoder
                    .encodeExplicit(ASN1Tag.makeContextTag(0));
            encoder.encodeInteger(version - 1);
            encoder.endOf(versionTag);
        }
        encoder.encodeInteger(serialNumber);
        sigAlg.encode(encoder);
        issuer.encode(encoder);
        int validityTag = encoder.encodeSequence();
        notBefore.encode(encoder);
        notAfter.encode(encoder);
        encoder.endOf(validityTag);
        subject.encode(encoder);
        // The key info is inserted as its own finished encoding, not encoded through this encoder.
        encoder.encodeAny(publicKeyInfo.getEncoded());
        if (issuerUniqueId != null) {
            encoder
                    .nextIsImplicit(ASN1Tag.makeContextTag(1));
            encoder.encodeOctetString(issuerUniqueId, 0,
                    issuerUniqueId.length);
        }
        if (subjectUniqueId != null) {
            encoder
                    .nextIsImplicit(ASN1Tag.makeContextTag(2));
            encoder.encodeOctetString(subjectUniqueId, 0,
                    subjectUniqueId.length);
        }
        if (extensions.size() > 0) {
            int extensionsTag = encoder
                    .encodeExplicit(ASN1Tag.makeContextTag(3));
            encoder.encodeAny(extensions.getEncoded());
            encoder.endOf(extensionsTag);
        }
        encoder.endOf(seqTag);
        tbsCache = encoder.toByteArray();
        encoder.finish();
        tbsDirty = false;
        encodingStale = true;
        return tbsCache;
    }

    /**
     * Resets the basic constraints and key usage caches so the next getBasicConstraints or
     * getKeyUsage call reads the new extension list.
     */
    public void addExtension(Extension extension) {
        tbsDirty = true;
        basicConstraintsCache = -2;
        keyUsageCache = null;
        extensions.add(extension);
    }

    @Override
	public void checkValidity() throws CertificateExpiredException,
            CertificateNotYetValidException {
        checkValidity(Calendar.getInstance().getTime());
    }

    /**
     * Both bounds are inclusive: a date equal to notBefore or to notAfter passes. The raw notAfter
     * is used here, not the adjusted value from getNotAfter.
     */
    @Override
	public void checkValidity(Date date)
            throws CertificateExpiredException,
            CertificateNotYetValidException {
        if (notBefore.getTime().after(date))
            throw new CertificateNotYetValidException();
        if (notAfter.getTime().before(date))
            throw new CertificateExpiredException();
    }

    public void clearExtensions() {
        tbsDirty = true;
        basicConstraintsCache = -2;
        keyUsageCache = null;
        extensions.clear();
    }

    /**
     * Indefinite lengths are refused while the certificate is read, and the caller's setting is
     * put back on success. The TBS is captured as raw bytes, so getTBSCertificate and verify work
     * on exactly the bytes that were signed instead of a re-encoding.
     */
    @Override
	public void decode(ASN1Decoder decoder) {
        boolean indefiniteAllowed = decoder.IndefiniteLengthAllowed();
        decoder.allowIndefiniteLength(false);
        int seqTag = decoder.decodeSequence();
        tbsCache = decoder.decodeAnyAsByteArray();
        // Marking the cache clean makes encodeTbs return the decoded bytes, which parseTbs only
        // reads.
        tbsDirty = false;
        parseTbs(tbsCache);
        signatureAlg.decode(decoder);
        signature = decoder.decodeBitString();
        decoder.endOf(seqTag);
        decoder.allowIndefiniteLength(indefiniteAllowed);
    }

    /**
     * Leaves encodedCache unset, so getEncoded later wraps the decoded TBS bytes in a fresh outer
     * encoding.
     */
    public void decode(InputStream inputStream) {
        this.decode(new DERDecoder(inputStream));
    }

    public void decode(byte[] encodedcert) throws CloneNotSupportedException {
        this.decode(new DERDecoder(encodedcert));
        // The clone keeps later changes to the caller's array out of the cache. Clearing
        // encodingStale lets getEncoded return these bytes directly.
        encodedCache = encodedcert.clone();
        encodingStale = false;
    }

    /**
     * Writes the outer Certificate sequence in order: TBS bytes from encodeTbs, outer algorithm,
     * signature bits.
     */
    @Override
	public void encode(ASN1Encoder encoder) {
        int seqTag = encoder.encodeSequence();
        encoder.encodeAny(encodeTbs());
        signatureAlg.encode(encoder);
        encoder.encodeBitString(signature);
        encoder.endOf(seqTag);
    }

    /**
     * Another X509Certificate counts as equal when its serial number matches and this issuer Name
     * equals the other's getIssuerDN. hashCode combines the same two fields.
     */
    @Override
	public boolean equals(Object other) {
        X509Certificate cert;

        if (this == other) {
            return true;
        }

        if (!(other instanceof X509Certificate)) {
            return false;
        }

        cert = (X509Certificate) other;

        return (this.serialNumber.equals(cert.getSerialNumber()) && this.issuer
                .equals(cert.getIssuerDN()));
    }

    /**
     * Computed once and then served from the cache until an extension mutator resets it. The
     * extension stored under this OID is parsed as BasicConstraints, and any exception while doing
     * so gives -1.
     */
    @Override
	public int getBasicConstraints() {
        if (basicConstraintsCache == -2) {
            try {
                byte[] ext = getExtensionValue("2.5.29.19");
                if (ext != null) {
                    BasicConstraints constraints = new BasicConstraints(ext);
                    if (constraints.isCA()) {
                        basicConstraintsCache = constraints.getPathLen();
                    } else {
                        basicConstraintsCache = -1;
                    }
                } else {
                    basicConstraintsCache = -1;
                }
            } catch (Exception e) {
                basicConstraintsCache = -1;
            }
        }
        return basicConstraintsCache;
    }

    @Override
	public java.util.Set getCriticalExtensionOIDs() {
        return extensions.getCriticalOIDs();
    }

    /**
     * Re-encodes only when the TBS is dirty, the outer encoding is stale or nothing is cached yet.
     * The returned array is the cache itself.
     */
    @Override
	public byte[] getEncoded() throws CertificateEncodingException {

        try {
            if (tbsDirty || encodingStale || (encodedCache == null)) {
                DEREncoder derenc = new DEREncoder();
                this.encode(derenc);
                encodedCache = derenc.toByteArray();
                derenc.finish();
                encodingStale = false;
            }
        } catch (ASN1Exception e) {
            throw new CertificateEncodingException(e.toString());
        }

        return encodedCache;
    }

    public Extension getExtension(String label) {
        return extensions.getExtension(label);
    }

    public byte[] getExtensionValue(ASN1OID oid) {
        return extensions.getExtensionValue(oid);
    }

    @Override
	public byte[] getExtensionValue(String label) {
        return extensions.getExtensionValue(label);
    }

    /**
     * Returns the live list. Changes made through it do not set tbsDirty or clear the derived
     * caches.
     */
    public Extensions getExtensions() {
        return extensions;
    }

    @Override
	public Principal getIssuerDN() {
        return issuer;
    }

    @Override
	public boolean[] getIssuerUniqueID() {
        return null;
    }

    /**
     * Gives null when the encoded issuer Name is rejected by X500Principal.
     */
    @Override
	public javax.security.auth.x500.X500Principal getIssuerX500Principal() {
        javax.security.auth.x500.X500Principal prin = null;
        try {
            prin = new javax.security.auth.x500.X500Principal(issuer
                    .getEncoded());
        } catch (Exception e) {
        }
        return prin;
    }

    /**
     * A missing extension gives null, which is also the uncomputed marker, so the lookup repeats
     * on later calls. A parse failure gives a nine-entry array of false values that is then
     * cached.
     */
    @Override
	public boolean[] getKeyUsage() {
        if (keyUsageCache == null) {
            try {
                byte[] ext = getExtensionValue("2.5.29.15");
                if (ext == null) {// key usage ext not found
                    keyUsageCache = null;
                } else {
                    KeyUsage ku = new KeyUsage(ext);
                    keyUsageCache = ku.getBooleanArray();

                }
            } catch (Exception e) {
                e.printStackTrace();
                keyUsageCache = new boolean[9];
            }
        }
        return keyUsageCache;
    }

    @Override
	public Set getNonCriticalExtensionOIDs() {
        return extensions.getNonCriticalOIDs();
    }

    /**
     * When the stored notAfter falls before notBefore, 100 years are added to it in a GMT calendar
     * before it is returned. The stored value is left unchanged.
     */
    @Override
	public Date getNotAfter() {
        if (notAfter.getTime().before(notBefore.getTime()))  {
        	Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        	cal.setTime(notAfter.getTime());
        	cal.add(Calendar.YEAR, 100);
            return new Date(cal.getTime().getTime()); // defensive copy for immutability
        }
        return new Date(notAfter.getTime().getTime()); // defensive copy for
        // immutability
    }

    @Override
	public Date getNotBefore() {
        return new Date(notBefore.getTime().getTime()); // defensive copy for
        // immutability
    }

    /**
     * Derived once from publicKeyInfo. A failure leaves the cache null, so the next call tries
     * again.
     */
    @Override
	public PublicKey getPublicKey() {
        if (publicKeyCache == null) {
            try {
                publicKeyCache = publicKeyInfo.getPublicKey();
            } catch (Exception e) {
                e.printStackTrace();
                publicKeyCache = null;
            }
        }
        return publicKeyCache;
    }

    @Override
	public BigInteger getSerialNumber() {
        return serialNumber;
    }

    @Override
	public String getSigAlgName() {
        return sigAlg.getAlgName();
    }

    @Override
	public String getSigAlgOID() {
        return sigAlg.getAlg();
    }

    @Override
	public byte[] getSigAlgParams() {
        return sigAlg.getParameter();
    }

    @Override
	public byte[] getSignature() {
        return signature.getAsByteArray();
    }

    /**
     * Gives null when no extension is stored under this OID. A parse error is rethrown as a
     * CertificateException.
     */
    @Override
    public SubjectAltName getSubjectAltName() throws CertificateException {
        try {
            byte[] ext = getExtensionValue("2.5.29.17");
            if (ext == null) return null;
            return new SubjectAltName(ext);
        } catch (Exception e) {
            throw new CertificateException(e.getMessage());
        }
    }

    @Override
	public Principal getSubjectDN() {
        return subject;
    }

    @Override
	public Name getSubjectName() {
        return subject;
    }

    @Override
	public boolean[] getSubjectUniqueID() {
        return null;
    }

    @Override
	public javax.security.auth.x500.X500Principal getSubjectX500Principal() {
        javax.security.auth.x500.X500Principal prin = null;
        try {
            prin = new javax.security.auth.x500.X500Principal(subject
                    .getEncoded());
        } catch (Exception e) {
        }
        return prin;
    }

    /**
     * Returns the cached TBS array itself, re-encoding first when it is dirty.
     */
    @Override
	public byte[] getTBSCertificate() throws CertificateEncodingException {
        byte tbs[];
        try {
            tbs = encodeTbs();
        } catch (ASN1Exception e) {
            throw new CertificateEncodingException(e.toString());
        }
        if (tbs == null) {
            throw new CertificateEncodingException(
                    "Unable to encode TBSCertificate");
        }
        return tbs;
    }

    @Override
	public int getVersion() {
        return version;
    }

    /**
     * The decision on which critical extensions are unsupported is left to Extensions, given a
     * fresh X509ExtensionBuilder.
     */
    @Override
	public boolean hasUnsupportedCriticalExtension() {
        return extensions.hasUnsupportedCritical(new X509ExtensionBuilder());
    }

    /**
     * Gives 0 while either field is null, otherwise the XOR of their hash codes, matching the
     * fields equals compares.
     */
    @Override
	public int hashCode() {
        int retValue = 0;

        if ((serialNumber == null) || (issuer == null)) {
            return retValue;
        }

        retValue = serialNumber.hashCode() ^ issuer.hashCode();

        return retValue;
    }

    /**
     * Compares subject and issuer names only and checks no signature. It is false when either name
     * is null or a null DN.
     */
    public boolean isSelfSigned() {
        if ((subject == null) || (issuer == null) || (subject.isNullDN())
                || (issuer.isNullDN())) {
            return false;
        }

        return subject.equals(issuer);
    }

    public void removeExtension(String label) {
        tbsDirty = true;
        basicConstraintsCache = -2;
        keyUsageCache = null;
        extensions.remove(label);
    }

    /**
     * Affects both validity times on the next TBS encoding, so the TBS is marked dirty.
     */
    public void setForceGeneralizedTime() {
        tbsDirty = true;
        notBefore.setForceGeneralizedTime(true);
        notAfter.setForceGeneralizedTime(true);
    }

    public void setIssuerDN(Name name) {
        tbsDirty = true;
        issuer = name;
    }

    public void setIssuerDN(String name) {
        tbsDirty = true;
        issuer = new Name(name);
    }

    public void setNotAfter(Date date) {
        tbsDirty = true;
        notAfter.setTime(date);
    }

    public void setNotBefore(Date date) {
        tbsDirty = true;
        notBefore.setTime(date);
    }

    /**
     * The given key becomes the cached key, so getPublicKey returns it without rebuilding it from
     * publicKeyInfo.
     */
    public void setPublicKey(PublicKey key) throws InvalidKeyException {
        tbsDirty = true;
        publicKeyInfo.setPublicKey(key);
        publicKeyCache = key;
    }

    public void setPublicKeyAlg(AlgorithmID alg) {
        tbsDirty = true;
        publicKeyInfo.setAlgorithm(alg);
    }

    public void setSerialNumber(BigInteger serial) {
        tbsDirty = true;
        serialNumber = serial;
    }

    /**
     * The inner and outer algorithms get separate clones, so neither shares state with the
     * caller's object or with each other. The current signature bytes are not recomputed.
     */
    public void setSigAlg(AlgorithmID alg) {
        sigAlg = (AlgorithmID) alg.clone();
        signatureAlg = (AlgorithmID) alg.clone();
        tbsDirty = true;
        encodingStale = true;
    }

    /**
     * Only the outer encoding becomes stale, because the signature lies outside the TBS.
     */
    public void setSignature(byte[] signatureBytes) {
        signature.setByteArray(signatureBytes);
        encodingStale = true;
    }

    public void setSubjectDN(Name name) {
        tbsDirty = true;
        subject = name;
    }

    public void setSubjectDN(String name) {
        tbsDirty = true;
        subject = new Name(name);
    }

    /**
     * Signs through the provider named by LordaraProvider.NAME.
     */
    public void sign(PrivateKey key, AlgorithmID alg)
            throws InvalidKeyException, NoSuchAlgorithmException,
            CertificateException {
        sign(key, alg, LordaraProvider.NAME);
    }

    /**
     * A null provider lets Signature.getInstance search all installed providers. Both algorithm
     * fields are set before the TBS is encoded, so the signed bytes already carry the new inner
     * algorithm, and tbsDirty forces that re-encoding.
     */
    public void sign(PrivateKey key, AlgorithmID alg, String provider)
            throws InvalidKeyException, NoSuchAlgorithmException,
            CertificateException {
        Signature sig;

        try {
            if (provider == null) {
                sig = Signature.getInstance(alg.getAlgName());
            } else {
                sig = Signature.getInstance(alg.getAlgName(), provider);
            }
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
            throw new CertificateException(e.toString());
        }

        sigAlg = (AlgorithmID) alg.clone();
        signatureAlg = (AlgorithmID) alg.clone();
        tbsDirty = true;

        try {
            sig.initSign(key);
            sig.update(getTBSCertificate());
            signature.setByteArray(sig.sign());
        } catch (java.security.SignatureException e) {
            throw new CertificateException(e.toString());
        }

        encodingStale = true;
    }

    /**
     * Prints the serial number in hex, so serialNumber must be set. Each extension is rendered
     * through X509ExtensionBuilder at indent 1.
     */
    @Override
	public String toString() {
        StringBuffer buffer = new StringBuffer(1024);

        buffer.append("Version : ");
        buffer.append(version);
        buffer.append('\n');
        buffer.append("Serial Number : 0x");
        buffer.append(serialNumber.toString(16));
        buffer.append('\n');
        buffer.append("Signature Algorithm : ");
        buffer.append(sigAlg.getAlgName());
        buffer.append('\n');
        buffer.append("Issuer : ");
        buffer.append(issuer.toString());
        buffer.append('\n');
        buffer.append("Not Before : ");
        buffer.append(notBefore.toString());
        buffer.append('\n');
        buffer.append("Not After : ");
        buffer.append(notAfter.toString());
        buffer.append('\n');
        buffer.append("Subject : ");
        buffer.append(subject.toString());
        buffer.append('\n');
        buffer.append("Public Key : ");
        buffer.append(publicKeyInfo.getAlgName());
        buffer.append('\n');
        buffer.append(Hex.prettyDump(publicKeyInfo.getPublicKeyAsByteArray(),
                48, ' ', 1));
        buffer.append('\n');

        if (issuerUniqueId != null) {
            buffer.append("Issuer User Identifier : ");
            buffer.append(Hex.dumpHex(issuerUniqueId));
            buffer.append('\n');
        }

        if (subjectUniqueId != null) {
            buffer.append("Subject User Identifier : ");
            buffer.append(Hex.dumpHex(subjectUniqueId));
            buffer.append('\n');
        }

        if (extensions.size() > 0) {
            int i;
            X509ExtensionBuilder x509extBuilder = new X509ExtensionBuilder();

            buffer.append("X509v3 Extensions :");
            buffer.append('\n');
            for (i = 0; i < extensions.size(); i++) {
                x509extBuilder.build(extensions
                        .elementAt(i)).toString(buffer, 1);
            }
        }

        buffer.append("SignatureAlgorithm : ");
        buffer.append(signatureAlg.getAlgName());
        buffer.append('\n');
        buffer.append("Signature : ");
        buffer.append(signature.getUnusedBits());
        buffer.append(" unused bits\n");
        buffer.append(Hex.prettyDump(signature.getAsByteArray(), 48, ' ', 1));
        buffer.append('\n');

        String retString = new String(buffer);

        return retString;
    }

    /**
     * Verifies through the provider named by LordaraProvider.NAME.
     */
    @Override
	public void verify(PublicKey key) throws InvalidKeyException,
            NoSuchAlgorithmException, NoSuchProviderException,
            SignatureException, CertificateException {
        verify(key, LordaraProvider.NAME);
    }

    /**
     * The Signature lookup runs before the algorithm check, so an unknown algorithm raises
     * NoSuchAlgorithmException first. Mismatched inner and outer OIDs and a failed check both
     * throw CertificateException instead of returning.
     */
    @Override
	public void verify(PublicKey key, String provider)
            throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchProviderException, SignatureException, CertificateException {
        Signature sig;

        if (provider == null)
            sig = Signature.getInstance(getSigAlgName());
        else
            sig = Signature.getInstance(getSigAlgName(), provider);
        if (!sigAlg.getAlg().equals(signatureAlg.getAlg())) {
            throw new CertificateException("Unmatched signature algorithm");
        }
        sig.initVerify(key);
        sig.update(getTBSCertificate());
        if (sig.verify(getSignature()) == false) {
            throw new CertificateException("Bad Signature");
        }
    }
}
