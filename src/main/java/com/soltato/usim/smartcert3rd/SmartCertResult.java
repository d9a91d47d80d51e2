/*
 * Parcelable outcome of a certificate operation, made of an integer code and an optional
 * description. The code is compared against the constants below, which are grouped by numeric
 * range. writeToParcel and the Parcel constructor must handle the two fields in the same order, or
 * the values are read into the wrong fields.
 */
package com.soltato.usim.smartcert3rd;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Instances are fixed once built; there are no setters, so a new result is made for each outcome.
 */
public class SmartCertResult implements Parcelable {

    /**
     * Codes fall into ranges: 1001 to 1015 service, 2001 to 2002 update, 3001 to 3010 user, 4001
     * to 4004 network, 5001 to 5004 password, 6001 to 6002 core initialisation, and 9001, 9002 and
     * 9999 for general errors.
     */
    public static final int CORE_FAIL_INIT_PKCS11        = 6001;
    public static final int CORE_FAIL_INIT_APPLET        = 6002;

    /**
     * SUCCESS is 0 and CANCEL is 1, the only codes below 1000, so a check such as code > CANCEL
     * separates failures from these two.
     */
    public static final int SUCCESS                      = 0;
    public static final int CANCEL                       = 1;
    public static final int GENERAL_ERROR                = 9999;

    /**
     * Codes of 9000 and above sit outside every other range, and GENERAL_ERROR at 9999 is the
     * highest defined value.
     */
    public static final int INVALID_PARAMETER            = 9001;
    public static final int BIND_FAIL                    = 9002;


    /* Service 결과 코드 */
    public static final int SERVICE_NOT_SUPPORTED_PACKAGE        = 1001;
    public static final int SERVICE_NOT_SUPPORTED_SIGN_CERT      = 1002;
    public static final int SERVICE_NOT_SUPPORTED_KEYGEN         = 1003;
    public static final int SERVICE_NOT_SUPPORTED_AFFLIIATE      = 1004;
    public static final int SERVICE_NOT_SERVICE_BY_ANOTHER_USER  = 1005;
    public static final int SERVICE_NOT_EXIST_VID_RANDOM         = 1006;
    public static final int SERVICE_NOT_EXIST_FILTER_CERT        = 1007;
    public static final int SERVICE_NOT_EXIST_KEYID_IN_USIM      = 1008;
    public static final int SERVICE_NOT_GENKEYPAIR               = 1009;
    public static final int SERVICE_NOT_READY                    = 1010;
    public static final int SERVICE_NOT_LOGIN_READY              = 1011;
    public static final int SERVICE_NOT_ADD_UNSIGNEDATTRIBUTE    = 1012;
    public static final int SERVICE_NOT_ENOUGH_CERT_STORAGE      = 1013;
    public static final int SERVICE_NOT_INSTALL_AGENT            = 1014;
    public static final int SERVICE_NOT_SUPPORTED_ROOTING        = 1015;

    /* 사용자 결과 코드 */
    public static final int USER_NO_MEMBER_TYPE                  = 3001;
    public static final int USER_USIM_MEMBER_TYPE                = 3002;
    public static final int USER_SIMILAR_MEMBER_TYPE             = 3003;
    public static final int USER_IMPOSSIBLE_MEMBER_TYPE          = 3004;
    public static final int USER_NOT_TELECOM_MEMBER_TYPE         = 3005;
    public static final int USER_SERVICE_STATUS_STOP             = 3006;
    public static final int USER_NOT_SUPPORTED_MEMBER_TYPE       = 3007;
    /**
     * These three constants carry the SERVICE_ prefix but take values from the 3000 user range, so
     * group codes by their value, not by the prefix.
     */
    public static final int SERVICE_NOT_OPEN_USIM                = 3008;
    public static final int SERVICE_NOT_SUPPORTED_DEVICE         = 3009;
    public static final int SERVICE_NOT_SUPPORTED_USIM           = 3010;

    /* Network 결과 코드 */
    public static final int NETWORK_SESSION_TIME_OUT             = 4001;
    public static final int NETWORK_SERVER_CONNECT_FAIL          = 4002;
    public static final int NETWORK_ERROR                        = 4003;
    public static final int NETWORK_SERVER_TIME_OUT              = 4004;

    /* 비밀번호 결과코드 */
    public static final int PASSWORD_INCORRECT_PIN_LEN_RANGE     = 5001;
    public static final int PASSWORD_INCORRECT_PIN_NUMBER        = 5002;
    public static final int PASSWORD_PINCODE_LOCK_ERROR          = 5003;
    public static final int PASSWORD_NOT_INIT_PIN                = 5004;

    /* 업데이트 결과코드 */
    public static final int UPDATE_SELECT                        = 2001;
    public static final int UPDATE_REQUIRED                      = 2002;

    /**
     * The description may stay null; Parcel.writeString accepts null and readString returns it as
     * null.
     */
    private String resultDescription = null;
    private int resultCode;

    /**
     * Reads the description and then the code, the same order writeToParcel writes them. Adding a
     * field means changing both methods together.
     */
    public SmartCertResult(Parcel parcel) {
        this.resultDescription = parcel.readString();
        this.resultCode = parcel.readInt();
    }

    public SmartCertResult(String resultDescription, int resultCode) {
        this.resultDescription = resultDescription;
        this.resultCode = resultCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getResultCode()
    {
        return resultCode;
    }

    public String getResultDescription()
    {
        return resultDescription;
    }

    /**
     * The description is written first and the code second, to match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(resultDescription);
        parcel.writeInt(resultCode);
    }

    /**
     * The raw Creator works because createFromParcel returns a SmartCertResult, and newArray
     * returns a typed SmartCertResult array that Parcel can fill.
     */
    public static final Creator<SmartCertResult> CREATOR = new Creator() {
        public final Object createFromParcel(Parcel parcel) {
            return new SmartCertResult(parcel);
        }

        public final Object[] newArray(int i) {
            return new SmartCertResult[i];
        }
    };
}
