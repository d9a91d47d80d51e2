/*
 * Validates a password against a complexity policy held as a small key/value map. The constructor
 * picks the policy text (a caller-supplied CertPasswordPolicy string, the stricter built-in one
 * when YessignCertPasswordPolicy is "1", or the default), parses it and fills in or clamps each
 * rule. checkPasswordComplexity first decides whether the policy applies to the action and
 * certificate kind. Only then does it run length, run, repeat and character-class checks in that
 * order, stopping at the first failure with a PWD_ error code. Every check reads the same parsed
 * map, which getPasswordPolicy returns by reference.
 */
package com.lordara.moasign.client.sdk.facade;

import com.lordara.moasign.client.sdk.biz.MoaSignURLDecoder;
import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.exception.MoaSignClientSdkException;
import com.lordara.xsafe.cert.INIXSAFEException;
import com.lordara.xsafe.util.PasswordChecker;
import com.lordara.xsafe.util.mlog.IniSafeLog;

import java.util.HashMap;

public class MoaSignPasswordChecker {
    /**
     * Values reported by getCurrentPolicyMode, recording which of the three policy sources the
     * constructor chose.
     */
    public static final int DEFAULT_POLICY_MODE = 2;

    public static final int YESSIGN_POLICY_MODE = 1;

    public static final int CUSTOM_POLICY_MODE = 0;

    /**
     * Parsed and normalised rules, all stored as strings; the numeric entries are parsed again
     * with Integer.valueOf on every check.
     */
    private HashMap policyMap = null;

    private String policyString = null;

    /**
     * Used only to URL-decode the special character list, which happens in the constructor, so
     * calling setCharSet afterwards does not change the parsed map.
     */
    private String charSet = "EUC-KR";

    private int policyMode = DEFAULT_POLICY_MODE;

    public static final String EXCEPTION_NAME = "MoaSignPasswordChecker";

    /**
     * Built-in policy in the same ampersand-separated key=value form a custom CertPasswordPolicy
     * must use; the special character list stays URL-encoded here and is decoded while parsing.
     */
    public static final String KDEFAULT_POLICY_STRING = "type=issue,update,chgpwd&minlength=8&maxlength=30&specialcharlist=%60%20~!%40%23%24%25%5E%26*()-%3D_%2B%5B%5D%7B%7D%3B%3A%2C.%2F%3C%3E%3F&indecreasecount=3&repeatcount=3&musttype=ANS,AN,AS,NS";

    /**
     * Differs from the default only in a minimum length of 10 and in requiring letters, digits and
     * special characters together.
     */
    public static final String KYESSIGN_POLICY_STRING = "type=issue,update,chgpwd&minlength=10&maxlength=30&specialcharlist=%60%20~!%40%23%24%25%5E%26*()-%3D_%2B%5B%5D%7B%7D%3B%3A%2C.%2F%3C%3E%3F&indecreasecount=3&repeatcount=3&musttype=ANS";

    /**
     * Action names compared against the type entry; under either built-in policy only issue,
     * update and chgpwd are checked, so the other actions pass without checks once the password is
     * non-empty.
     */
    public static final String ACTION_ISSUE = "issue";

    public static final String ACTION_UPDATE = "update";

    public static final String ACTION_CHANGE_PASSWORD = "chgpwd";

    public static final String ACTION_IMPORT = "import";

    public static final String ACTION_EXPORT = "export";

    public static final String ACTION_COPY = "copy";

    public static final String ACTION_SIGN = "sign";

    /**
     * Keys of the parsed policy map; the constructor and the checks spell the same keys as
     * literals.
     */
    public static final String TYPE_POLICY = "type";

    public static final String CERT_TYPE_POLICY = "certtype";

    public static final String INDECREASE_COUNT_POLICY = "indecreasecount";

    public static final String REPEAT_COUNT_POLICY = "repeatcount";

    public static final String MIN_LENGTH_POLICY = "minlength";

    public static final String MAX_LENGTH_POLICY = "maxlength";

    public static final String SPECIAL_CHAR_LIST_POLICY = "specialcharlist";

    public static final String MUST_TYPE_POLICY = "musttype";

