/*
 * Holds a set of certificate fields that may each be absent, reads and writes them as a DER
 * sequence whose elements carry context tags 0 through 9, and converts to and from an
 * X509CertImpl. Absence is kept per field: version is -1; serial, algorithm, key and unique IDs
 * are null; a name is an empty Name; validity has both dates null; extensions is an empty list.
 * decode and encode follow the same order and conventions, so absent fields stay absent across a
 * round trip. Every setter, addExtension and setFromCertificate set the inherited dirty flag,
 * which isModified reports and which only the byte-array constructor clears.
 */
package com.lordara.pkix.cmp.crmf;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.Extensions;
import com.lordara.asn1.useful.Name;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.pki.util.Hex;
import com.lordara.x509.X509CertImpl;
import com.lordara.x509.X509ExtensionBuilder;
import com.lordara.x509.X509SubjectName;
import com.lordara.x509.extensions.SubjectAltName;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.util.Date;

public class CertTemplate extends ASN1Object implements X509SubjectName {
    // Stored zero-based as encoded; -1 when absent.
    private int version = -1;
    private BigInteger serialNumber;
    private AlgorithmID signatureAlg;
    /**
     * An empty Name, not null, marks the issuer as absent; encode, toString and getX509CertImpl
     * test it with isNullDN.
     */
    private Name issuer = new Name();
    /**
     * Treated as absent only when both dates are null; a single date is enough to encode the whole
     * element.
     */
    private OptionalValidity validity = new OptionalValidity();
    private Name subject = new Name();
    private PublicKeyInfo publicKey;
    private ASN1BitString issuerUniqueID;
    private ASN1BitString subjectUniqueID;
    /**
     * An empty list means no extensions; encode then omits tag 9.
     */
    private Extensions extensions = new Extensions();

    public CertTemplate() {
        // Starts dirty because no encoded bytes are held yet, unlike the byte-array constructor.
        super.dirty = true;
    }

    /**
     * The field initializers have already run, so decode can clear issuer, subject, validity and
     * extensions on these fresh objects.
     */
    public CertTemplate(byte[] encoded) {
        DERDecoder decoder = new DERDecoder(encoded);
        decode(decoder);
        // Stored only after decode succeeds, and cloned so later edits to the caller's array do
        // not alter the kept encoding.
        super.encoded = ((byte[]) encoded.clone());
        super.dirty = false;
    }

    final boolean isModified() {
        return this.dirty;
    }

    public void addExtension(Extension ext) {
        super.dirty = true;
        this.extensions.add(ext);
    }

    @Override
    public void decode(ASN1Decoder decoder) {
        // Each optional element resets its field to the absent form when its tag is not next, so
        // decoding into a reused object keeps no stale values.
        int savePt = decoder.decodeSequence();
        if (decoder.nextIsOptional(ASN1Tag.makeContextTag(0))) {
            this.version = -1;
        } else {
            decoder.nextIsImplicit(ASN1Tag.makeContextTag(0));
            this.version = decoder.decodeIntegerAsInt();
        }
        if (decoder.nextIsOptional(ASN1Tag.makeContextTag(1))) {
            this.serialNumber = null;
        } else {
            decoder.nextIsImplicit(ASN1Tag.makeContextTag(1));
            this.serialNumber = decoder.decodeInteger();
        }
        if (decoder.nextIsOptional(ASN1Tag.makeExplicitTag(2))) {
            this.signatureAlg = null;
        } else {
            decoder.nextIsImplicit(ASN1Tag.makeContextTag(2));
            // Reuses an AlgorithmID already held by this object and decodes into it rather than
            // allocating a new one.
            if (this.signatureAlg == null) {
                this.signatureAlg = new AlgorithmID();
            }
            this.signatureAlg.decode(decoder);
        }
        if (decoder.nextIsOptional(ASN1Tag.makeExplicitTag(3))) {
            this.issuer.clear();
        } else {
            // The issuer Name sits inside its own explicit [3] wrapper, whose end is closed by
            // endOf after the Name is read.
            int savePtIssuer = decoder.decodeExplicit(ASN1Tag.makeContextTag(3));
            this.issuer.decode(decoder);
            decoder.endOf(savePtIssuer);
        }
        if (decoder.nextIsOptional(ASN1Tag.makeExplicitTag(4))) {
            // Both dates are cleared so a validity from an earlier decode cannot survive.
            this.validity.setNotBefore(null);
            this.validity.setNotAfter(null);
        } else {
            decoder.nextIsImplicit(ASN1Tag.makeContextTag(4));
            this.validity.decode(decoder);
        }
        if (decoder.nextIsOptional(ASN1Tag.makeExplicitTag(5))) {
            this.subject.clear();
        } else {
            int savePtSubject = decoder.decodeExplicit(ASN1Tag.makeContextTag(5));
            this.subject.decode(decoder);
            decoder.endOf(savePtSubject);
        }
        if (decoder.nextIsOptional(ASN1Tag.makeExplicitTag(6))) {
            this.publicKey = null;
        } else {
            decoder.nextIsImplicit(ASN1Tag.makeContextTag(6));
            if (this.publicKey == null) {
                this.publicKey = new PublicKeyInfo();
            }
            this.publicKey.decode(decoder);
        }
        if (decoder.nextIsOptional(ASN1Tag.makeContextTag(7))) {
            this.issuerUniqueID = null;
        } else {
            decoder.nextIsImplicit(ASN1Tag.makeContextTag(7));
            this.issuerUniqueID = decoder.decodeBitString();
        }
        if (decoder.nextIsOptional(ASN1Tag.makeContextTag(8))) {
            this.subjectUniqueID = null;
        } else {
            decoder.nextIsImplicit(ASN1Tag.makeContextTag(8));
            this.subjectUniqueID = decoder.decodeBitString();
        }
        if (decoder.nextIsOptional(ASN1Tag.makeExplicitTag(9))) {
            this.extensions.clear();
        } else {
            decoder.nextIsImplicit(ASN1Tag.makeContextTag(9));
            this.extensions.decode(decoder);
        }
        // Closes the outer sequence opened at the start.
        decoder.endOf(savePt);
    }

