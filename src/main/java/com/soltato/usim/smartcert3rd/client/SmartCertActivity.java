/*
 * Builds Intents that start an external certificate activity, and reads the extras that come back
 * in its result Intent. Each instance keeps caller settings (user, member type, vaccine flag,
 * filters, OID policies, unsigned attributes) and copies them into every request it sends. All
 * action names, extra keys and mode values are produced at call time by decodeString from the
 * static byte table. A caller configures the instance, calls one start method, and then applies
 * the getters to the Intent returned for that request.
 */
package com.soltato.usim.smartcert3rd.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.soltato.usim.smartcert3rd.SmartCertFilterType;
import com.soltato.usim.smartcert3rd.SmartCertResult;
import com.soltato.usim.smartcert3rd.SmartCertSignOption;
import com.soltato.usim.smartcert3rd.SmartCertSignType;

import java.util.ArrayList;

public class SmartCertActivity {

    public Context mContext;
    /**
     * Delta table for decodeString, also indexed directly to supply some of its numeric arguments.
     * Changing any entry changes every key whose decode range or argument uses it.
     */
    private static final byte[] encodedData = { 105, 116, -43, 37, 4, 15, 4, 7, -7, -9, 9, 14, 0, -61, 56, 16, -11,
            -2, 14, 8, -12, 0, 20, -1, -7, 13, 7, -73, 73, -5, -3, 8, 1, -62, 73, 0, -8, 6, -61, 34, -7, 20, -39, 40,
            -10, 3, 11, -12, 14, -13, 19, 4, 1, 20, -12, -45, 0, 64, -15, 15, -8, 13, 0, -55, 68, -11, -3, 3, 0, -28,
            23, 6, -6, -8, 0, 9, -29, 35, 6, -9, 8, 1, -8, 0, 9, -7, 1, 2, -1, 21, -17, -3, -11, 5, 16, -8, 0, 9, -7,
            1, 2, -1, 21, -17, -15, 15, -8, 13, 0, -55, 68, -11, -3, 7, -5, 15, -5, 0, -19, 27, 7, 21, 16, 4, -7, 10,
            -47, 46, -9, 3, 33, 5, 4, 0, -12, -13, 13, 4, 2, 8, 7, -7, 1, 20, -12, -45, 0, 65, -8, 0, 9, -7, 1, 2, -1,
            21, -17, -5, -25, 24, 0, 9, -7, 1, -33, 53, 2, 0, -7, -5, 21, 1, -13, -12, 15, -7, -6, 13, -28, 41, -6,
            -9, 5, 15, 0, 17, 1, -8, 0, 9, -8, -1, 21, -17, -19, -15, 15, 3, -8, 8, 1, -35, 39, -6, 11, -18, -17, -16,
            -10, 15, -11, 8, 0, 0, 4, 15, 4, 4, 9, -15, 0, 4, 15, 4, 0, -8, 6, -12, 12, 7, -3, 13, -9, -6, 13, -1, 19,
            -19, 1, 20, -12, -45, 0, 49, 4, 15, 4, -13, 4, 10, -8, 8, 0, -21, 21, 14, -6, 4, -17, 10, -3, 0, 19, -14,
            12, -8, 0, 9, 8, 7, -7, -9, 4, -17, 10, -3, 0, 19, -49, 45, 10, -36, 21, 14, -6 };
    /**
     * Arguments are derived from this value: seed & 0x78 is 32 (0xA5 & 0x78), seed >>> 1 is 82,
     * seed + 3 is 168 and seed | 0x10 is 181. Changing it changes each of those keys.
     */
    private static int seed = 165;

    public SmartCertActivity(Context context) {
        mContext = context;
    }

    /**
     * userId and memberType go unchanged into every start request. The one-argument constructor
     * leaves them at "" and -1.
     */
    public SmartCertActivity(Context context, String userId, int memberType) {
        mContext = context;
        this.userId = userId;
        this.memberType = memberType;
    }

    private String userId = "";
    private int memberType = -1;
    /**
     * Sent with every start request. Only disableVaccine changes it, and nothing sets it back to
     * true.
     */
    private boolean vaccineEnabled = true;

    /**
     * Stays null until addUnSignedAttribute runs; if it never runs, startSignData sends null.
     */
    private ArrayList<unSignedAttrList> unSignedAttributes = null;

