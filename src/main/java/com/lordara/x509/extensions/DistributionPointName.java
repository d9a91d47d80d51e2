package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.useful.GeneralNames;
import com.lordara.asn1.useful.RDN;
import com.lordara.cryptox.util.StringUtil;

/**
 * CHOICE of fullName [0] or nameRelativeToIssuer [1], both implicitly tagged. The choice index
 * matches the position in choiceTags.
 */
class DistributionPointName implements ASN1Type {

	// //////////////////////////////////////////////////////////////////////////
	//
	// Data Members
	//
	// //////////////////////////////////////////////////////////////////////////

	protected GeneralNames fullName = new GeneralNames();

	protected RDN nameRelativeToIssuer = new RDN();

	/**
	 * Stays -1 until decode or a setter sets 0 or 1. Encode and printName write the relative name
	 * unless it is empty or the full name is chosen.
	 */
	protected int choice = -1;

	private int[] choiceTags = { 0xa0, 0xa1 };

	// //////////////////////////////////////////////////////////////////////////
	//
	// Methods
	//
	// //////////////////////////////////////////////////////////////////////////

	public void printName(StringBuffer buffer, int indent) {
		// Same rule as encode: an empty relative name or choice 0 means the full-name form applies.
		if (nameRelativeToIssuer.isNull() == true || choice == 0) {
			int numName = fullName.size();
			StringUtil.indent(buffer, indent);
			if (numName == 0) {
				buffer.append("Full Name : <empty>\n");
			} else {
				buffer.append("Full Name :\n");
				fullName.toString(buffer, indent + 1, true);
			}
		} else {
			StringUtil.indent(buffer, indent);
			buffer.append("Name Relative to CRL Issuer : ");
			buffer.append(nameRelativeToIssuer.toString());
			buffer.append('\n');
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	//
	// ASN1 Encode/Decode Interface
	//
	// ////////////////////////////////////////////////////////////////////////

	@Override
	public void decode(ASN1Decoder decoder) {
		try {
			// Both alternatives are cleared so a reused instance does not keep the one from an
			// earlier decode.
			fullName.clear();
			nameRelativeToIssuer.clear();
			int tag = decoder.decodeChoice(choiceTags);

			if (tag == choiceTags[0]) {
				decoder.nextIsImplicit(choiceTags[0]);
				fullName.decode(decoder);
				choice = 0;

			} else if (tag == choiceTags[1]) {
				decoder.nextIsImplicit(choiceTags[1]);
				nameRelativeToIssuer.decode(decoder);
				choice = 1;

			} else {
				throw new ASN1Exception("Unexpected tag: "
						+ ASN1Tag.tagToString(tag));
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	@Override
	public void encode(ASN1Encoder encoder) {
		encoder.encodeChoice(0, choiceTags);
		// A non-null relative name wins unless the full name is chosen. Otherwise the full name is
		// written, even when it is empty.
		if (nameRelativeToIssuer.isNull() == false && choice != 0) {
			encoder.nextIsImplicit(choiceTags[1]);
			nameRelativeToIssuer.encode(encoder);
		} else {
			encoder.nextIsImplicit(choiceTags[0]);
			fullName.encode(encoder);
		}
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
