package com.lordara.moasign.client.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.lordara.core.data.IniSafeData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * 모아사인 클라이언트 SDK의 서비스 수행과 관련된 정책 정보
 */
public class MoaSignPolicy extends IniSafeData implements Parcelable
{

	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String FUNC_NAME = "funcName";

	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String REQ_ID = "reqID";

	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String SERVER_URL = "url";

	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String BROWSER_NAME = "browserName";

	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String PARAM_COUNT = "paramcount";

	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String PARAM = "param";

	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String PARAM1 = "param1";
	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String PARAM2 = "param2";

	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String PACKAGE = "Package";

	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String SESSION = "SESSION";

	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String SESSION_ID = "sessionId";

	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String NAME = "Name";

	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String MODE = "Mode";

	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String I3GUserId = "I3GUserId";

	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String I3GUseOption = "I3GUseOption";

	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String I3GCustomerCode = "I3GCustomerCode";

	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String I3GAgentCode = "I3GAgentCode";

	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String I3GI3Gversion = "I3GI3Gversion";

	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String I3GWasOption = "I3GWasOption";

	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String I3GWCollAddr = "I3GWCollAddr";

	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String I3GWCollPort = "I3GWCollPort";

	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String I3GCollAddr = "I3GCollAddr";

	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String I3GCollPort = "I3GCollPort";

	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String I3GMData = "I3GMData";

	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String I3GSucc_flag = "I3GSucc_flag";

	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String I3GService_No = "I3GService_No";

	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String I3GMacInfoDataFlag = "I3GMacInfoDataFlag";

	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String I3GSockTimeOut = "I3GSockTimeOut";

	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String I3GWCollUrl = "I3GWCollUrl";

	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String CMP_SERVER_ADDRESS = "CMPServerAddr";

	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String CMP_SERVER_PORT = "CMPServerPort";

	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String CERT_STORAGE_TYPE = "CertStorageType";

	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String CERT_IMPORT_INFO_URL = "CertImportInfoURL";

	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String QRCERT_IMPORT_INFO_URL = "QRCertImportInfoURL";

	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String CERT_EXPORT_INFO_URL = "CertExportInfoURL";

	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String SERVER_TIME = "ServerTime";

	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String POLICY_LIST = "PolicyList";

	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String PARAM_STRING = "ParamString";

	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String IMPORT_PROTOCOL_VERSION = "ImportProtocolVersion";

	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String EXPORT_PROTOCOL_VERSION = "ExportProtocolVersion";

	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String SSO_DEVICE_ID_MODE = "SSODeviceIdMode";

	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String SIGNATURE_PLAIN_TEXT_ENCODING = "SignaturePlainTextEncoding";

	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String PROTOCOL_VERSION = "ProtocolVersion";


	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String CA_CERTS = "CACerts";

	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String CERT_ISSUER_DN = "CertIssuerDN";

	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String CERT_SUBJECT_DN = "CertSubjectDN";
	
	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String CERT_SERIAL_NUMBER = "CertSerialNumber";
	
	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String DELETE_CERT_SERIAL_NUMBER = "DeleteCertSerialNumber";
	
	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String CERT_OID_ISSUERS = "CertOIDIssuers";
	
	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String CERT_OIDS = "CertOIDs";
	
	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String CA_CERT_STORE_PATH = "CaCertStorePath";

	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String CERT_UPDATE_ALERT = "CertUpdateAlert";

	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String CERT_UPDATE_D_DAY = "CertUpdateDDay";

	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String ACTION = "Action";

	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String PKCS10_CERT = "PKCS10Cert";

	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String PKCS10_CERT_DN = "PKCS10CertDN";

	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String ROAMING_URL = "RoamingURL";

	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String CERT_UI_LANGUAGE = "CertUILanguage";

	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String REMOVE_PLAIN_TEXT = "RemovePlainText";
	
	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String NONCE = "Nonce";
	
	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String SIGNATURE_ALERT_MODE = "SignatureMode";
	
	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String TITLE_LOGO_PATH = "TitleLogoPath";
	
	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String TITLE_LOGO_MESSAGE = "TitleLogoMessage";
	
	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String VIEW_VALID_CERT = "ViewValidCert";
	
	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String AUTH_CODE_LENGTH = "AuthenticationNumber";
	
	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String YESSIGN_CERT_PASSWORD_POLICY = "YessignCertPasswordPolicy";
	
	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String CERT_PASSWORD_POLICY = "CertPasswordPolicy";
	
	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String ISSUE_REF_ID = "IssueRefID";
	
	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String ISSUE_PASSWORD = "IssuePassword";
	
	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String CA_NAME = "CAName";
	