    /**
     * Set only by setOIDPolicy, and read by setFilter when an OID filter is set.
     */
    private String[] oidPolicies = null;

    /**
     * Each filter stays null until it is set, and startSignData sends whatever value it holds at
     * that moment.
     */
    private String oidFilter = null;
    private String caFilter = null;
    private String specificFilter = null;
    private String expireFilter = null;

    /**
     * Duplicate entries are kept in the order they were added, and nothing in this class removes
     * an entry.
     */
    public void addUnSignedAttribute(String oid, byte[] value) {
        if (unSignedAttributes == null) {
            unSignedAttributes = new ArrayList<unSignedAttrList>();
        }

        unSignedAttributes.add(new unSignedAttrList(oid, value));
    }

    public void disableVaccine() {
        vaccineEnabled = false;
    }

    /**
     * Returns null when the result Intent has no such extra.
     */
    public SmartCertResult getResultCode(Intent intent) {
        int resultCode = encodedData[243];
        // Java evaluates arguments left to right, so ++resultCode raises the table value before
        // resultCode & 0xE8 is computed from the raised value.
        return intent.getParcelableExtra(decodeString(151, ++resultCode, resultCode & 0xE8));
    }

    /**
     * Each getter reads one extra and returns null when it is absent. Here seed & 0x78 is 32,
     * which gives a key 42 - 32 = 10 characters long.
     */
    public byte[] getSignedData(Intent intent) {
        return intent.getByteArrayExtra(decodeString(190, 83, seed & 0x78));
    }

    public String getSignedDataBase64(Intent intent) {
        return intent.getStringExtra(decodeString(130, encodedData[147] + 0x01, encodedData[119] - 0x01));
    }

    public byte[] getSignerCertificate(Intent intent) {
        return intent.getByteArrayExtra(decodeString(268, 67, encodedData[202] - 0x01));
    }

    public String getSignerCertificateBase64(Intent intent) {
        return intent.getStringExtra(decodeString(encodedData[39], encodedData[147] + 0x01, seed & 0x78));
    }

    public String getSignerSerialNumber(Intent intent) {
        // 0x1E is 30, so the key decoded here has 42 - 30 = 12 characters.
        return intent.getStringExtra(decodeString(99, 83, 0x1E));
    }

    public String getSignerSubjectDN(Intent intent) {
        return intent.getStringExtra(decodeString(encodedData[5], 83, encodedData[130]));
    }

    public String getSubjectAltName(Intent intent) {
        return intent.getStringExtra(decodeString(encodedData[12], 0x53 | encodedData[12], -encodedData[69]));
    }

    public byte[] getVIDRandom(Intent intent) {
        return intent.getByteArrayExtra(decodeString(seed + 3, seed >>> 1, seed & 0x78));
    }

    public String getVIDRandomBase64(Intent intent) {
        return intent.getStringExtra(decodeString(220, encodedData[147] + 0x01, encodedData[119] - 0x01));
    }

    public String getVersionInfo(Intent intent) {
        return intent.getStringExtra(decodeString(77, 0x56, 0x1F));
    }

    /**
     * A null value is treated as the empty string. A filter type that matches none of the four
     * branches changes nothing.
     */
    public void setFilter(SmartCertFilterType filterType, String value) {
        if(value == null) value = "";
        if(SmartCertFilterType.OID == filterType) {
            if(oidPolicies != null) {
                // Places the decoded separator after each stored policy. For example, policies a
                // and b give a, separator, b, separator.
                String policyList = oidPolicies[0] + decodeString(0X97, 0X5C, encodedData[179]);
                for(int i = 1; i < oidPolicies.length; i++) {
                    policyList += oidPolicies[i] + decodeString(0X97, 0X5C, encodedData[179]);
                }
                // A non-empty value gets the policy list appended, with a separator added only if
                // the value does not already end in one. An empty value becomes the list alone.
                if(value.equalsIgnoreCase("") == false) {
                    if(value.substring(value.length() - 1).equals(decodeString(0X97, 0X5C, encodedData[179]))) {
                        value += policyList;
                    } else {
                        value += decodeString(0X97, 0X5C, encodedData[179]) + policyList;
                    }
                } else {
                    value = oidPolicies[0] + decodeString(0X97, 0X5C, encodedData[179]);
                    for (int i = 1; i < oidPolicies.length; i++) {
                        value = value + oidPolicies[i] + decodeString(0X97, 0X5C, encodedData[179]);
                    }
                }
            }
            // Replaces any earlier OID filter, including one built by setOIDPolicy; the stored
            // policies are appended again when present.
            oidFilter = value;
        } else if(SmartCertFilterType.CA == filterType) {
            caFilter = value;
        } else if(SmartCertFilterType.SPECIFIC == filterType) {
            specificFilter = value;
        } else if(SmartCertFilterType.EXPIRE == filterType) {
            // Only 0 and 1 are stored, and other numbers leave the previous filter in place. A
            // non-numeric value, including the "" made from a null, makes parseInt throw
            // NumberFormatException.
            if(Integer.parseInt(value) >= 0 && Integer.parseInt(value) < 2) {
                expireFilter = value;
            }
        }
    }

