/*
 * Holds an iPAddress general name as raw bytes: 4 for IPv4 or 16 for IPv6, or 8 or 32 when the
 * second half is a subnet mask for the first. parseName turns strings into these layouts. decode
 * reads an OCTET STRING and checks its length, and encode writes the bytes back unchanged. When a
 * mask is present, equals and hashCode compare the masked address. getName shows an IPv4 mask in
 * dotted form and an IPv6 mask as a prefix length. constrains compares two type-7 names by their
 * networks.
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.StringTokenizer;

/**
	iPAddress General Name.  The ip address should be stored in
	network byte order. Eg if ip address = 123.456.789.0, it
	should be stored as a array of bytes in that order. Thus,
	decimal(<code>(char)123</code>) = 0x7b
	<code>address[0] = (byte)0x7b;</code>

	<pre>

IPAddress       :: = OCTET STRING

   </pre>

   The OCTET STRING contains either an IP version 4 address or a
   complete IP version 6 address.
 */
public class IPAddressName implements GeneralNameInterface
{

/** masks for a mask byte with the given number of leading one bits */
static final byte[] prefixMasks =
{
	(byte)0x00,
	(byte)0x80,
	(byte)0xc0,
	(byte)0xe0,
	(byte)0xf0,
	(byte)0xf8,
	(byte)0xfc,
	(byte)0xfe
};


/**
 * May be null; getName then prints the root address space, and equals treats two null addresses as
 * equal.
 */
private byte[]	address;






IPAddressName(ASN1Decoder decoder)
{
	decode(decoder);
}

/**
	Construct <code>IPAddressName</code> given a string representing
	an IP address and mask as in CIDR notation. For example,
	"1.2.3.4/255.0.0.0"
	<br>
	ByteArray order for IP address is network byte order as described
	above.
 */
public IPAddressName(String name)
{
	parseName(name);
}






/**
	Construct <code>IPAddressName</code> from an <code>InetAddress</code>.
	<br>
	ByteArray order for IP address is network byte order as described
	above.
 */
public IPAddressName(InetAddress address)
{
	this.address = address.getAddress();
}






public IPAddressName(byte[] address)
{
	// Null passes this length check.
	if( (address != null) && (address.length != 4) &&
	    (address.length != 8) && (address.length != 16) &&
	    (address.length != 32))
	{
		throw new IllegalArgumentException(
		"Invalid IP address bytes");
	}
	this.address = address;
}







/**
 * Parses colon-separated hex groups into two bytes each, starting at index first, and returns the
 * number of bytes written. For example, "1:ab" writes 00 01 00 ab and returns 4. The array must
 * have room for every group.
 */
private static int parseIPv6Groups(byte[] ipParts,
					int first, String s)
				throws NumberFormatException
{
int	offset = 0;
int	currentByte = 0;

	while(s.length() > 0)
	{
	int	sepPos = s.indexOf(':', 0);
	String	part = (sepPos < 0) ? s.substring(0) : s.substring(0, sepPos);
	int	currentIpPart = Integer.parseInt(part, 16);

		// A value above 0xffff would not fit in the group's two bytes.
		if(currentIpPart > 0xffff)
			throw new IllegalArgumentException(
				"Invalid IPv6 address : " + s);
		else
		{
			ipParts[first + offset++] = (byte)(currentIpPart>>>8);
			ipParts[first + offset++] = (byte)(currentIpPart&0xff);
			currentByte += 2;
		}
		// Drops the parsed group and its colon; without a colon this was the last group.
		s = (sepPos < 0) ? "" : s.substring(sepPos + 1);
	}

	return currentByte;
}







private static byte[] parseIPv4(String s)
{
StringTokenizer	tokens = new StringTokenizer(s, ".");
int		numTokens = tokens.countTokens();
byte		ipBytes[];
int		i;

	// Any count other than four tokens, such as "1.2.3", is rejected.
	if(numTokens != 4)
		throw new IllegalArgumentException(
			"Invalid IPv4 address : " + s);

	ipBytes = new byte[4];
	for(i = 0;  i < ipBytes.length;  i++)
	try
	{
		String s2 = tokens.nextToken();
		int v = Integer.parseInt(s2, 10);
		// Each octet must lie in 0 to 255.
		if((v < 0) || (v > 255))
			throw new IllegalArgumentException(
				"Invalid IPv4 address : " + s);
		ipBytes[i] = (byte)v;
	}

	catch(NumberFormatException nfe)
	{
		throw new IllegalArgumentException(
			"Invalid IPv4 address : " + s);
	}

	return ipBytes;
}







/**
 * Without "::" the groups must fill all 16 bytes. With one "::" the leading groups go at the
 * front, the trailing groups are right-aligned at the end, and zeros fill the gap.
 */
private static byte[] parseIPv6(String s)
{
byte	ipBytes[] = new byte[16];
int	separor = s.indexOf("::");
int	currentAnchor = 0;

	if(separor < 0)
		if(parseIPv6Groups(ipBytes, 0, s) != 16)
			throw new IllegalArgumentException(
				"Invalid IPv6 address : " + s);
		else	;
	else
	{
		currentAnchor = separor+2;
		// A second "::" is rejected because the gap could not be placed.
		if(s.indexOf("::", currentAnchor) >= 0)
			throw new IllegalArgumentException(
				"Invalid IPv6 address : " + s);
		else
		{
		// The scratch array is sized to the room left after the leading groups. For "1::2", the
		// leading part writes 2 bytes, so the array holds 14. The trailing 00 02 is then copied to
		// ipBytes[14..15].
		byte	previous[] = new byte[ipBytes.length -
			parseIPv6Groups(ipBytes, 0, s.substring(0, separor))];
		int	numBytes = parseIPv6Groups(previous, 0,
				s.substring(currentAnchor));

			// With nothing after "::", as in "1::", the tail stays zero.
			if(numBytes > 0)
				System.arraycopy(previous, 0,
					ipBytes, ipBytes.length-numBytes,
					numBytes);
		}
	}

	return ipBytes;
}







public int constrains(GeneralNameInterface nameInterface)
{
IPAddressName	other;

	if(nameInterface == null || nameInterface.getType() != 7)
		return -1;
	else	;

	// Type 7 is taken to mean an IPAddressName, which this cast relies on.
	other = (IPAddressName)nameInterface;

	if(equals(other)) return 0;
	else	;

byte	anotherAddress[] = other.getBytes();

	// Null addresses are settled before any length is read: null on the other side gives 1, null
	// here gives 2. Two plain IPv4 addresses that are not equal give 3.
	if(anotherAddress == null)
		return 1;
	else if(address == null)
		return 2;
	else if( (anotherAddress.length == 4) && (address.length == 4))
		return 3;
	else if( ((anotherAddress.length == 8) && (address.length == 8)) ||
		 ((anotherAddress.length == 32) && (address.length == 32)) )
	{
	int	i;
	// hd splits each array into its address half and its mask half.
	int	hd = address.length/2;
	// address bits set outside the own mask
	boolean	selfOutsideMask = false;
	boolean	otherOutsideMask = false;
	// one network lies inside the other
	boolean	otherWithinSelf = true;
	boolean	selfWithinOther = true;

		for(i = 0;  i < hd;  i++)
		{
		byte	selfMask = address[hd + i];
		byte	otherMask = anotherAddress[hd + i];
		byte	selfMasked = (byte)(address[i] & selfMask);
		byte	selfByOther = (byte)(address[i] & otherMask);
		byte	otherBySelf = (byte)(anotherAddress[i] & selfMask);
		byte	otherMasked = (byte)(anotherAddress[i] & otherMask);
		byte	commonMask = (byte)(selfMask & otherMask);

			if(selfMasked != address[i])
				selfOutsideMask = true;
			if(otherMasked != anotherAddress[i])
				otherOutsideMask = true;
			if( (commonMask != selfMask) || (selfMasked != otherBySelf))
				otherWithinSelf = false;
			if( (commonMask != otherMask) || (otherMasked != selfByOther))
				selfWithinOther = false;
		}

		// When neither side has stray bits, containment decides: 1 if the other is inside this
		// one, 2 for the reverse, 3 for neither.
		if(!selfOutsideMask && !otherOutsideMask)
		{
			if(otherWithinSelf)
				return 1;
			if(selfWithinOther)
				return 2;
			return 3;
		}
		// When there are stray bits, the clean side wins: 1 if this one is clean, 2 if the other
		// is, 0 if neither is.
		if(!selfOutsideMask)
			return 1;
		if(!otherOutsideMask)
			return 2;
		return 0;
	}
	else if( (anotherAddress.length == 8) || (anotherAddress.length == 32))
	{
	int	i;
	int	hd = anotherAddress.length/2;

		for(i = 0;  i < hd && i < address.length;  i++)
			if( (address[i] &
				anotherAddress[hd + i]) != anotherAddress[i])
				break;

		if(i == hd)
			return 2;
	}
	else if((address.length == 8) || (address.length == 32))
	{
	int	i;
	int	hd = address.length/2;

		for(i = 0;  i < hd && i < anotherAddress.length;  i++)
			if( (anotherAddress[i] &
				address[hd + i]) != address[i])
				break;

		if(i == hd)
			return 1;
	}

	// Every case not settled above, including mixed IPv4 and IPv6 lengths, gives 3.
	return 3;
}








public void decode(ASN1Decoder decoder)
{
	address = decoder.decodeOctetString();
	// Only the four layouts the class uses are accepted from an encoding.
	if( (address.length != 4) && (address.length != 8) &&
	    (address.length != 16) && (address.length != 32))
	{
		throw new IllegalArgumentException(
			"Invalid IP address bytes");
	}
}







public void encode(ASN1Encoder encoder)
{
	encoder.encodeOctetString(address);

}







public boolean equals(Object obj)
{
	if(obj == this) return true;
	else if(obj instanceof IPAddressName == false)
		return false;
	else	;

byte	anotherAddress[] = ((IPAddressName)obj).getBytes();

	if( (anotherAddress == null) && (address == null))
		return true;
	else if( (anotherAddress == null) || (address == null) ||
		 (address.length != anotherAddress.length))
		return false;
	else	;

	// Plain addresses compare byte for byte.
	if( (address.length != 8) && (address.length != 32))
		return Arrays.equals(address, anotherAddress);
	else	;

	/**
		The  syntax of iPAddress allows for an optional subnet
		mask, appended to the IP address. Two name constraints
		overlap if the addresses and subnet masks match.
	 */
int	i;
int	hd = address.length/2;
byte	src1[] = new byte[hd];
byte	src2[] = new byte[hd];

	for(i = 0;  i < hd;  i++)
	{
		src1[i] = (byte)(address[i] & address[hd + i]);
		src2[i] = (byte)(anotherAddress[i] & anotherAddress[hd + i]);
		if(src1[i] != src2[i])
			return false;
	}

	// The masks themselves must match exactly.
	for(i = hd;  i < address.length;  i++)
		if(address[i] != anotherAddress[i])
			return false;

	return true;
}







public byte[] getBytes()
{
	return address;
}

/**
	Return type of <code>GeneralName</code>
 */
public int getType()
{
	return 7;
}

/**
	Returns the textual form of the IP address and its mask, if any.
 */
public String getName()
{
String	strbuf;

	if(address == null)
		strbuf = "<root ip address space>";
	else if( (address.length == 4) || (address.length == 8))
	{
		// & 0xff turns each signed byte into its 0 to 255 value.
		strbuf = "" + (address[0] & 0xff) +
				'.' +
				(address[1] & 0xff) +
				'.' +
				(address[2] & 0xff) +
				'.' +
				(address[3] & 0xff);
		if(address.length == 8)
			strbuf += "/" + (address[4] & 0xff) +
				'.' +
				(address[5] & 0xff) +
				'.' +
				(address[6] & 0xff) +
				'.' +
				(address[7] & 0xff);
	}
	else if( (address.length == 16) || (address.length == 32))
	{
		strbuf = "";
		for(int i = 0;  i < 8;  i++)
		{
		int[]	pos = {(i*2), ((i*2)+1)};
		int	part = ((address[pos[0]]&0xff)<<8) +
				(address[pos[1]]&0xff);
		String	siPart = Integer.toHexString(part);

			if(siPart.length() > 4)
				siPart = siPart.substring(
					siPart.length()-4, siPart.length());

			// Groups are joined by ':'. A masked name gets '/' after the eighth group, ready for
			// the prefix length.
			strbuf += siPart + ((i == 7 ? ((address.length == 16) ? "" : "/") : ":"));
		}

		if(address.length == 16)
			return strbuf;
		else	;

	// Whole 0xff mask bytes from index 16 add 8 bits each. Then the next byte adds its leading one
	// bits by lookup in prefixMasks. For mask bytes ff ff f0 00 and so on, this gives 16 + 4 = 20,
	// printed as "/20".
	int	numBits = 0;
	int	i;

		// count the prefix length from the mask bytes
		for(i = 16;
		    i < 32  &&  address[i] == (byte)0xff;
		    i++, numBits += 8);

		// Stops at an all-ones mask, which gives 128, or at a zero byte after the whole bytes.
		if((i == 32) || (address[i] == 0))
			return strbuf + numBits;

		for(int j = 0;  j < 8;  j++)
			if(address[i] == prefixMasks[j])
			{
				numBits += j;
				break;
			}

		return strbuf+numBits;
	}
	else
		throw new IllegalArgumentException("Invalid length " +
			address.length);

	return strbuf;
}







public int hashCode()
{
int	result = 0;

	if(address == null)
		return 0;
int	hd = ((address.length == 8) || (address.length == 32)) ? address.length/2 : 0;

	for(int i = 0;  i < address.length;  i++)
		result += ((i < hd) ? (byte)(address[i] & address[hd + i]) : address[i]) * i;
	return result;
}







/**
	Given a string representing
	an IP address and mask as in CIDR notation. For example,
	"1.2.3.4/255.0.0.0"
 */
public void parseName(String ipNameStr)
{
	// A colon selects IPv6 with a "/n" prefix length, and a dot selects IPv4 with a dotted mask.
	if((ipNameStr == null) || (ipNameStr.length() == 0))
		throw new IllegalArgumentException(
			"IP address name must not be null");
	else	;

	/**
		IPv6 ?
	 */
	if(ipNameStr.indexOf(':') >= 0)
	{
	int	mask = ipNameStr.indexOf('/');

		if(mask >= 0)
		{
			address = new byte[32];

		byte	ipBytes[] = parseIPv6(ipNameStr.substring(0, mask));
		// A non-numeric prefix makes Integer.parseInt throw NumberFormatException.
		int	maskInt = Integer.parseInt(
					ipNameStr.substring(mask+1), 10);
		int	offset = 0;
		int	bitOffset = 0;

			if( (maskInt < 0) || (maskInt > 128))
				throw new IllegalArgumentException(
					"Invalid IPAddressName " + ipNameStr);
			else	;

			System.arraycopy(ipBytes, 0, address, 0, 16);
			// For /20, offset is 18 and bitOffset is 4: bytes 16 and 17 become 0xff and byte 18
			// becomes 0xf0. For /128, offset is 32 and no partial byte is written.
			offset = 16 + (maskInt/8);
			bitOffset = maskInt%8;
			for(mask = 16;  mask < offset;  mask++)
				address[mask] = (byte)0xff;

			if(offset < address.length)
				address[offset] = prefixMasks[bitOffset];
		}
		else
			address = parseIPv6(ipNameStr);
	}
	else if(ipNameStr.indexOf('.') >= 0)
	{
	int	mask = ipNameStr.indexOf('/');

		if(mask < 0)
			address = parseIPv4(ipNameStr);
		else
		{
		byte	prefix[], mask2[];

			address = new byte[8];
			prefix = parseIPv4(ipNameStr.substring(0, mask));
			mask2 = parseIPv4(ipNameStr.substring(mask+1));

			if((prefix == null) || (mask2 == null))
				throw new IllegalArgumentException(
				"Invalid IPAddressName " + ipNameStr);
			else	;

			// The address fills bytes 0 to 3 and the mask fills bytes 4 to 7, the layout that
			// equals and getName read.
			System.arraycopy(prefix, 0, address, 0, 4);
			System.arraycopy(mask2, 0, address, 4, 4);

		}
	}
	else
		throw new IllegalArgumentException(
			"Invalid IPAddressName " + ipNameStr);
}







public int subtreeDepth()
{
	// Every call throws, because no depth is defined for IP address names.
	throw new UnsupportedOperationException(
		"subtreeDepth() not defined for IPAddressName");
}







public String toString()
{
	return toString(false, false);
}







public String toString(boolean detail)
{
	return toString(detail, false);
}







public String toString(boolean detail, boolean approxResult)
{
String	name = getName();

	// The "IP: " prefix is added only when approxResult is true, as passed through from
	// GeneralNames.toString.
	return (approxResult ? "IP: " + name : name);
}
}
