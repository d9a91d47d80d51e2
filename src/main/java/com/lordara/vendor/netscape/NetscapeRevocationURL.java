package com.lordara.vendor.netscape;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.x509.extensions.SettableExtension;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.X509Certificate;

/**
 * Netscape revocation URL certificate extension.
 */
public class NetscapeRevocationURL 
	extends Extension 
	implements SettableExtension 
{

	/**
	 * Oid of this extension
	 */
	public final static String OID = "2.16.840.1.113730.1.3";

	/**
	 * Netscape revocation url
	 */
	private String revocationURL = null;

	
	/**
	 * Default constructor - required for use with extensions factory
	 */
	public NetscapeRevocationURL() {
		// An empty value makes skipEncoding() return true, so an instance built by the extensions
		// factory is left out of any encoding until a URL is loaded or set.
		this(false, "");
	} //...NetscapeRevocationURL()
	
	
	/**
	 * Primary constructor that sets extension oid and initial value
	 * 
	 * @param 	critical		flag indicating whether this extension is 
	 * 							marked critical
	 * @param 	revocationURL	string revocationURL
	 */
	public NetscapeRevocationURL(boolean critical, String revocationURL) {
		
		// The OID and criticality are set before set(), which marks the extension dirty so it is
		// encoded again.
		setExtensionID(OID);
		setCritical(critical);
		set(revocationURL);
		
	} //...NetscapeRevocationURL()


	/**
	 * Secondary constructor
	 * 
	 * @param 	critical	flag indicating whether this extension is 
	 *                                                          marked critical
	 * @param 	revocationURL	url revocationURL
	 */
	public NetscapeRevocationURL(boolean critical, URL revocationURL) {	
		// A null URL throws NullPointerException here, before the primary constructor runs.
		this(critical, revocationURL.toString());		
	} //...NetscapeRevocationURL()


	/**
	 * Decoder constructor.  Takes a DER encoded byte array and attempts
	 * to decode it as a NetscapeRevocationURL.
	 * 
	 * @param derEncoded 	the bytes of the extension in DER
	 */
	public NetscapeRevocationURL(byte[] derEncoded) 
	{	
		this();
		
		// Works on its own copy, so later changes to the caller's array do not reach this
		// extension.
		extensionValue = 
			(byte[])derEncoded.clone();
		
		stripHeader();
		
	} //...NetscapeRevocationURL()

	
	/**
	 * Decodes the extensionValue field as an IA5 string.
	 */
	@Override
	protected void decodeContent() 
	{	
		DERDecoder derDecoder = new DERDecoder(extensionValue);
		
		revocationURL = derDecoder.decodeIA5String();
		
	} //...decodeContent()

	
	/**
	 * Method to prepare the extensionValue data for persisting.  The
	 * revocation url is encoded as an IA5 string.
	 */
	@Override
	protected void prepareEncode() {
		
		DEREncoder encoder = new DEREncoder();
		
		encoder.encodeIA5String(revocationURL);
		extensionValue = encoder.toByteArray();
		
	} //...prepareEncode()
	

	/**
	 * Method to indicate that this extension should not be encoded.
	 *
	 * @return If true, the extension will not be encoded at all
	 */
	@Override
	protected boolean skipEncoding() {
        // A null or empty URL leaves the extension out of the encoding entirely.
        return (revocationURL == null  || revocationURL.length() == 0);
    } //...skipEncoding()


	public String getRevocationURL() {
		return revocationURL;
	} //...getRevocationURL()
	

	public URL getRevocationURLAsURL() 
		throws MalformedURLException
	{
		// Throws MalformedURLException for any value that does not parse, including the empty
		// default.
		return new URL(revocationURL);
	} //...getRevocationURLAsURL()

	
	/**
	 * Loads the extension from its criticality and string value
	 */
	@Override
	public boolean loadExtension(
			boolean isCritical, 
			String valueAsString, 
			X509Certificate certificate) 
	{
		setCritical(isCritical);
		// A null value throws NullPointerException. Unlike set(), this does not mark the extension
		// dirty.
		revocationURL = new String(valueAsString);
		return true;
	} //...loadExtension()
	

	
	/**
	 * Mutator setting url 
	 */
	public void set(String revocationURL) {
		// new String rejects null with NullPointerException. At that point dirty is already true.
		dirty = true;
		this.revocationURL = new String(revocationURL);
	} //...set()

	
	/**
	 * Mutator setting url as url 
	 */
	public void set(URL url) {
		dirty = true;
		this.revocationURL = url.toString();
	} //...set()

	
} //...NetscapeRevocationURL