    public MoaSignPasswordChecker(MoaSignPolicy moaSignPolicy) {
        if (moaSignPolicy != null) {
            // An empty or missing CertPasswordPolicy falls through to the
            // YessignCertPasswordPolicy flag, which selects the strict built-in policy only for
            // the exact value "1".
            String customPolicy = moaSignPolicy.getString("CertPasswordPolicy", "");

            String yessignPolicy = moaSignPolicy.getString("YessignCertPasswordPolicy", "");

            if (!"".equals(customPolicy)) {
                this.policyString = customPolicy;
                this.policyMode = CUSTOM_POLICY_MODE;
            } else if ("1".equals(yessignPolicy)) {
                this.policyString = KYESSIGN_POLICY_STRING;
                this.policyMode = YESSIGN_POLICY_MODE;
            } else {
                this.policyString = KDEFAULT_POLICY_STRING;
                this.policyMode = DEFAULT_POLICY_MODE;
            }
        } else {
            this.policyString = KDEFAULT_POLICY_STRING;

            this.policyMode = DEFAULT_POLICY_MODE;
        }

        this.policyMap = parsePolicyString(this.policyString);

        // A missing type entry becomes empty, and an empty type matches only a null or empty
        // action, because checkPasswordComplexity searches for ".*action.*" in it.
        String type = (String) this.policyMap.get("type");
        if ((type == null) || ("".equals(type))) {
            this.policyMap.put("type", "");
        }
        IniSafeLog.debug("PasswordPolicy -> type : " + type);

        // A certtype that is missing, empty or anything other than 0, 1 or 2 is stored as "0",
        // which applies the policy to every certificate kind.
        String certType = (String) this.policyMap.get("certtype");
        if ((type == null) || ("".equals(certType))
                || ((!"0".equals(certType)) && (!"1".equals(certType)) && (!"2"
                        .equals(certType)))) {
            this.policyMap.put("certtype", "0");
        }
        IniSafeLog.debug("PasswordPolicy -> certType : " + certType);

        // Out-of-range or non-numeric lengths are replaced by parseLength with the fallback (1 for
        // the minimum, 30 for the maximum); a missing entry stores that fallback but leaves 0 in
        // the local used for logging and the comparison below.
        String minLength = (String) this.policyMap.get("minlength");
        int tempMinLength = 0;
        if ((minLength != null) && (!"".equals(minLength))) {
            tempMinLength = parseLength(minLength, 1);
            this.policyMap.put("minlength", tempMinLength + "");
        } else {
            this.policyMap.put("minlength", "1");
            tempMinLength = 0;
        }
        IniSafeLog.debug("PasswordPolicy -> minLength : " + tempMinLength);

        String maxLength = (String) this.policyMap.get("maxlength");
        int tempMaxLength = 0;
        if ((maxLength != null) && (!"".equals(maxLength))) {
            tempMaxLength = parseLength(maxLength, 30);
            this.policyMap.put("maxlength", tempMaxLength + "");
        } else {
            this.policyMap.put("maxlength", "30");
            tempMaxLength = 0;
        }
        IniSafeLog.debug("PasswordPolicy -> maxLength : " + tempMaxLength);

        if (tempMinLength > tempMaxLength) {
            tempMinLength = 1;

            tempMaxLength = 30;
        }
        IniSafeLog.debug("PasswordPolicy -> minLength : " + tempMinLength);
        IniSafeLog.debug("PasswordPolicy -> maxLength : " + tempMaxLength);

        String specialCharList = (String) this.policyMap
                .get("specialcharlist");
        // A missing or empty list is replaced with the decoded form of the same list the built-in
        // policies carry.
        if ((specialCharList == null) || ("".equals(specialCharList))) {
            specialCharList = MoaSignURLDecoder.decode(
                    "%60%20~!%40%23%24%25%5E%26*()-%3D_%2B%5B%5D%7B%7D%3B%3A%2C.%2F%3C%3E%3F",
                    this.charSet);

            this.policyMap.put("specialcharlist", specialCharList);
        }
        IniSafeLog.debug("PasswordPolicy -> specialCharList : "
                + specialCharList);

        int iIndecreaseCount = 0;
        String strIndecreaseCount = (String) this.policyMap
                .get("indecreasecount");
        // Missing run and repeat limits default to 30, the largest value parseLength accepts.
        if ((strIndecreaseCount != null) && (!"".equals(strIndecreaseCount))) {
            iIndecreaseCount = parseLength(strIndecreaseCount, 30);
            this.policyMap.put("indecreasecount", iIndecreaseCount + "");
        } else {
            this.policyMap.put("indecreasecount", "30");
            iIndecreaseCount = 0;
        }
        IniSafeLog.debug("PasswordPolicy -> indecreaseCount : "
                + iIndecreaseCount);

        String strRepeatCount = (String) this.policyMap.get("repeatcount");
        int iRepeatCount = 0;
        if ((strRepeatCount != null) && (!"".equals(strRepeatCount))) {
            iRepeatCount = parseLength(strRepeatCount, 30);
            this.policyMap.put("repeatcount", iRepeatCount + "");
        } else {
            this.policyMap.put("repeatcount", "30");
        }
        IniSafeLog.debug("PasswordPolicy -> repeatedCount : " + iRepeatCount);

        // Without a musttype entry, every non-empty combination of letters, digits and special
        // characters is accepted.
        String mustType = (String) this.policyMap.get("musttype");
        if ((mustType == null) || ("".equals(mustType))) {
            mustType = "A,N,S,AN,AS,NS,ANS";

            this.policyMap.put("musttype", "A,N,S,AN,AS,NS,ANS");
        }
        IniSafeLog.debug("PasswordPolicy -> mustType : " + mustType);

        IniSafeLog.debug("SelectedPasswordPolicy : " + this.policyString);
    }

