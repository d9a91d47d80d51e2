/*
 * Holds an X.509 CRL in memory: it decodes one from DER bytes or a stream, and it re-encodes,
 * signs and verifies it. Decoding keeps the raw TBSCertList bytes in tbsBytes and parses them into
 * the fields. Encoding rebuilds those bytes from the fields only when tbsDirty is set, then wraps
 * them with the outer algorithm and the signature bit string. Setters mark tbsDirty or
 * encodedDirty, so getTBSCertList and getEncoded rebuild lazily. sign fills the signature over the
 * current TBS bytes.
 */
package com.lordara.x509;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.Extensions;
import com.lordara.asn1.useful.Name;
import com.lordara.asn1.useful.Time;
import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.LordaraProvider;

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
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;

//tbsBytes caches the encoded TBSCertList, encoded caches the whole CRL
public class X509CRLImpl
		extends X509CRL
		implements ASN1Type
{
  /**
   * Stored as a 1-based number, so a v2 CRL holds 2 while the DER INTEGER carries 1; zero is read
   * as v1 when encoding.
   */
  protected int         version; //1 is default
  protected AlgorithmID sigAlgorithm;
  protected Name        issuer;

  protected Time        thisUpdate; 
  /**
   * Null means the optional nextUpdate field is absent; the decoder, encoder, getter and toString
   * all test for that.
   */
  protected Time        nextUpdate;

  protected Vector      entries;
  protected Extensions  extensions;

  /**
   * Stays null until it is decoded, set by setSignature or filled by sign; toString checks for
   * null before printing it.
   */
  protected ASN1BitString signature; 
  protected AlgorithmID outerSigAlgorithm;

  protected byte[]  encoded;          
  /**
   * Set whenever the signature, outer algorithm or TBS bytes change, so getEncoded knows the
   * cached whole-CRL bytes are stale.
   */
  protected boolean encodedDirty;

  protected byte[] tbsBytes = null;
  protected boolean tbsDirty = true;

  public  X509CRLImpl()
  {
    sigAlgorithm    = new AlgorithmID();
    issuer          = new Name();
    thisUpdate      = new Time();
    // nextUpdate and signature start out null, so a new CRL has no next update and no signature
    // until they are set.
    nextUpdate      = null;
    entries         = new Vector();
    extensions      = new Extensions();
    outerSigAlgorithm = new AlgorithmID();
  }

  public X509CRLImpl(InputStream is)
                      throws IOException, CRLException
  {
    this();
    try
    {
      decode(is);
    }
    catch (ASN1Exception e)
    {
      // A stream read failure arrives wrapped in an ASN1Exception; unwrapping it lets callers tell
      // I/O errors apart from malformed CRL content.
      Throwable cause = e.getCause();
      if(cause instanceof IOException)
      {
        throw (IOException)cause;
      }
      throw new CRLException("X509CRL." + e.toString());
    }
    catch (Exception e)
    {
      throw new CRLException("X509CRL." + e.toString());
    }
  }

  public X509CRLImpl(byte[] data) throws CRLException
  {
		this();
    try{ decode(data); }
    catch (Exception e) { 
      throw new CRLException("X509CRL." + e.toString()); 
    } 
  }

	/*
	 * TBSCertList ::= SEQUENCE {
	 * 	version				Version OPTIONAL,
	 * 	signature			AlgorithmIdentifier,
	 * 	issuer				Name,
	 * 	thisUpdate			Time,
	 * 	nextUpdate			Time OPTIONAL,
	 * 	revokedCertificates	SEQUENCE OF SEQUENCE {
	 * 		userCertificates	CertificateSerialNumber,
	 * 		revocationDate		Time,
	 * 		crlEntryExtensions	Extensions OPTIONAL,
	 * 	} OPTIONAL,
	 * 	crlExtensions		[0] EXPLICIT Extensions OPTIONAL
	 * }
	 */
	private void decodeTBSCertList(byte[] tbsCertList)
	{
    BERDecoder d = new DERDecoder(tbsCertList);
		int start 	= d.decodeSequence();

		// If the next tag is an Integer, and it wasn't explicitly tagged, we'll
		// assume it's the version.
		// Otherwise v1 will be assumed.
		if(d.nextIsOptional(2))
			version = 1;
		else {
			// The DER value is 0 or 1, so after the increment v1 is stored as 1 and v2 as 2.
			version	= d.decodeIntegerAsInt();
		    version++;
    }

		sigAlgorithm.decode(d);		// Signature Algorithm

		// Issuer Name
		issuer.decode(d);

		// This Update
		thisUpdate.decode(d);

		// Next Update
		int nt = d.peekNextTag();
		// 23 and 24 are the ASN.1 universal tags for UTCTime and GeneralizedTime; any other tag
		// means nextUpdate is absent, and the field is cleared so a value from an earlier decode
		// doesn't survive.
		if(nt == 23 || nt == 24)
		{
			if(nextUpdate == null)
				nextUpdate = new Time();
			nextUpdate.decode(d);
		} else {
			nextUpdate = null;
		}

		// Revoked Certificates
		entries.removeAllElements();
		// 16 is the SEQUENCE tag; when the revoked list is absent, entries stays empty after the
		// removeAllElements above.
		if(!d.nextIsOptional(16))
		{
			int seqStart = d.decodeSequenceOf();
			// Each pass consumes one entry SEQUENCE through X509CRLEntryImpl.decode until the
			// decoder reaches the end of the enclosing list.
			while(!d.endOf(seqStart))
			{
				X509CRLEntryImpl entry = new X509CRLEntryImpl();
				entry.decode(d);
				entries.addElement(entry);
			}
		}

		// CRL Extensions
		if(!d.nextIsOptional(ASN1Tag.makeExplicitTag(0)))
		{
			// The CRL extensions sit inside a [0] EXPLICIT wrapper, so the wrapper is opened
			// before the Extensions are decoded and closed after them.
			int extStart = d.decodeExplicit(ASN1Tag.makeExplicitTag(0));
			extensions.decode(d);
			d.endOf(extStart);
		}

		d.endOf(start);
	}

  private byte[] encodeTBSCertList()
  {
      // Returns the cached bytes unless something marked the TBS dirty, so a decoded CRL is hashed
      // over the exact bytes it was read from rather than over a re-encoding.
      if(!tbsDirty && tbsBytes != null) return tbsBytes;

			DEREncoder e = new DEREncoder();
			int tbsStart = e.encodeSequence();

			// If we have any extensions, we need to be a v2
			if(extensions.size() > 0) {
				// Any extensions force v2; with none, any value below 2 becomes 1 and is omitted.
				// For example, version 0 becomes 1 and writes no INTEGER, while version 2 writes
				// INTEGER 1.
				version = 2;
      //If the version is absent, its default value is v1.
			} else if(version < 2) {
				version = 1;
      }

			// If version > v1, encode it.
			if(version > 1)
				e.encodeInteger(version-1);

			sigAlgorithm.encode(e);
			issuer.encode(e);
			thisUpdate.encode(e);
			if(nextUpdate != null)
				nextUpdate.encode(e);

			// Now encode the revoked certificates
			if(entries.size() > 0)
			{
				int seqOfStart = e.encodeSequenceOf();
				for(int i=0; i<entries.size(); i++)
				{
					X509CRLEntry entry = (X509CRLEntry)entries.elementAt(i);
					try {
            // Entries are inserted as their own encoded bytes; a CRLException from an entry is
            // rethrown as ASN1Exception, which getTBSCertList and getEncoded turn back into a
            // CRLException.
            e.encodeAny(entry.getEncoded());  
					} catch(CRLException ex) {
						throw new ASN1Exception(ex.toString());
					}
				}
				e.endOf(seqOfStart);
			}

			// and finally the crl extensions
			if(extensions.size() > 0)
			{
				int extensionsStart = e.encodeExplicit(ASN1Tag.makeContextTag(0));
				e.encodeAny(extensions.getEncoded());
				e.endOf(extensionsStart);
			}
			e.endOf(tbsStart);

      tbsBytes = e.toByteArray();
      e.finish();
      tbsDirty = false;
      // New TBS bytes invalidate the whole-CRL cache even when getTBSCertList, not getEncoded,
      // triggered the rebuild.
      encodedDirty = true;
			return tbsBytes;
  }

  public void add(X509CRLEntry entry)
  {
    tbsDirty = true;
    // Only the TBS flag is set here; the entry's bytes are read when the TBS is next rebuilt.
    entries.addElement(entry);
  }

	public void addExtension(Extension e)
	{
		tbsDirty = true;
		extensions.add(e);
  }

	public void clearExtensions(){
		tbsDirty = true;
		extensions.clear();
  }

  public void decode(ASN1Decoder d)
  {
		// Indefinite lengths are refused for the CRL and the earlier setting is restored at the
		// end; if decoding throws, the restore line is not reached.
		boolean al = d.IndefiniteLengthAllowed();
		d.allowIndefiniteLength(false);

    int start       = d.decodeSequence();

    // The TBSCertList is captured as raw bytes and marked clean before it is parsed, so later
    // getTBSCertList calls return these bytes unchanged.
    tbsBytes = d.decodeAnyAsByteArray(); 
    tbsDirty = false; 
    decodeTBSCertList(tbsBytes);

		outerSigAlgorithm.decode(d);		// Outer Sig. Algorithm
    signature = d.decodeBitString();	// Outer Signature

    d.endOf(start);
    d.allowIndefiniteLength(al);
  }

  public void decode(InputStream is) 
  {
    DERDecoder d = new DERDecoder(is);
	  decode(d); 
  }

	/**
	 * This does _NOT_ attempt to re-construct the tbsBytes from
	 * fields within this class.  The tbsCertList must already be
	 * formatted.
	 */
  public void decode(byte[] data) throws CloneNotSupportedException
  {
    DERDecoder  d = new DERDecoder(data);
		decode(d); 
	  // Copies the input as the cached encoding, so getEncoded returns exactly the received bytes
	  // until something is changed.
	  encoded = (byte[])data.clone();
	  encodedDirty = false;
  }

  /**
   * Encode each field to tbsBytes 
   * encode tbsBytes and append to the end
   */
  public void encode(ASN1Encoder e)
  {
    int s = e.encodeSequence();
    // encodeTBSCertList may hand back cached bytes; signature must be set before this runs,
    // because it is written as the final element.
    e.encodeAny(encodeTBSCertList());
    outerSigAlgorithm.encode(e);
    e.encodeBitString(signature);
    e.endOf(s);
  }

  /**
   * Two CRLs are equal only when their full DER encodings match byte for byte; any failure to
   * encode either one counts as unequal.
   */
  public boolean equals(Object crl)
  {
    byte[] encoded0;
    byte[] encoded1;
    if (!(crl instanceof X509CRL))
	    return false;

    try {
	    encoded0 = getEncoded();
	    encoded1 = ((X509CRL) crl).getEncoded();
    } catch (Exception e) {
	    return false;
    }

    if (encoded0.length != encoded1.length)
	    return false;

    for (int i=0; i<encoded0.length; i++)
	    if (encoded0[i] != encoded1[i])
	      return false;

    return true;
  }

  public int getCRLEntrySize() {
		return entries.size(); 
  }

	public Set getCriticalExtensionOIDs()
	{
		return extensions.getCriticalOIDs();
  }

  public byte[] getEncoded() throws CRLException {
    
		try {
      // A rebuild runs when either flag is set or nothing is cached; encode in turn rebuilds
      // tbsBytes only when tbsDirty is set.
      if(tbsDirty || encodedDirty || encoded == null) {
        DEREncoder e = new DEREncoder();
        encode(e);
        encoded = e.toByteArray();
        e.finish();
        encodedDirty = false;
      }
    } catch(ASN1Exception e) {
      throw new CRLException(e.toString());
    }
    return encoded;
	}

	public Extension getExtension(String oid)
	{
		return extensions.getExtension(oid);
  }

	public byte[] getExtensionValue(String oid)
	{
		return extensions.getExtensionValue(oid);
  }
  
  public Extensions getExtensions(){
    // Returns the live collection, and changes made through it don't set tbsDirty.
    return extensions;
  }

  public Principal getIssuerDN()
  {
		return issuer;
  }


  public X500Principal getIssuerX500Principal()
  {
    try {
		  // Any failure to encode or parse the issuer yields null instead of an exception.
		  return new X500Principal(issuer.getEncoded());
    } catch(Exception e) {
      return null;
    }
  }

  public Date getNextUpdate()
  {
    if(nextUpdate == null) return null;
    // When nextUpdate reads earlier than thisUpdate, a copy moved forward 100 years in GMT is
    // returned, so year Y is reported as year Y+100; the stored value is left as it is.
    if (nextUpdate.getTime().before(thisUpdate.getTime())){
	    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
	    cal.setTime(nextUpdate.getTime());
	    cal.add(Calendar.YEAR, 100);
	    return new Date(cal.getTime().getTime());
    }
    else{
	    return nextUpdate.getTime();
    }
  }

	/**
	 * Returns a set of the non-critical extensions for this CRL.
   */
  public Set getNonCriticalExtensionOIDs()
  {
		return extensions.getNonCriticalOIDs();
  }

	public X509CRLEntry getRevokedCertificate(BigInteger crl) 
  {
		// !! Could be improved to do a binary search...
		for(int i=0; i<entries.size(); i++)
		{
			X509CRLEntry entry = (X509CRLEntry)entries.elementAt(i);
			// A linear scan with BigInteger.equals that returns the first match, so with duplicate
			// serials the earlier entry wins; it returns null when there is no match.
			if(crl.equals(entry.getSerialNumber()))
				return entry;
		}
		return null;
  }

	public Set getRevokedCertificates()
	{
		// Returns null rather than an empty set when the CRL has no entries.
		if(entries.size() > 0)
			return new HashSet(entries);
		return null;
  }

  public String getSigAlgName()
  {
    return sigAlgorithm.getAlgName();
  }

  public String getSigAlgOID()
  {
    return sigAlgorithm.getAlg();
  }

  public byte[] getSigAlgParams()
  {
    return sigAlgorithm.getParameter();
  }

  public byte[] getSignature()
  {
    return signature.getAsByteArray();
  }

  /**
   * Returns the cached or rebuilt TBS bytes; ASN.1 errors, including entry encoding failures,
   * arrive as CRLException.
   */
  public byte[] getTBSCertList() throws CRLException
  {
		try {
			byte[] data = encodeTBSCertList();
			if(data == null) 
      {
				throw new CRLException("Unable to encode TBSCertList");
      }
      return data;
		} catch(ASN1Exception e) {
			throw new CRLException(e.toString());
		}
  }

  public Date getThisUpdate()
  {
    return thisUpdate.getTime();
  }

  public int getVersion() 
  {
		return version;
  }

	public boolean hasExtensions()
	{
		return (extensions.size() > 0);
  }

	/**
	 * Returns true IFF this CRL has a critical extension that is not supported.
	 * @return true if there exists a critical extension that we cannot parse.
	 */
	public boolean hasUnsupportedCriticalExtension()
	{
		return extensions.hasUnsupportedCritical(new X509ExtensionBuilder());
  }

  /**
   * A certificate of another type is re-parsed from its encoding, and if that fails the answer is
   * false. Only a certificate whose issuer equals this CRL's issuer is then looked up by serial
   * number.
   */
  public boolean isRevoked(Certificate cert) 
  {
		X509CertImpl c;
		// put cert in an X509Cert for easy decoding
		if(cert instanceof X509CertImpl)
			c = (X509CertImpl)cert;
		else {
			try {
				c = new X509CertImpl(cert.getEncoded());
			} catch(Exception e) {
				return false;
			}
		}			

		// Is this cert issued by us?  If not, goodbye.
		if(!this.issuer.equals(c.getIssuerDN()))
			return false;

		// Now check the revoked entries.
		X509CRLEntry entry = getRevokedCertificate(c.getSerialNumber());
		if(entry != null)
			return true;

		return false;
  }

	public void removeExtension(String oid)
	{
		tbsDirty = true;
		extensions.remove(oid);
  }

  public void setIssuerDN(Name issuer) 
  {
		tbsDirty = true;
    this.issuer = issuer;
  }

  public void setIssuerDN(String iss)
  {
		tbsDirty = true;
		// Changes the existing Name in place, while the Name overload replaces the reference.
		issuer.set(iss);
  }

  public void setNextUpdate(Date next) {
		tbsDirty = true;
    // Creates the Time on first use, so a CRL without a next update gains the field.
    if (nextUpdate == null)
	    nextUpdate = new Time();
    nextUpdate.setTime(next);
  }

  public void setSigAlg(AlgorithmID sig)
  {
		// Separate copies go to both places, so the inner and outer algorithms match and later
		// changes to the argument don't reach this CRL.
		sigAlgorithm = (AlgorithmID)sig.clone(); 
		outerSigAlgorithm = (AlgorithmID)sig.clone(); 
		tbsDirty = true;
    encodedDirty = true;
  }

  public void setSignature(byte[] sig)
  {
    if (signature == null)
	    signature = new ASN1BitString();
    signature.setByteArray(sig);
    // Only the outer encoding is invalidated, because the TBS bytes don't contain the signature.
    encodedDirty = true;
  }

  public void setThisUpdate(Date thisUpdate) {
		tbsDirty = true;
    this.thisUpdate.setTime(thisUpdate);
  }

  public void setVersion(int version) 
  {
		tbsDirty = true;
    this.version = version;
  }

  public void sign(PrivateKey privateKey, AlgorithmID alg)
    throws InvalidKeyException, NoSuchAlgorithmException, CRLException
  {
    // Uses the library's own provider by name; passing null to the three-argument form uses the
    // default provider lookup instead.
    sign(privateKey, alg, LordaraProvider.NAME);
  }

  /**
   * Sign this crl with a private key and a specific signature alg and provider.
   * This will set the outerSigAlgorithm and signature values.
   */
  public void sign(PrivateKey privateKey, AlgorithmID alg, String provider)
    throws InvalidKeyException, NoSuchAlgorithmException, CRLException
  {
    Signature sig = null;
    try {
	    if (provider == null)
	      sig = Signature.getInstance(alg.getAlgName());
	    else
	      sig = Signature.getInstance(alg.getAlgName(), provider);
    } catch (NoSuchProviderException e) {
            e.printStackTrace(); 
	    throw new CRLException(e.toString());
    }
    // The inner algorithm is set and the TBS forced dirty before hashing, so the signed bytes name
    // the same algorithm that becomes the outer one below; alg is stored by reference here, not
    // cloned.
    sigAlgorithm = alg;
    tbsDirty = true;

    try {
	    sig.initSign(privateKey);
          getTBSCertList();
	    sig.update(getTBSCertList());
	    byte[] s = sig.sign();

	    if (signature == null)
	      signature = new ASN1BitString();
	    // The raw signature bytes become the bit string, and encodedDirty makes the next
	    // getEncoded include them.
	    signature.setByteArray(s);
	    encodedDirty = true;

	    outerSigAlgorithm = alg;
    } catch (SignatureException e) {
	    throw new CRLException(e.toString());
    }
  }

	public String toString()
	{
		StringBuffer sb = new StringBuffer(8 * 1024);
		sb.append("Version : ");
		sb.append(version);
		sb.append('\n');

		sb.append("Signature Algorithm : ");
		sb.append(sigAlgorithm.getAlgName());
		sb.append('\n');

		sb.append("Issuer : ");
		sb.append(issuer.toString());
		sb.append('\n');

		sb.append("This Update : ");
		sb.append(thisUpdate.toString());
		sb.append('\n');

		if(nextUpdate != null) {
			sb.append("Next Update : ");
			sb.append(nextUpdate.toString());
			sb.append('\n');
		}

		sb.append("CRL Entries : ");
		sb.append(entries.size());
		sb.append(" entries\n");
		for(int i=0; i<entries.size(); i++)
		{
			Object entry = entries.elementAt(i);
			// Entries of other types fall back to their own toString, without the indentation used
			// for X509CRLEntryImpl.
			if(entry instanceof X509CRLEntryImpl)
				((X509CRLEntryImpl)entry).toString(sb, 1);
			else
				sb.append(entry.toString());
		}

		if(extensions.size() > 0) {
			X509ExtensionBuilder xeb = new X509ExtensionBuilder();
			sb.append("X509v3 Extensions :\n");

			for(int i=0; i<extensions.size(); i++)
			{
				Extension e = (Extension)extensions.elementAt(i);
				xeb.build(e).toString(sb, 1);
			}
		}

    sb.append("SignatureAlgorithm : ");
    sb.append(outerSigAlgorithm.getAlgName());
    sb.append('\n');

    if(signature != null) {
      sb.append("Signature : ");
      sb.append(signature.getUnusedBits());
      sb.append(" unused bits\n");

      // Dumps the signature bytes in hex at 48 per line with one level of indent.
      sb.append(Hex.prettyDump(signature.getAsByteArray(), 48, ' ', 1));
      sb.append('\n');
    }
    return new String(sb);
	}

  public void verify(PublicKey key)
     throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchProviderException, SignatureException,
            CRLException
  {
    verify(key, LordaraProvider.NAME);
  }

  public void verify(PublicKey key, String sigProvider)
    throws InvalidKeyException, NoSuchAlgorithmException,
	   NoSuchProviderException, SignatureException,
	   CRLException
  {
    Signature sig;
    if (sigProvider == null) {
	    // The algorithm comes from the inner sigAlgorithm, and the check runs over getTBSCertList,
	    // which for an unmodified decoded CRL returns the received bytes.
	    sig = Signature.getInstance(getSigAlgName());
    } else {
	    sig = Signature.getInstance(getSigAlgName(), sigProvider);
    }

    sig.initVerify(key);
    sig.update(getTBSCertList());
    // A mismatch raises CRLException, while key and provider problems propagate as their own
    // exception types.
    if (sig.verify(getSignature()) == false)
	    throw new CRLException("Bad Signature");
  }
}