    @Override
    public void encode(ASN1Encoder encoder) {
        // Writes fields in ascending tag order and skips each absent one, matching the order
        // decode expects.
        int savePt = encoder.encodeSequence();
        // Stored zero-based, so a template set to version 3 writes the integer 2; -1 writes
        // nothing.
        if (this.version >= 0) {
            encoder.nextIsImplicit(ASN1Tag.makeContextTag(0));
            encoder.encodeInteger(this.version);
        }
        if (this.serialNumber != null) {
            encoder.nextIsImplicit(ASN1Tag.makeContextTag(1));
            encoder.encodeInteger(this.serialNumber);
        }
        if (this.signatureAlg != null) {
            encoder.nextIsImplicit(ASN1Tag.makeContextTag(2));
            this.signatureAlg.encode(encoder);
        }
        if (!this.issuer.isNullDN()) {
            // Names are wrapped in explicit tags, while the other fields are written with implicit
            // tags.
            int savePtIssuer = encoder.encodeExplicit(ASN1Tag.makeContextTag(3));
            this.issuer.encode(encoder);
            encoder.endOf(savePtIssuer);
        }
        if ((this.validity.getNotBefore() != null) || (this.validity.getNotAfter() != null)) {
            encoder.nextIsImplicit(ASN1Tag.makeContextTag(4));
            this.validity.encode(encoder);
        }
        if (!this.subject.isNullDN()) {
            int savePtSubject = encoder.encodeExplicit(ASN1Tag.makeContextTag(5));
            this.subject.encode(encoder);
            encoder.endOf(savePtSubject);
        }
        if (this.publicKey != null) {
            encoder.nextIsImplicit(ASN1Tag.makeContextTag(6));
            this.publicKey.encode(encoder);
        }
        if (this.issuerUniqueID != null) {
            encoder.nextIsImplicit(ASN1Tag.makeContextTag(7));
            encoder.encodeBitString(this.issuerUniqueID);
        }
        if (this.subjectUniqueID != null) {
            encoder.nextIsImplicit(ASN1Tag.makeContextTag(8));
            encoder.encodeBitString(this.subjectUniqueID);
        }
        // An empty list is skipped, which decode turns back into an empty list by clearing.
        if (this.extensions.size() > 0) {
            encoder.nextIsImplicit(ASN1Tag.makeContextTag(9));
            this.extensions.encode(encoder);
        }
        encoder.endOf(savePt);
    }

    public Extension getExtension(String oid) {
        return this.extensions.getExtension(oid);
    }

    /**
     * Returns null when no extension with that OID is held.
     */
    public byte[] getExtensionValue(String oid) {
        Extension ext = this.extensions.getExtension(oid);
        if (ext != null) {
            return ext.getExtValue();
        }
        return null;
    }

    public Extensions getExtensions() {
        return this.extensions;
    }

    public Name getIssuer() {
        return this.issuer;
    }

    public byte[] getIssuerUniqueID() {
        return this.issuerUniqueID.getAsByteArray();
    }

    public Date getNotAfter() {
        return this.validity.getNotAfter();
    }

    public Date getNotBefore() {
        return this.validity.getNotBefore();
    }