    /**
     * Accepts only 1 to 30; for example "8" gives 8, while "0", "45" or "abc" give defaultlength.
     */
    private static int parseLength(String len, int defaultlength) {
        try {
            int tempValue = Integer.valueOf(len).intValue();
            if ((tempValue > 0) && (tempValue <= 30)) {
                return tempValue;
            }
            return defaultlength;
        } catch (Exception e) {
            IniSafeLog.debug(e.getMessage());
        }

        return defaultlength;
    }

    /**
     * Splits on & and then on =, keeping only the text between the first and second =, which is
     * why an = inside the special character list must be written as %3D. A pair without = maps to
     * an empty string, and a repeated key keeps its last value. For example,
     * "minlength=8&musttype=ANS,AN" gives minlength 8 and musttype ANS,AN.
     */
    private HashMap parsePolicyString(String policyString) {
        HashMap result = new HashMap();

        String[] policies = policyString.split("&");

        for (int i = 0; i < policies.length; i++) {
            String[] tokens = policies[i].split("=");

            if (tokens.length > 1) {
                String strToken1 = tokens[1];
                if ("specialcharlist".equals(tokens[0])) {
                    strToken1 = MoaSignURLDecoder
                            .decode(strToken1, this.charSet);
                }
                result.put(tokens[0], strToken1);
            } else {
                result.put(tokens[0], "");
            }
        }

        return result;
    }

    /**
     * The password's own mix of classes must equal one token exactly: with musttype ANS,AN,
     * "abc123" (letters and digits, no specials) matches AN, while "abcdef" matches neither and
     * throws PWD_3005 with the list as its message.
     */
    private boolean checkMustType(PasswordChecker passwordChecker)
            throws MoaSignClientSdkException {
        String invalidChar = (String) this.policyMap.get("specialcharlist");

        boolean hasAlphaChar = false;
        boolean hasNumericChar = false;
        boolean hasSpecialChar = false;

        hasAlphaChar = passwordChecker.checkAlphabetType();
        hasNumericChar = passwordChecker.checkNumberType();

        try {
            // A failure of the special-character scan becomes PWD_3006 carrying the configured
            // character list.
            hasSpecialChar = passwordChecker.checkSpecialCharType(invalidChar);
        } catch (INIXSAFEException e) {
            throw new MoaSignClientSdkException(new Exception(
                    "MoaSignPasswordChecker"), MoaSignClientSdkException.PWD_3006, invalidChar);
        }

        String mustTypeList = (String) this.policyMap.get("musttype");

        for (String token : mustTypeList.split(",")) {
            boolean mustHasAlphaChar = false;
            boolean mustHasNumericChar = false;
            boolean mustHasSpecialChar = false;

            if (token.indexOf("A") >= 0)
                mustHasAlphaChar = true;
            if (token.indexOf("N") >= 0)
                mustHasNumericChar = true;
            if (token.indexOf("S") >= 0) {
                mustHasSpecialChar = true;
            }
            if ((mustHasAlphaChar == hasAlphaChar)
                    && (mustHasNumericChar == hasNumericChar)
                    && (mustHasSpecialChar == hasSpecialChar)) {
                return true;
            }
        }

        throw new MoaSignClientSdkException(new Exception(
                "MoaSignPasswordChecker"), MoaSignClientSdkException.PWD_3005, mustTypeList);
    }