	/**
	 * 클라이언트 프로그램 코어에서 사용되는 정책 변수들
	 */
	public static final String POLICY_NAME = "PolicyName";
	
	/**
	 * Creator
	 */
	public static final Parcelable.Creator CREATOR = new MoaSignPolicyCreator();
	
	public MoaSignPolicy() {
		super();
	}

	/**
	 * @param parcel 정책 Map이 기록된 Parcel
	 */
	public MoaSignPolicy(Parcel parcel) {
		super();
		// Fills the map that getData() returns, so it depends on that being the live, writable
		// policy map. It must mirror writeToParcel. Values are resolved with the system class
		// loader, so only types that loader can see (such as String) come back intact.
		parcel.readMap(getData(), ClassLoader.getSystemClassLoader());
	}

	@Override
	public int describeContents() {
		// The policy holds no file descriptors, so no content flags are reported.
		return 0;
	}

	/**
	 * @return 정책 키별 문자열 값을 담은 새 Map
	 */
	public HashMap getPolicyMap()
	{
		HashMap map = new HashMap();
		// The keys are copied to an array first, so the loop reads a fixed list rather than the
		// live key set.
		Object[] keys = getData().keySet().toArray();
		String key=null;
		for(int i=0 ; i<keys.length ; i++)
		{
			// Every key must be a String; any other key type throws ClassCastException here.
			key = (String)keys[i];
			// The result is a new HashMap. Adding or removing entries in it does not change this
			// policy.
			map.put(key, getString(key));
		}
		return map;
	}

	/**
	 * @return 정책 항목 수
	 */
	public int getSize()
	{
		return getData().size();
	}

	/**
	 * @param key 정책 키
	 * @param dValue 값이 없을 때 돌려줄 기본값
	 * @return 정책 값 또는 기본값
	 */
	public String getString(String key, String dValue)
	{
		// A stored value that is not a String throws ClassCastException.
		String val = (String)getData().get(key);
		// The default is used only when the key is absent or mapped to null. An empty string is
		// returned as is. Example: with no "Mode" entry, getString("Mode", "0") returns "0"; with
		// "Mode" set to "", it returns "".
		val = (null==val)?dValue:val;
		return val;
	}


	/**
	 * 새로운 정책 Map을 세팅한다.
	 * 
	 * @param map 새로운 정책 Map {@link HashMap}
	 */
	public void setData(HashMap map)
	{		
		// Clearing first means keys missing from the new map do not survive. If map is null, the
		// policy is already empty when keySet() throws NullPointerException.
		getData().clear();
		Set keySet = map.keySet();
		String key = null;
		for(Iterator it = keySet.iterator() ; it.hasNext() ;)
		{
			// A non-String key throws ClassCastException partway through, leaving only the entries
			// copied so far.
			key = (String)it.next();
			// The value objects are stored as they are, with no conversion to String. Later
			// getString calls cast them.
			getData().put(key, map.get(key));
		}
	}

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     * May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Every value must be a type that Parcel.writeMap can marshal, or it throws
		// RuntimeException. The MoaSignPolicy(Parcel) constructor reads this back.
		dest.writeMap(getData());
	}

}