    public PublicKey getPublicKey() {
        // Any exception, including the one raised when no key is held, is caught, so the result is
        // then null.
        try {
            return this.publicKey.getPublicKey();
        } catch (Exception e) {
        }
        return null;
    }

    public byte[] getPublicKeyAsIdentifier() {
        return this.publicKey.getPublicKeyAsIdentifier();
    }

    public BigInteger getSerialNumber() {
        return this.serialNumber;
    }

    /**
     * Returns a copy, and setSignatureAlg also stores a copy, so callers never share the held
     * AlgorithmID.
     */
    public AlgorithmID getSignatureAlg() {
        if (this.signatureAlg == null) {
            return null;
        }
        return (AlgorithmID) this.signatureAlg.clone();
    }

    public Name getSubject() {
        return this.subject;
    }

    @Override
    public SubjectAltName getSubjectAltName() throws CertificateException {
        try {
            // This is the subjectAltName OID. With no such extension, null is returned.
            byte[] value = getExtensionValue("2.5.29.17");
            if (value == null) return null;
            return new SubjectAltName(value);
        } catch (Exception e) {
            // Only the message of the underlying failure is carried into the CertificateException.
            throw new CertificateException(e.getMessage());
        }
    }

    @Override
    public Name getSubjectName() {
        return this.subject;
    }

    public byte[] getSubjectUniqueID() {
        return this.subjectUniqueID.getAsByteArray();
    }

    /**
     * Converts back to one-based: a stored 2 returns 3, and an absent version (-1) returns 0.
     */
    public int getVersion() {
        return this.version + 1;
    }

    /**
     * Copies only fields that are present; the version and both unique IDs are not passed to the
     * certificate.
     */
    public X509CertImpl getX509CertImpl() {
        X509CertImpl tbs = new X509CertImpl();
        if (this.serialNumber != null) {
            tbs.setSerialNumber(this.serialNumber);
        }
        if (this.signatureAlg != null) {
            tbs.setSigAlg(this.signatureAlg);
        }
        if (!this.issuer.isNullDN()) {
            tbs.setIssuerDN(this.issuer);
        }
        if (this.validity.getNotBefore() != null) {
            tbs.setNotBefore(this.validity.getNotBefore());
        }
        if (this.validity.getNotAfter() != null) {
            tbs.setNotAfter(this.validity.getNotAfter());
        }
        // Applied whether or not any date is set.
        if (this.validity.useGeneralizedTime()) {
            tbs.setForceGeneralizedTime();
        }
        if (!this.subject.isNullDN()) {
            tbs.setSubjectDN(this.subject);
        }
        if (this.publicKey != null) {
            // If the key cannot be converted, the certificate is returned without a public key.
            try {
                tbs.setPublicKey(this.publicKey.getPublicKey());
            } catch (InvalidKeyException e) {
            }
        }
        // Extensions are added in their stored order, as the same Extension objects.
        for (int i = 0; i < this.extensions.size(); i++) {
            tbs.addExtension(this.extensions.elementAt(i));
        }
        return tbs;
    }

    /**
     * Keeps the caller's list itself, so changes the caller makes to it afterwards show up here.
     */
    public void setExtensions(Extensions ext) {
        super.dirty = true;
        this.extensions = ext;
    }

    public void setForceGeneralizedTime(boolean yesNo) {
        super.dirty = true;
        this.validity.setForceGeneralizedTime(yesNo);
    }

    public void setFromCertificate(X509CertImpl cert) {
        setFromCertificate(cert, false);
    }

    /**
     * With makeRequest true the certificate's extensions are copied; with false the template ends
     * with none. Signature algorithm, public key and unique IDs are not touched and keep any
     * earlier values. A version 3 certificate is stored as 2.
     */
    public void setFromCertificate(X509CertImpl cert, boolean makeRequest) {
        this.version = (cert.getVersion() - 1);
        this.serialNumber = cert.getSerialNumber();
        // Both names are the certificate's own objects, shared rather than copied. A later
        // setSubjectDN(String) or setIssuerDN(String) replaces them with new objects. The cast fails
        // unless the certificate returns Name instances.
        this.subject = ((Name) cert.getSubjectDN());
        this.issuer = ((Name) cert.getIssuerDN());
        this.validity.setNotBefore(cert.getNotBefore());
        this.validity.setNotAfter(cert.getNotAfter());
        // Cleared first so extensions from earlier use of this template do not remain.
        this.extensions.clear();
        if (makeRequest) {
            Extensions srcextensions = cert.getExtensions();
            for (int i = 0; i < srcextensions.size(); i++) {
                // Adds the certificate's Extension objects themselves, not copies.
                this.extensions.add(srcextensions.elementAt(i));
            }
        }
        super.dirty = true;
    }

