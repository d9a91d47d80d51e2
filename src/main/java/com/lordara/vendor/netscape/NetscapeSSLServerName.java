package com.lordara.vendor.netscape;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.x509.extensions.SettableExtension;

import java.security.cert.X509Certificate;

/**
 * Netscape SSL server name certificate extension.
 */
public class NetscapeSSLServerName 
	extends Extension 
	implements SettableExtension 
{

	/**
	 * Oid of this extension
	 */
	public final static String OID = "2.16.840.1.113730.1.12";

	/**
	 * Netscape SSL server name
	 */
	private String serverName = null;

	
	/**
	 * Default constructor - required for use with extensions factory
	 */
	public NetscapeSSLServerName() {
		// An empty name makes skipEncoding() return true, so a factory-built instance is not
		// encoded until a name is loaded or set.
		this(false, "");
	} //...NetscapeSSLServerName()
	
	
	/**
	 * Primary constructor that sets extension oid and initial value
	 * 
	 * @param 	critical	flag indicating whether this extension is 
	 * 						marked critical
	 * @param 	serverName	string server name
	 */
	public NetscapeSSLServerName(boolean critical, String serverName) {
		
		setExtensionID(OID);
		setCritical(critical);
		// Assigns the field directly instead of calling set(), so dirty is not raised here. A null
		// name throws NullPointerException.
		this.serverName = new String(serverName);
		
	} //...NetscapeSSLServerName()

	
	/**
	 * Decoder constructor.  Takes a DER encoded byte array and attempts
	 * to decode it as a NetscapeSSLServerName.
	 * 
	 * @param derEncoded 	the bytes of the extension in DER
	 */
	public NetscapeSSLServerName(byte[] derEncoded) 
	{	
		this();
		
		// Works on its own copy, so later changes to the caller's array do not reach this
		// extension.
		extensionValue = 
			(byte[])derEncoded.clone();
		
		stripHeader();
		
	} //...NetscapeSSLServerName()

	
	/**
	 * Decodes the extensionValue field as an IA5 string.
	 */
	@Override
	protected void decodeContent() 
	{	
		DERDecoder derDecoder = new DERDecoder(extensionValue);
		serverName = derDecoder.decodeIA5String();
	} //...decodeContent()

	
	/**
	 * Method to prepare the extensionValue data for persisting.  The
	 * server name is encoded as an IA5 string.
	 */
	@Override
	protected void prepareEncode() {
		
		DEREncoder encoder = new DEREncoder();
		encoder.encodeIA5String(serverName);
		extensionValue = encoder.toByteArray();
		
	} //...prepareEncode()
	

	/**
	 * Method to indicate that this extension should not be encoded.
	 *
	 * @return If true, the extension will not be encoded at all
	 */
	@Override
	protected boolean skipEncoding() {
        // A null or empty name leaves the extension out of the encoding entirely.
        return (serverName == null  || serverName.length() == 0);
    } //...skipEncoding()


	public String getSSLServerName() {
		return serverName;
	} //...getSSLServerName()

	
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
		serverName = new String(valueAsString);
		return true;
	} //...loadExtension()
	

	
	/**
	 * Mutator setting ssl server name 
	 */
	public void set(String serverName) {
		// dirty is raised before the copy, so a null name throws after the flag is already set.
		dirty = true;
		this.serverName = new String(serverName);
	} //...set()

	
} //...NetscapeSSLServerName
