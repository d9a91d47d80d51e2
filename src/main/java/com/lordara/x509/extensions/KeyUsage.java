/*
 * Keeps key usage flags in a 16-bit int whose high byte is the first content byte of a DER BIT
 * STRING and whose low byte is the second, so the first named bit is bit 15. decodeContent and
 * prepareEncode convert between this int and the BIT STRING bytes by hand, and encoding computes
 * the unused-bits count. Flags change through setUsage, clearUsage or the keyword list in
 * loadExtension, and toString lists the set flags by name.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;

import java.security.cert.X509Certificate;
import java.util.StringTokenizer;

public class KeyUsage extends Extension implements SettableExtension
{
	public static final String OID = "2.5.29.15";
	public static final int CRL_SIGN         = 1 << 9;
	public static final int DATA_ENCIPHERMENT      = 1 << 12;
	public static final int DECIPHER_ONLY          = 1 << 7;
	public static final int DIGITAL_SIGNATURE      = 1 << 15;
	public static final int ENCIPHER_ONLY          = 1 << 8;
	public static final int KEY_AGREEMENT          = 1 << 11;
	public static final int KEY_CERT_SIGN          = 1 << 10;
	public static final int KEY_ENCIPHERMENT       = 1 << 13;
	public static final int NON_REPUDIATION        = 1 << 14;
	/**
	 * masks[n] keeps the top 8-n bits of a byte and clears the n unused trailing bits. Entry 8
	 * clears the whole byte.
	 */
	private static final byte[] masks = { (byte)0xff, (byte)0xfe, (byte)0xfc, (byte)0xf8,
						(byte)0xf0 ,(byte)0xe0, (byte)0xc0, (byte)0x80, (byte)0x00 };
	private byte unusedBits;
	private int usage;

	public KeyUsage()
	{
		// The default is critical with no flags, which skipEncoding treats as empty.
		this( true, 0 );
	}

	public KeyUsage( boolean critical, int usages )
	{
		super.setExtensionID( OID );
		super.setCritical(critical);
		unusedBits = 0;
		usage = usages;
	}

	public KeyUsage(byte[] extnValue) throws CloneNotSupportedException
	{
		this();
		super.extensionValue = (byte[])extnValue.clone();
		super.stripHeader();
	}

	@Override
	protected void decodeContent()
	{
		byte value[] = super.extensionValue;
		int len = value[1];
		// The first byte must be the BIT STRING tag 3. Bytes 1 and 2 hold the length and the
		// unused-bits count.
		if(value[0] != 3) {
			throw sneakyThrow( new ASN1Exception( "Illegal Encoding" ) ); 
		}

		unusedBits = value[2];
		// Masking with 0xffff drops the sign extension of the byte. Example: 03 02 05 A0 gives
		// usage 0xA000. A length of 3 or more adds a second content byte in the low bits.
		usage = value[3] << 8 & 0xffff;
		if(len >= 3)
			usage |= value[4] & 0xff;
	}

	@Override
	protected void prepareEncode()
	{
		// A second content byte is needed only when a low-byte bit such as DECIPHER_ONLY is set.
		// The length byte is then 3 instead of 2.
		boolean hasLowByte = (usage & 0xff) > 0;
		int len = (hasLowByte) ? 2 : 1;
		byte[] bytes = new byte[len + 3];
		bytes[0] = 3;
		bytes[1] = (byte)((len != 2) ? 2 : 3);
		byte b = (byte)((len != 2 ? usage >>> 8 : usage) & 0xff);
		// Counts trailing zero bits of the last content byte, starting from 0. Example:
		// usage 0xA000 gives the byte 0xA0, so 5 bits are unused and the encoding is 03 02 05 A0.
		unusedBits = 0;
		for(int bit = 1; unusedBits < 9 && (b & bit) == 0; unusedBits++, bit <<= 1);
		bytes[2] = unusedBits;
		// Two-byte example: usage 0x8080 gives b = 0x80 and 7 unused bits, so the encoding is 03
		// 03 07 80 80.
		bytes[3] = (byte)((usage >>> 8) & 0xff);
		if(len == 2)
		{
			bytes[4] = (byte)(usage & 0xff);
			bytes[4] &= masks[unusedBits];
		} else
		{
			bytes[3] &= masks[unusedBits];
		}
		super.extensionValue = bytes;
	}

	public void clearUsage(int flag)
	{
		super.dirty = true;
		unusedBits = 0;
		usage &= ~flag;
	}

	@Override
	protected boolean skipEncoding()
	{
		return usage == 0;
	}

	public boolean[] getBooleanArray()
	{
		// Index i holds the flag at bit 15 - i, so the array follows BIT STRING order from
		// DIGITAL_SIGNATURE to DECIPHER_ONLY.
		boolean[] bits = new boolean[9];
		bits[0] = (usage & DIGITAL_SIGNATURE) != 0;
		bits[1] = (usage & NON_REPUDIATION) != 0;
		bits[2] = (usage & KEY_ENCIPHERMENT) != 0;
		bits[3] = (usage & DATA_ENCIPHERMENT) != 0;
		bits[4] = (usage & KEY_AGREEMENT) != 0;
		bits[5] = (usage & KEY_CERT_SIGN) != 0;
		bits[6] = (usage & CRL_SIGN) != 0;
		bits[7] = (usage & ENCIPHER_ONLY) != 0;
		bits[8] = (usage & DECIPHER_ONLY) != 0;

		return bits;
	}

    public boolean isProperUsage (int checkFlag)
        { return (usage & checkFlag) != 0; }

    @Override
    public boolean loadExtension( 
			boolean bCritical,
			String sValue,
			X509Certificate x509c)
    {
        super.setCritical( bCritical );

        // Tokens are split on whitespace and commas and matched without regard to case. Unknown
        // words are ignored, and matches are ORed into the current flags without clearing them
        // first. Example: "digitalSignature, keyCertSign" adds 0x8000 and 0x0400.
        StringTokenizer st = new StringTokenizer (sValue, "\t\n\r\f, ");
        while (st.hasMoreTokens()) {
            String token = st.nextToken().toLowerCase();
            if( token.equals("digitalsignature") ) {
                usage |= DIGITAL_SIGNATURE;
            }
            else if(token.equals("nonrepudiation")) {
                usage |= NON_REPUDIATION;
            }
            else if(token.equals("keyencipherment")) {
                usage |= KEY_ENCIPHERMENT;
            }
            else if(token.equals("dataencipherment")) {
                usage |= DATA_ENCIPHERMENT;
            }
            else if(token.equals("keyagreement")) {
                usage |= KEY_AGREEMENT;
            }
            else if(token.equals("keycertsign")) {
                usage |= KEY_CERT_SIGN;
            }
            else if(token.equals("crlsign")) {
                usage |= CRL_SIGN;
            }
            else if(token.equals("encipheronly")) {
                usage |= ENCIPHER_ONLY;
            }
            else if(token.equals("decipheronly")) {
                usage |= DECIPHER_ONLY;
            }
        } 
        return true;
    }

    public void setUsage(int flag)
	{
		super.dirty = true;
		unusedBits = 0;
		usage |= flag;
	}

    @Override
    public void toString(StringBuffer sb, int indent)
	{
		appendIndent( sb, indent );
		sb.append("X509v3 Key Usage:");
		if (super.critical)
			sb.append(" critical");
		sb.append( '\n' );

		appendIndent( sb, indent + 1 );
		if(isProperUsage(DIGITAL_SIGNATURE)) 
			sb.append("Digital Signature, ");
		if(isProperUsage(NON_REPUDIATION))
			sb.append("Non Repudiation, ");
		if(isProperUsage(KEY_ENCIPHERMENT))
			sb.append("Key Encipherment, ");
		if(isProperUsage(DATA_ENCIPHERMENT))
			sb.append("Data Encipherment, ");
		if(isProperUsage(KEY_AGREEMENT))
			sb.append("Key Agreement, ");
		if(isProperUsage(KEY_CERT_SIGN))
			sb.append("Certificate Sign, ");
		if(isProperUsage(CRL_SIGN))
			sb.append("CRL Sign, ");
		if(isProperUsage(ENCIPHER_ONLY))
			sb.append("Encipher Only, ");
		if(isProperUsage(DECIPHER_ONLY ))
			sb.append("Decipher Only");
		// Every label but the last ends in ", ". A trailing space therefore means the final two
		// characters are that separator, and they are removed.
		if(sb.charAt(sb.length() - 1) == ' ')
			sb.delete(sb.length() - 2, sb.length());
		sb.append( '\n' );
	}

	/** Rethrows a checked exception without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// Callers write throw sneakyThrow(...) so the compiler sees the branch end. T is inferred
		// as an unchecked type there, so the exception escapes without a throws clause.
		throw (T) thrown;
	}
}