    public void setIssuerDN(Name dn) {
        super.dirty = true;
        // Shares the caller's Name. The String overload later replaces it with a new object.
        this.issuer = dn;
    }

    public void setIssuerDN(String x500) {
        super.dirty = true;
        // Replaces the current Name instead of editing it in place.
        Name dn = new Name();
        dn.set(x500);
        this.issuer = dn;
    }

    public void setNotAfter(Date notAfter) {
        super.dirty = true;
        this.validity.setNotAfter(notAfter);
    }

    public void setNotBefore(Date notBefore) {
        super.dirty = true;
        this.validity.setNotBefore(notBefore);
    }

    public void setPublicKey(PublicKey pub)
            throws InvalidKeyException {
        super.dirty = true;
        if (this.publicKey == null) {
            this.publicKey = new PublicKeyInfo();
        }
        this.publicKey.setPublicKey(pub);
    }

    public void setSerialNumber(BigInteger serialnum) {
        super.dirty = true;
        // Rebuilt from its two's-complement bytes, giving a separate BigInteger with the same
        // value.
        this.serialNumber = new BigInteger(serialnum.toByteArray());
    }

    public void setSignatureAlg(AlgorithmID algId) {
        super.dirty = true;
        this.signatureAlg = ((AlgorithmID) algId.clone());
    }

    /**
     * Shares the caller's Name; the String overload instead installs a new object.
     */
    public void setSubjectDN(Name dn) {
        super.dirty = true;
        this.subject = dn;
    }

    public void setSubjectDN(String x500) {
        super.dirty = true;
        Name dn = new Name();
        dn.set(x500);
        this.subject = dn;
    }

    public void setVersion(int version) {
        // Only 1 to 3 are accepted; any other value returns without changing the version or the
        // dirty flag.
        if ((version <= 0) || (version >= 4)) {
            return;
        }
        // A version 3 is stored as 2, the form that encode writes.
        this.version = (version - 1);
        super.dirty = true;
    }

    @Override
    public String toString() {
        // Lists only present fields, one per line, in the same order as encode.
        StringBuffer sb = new StringBuffer(1024);
        if (this.version >= 0) {
            sb.append("Version : ");
            sb.append(this.version);
            sb.append('\n');
        }
        if (this.serialNumber != null) {
            sb.append("Serial Number : 0x");
            sb.append(this.serialNumber.toString(16));
            sb.append('\n');
        }
        if (this.signatureAlg != null) {
            sb.append("Signature Algorithm : ");
            sb.append(this.signatureAlg.getAlgName());
            sb.append('\n');
        }
        if (!this.issuer.isNullDN()) {
            sb.append("Issuer : ");
            sb.append(this.issuer.toString());
            sb.append('\n');
        }
        if (this.validity.getNotBefore() != null) {
            sb.append("Not Before : ");
            sb.append(this.validity.getNotBefore().toString());
            sb.append('\n');
        }
        if (this.validity.getNotAfter() != null) {
            sb.append("Not After : ");
            sb.append(this.validity.getNotAfter().toString());
            sb.append('\n');
        }
        if (!this.subject.isNullDN()) {
            sb.append("Subject : ");
            sb.append(this.subject.toString());
            sb.append('\n');
        }
        if (this.publicKey != null) {
            sb.append("Public Key : ");
            sb.append(this.publicKey.getAlgName());
            sb.append('\n');
            // The key bytes follow its algorithm name as a hex dump on the next lines.
            sb.append(Hex.prettyDump(this.publicKey.getPublicKeyAsByteArray(), 48, ' ', 1));

            sb.append('\n');
        }
        if (this.issuerUniqueID != null) {
            sb.append("Issuer User Identifier : ");
            sb.append(Hex.dumpHex(this.issuerUniqueID.getAsByteArray()));

            sb.append('\n');
        }
        if (this.subjectUniqueID != null) {
            sb.append("Subject User Identifier : ");
            sb.append(Hex.dumpHex(this.subjectUniqueID.getAsByteArray()));

            sb.append('\n');
        }
        if (this.extensions.size() > 0) {
            // Each extension is rebuilt through the builder and appended to the same buffer under
            // a heading line.
            X509ExtensionBuilder extBuilder = new X509ExtensionBuilder();
            sb.append("X509v3 Extensions :");
            sb.append('\n');
            for (int i = 0; i < this.extensions.size(); i++) {
                Extension ext = this.extensions.elementAt(i);
                extBuilder.build(ext).toString(sb, 1);
            }
        }
        return new String(sb);
    }
}
