/*
 * Holds the revocation reason flags of a BIT STRING as a boolean array indexed by the reason
 * constants, so index 1 is keyCompromise and index 8 is aACompromise. decode and encode move that
 * array to and from an ASN.1 bit string, and setReasons fills it from a list of names. set and
 * unset grow the array when given an index past its end. toString reads indexes 0 to 8 directly,
 * and the constructor and decode always leave at least nine entries.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Type;

import java.util.StringTokenizer;


public class ReasonFlags implements ASN1Type {
	public static final int UNUSED     = 0;
	public static final int KEY_COMPROMISE = 1;
	public static final int CA_COMPROMISE = 2;
	public static final int AFFILIATION_CHANGED = 3;
	public static final int SUPERSEDED  = 4;
	public static final int CESSATION_OF_OPERATION = 5;
	public static final int CERTIFICATE_HOLD = 6;
	public static final int PRIVILEGE_WITHDRAWN = 7;
	public static final int AA_COMPROMISE = 8;


    /**
     * Starts with one slot for each of the nine named reasons; only decode, set and unset replace
     * the array.
     */
    private boolean[] reasonBits = new boolean[9];


    public ReasonFlags() {
		clear();
    }

	public void clear() {
		for (int i = 0; i < reasonBits.length; i++) {
			reasonBits[i] = false;
		}
	}


    @Override
    public void decode(ASN1Decoder din) {
		// The array has at least the 9 named bits; a longer bit string makes it longer.
		boolean[] bits = din.decodeBitString().getAsBooleanArray();
		reasonBits = new boolean[Math.max(9, bits.length)];
		System.arraycopy(bits, 0, reasonBits, 0, bits.length);
	}


    @Override
    public void encode(ASN1Encoder dout) {
		ASN1BitString bs = new ASN1BitString();
		bs.setFromBooleanArray(reasonBits, true);
		dout.encodeBitString(bs);
	}


    /**
     * Returns the lowest set index, so bits 4 and 6 give 4. With no bit set it returns 1
     * (KEY_COMPROMISE) rather than the array length.
     */
    public int getFirstReason() {
        int i = 0;
        while(i < reasonBits.length && reasonBits[i] == false) {
            i++;
        }
        if (i == reasonBits.length)
            i = 1;
        return i;
    }


	public boolean[] getReason() throws CloneNotSupportedException {
		return (boolean[])reasonBits.clone();
	}

	/**
	 * Index 0 maps to 0x200 and each later index to half the value before it, so index 1 gives
	 * 0x100 and index 8 gives 0x2; from index 10 on the value is 0 and adds nothing. Example:
	 * KEY_COMPROMISE plus SUPERSEDED gives 0x100 + 0x20 = 0x120.
	 */
	public int getReasonAsInt(){
		int n = 0;
		int subterm = 0x200;
		for (int i=0;  i<reasonBits.length; subterm >>>= 1, i++) {
			if (reasonBits[i]==true) {
				n += subterm;
			}
		}
		return n;
	}

	/**
	 * Indexes past the array end read as unset; a negative reason throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public boolean isAReason(int reason){
		if(reason >= reasonBits.length){
			return false;
		}else{
			return reasonBits[reason];
		}
	}

    /**
     * True only when no flag is set, including any flags beyond the nine named ones.
     */
    public boolean isClean() {
        for (int i=0; i<reasonBits.length; i++) {
            if (reasonBits[i] != false)
                return false;
        }
        return true;
    }


    /**
     * A flag past the end grows the array to flag+1 entries, so set(12) on nine entries yields
     * thirteen, with only index 12 newly true. A negative flag throws
     * ArrayIndexOutOfBoundsException.
     */
    public void set(int reasonFlag) {
		if (reasonFlag >= reasonBits.length) {
			boolean[] work = new boolean[reasonFlag + 1];
			System.arraycopy(reasonBits, 0, work, 0, reasonBits.length);
			for (int i = reasonBits.length; i < reasonFlag; i++) {
				work[i] = false;
			}
			reasonBits = work;
		}
		reasonBits[reasonFlag] = true;

	}


    /**
     * Clears all flags first, then splits on whitespace and commas and matches each token
     * case-insensitively, so "keyCompromise, Superseded" sets bits 1 and 4. Unknown tokens,
     * including "unused", are ignored.
     */
    public void setReasons(String reasons) {
        StringTokenizer tokens = new StringTokenizer(reasons, "\t\n\r\f, ");
        int tag = -1;
        clear();

        while (tokens.hasMoreTokens()) {
            String token = tokens.nextToken().toLowerCase();

            tag = -1;
            if (token.equals("keycompromise"))
                tag = KEY_COMPROMISE;
            else if (token.equals("cacompromise"))
                tag = CA_COMPROMISE;
            else if (token.equals("affiliationchanged"))
                tag = AFFILIATION_CHANGED;
            else if (token.equals("superseded"))
                tag = SUPERSEDED;
            else if (token.equals("cessationofoperation"))
                tag = CESSATION_OF_OPERATION;
            else if (token.equals("certificatehold"))
                tag = CERTIFICATE_HOLD;
            else if (token.equals("privilegewithdrawn"))
                tag = PRIVILEGE_WITHDRAWN;
            else if (token.equals("aacompromise"))
                tag = AA_COMPROMISE;

            // tag stays -1 for an unrecognised token, and this test skips it.
            if (tag > UNUSED) {
                set(tag);
            }

        }

    }


    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(80);

        // Only the nine named bits are printed; any longer tail of the array is not shown.
        if (reasonBits[UNUSED] == true)
            sb.append("Unused, ");
        if (reasonBits[KEY_COMPROMISE] == true)
            sb.append("Key Compromise, ");
        if (reasonBits[CA_COMPROMISE] == true)
            sb.append("CA Compromise, ");
        if (reasonBits[AFFILIATION_CHANGED] == true)
            sb.append("Affiliation Changed, ");
        if (reasonBits[SUPERSEDED] == true)
            sb.append("Superseded, ");
        if (reasonBits[CESSATION_OF_OPERATION] == true)
            sb.append("Cessation Of Operation, ");
        if (reasonBits[CERTIFICATE_HOLD] == true)
            sb.append("Cetificate Hold, ");
        if (reasonBits[PRIVILEGE_WITHDRAWN] == true)
            sb.append("Privilege Withdrawn, ");
        if (reasonBits[AA_COMPROMISE] == true)
            sb.append("AA Compromise");
        // drop the trailing ", " separator
        if (sb.length() > 0 && sb.charAt(sb.length()-1) == ' ')
            sb.delete(sb.length()-2, sb.length());

        return new String(sb);
    }


	/**
	 * Grows the array just as set does, so unsetting an index past the end still lengthens it.
	 */
	public void unset(int reasonFlag) {

		if (reasonFlag >= reasonBits.length) {
			boolean[] work = new boolean[reasonFlag + 1];
			System.arraycopy(reasonBits, 0, work, 0, reasonBits.length);
			for (int i = reasonBits.length; i < reasonFlag; i++) {
				work[i] = false;
			}
			reasonBits = work;
		}
		reasonBits[reasonFlag] = false;

	}

}