    @Deprecated
    public void setOIDPolicy(String oidPolicy) {
        // String.split treats the decoded separator as a regular expression and returns at least
        // one element, so oidPolicies[0] below always exists. A null argument throws
        // NullPointerException.
        String[] result = oidPolicy.split(decodeString(220, encodedData[119] - 0x01, encodedData[179]));
        for (int i = 0; i < result.length; i++) {
            // Removes every occurrence of a second decoded substring from each part.
            result[i] = result[i].replace(decodeString(262, encodedData[12], encodedData[179]), "");
        }

        oidPolicies = result;

        String policyList = oidPolicies[0] + decodeString(0X97, 0X5C, encodedData[179]);

        for (int i = 1; i < oidPolicies.length; i++) {
            policyList = policyList + oidPolicies[i] + decodeString(0X97, 0X5C, encodedData[179]);
        }
        // Unlike setFilter, this adds to an existing OID filter instead of replacing it, so
        // repeated calls accumulate policies.
        if (oidFilter != null && !oidFilter.equalsIgnoreCase("")) {
            if (oidFilter.substring(oidFilter.length() - 1).equals(decodeString(0X97, 0X5C, encodedData[179]))) {
                oidFilter = oidFilter + policyList;
            } else {
                oidFilter = oidFilter + decodeString(0X97, 0X5C, encodedData[179]) + policyList;
            }
        } else {
            oidFilter = policyList;
        }
    }

    /**
     * Every start method sets the same action and the same user, member type, mode and vaccine
     * extras; they differ in the mode value and in any further extras. The cast throws
     * ClassCastException if mContext is not an Activity.
     */
    public void startChangePIN(int requestCode) {
        Intent intent = new Intent();
        intent.setAction(decodeString(261, encodedData[64] - 0x01, encodedData[12]));
        intent.putExtra(decodeString(262, encodedData[179], encodedData[43]), userId);
        intent.putExtra(decodeString(142, encodedData[243] - 0x01, encodedData[202] - 0x01), memberType);
        // The mode value is what tells this request apart from the other start methods.
        intent.putExtra(decodeString(265, 84, encodedData[202] - 0x01), decodeString(159, encodedData[64] - 0x01, encodedData[130]));
        intent.putExtra(decodeString(139, 85, seed & 0x78), vaccineEnabled);

        ((Activity)mContext).startActivityForResult(intent, requestCode);
    }

    public void startManageCert(int requestCode) {
        Intent intent = new Intent();

        intent.setAction(decodeString(261, encodedData[64] - 0x01, encodedData[12]));
        intent.putExtra(decodeString(262, encodedData[179], encodedData[43]), userId);
        intent.putExtra(decodeString(142, encodedData[243] - 0x01, encodedData[202] - 0x01), memberType);
        intent.putExtra(decodeString(265, 84, encodedData[202] - 0x01), decodeString(encodedData[57], 0x0d | encodedData[57], seed & 0x78));
        intent.putExtra(decodeString(139, 85, seed & 0x78), vaccineEnabled);

        ((Activity)mContext).startActivityForResult(intent, requestCode);
    }

    public void startMoveCert(int requestCode) {
        Intent intent = new Intent();
        intent.setAction(decodeString(261, encodedData[64] - 0x01, encodedData[12]));
        intent.putExtra(decodeString(262, encodedData[179], encodedData[43]), userId);
        intent.putExtra(decodeString(142, encodedData[243] - 0x01, encodedData[202] - 0x01), memberType);
        intent.putExtra(decodeString(265, 84, encodedData[202] - 0x01), decodeString(-encodedData[63], 77, encodedData[39]));
        intent.putExtra(decodeString(139, 85, seed & 0x78), vaccineEnabled);

        ((Activity)mContext).startActivityForResult(intent, requestCode);
    }