    /**
     * Checks run in a fixed order: minimum length, maximum length, increasing or decreasing runs,
     * repeats, then character classes. The first failure throws its PWD_ code with the limit as
     * the message. Any other exception, such as a non-numeric map entry edited in through
     * getPasswordPolicy, is logged and yields false.
     */
    private boolean checkPasswordPolicy(String password, boolean emulator)
            throws MoaSignClientSdkException {
        try {
            PasswordChecker passwordChecker = new PasswordChecker(password,
                    emulator);

            int currentMinLength = Integer.valueOf(
                    (String) this.policyMap.get("minlength")).intValue();

            IniSafeLog.debug("PasswordPolicy -> minLength : "
                    + currentMinLength);

            passwordChecker.setMinLength(currentMinLength);

            if (!passwordChecker.checkMinLength()) {
                throw new MoaSignClientSdkException(new Exception(
                        "MoaSignPasswordChecker"), MoaSignClientSdkException.PWD_3001,
                        String.valueOf(currentMinLength));
            }

            int currentMaxLength = Integer.valueOf(
                    (String) this.policyMap.get("maxlength")).intValue();

            IniSafeLog.debug("PasswordPolicy -> maxLength : "
                    + currentMaxLength);

            passwordChecker.setMaxLength(currentMaxLength);

            if (!passwordChecker.checkMaxLength()) {
                throw new MoaSignClientSdkException(new Exception(
                        "MoaSignPasswordChecker"), MoaSignClientSdkException.PWD_3002,
                        String.valueOf(currentMaxLength));
            }

            int iIndecreaseCount = Integer.valueOf(
                    (String) this.policyMap.get("indecreasecount")).intValue();

            IniSafeLog.debug("PasswordPolicy -> indecreaseCount : "
                    + iIndecreaseCount);

            if (!passwordChecker.checkContinousLetter(iIndecreaseCount)) {
                throw new MoaSignClientSdkException(new Exception(
                        "MoaSignPasswordChecker"), MoaSignClientSdkException.PWD_3003,
                        String.valueOf(iIndecreaseCount));
            }

            int iRepeatCount = Integer.valueOf(
                    (String) this.policyMap.get("repeatcount")).intValue();

            IniSafeLog.debug("PasswordPolicy -> repeatedCount : " + iRepeatCount);

            if (!passwordChecker.checkRepeatedLetter(iRepeatCount)) {
                throw new MoaSignClientSdkException(new Exception(
                        "MoaSignPasswordChecker"), MoaSignClientSdkException.PWD_3004,
                        String.valueOf(iRepeatCount));
            }

            return checkMustType(passwordChecker);
        } catch (MoaSignClientSdkException e) {
            throw e;
        } catch (Exception e) {
            IniSafeLog.debug(e.getMessage());
        }

        return false;
    }

    public boolean checkPasswordComplexity(String password, String action,
            boolean emulator) {
        // Same as the four-argument form with isNavigatorWindow false.
        return checkPasswordComplexity(password, action, emulator, false);
    }

    public boolean checkPasswordComplexity(String password, String action,
            boolean emulator, boolean isNavigatorWindow) {
        try {
            // A null or empty password fails before any policy lookup, even for actions the policy
            // does not cover.
            if ((password == null) || ("".equals(password))) {
                throw new MoaSignClientSdkException(new Exception(
                        "MoaSignPasswordChecker"), MoaSignClientSdkException.PWD_3007, "");
            }

            // A null action becomes empty, which matches any type list, so the checks run.
            if (action == null)
                action = "";
            else {
                action = action.toLowerCase();
            }
            String currentType = (String) this.policyMap.get("type");
            if (currentType == null) {
                currentType = "";
            }

            currentType = currentType.toLowerCase();

            // The action is used as a regular expression searched inside the lower-cased type
            // list; for example, with type issue,update,chgpwd the action Update matches, while
            // sign does not and returns true with no further checks.
            if (!currentType.matches(".*" + action + ".*")) {
                IniSafeLog.debug("No Matches Action : " + ".*" + action
                        + ".*");

                return true;
            }

            String currentCertType = (String) this.policyMap.get("certtype");

            // Cert type 0 (or unset) applies to all, 1 only when emulator is true, and 2 only when
            // it is false; otherwise the password passes unchecked.
            boolean checkCertType = ((currentCertType == null)
                    || ("".equals(currentCertType))
                    || ("0".equals(currentCertType))
                    || ((emulator) && ("1".equals(currentCertType)))
                    || ((!emulator) && ("2".equals(currentCertType))));

            if (!checkCertType) {
                IniSafeLog.debug("checkCertType is Fail : return");

                return true;
            }

            IniSafeLog.debug("checkCertType is Success : Call checkCertPasswordPolicy()");

            // Here emulator has only decided whether the policy applies; it is isNavigatorWindow
            // that is handed on to PasswordChecker.
            return checkPasswordPolicy(password, isNavigatorWindow);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public int getCurrentPolicyMode() {
        return this.policyMode;
    }

    public HashMap getPasswordPolicy() {
        // Returns the live map, so a caller's changes alter later checks.
        return this.policyMap;
    }

    public String getPasswordPolicyValue(String key) {
        return (String) this.policyMap.get(key);
    }

    public void setCharSet(String charset) {
        this.charSet = charset;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast lets the original throwable escape unchanged; the return type only lets
        // callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
