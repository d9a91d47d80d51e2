package com.lordara.pkix.cmp;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Type;

import java.util.ResourceBundle;

public class PKIFailureInfo implements ASN1Type
{
	public static final int		BAD_ALGORITHM			= 0;
	public static final int		BAD_MESSAGE			= 1;
	public static final int		BAD_REQUEST			= 2;
	public static final int		BAD_TIME			= 3;
	public static final int		BAD_CERT_ID			= 4;
	public static final int		BAD_DATA_FORMAT			= 5;
	public static final int		WRONG_AUTHORITY			= 6;
	public static final int		INCORRECT_DATA			= 7;
	public static final int		MISSING_TIMESTAMP		= 8;
	public static final int		BAD_POP				= 9;
	public static final int		CERT_REVOKED			= 10;
	public static final int		CERT_CONFIRMED			= 11;
	public static final int		WRONG_INTEGRITY			= 12;
	public static final int		BAD_RECIPIENT_NONCE		= 13;
	public static final int		TIME_NOT_AVAILABLE		= 14;
	public static final int		UNACCEPTED_POLICY		= 15;
	public static final int		UNACCEPTED_EXTENSION	= 16;
	public static final int		ADDITIONAL_INFO_NOT_AVAILABLE =17;
	public static final int		BAD_SENDER_NONCE		= 18;
	public static final int	BAD_CERTTEMPLATE			= 19;
	public static final int		SIGNER_NOT_TRUSTED		= 20;
	public static final int		TRANSACTION_ID_IN_USE	= 21;
	public static final int		UNSUPPORTED_VERSION		= 22;
	public static final int		NOT_AUTHORIZED			= 23;
	public static final int		SYSTEM_UNAVAIL			= 24;
	public static final int		SYSTEM_FAILURE			= 25;
	public static final int		DUPLICATE_CERTREQUEST	= 26;


	private static ResourceBundle	reasonBundle;

	static
	{
		reasonBundle = ResourceBundle.getBundle(
			"com.lordara.i18n.pkix.PKIFailureInfo_Text");
	}


	public static String getReasonText(int bit)
	{
		String	retval;

		if((bit < 0) || (bit > 26) || (reasonBundle == null))
		{ retval = null; }
		else
		{ retval = reasonBundle.getString(Integer.toString(bit)); }

		return(retval);
	}


	private boolean[]		failBits;


	public PKIFailureInfo()
	{
		failBits = new boolean[27];
	}


	public void decode(ASN1Decoder dec)
	{
		int			i;
		ASN1BitString	bits;
		boolean[]	flags;

		bits = dec.decodeBitString();

		flags = bits.getAsBooleanArray();

		int length = flags.length <= failBits.length?flags.length:failBits.length;
		System.arraycopy(flags, 0, failBits, 0, length );
		for(i=length;i<failBits.length;i++)
		{ failBits[i] = false; }
	}


	public void encode(ASN1Encoder enc)
	{ enc.encodeBitString(new ASN1BitString(failBits, true)); }


	/**
	 * Check if the bit is set in this PKIFailureInfo, with the
	 * specified bit (counting from 0,top to bottom) being set.
	 * @param bit The bit position to check in the PKIFailureInfos bitstring
	 * @return <CODE>true</CODE> if the specified bit is on, <CODE>false</CODE> else
	 */
	public boolean isAReason(int bit)
	{
		boolean		isset;

		if((bit >= 0) && (bit < failBits.length))
		{ isset = failBits[bit]; }
		else
		{ isset = false; }

		return(isset);
	}


	/**
	 * A convenience method to determine whether the bit string in this
	 * class is the empty set.
	 * @return <CODE>true</CODE> if the bits are all off
	 *          <CODE>false</CODE> else.
	 */
	public boolean isClear()
	{
		boolean		retval;
		int			i;

		retval = true;
		for(i=0;i<failBits.length;i++)
		{
			if(failBits[i] == true)
			{
				retval = false;
				break;
			}
		}

		return(retval);
	}


	/**
	 * Turn on a reason bit in the failInfo set
	 * @param bit the bit position in the failInfo set to set.
	 */
	public void setFailInfo(int bit)
	{ failBits[bit] = true; }


	/**
	 * Reset ALL the bits in the failInfoBits set to <CODE>false</CODE>.
	 */
	public void unsetFailInfo()
	{
		int		i;

		for(i=0;i<failBits.length;i++)
			{ failBits[i] = false; }
	}


	/**
	 * Turn off a reason bit in the failInfo set.
	 * @param bit The bit position in the failInfo set to unset.
	 */
	public void unsetFailInfo(int bit)
	{ failBits[bit] = false; }
}