    public void startResetSmartCert(int requestCode) {
        // Only this request sends the caller's application package name as an extra.
        String packageName = mContext.getApplicationContext().getPackageName();

        Intent intent = new Intent();
        intent.setAction(decodeString(261, encodedData[64] - 0x01, encodedData[12]));
        intent.putExtra(decodeString(262, encodedData[179], encodedData[43]), userId);
        intent.putExtra(decodeString(142, encodedData[243] - 0x01, encodedData[202] - 0x01), memberType);
        intent.putExtra(decodeString(265, 84, encodedData[202] - 0x01), decodeString(encodedData[243] - 0x01, 85, encodedData[119]));
        intent.putExtra(decodeString(139, 85, seed & 0x78), vaccineEnabled);
        intent.putExtra(decodeString(-encodedData[158], 80, 0x1F), packageName);

        ((Activity)mContext).startActivityForResult(intent, requestCode);
    }

    public void startSignData(int requestCode,
                              SmartCertSignType signType,
                              SmartCertSignOption signOption,
                              byte[] data,
                              String authDescription) {
        Intent intent = new Intent();
        intent.setAction(decodeString(261, encodedData[64] - 0x01, encodedData[12]));
        intent.putExtra(decodeString(262, encodedData[179], encodedData[43]), userId);
        intent.putExtra(decodeString(142, encodedData[243] - 0x01, encodedData[202] - 0x01), memberType);
        intent.putExtra(decodeString(265, 84, encodedData[202] - 0x01), decodeString(88, 71, 0x1F));
        // The Parcelable casts throw ClassCastException at run time if signType or signOption does
        // not implement Parcelable.
        intent.putExtra(decodeString(encodedData[7], 83, encodedData[39]), (Parcelable) signType);
        intent.putExtra(decodeString(seed | 0x10, 84, -encodedData[69]), data);
        intent.putExtra(decodeString(199, 83, seed & 0x78), (Parcelable) signOption);
        intent.putExtra(decodeString(139, 85, seed & 0x78), vaccineEnabled);
        intent.putExtra(decodeString(0xcd, 83, encodedData[77]), authDescription);
        // Because ArrayList is Serializable, this call resolves to the Serializable overload of
        // putExtra.
        intent.putExtra(decodeString(encodedData[1] - 0x01, 85, -encodedData[158]), unSignedAttributes);
        // Filters never set through setFilter or setOIDPolicy are sent as null strings.
        intent.putExtra(decodeString(78, encodedData[202] - 0x01, encodedData[43]), expireFilter);
        intent.putExtra(decodeString(encodedData[64] - 0x01, encodedData[202] - 0x01, encodedData[43]), oidFilter);
        intent.putExtra(decodeString(encodedData[147] + 0x01, encodedData[202] - 0x01, encodedData[43]), caFilter);
        intent.putExtra(decodeString(encodedData[147], encodedData[202] - 0x01, encodedData[43]), specificFilter);

        ((Activity)mContext).startActivityForResult(intent, requestCode);
    }

    /**
     * Builds a string of 42 - length bytes. The first byte is start + 32, and each later byte adds
     * encodedData[index] - 2, with index starting at 272 - decode_seed and rising by one per byte.
     * For example, decode_seed 99 with length 0x1E reads 11 deltas from indices 173 to 183 and
     * returns 12 bytes. A length argument of 42 or more, or an index past the table, throws at run
     * time.
     */
    private static String decodeString(int decode_seed, int start, int length) {
        int index = 271 - decode_seed;
        int value = start + 32;
        byte[] encoded = encodedData;
        byte[] buf = new byte[42 - length];
        int last = buf.length - 1;
        int pos = 0;
        if (encoded == null) {
            value = index + value - 2;
        }
        while (true) {
            index++;
            // The cast keeps only the low eight bits of value.
            buf[pos] = (byte) value;
            if (pos == last) {
                // String(byte[], int hibyte) with hibyte 0 maps each byte b to the char b & 0xFF.
                // intern returns one shared instance for equal results, so repeated calls do not
                // create new strings.
                return new String(buf, 0).intern();
            }
            pos++;
            value = value + encoded[index] - 2;
        }
    }
}
