package com.soltato.usim.smartcert3rd.client;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.soltato.usim.smartcert3rd.SmartCertAidlService;
import com.soltato.usim.smartcert3rd.SmartCertBag;
import com.soltato.usim.smartcert3rd.SmartCertFilterType;
import com.soltato.usim.smartcert3rd.SmartCertInfoType;
import com.soltato.usim.smartcert3rd.SmartCertKeyPairAlg;
import com.soltato.usim.smartcert3rd.SmartCertResult;
import com.soltato.usim.smartcert3rd.SmartCertSignAlg;
import com.soltato.usim.smartcert3rd.SmartCertSignOption;
import com.soltato.usim.smartcert3rd.SmartCertSignType;

/**
 * 스마트인증 AIDL 서비스에 연결하여 인증서 기능을 제공하는 클래스
 *
 */
public class SmartCertAidl {
    /**
     * Set once in each constructor and used by bindSmartCert as the explicit bind target. It
     * cannot change after construction.
     */
    private final ComponentName serviceComponent;
    public Context mContext = null;
    public RemoteServiceConnection mServiceConnection = null;
    public SmartCertListener mUsimAIDLCallback = null;
    private boolean vaccineEnabled = true;
    /**
     * Filled only by bindSmartCert. Service calls made before that pass null as the package name.
     */
    private String packageName = null;
    /**
     * Stays empty, and serviceMode stays 0, unless the four-argument constructor is used. Both
     * reach the service only through isServiceValid.
     */
    private String serviceInfo = "";
    private int serviceMode;
    /**
     * Written only by isServiceValid. startJoinMember reads its result code, so it throws
     * NullPointerException while this is still null.
     */
    private SmartCertResult lastResult = null;
    /**
     * Static, so all instances share it. It holds the value from whichever instance ran
     * isServiceValid last.
     */
    public static int isUpdateState = 0;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object.
     * Construction must therefore run on a thread with a Looper, or it throws. The PIN toast is
     * later posted to that thread.
     */
    private Handler handler = new Handler();

    /**
     * SmartCertAidl 를 생성하며, 리스너를 등록한다
     * @param context 액티비티 Context
     * @param usimAIDLCallback 리스너
     */
    public SmartCertAidl(Context context, SmartCertListener usimAIDLCallback) {
        decodeString(29, 58, 50513);
        decodeString(maskSeed & 0x5f, 110, 50513);
        // Only this name is kept. bindSmartCert sets it on the intent, so the bind always goes to
        // this one fixed component.
        serviceComponent = new ComponentName(decodeString(29,58,50513),decodeString(0,0,50513));
        new ComponentName(decodeString(maskSeed & 0x5f,110,50513),decodeString(0,0,50513));
        new ComponentName(decodeString(29,58,50513),decodeString(0,0,50513));

        mContext = context;
        mUsimAIDLCallback = usimAIDLCallback;
        // The connection is given the same listener, so both share one callback target.
        mServiceConnection = new RemoteServiceConnection(mUsimAIDLCallback);
    }


    /**
     * SmartCertAidl 를 생성하며, 리스너를 등록한다
     * @param context 액티비티 Context
     * @param usimAIDLCallback 리스너
     * @param serviceInfo 사용할 서비스 정보
     * @param serviceMode 서비스 등록형태
     */
    public SmartCertAidl(Context context, SmartCertListener usimAIDLCallback ,String serviceInfo, int serviceMode) {
        decodeString(29, 58, 50513);
        decodeString(maskSeed & 0x5f, 110, 50513);
        // Same component as the two-argument constructor; only serviceInfo and serviceMode differ.
        serviceComponent = new ComponentName(decodeString(29,58,50513),decodeString(0,0,50513));
        new ComponentName(decodeString(maskSeed & 0x5f,110,50513),decodeString(0,0,50513));
        new ComponentName(decodeString(29,58,50513),decodeString(0,0,50513));

        mContext = context;
        mUsimAIDLCallback = usimAIDLCallback;
        mServiceConnection = new RemoteServiceConnection(mUsimAIDLCallback);
        this.serviceInfo = serviceInfo;
        this.serviceMode = serviceMode;
    }

    /**
     * 전자서명 검증 정보 추가하기
     * @param oid 인증서 OID
     * @param pkData PKCS#7, CMS 전자서명 데이터
     * @throws RemoteException 서비스 예외 발생
     */
    public void addUnSignedAttribute(String oid, byte[] pkData) throws RemoteException{
        // Each service call reads the stub through the connection and throws a bare
        // RemoteException when it is null. Callers therefore handle "no service" and remote
        // failures in one catch. The same guard repeats in every method below.
        SmartCertAidlService smartCertAidlService = mServiceConnection.mUSimCertAidlService;
        if(smartCertAidlService == null) throw new RemoteException();
        smartCertAidlService.addUnSignedAttribute(oid, pkData);
    }

    /**
     * 전자서명 검증 정보 추가하기
     * @param pkData PKCS#7, CMS 전자서명 데이터
     * @return 전자서명 추가 데이터
     * @throws RemoteException 서비스 예외 발생
     */
    public byte[] addUnSignedAttributeWithSignedData(byte[] pkData) throws RemoteException{
        SmartCertAidlService smartCertAidlService = mServiceConnection.mUSimCertAidlService;
        if(smartCertAidlService == null) throw new RemoteException();
        return smartCertAidlService.addUnSignedAttributeWithSignedData(pkData);
    }

    /**
     * 전자서명 검증 정보 추가하기
     * @param pkData PKCS#7, CMS 전자서명 데이터
     * @return 전자서명 추가 데이터
     * @throws RemoteException 서비스 예외 발생
     */
    public String addUnSignedAttributeWithSignedDataBase64(String pkData) throws RemoteException{
        SmartCertAidlService smartCertAidlService = mServiceConnection.mUSimCertAidlService;
        if(smartCertAidlService == null) throw new RemoteException();
        return smartCertAidlService.addUnSignedAttributeWithSignedDataBase64(pkData);
    }

    /**
     * 스마트인증 서비스를 바인딩 한다.
     * @param isTimerDisabled 서비스에 전달할 플래그
     */
    public void bindSmartCert(boolean isTimerDisabled){
        Intent i = new Intent();
        // Recorded here and reused by later service calls. The package is read from the
        // application context.
        packageName = mContext.getApplicationContext().getPackageName();

        i.setComponent(serviceComponent);
        // Passes isTimerDisabled to the service as an intent extra.
        i.putExtra(decodeString(39,134,50497),isTimerDisabled);

        // mContext must be an Activity, or this cast throws ClassCastException. Binding goes
        // through the application context, so unbindSmartCert must unbind through that same
        // context.
        if (!((Activity)mContext).getApplication().getApplicationContext().bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE)) {
            // A refused bind is reported at once, on the caller's thread, through onSmartCertBind
            // with code 9002. When bindService succeeds, no callback is made here.
            SmartCertResult r = new SmartCertResult(decodeString(encodedChars[0]+1,-encodedChars[29],0),9002);
            mUsimAIDLCallback.onSmartCertBind(r);
        }
    }

    /**
     * 인증서 및 키 삭제하기
     * @param certIndex 인증서 인덱스
     * @return 결과
     * @throws RemoteException 서비스 예외 발생
     */
    public SmartCertResult deleteCertAndPriKey(int certIndex) throws RemoteException{
        SmartCertAidlService smartCertAidlService = mServiceConnection.mUSimCertAidlService;
        if(smartCertAidlService == null) throw new RemoteException();
        return smartCertAidlService.deleteCertAndPriKey(certIndex, packageName);
    }

    /**
     * SDCard의 인증서를 삭제한다.
     * @param path 인증서 폴더 경로
     * @return 결과
     * @throws RemoteException 서비스 예외 발생
     */
    public SmartCertResult deleteSDMemoryCert(String path) throws RemoteException{
        SmartCertAidlService smartCertAidlService = mServiceConnection.mUSimCertAidlService;
        if(smartCertAidlService == null) throw new RemoteException();
        return smartCertAidlService.deleteSDMemoryCert(path);
    }

    /**
     * 스마트인증 서비스 백신(위변조감지)기능을 비활성화 시킨다.
     */
    public void disableVaccine(){
        // This is one-way; nothing turns the flag back on. It takes effect on the next
        // isServiceValid call and on the flag sent by startJoinMember.
        vaccineEnabled = false;
    }

    /**
     * 조건에 해당하는 인증서를 검색한다.
     * @param attrName 특성 값
     * @param value 검색 값
     * @param key 검색 키
     * @return 인증서 Index
     * @throws RemoteException 서비스 예외 발생
     */
    public int findCertIndex(String attrName, String value, String key) throws RemoteException{
        SmartCertAidlService smartCertAidlService = mServiceConnection.mUSimCertAidlService;
        if(smartCertAidlService == null) throw new RemoteException();
        int certIdx = smartCertAidlService.findCertIndex(attrName, value, key, packageName);
        return certIdx;
    }

    /**
     * 키쌍을 생성한다.
     * @param keyPairAlgorithm 키쌍생성 알고리즘
     * @return 키쌍 데이터
     * @throws RemoteException 서비스 예외 발생
     */
    public byte[] genKeyPair(SmartCertKeyPairAlg keyPairAlgorithm) throws RemoteException{
        SmartCertAidlService smartCertAidlService = mServiceConnection.mUSimCertAidlService;
        if(smartCertAidlService == null) throw new RemoteException();
        return smartCertAidlService.genKeyPair(keyPairAlgorithm);
    }

    /**
     * 인증서 총 개수를 획득한다.
     * @return 인증서 갯수
     * @throws RemoteException 서비스 예외 발생
     */
    public int getCertCount() throws RemoteException{
        SmartCertAidlService smartCertAidlService = mServiceConnection.mUSimCertAidlService;
        if(smartCertAidlService == null) throw new RemoteException();
        int cnt = smartCertAidlService.getCertCount(packageName);

        return cnt;
    }

    /**
     * 인증서를 획득한다.
     * @param certIndex 인증서 인덱스
     * @return 인증서
     * @throws RemoteException 서비스 예외 발생
     */
    public byte[] getCertificate(int certIndex) throws RemoteException{
        SmartCertAidlService smartCertAidlService = mServiceConnection.mUSimCertAidlService;
        if(smartCertAidlService == null) throw new RemoteException();
        return smartCertAidlService.getCertificate(certIndex, packageName);
    }

    /**
     * 인증서의 정책을 획득한다.
     * @param certIndex 인증서 인덱스
     * @param isUpper 정책 조회 옵션
     * @return 정책(String)
     * @throws RemoteException 서비스 예외 발생
     */
    public String getCertificatePolicy(int certIndex, boolean isUpper) throws RemoteException{
        SmartCertAidlService smartCertAidlService = mServiceConnection.mUSimCertAidlService;
        if(smartCertAidlService == null) throw new RemoteException();
        return smartCertAidlService.getCertificatePolicy(certIndex, isUpper, packageName);
    }

    /**
     * 인증서 DN에 포함된 Attribute의 값을 반환한다.
     * @param certDN 인증서 DN값 'CN=홍길동,OU=법인,O=KICA,C=KR' 인 경우 "CN"을 입력하면 "홍길동"을 반환한다.
     * @param attrName 속성 이름값
     * @return 속성 값
     * @throws RemoteException 서비스 예외 발생
     */
    public String getDNAttributeValue(String certDN, String attrName) throws RemoteException{
        SmartCertAidlService smartCertAidlService = mServiceConnection.mUSimCertAidlService;
        if(smartCertAidlService == null) throw new RemoteException();
        return smartCertAidlService.getDNAttributeValue(certDN, attrName);
    }

    /**
     * 인증서 DN에 포함된 Attribute의 값들을 반환한다.
     * @param certDN 인증서 DN값
     * @param attrName 속성 이름값
     * @return 속성 값들
     * @throws RemoteException 서비스 예외 발생
     */
    public String[] getDNAttributeValues(String certDN, String attrName) throws RemoteException{
        SmartCertAidlService smartCertAidlService = mServiceConnection.mUSimCertAidlService;
        if(smartCertAidlService == null) throw new RemoteException();
        return smartCertAidlService.getDNAttributeValues(certDN, attrName);
    }

    /**
     * 인증서 유효기간을 획득한다.
     * @param certIndex 인증서 인덱스
     * @return 인증서 유효기간(String)
     * @throws RemoteException 서비스 예외 발생
     */
    public String getExpiredDate(int certIndex) throws RemoteException{
        SmartCertAidlService smartCertAidlService = mServiceConnection.mUSimCertAidlService;
        if(smartCertAidlService == null) throw new RemoteException();
        return smartCertAidlService.getExpiredDate(certIndex, packageName);
    }

    /**
     * 인증서 발급자의 dn값을 획득한다.
     * @param certIndex 인증서 인덱스
     * @return 발급자 dn(String)
     * @throws RemoteException 서비스 예외 발생
     */
    public String getIssuerDN(int certIndex) throws RemoteException{
        SmartCertAidlService smartCertAidlService = mServiceConnection.mUSimCertAidlService;
        if(smartCertAidlService == null) throw new RemoteException();
        return smartCertAidlService.getIssuerDN(certIndex, packageName);
    }


    /**
     * 인증서 최대 갯수를 획득한다.
     * @return 인증서 최대 갯수
     * @throws RemoteException 서비스 예외 발생
     */
    public int getMaxCertCount() throws RemoteException{
        SmartCertAidlService smartCertAidlService = mServiceConnection.mUSimCertAidlService;
        if(smartCertAidlService == null) throw new RemoteException();
        return smartCertAidlService.getMaxCertCount();
    }

    /**
     * USIM 토큰의 PIN 최대 길이를 획득한다.
     * @return 핀 최대 길이
     * @throws RemoteException 서비스 예외 발생
     */
    public int getMaxPinLen() throws RemoteException{
        SmartCertAidlService smartCertAidlService = mServiceConnection.mUSimCertAidlService;
        if(smartCertAidlService == null) throw new RemoteException();
        return smartCertAidlService.getMaxPinLen();
    }

    /**
     * USIM 토큰의 PIN 최소 길이를 획득한다.
     * 서비스를 호출하지만 항상 8을 반환한다.
     * @return USIM PIN 최소 길이
     * @throws RemoteException 서비스 예외 발생
     */
    public int getMinPinLen() throws RemoteException{
        SmartCertAidlService smartCertAidlService = mServiceConnection.mUSimCertAidlService;
        if(smartCertAidlService == null) throw new RemoteException();
        smartCertAidlService.getMinPinLen();

        return 8;
    }

    /**
     * 공개키를 Byte[]형태로 획득한다
     * @param derCertificate DER 형식 인증서
     * @return 공개키
     * @throws RemoteException 서비스 예외 발생
     */
    public byte[] getPublicKey(byte[] derCertificate) throws RemoteException{
        SmartCertAidlService smartCertAidlService = mServiceConnection.mUSimCertAidlService;
        if(smartCertAidlService == null) throw new RemoteException();
        return smartCertAidlService.getPublicKey(derCertificate);
    }

    /**
     * 결과 객체를 획득한다.
     * @return 결과를 담은 Object(SmartCertResult)
     * @throws RemoteException 서비스 예외 발생
     */
    public SmartCertResult getResultCode() throws RemoteException{
        SmartCertAidlService smartCertAidlService = mServiceConnection.mUSimCertAidlService;
        if(smartCertAidlService == null) throw new RemoteException();
        return smartCertAidlService.getResultCode();
    }

    /**
     * USIM 토큰의 PIN 재시도 횟수를 획득한다.
     * @return USIM PIN 재시도 횟수
     * @throws RemoteException 서비스 예외 발생
     */
    public int getRetryPinCount() throws RemoteException{
        SmartCertAidlService smartCertAidlService = mServiceConnection.mUSimCertAidlService;
        if(smartCertAidlService == null) throw new RemoteException();
        return smartCertAidlService.getRetryPinCount();
    }

    /**
     * 인증서 Serial number를 획득한다.
     * @param certIndex 인증서 인덱스
     * @return 인증서 시리얼넘버
     * @throws RemoteException 서비스 예외 발생
     */
    public String getSerialNumber(int certIndex) throws RemoteException{
        SmartCertAidlService smartCertAidlService = mServiceConnection.mUSimCertAidlService;
        if(smartCertAidlService == null) throw new RemoteException();
        return smartCertAidlService.getSerialNumber(certIndex, packageName);
    }

    /**
     * 개인키를 이용하여 데이터에 대한 전자서명을 생성한다.
     * @param original 데이터
     * @param algorithm 전자서명 생성 알고리즘
     * @param privkey 개인키
     * @return 전자서명 결과
     * @throws RemoteException 서비스 예외 발생
     */
    public byte[] getSignature(byte[] original, SmartCertSignAlg algorithm, byte[] privkey) throws RemoteException{
        SmartCertAidlService smartCertAidlService = mServiceConnection.mUSimCertAidlService;
        if(smartCertAidlService == null) throw new RemoteException();
        return smartCertAidlService.getSignature(original, algorithm, privkey);
    }

    /**
     * PKCS#7, CMS 전자서명 데이터를 생성한다.
     * @param certIndex 인증서 인덱스
     * @param signType 전자서명 형태
     * @param signOption 데이터 포맷
     * @param original 전자서명 할 데이터
     * @param policy 전자서명 정책
     * @return 전자서명 결과 값
     * @throws RemoteException 서비스 예외 발생
     */
    public byte[] getSignedData(int certIndex, SmartCertSignType signType, SmartCertSignOption signOption, byte[] original, String policy) throws RemoteException{
        SmartCertAidlService smartCertAidlService = mServiceConnection.mUSimCertAidlService;
        if(smartCertAidlService == null) throw new RemoteException();
        return smartCertAidlService.getSignedData(certIndex, signType, signOption, original, policy, packageName);
    }

    /**
     * PKCS#7, CMS 전자서명 데이터를 생성한다.
     * @param certIndex 인증서 인덱스
     * @param signType 전자서명 형태
     * @param signOption 데이터 포맷
     * @param original 전자서명 할 데이터
     * @param policy 전자서명 정책
     * @return Base64 형태의 전자서명 결과 값
     * @throws RemoteException 서비스 예외 발생
     */
    public String getSignedDataBase64(int certIndex, SmartCertSignType signType, SmartCertSignOption signOption, byte[] original, String policy) throws RemoteException{
        SmartCertAidlService smartCertAidlService = mServiceConnection.mUSimCertAidlService;
        if(smartCertAidlService == null) throw new RemoteException();
        return smartCertAidlService.getSignedDataBase64(certIndex, signType, signOption, original, policy, packageName);
    }

    /**
     * 인증서 subjectAltName을 획득한다.
     * @param certIndex 인증서 인덱스
     * @return subjectAltName(String)
     * @throws RemoteException 서비스 예외 발생
     */
    public String getSubjectAltName(int certIndex) throws RemoteException{
        SmartCertAidlService smartCertAidlService = mServiceConnection.mUSimCertAidlService;
        if(smartCertAidlService == null) throw new RemoteException();
        return smartCertAidlService.getSubjectAltName(certIndex, packageName);
    }

    /**
     * 인증서 subject(dn)값을 획득한다.
     * @param certIndex 인증서 인덱스
     * @return subject(String)
     * @throws RemoteException 서비스 예외 발생
     */
    public String getSubjectDN(int certIndex) throws RemoteException{
        SmartCertAidlService smartCertAidlService = mServiceConnection.mUSimCertAidlService;
        if(smartCertAidlService == null) throw new RemoteException();
        return smartCertAidlService.getSubjectDN(certIndex, packageName);
    }

    /**
     * 토큰 정보를 획득한다.
     * @param infoType 토큰 정보타입
     * @return 토큰 정보
     * @throws RemoteException 서비스 예외 발생
     */
    public String getTokenInfo(SmartCertInfoType infoType) throws RemoteException{
        SmartCertAidlService smartCertAidlService = mServiceConnection.mUSimCertAidlService;
        if(smartCertAidlService == null) throw new RemoteException();
        return smartCertAidlService.getTokenInfo(infoType);
    }

    /**
     * 해당 index의 인증서에 대한 vidRandom을 반환한다.
     * @param certIndex - 검색할 인증서 index
     * @return VIDRandom(byte[])
     * @throws RemoteException 서비스 예외 발생
     */
    public byte[] getVIDRandom(int certIndex) throws RemoteException{
        SmartCertAidlService smartCertAidlService = mServiceConnection.mUSimCertAidlService;
        if(smartCertAidlService == null) throw new RemoteException();
        return smartCertAidlService.getVIDRandom(certIndex,packageName);
    }

    /**
     * 해당 index의 인증서에 대한 vidRandom을 Base64 형태로 반환한다.
     * @param certIndex - 검색할 인증서 index
     * @return VIDRandom(String)
     * @throws RemoteException 서비스 예외 발생
     */
    public String getVIDRandomBase64(int certIndex) throws RemoteException{
        SmartCertAidlService smartCertAidlService = mServiceConnection.mUSimCertAidlService;
        if(smartCertAidlService == null) throw new RemoteException();
        return smartCertAidlService.getVIDRandomBase64(certIndex,packageName);
    }

    /**
     * 인증서 시작일을 획득한다
     * @param certIndex 인증서 인덱스
     * @return 인증서 유효기간(시작일)(String)
     * @throws RemoteException 서비스 예외 발생
     */
    public String getValidStartDate(int certIndex) throws RemoteException{
        SmartCertAidlService smartCertAidlService = mServiceConnection.mUSimCertAidlService;
        if(smartCertAidlService == null) throw new RemoteException();
        return smartCertAidlService.getValidStartDate(certIndex, packageName);
    }

    /**
     * USIM 토큰의 PIN을 LOCK 되었는지 여부를 리턴한다.
     * @return USIM PIN 잠김 여부
     * @throws RemoteException 서비스 예외 발생
     */
    public boolean isPinLocked() throws RemoteException{
        SmartCertAidlService smartCertAidlService = mServiceConnection.mUSimCertAidlService;
        if(smartCertAidlService == null) throw new RemoteException();
        return smartCertAidlService.isPinLocked();
    }

    /**
     * 서비스 상태를 조회한다.
     * @return 결과
     * @throws RemoteException 서비스 예외 발생
     */
    public synchronized SmartCertResult isServiceValid() throws RemoteException{
        // synchronized, so one caller at a time writes lastResult on this instance. The static
        // isUpdateState can still be written by other instances.
        SmartCertAidlService smartCertAidlService = mServiceConnection.mUSimCertAidlService;
        if(smartCertAidlService == null) throw new RemoteException();
        // Kept in lastResult because startJoinMember sends its result code to the join activity.
        lastResult = smartCertAidlService.isServiceValid(vaccineEnabled, packageName,serviceInfo,serviceMode);

        boolean isInitPin = smartCertAidlService.isInitPin();
        isUpdateState = smartCertAidlService.getUpdateState();
        if(isInitPin){
            // Posting moves the toast onto the Handler's thread, since this method may run on
            // another thread. The result is returned without waiting for the toast.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Errors from showing the toast are printed and swallowed, so they never
                    // propagate into the Looper.
                    try{
                        Toast.makeText(mContext, "스마트인증 비밀번호가 초기화 되어 있습니다.\n스마트공인인증을 실행하여 비밀번호를 설정하여 주세요.", Toast.LENGTH_LONG).show();
                        Toast.makeText(mContext, "스마트인증 비밀번호가 초기화 되어 있습니다.\n스마트공인인증을 실행하여 비밀번호를 설정하여 주세요.", Toast.LENGTH_LONG).show();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        return lastResult;
    }

    /**
     * 로그인 한다.
     * @param pinData 핀 정보
     * @return 결과
     * @throws RemoteException 서비스 예외 발생
     */
    public SmartCertResult login(byte[] pinData) throws RemoteException{
        SmartCertAidlService smartCertAidlService = mServiceConnection.mUSimCertAidlService;
        if(smartCertAidlService == null) throw new RemoteException();
        return smartCertAidlService.login(pinData);
    }

    /**
     * 로그아웃한다.
     * @throws RemoteException 서비스 예외 발생
     */
    public void logout() throws RemoteException{
        SmartCertAidlService smartCertAidlService = mServiceConnection.mUSimCertAidlService;
        if(smartCertAidlService == null) throw new RemoteException();
        smartCertAidlService.logout();
    }

    /**
     * 키생성 가능 여부를 반환한다.
     * @return 키생성 가능 여부
     * @throws RemoteException 서비스 예외 발생
     */
    public boolean possibleKeyGen() throws RemoteException{
        SmartCertAidlService smartCertAidlService = mServiceConnection.mUSimCertAidlService;
        if(smartCertAidlService == null) throw new RemoteException();
        return smartCertAidlService.possibleKeyGen();
    }

    /**
     * SDCard에서 인증서,키를 읽어들인다.
     * @param path 인증서가 들어 있는 SD Card 경로
     * @return 인증서 정보
     * @throws RemoteException 서비스 예외 발생
     */
    public SmartCertBag readCertFromSD(String path) throws RemoteException{
        SmartCertAidlService smartCertAidlService = mServiceConnection.mUSimCertAidlService;
        if(smartCertAidlService == null) throw new RemoteException();
        return smartCertAidlService.readCertFromSD(path);
    }

    /**
     * 정책 필터에 검색조건을 적용한다
     * @param type 필터 유형
     * @param filterName 필터 검색 조건
     * @throws RemoteException 서비스 예외 발생
     */
    public void setFilter (SmartCertFilterType type, String filterName) throws RemoteException{
        SmartCertAidlService smartCertAidlService = mServiceConnection.mUSimCertAidlService;
        if(smartCertAidlService == null) throw new RemoteException();
        smartCertAidlService.setFilter(type, filterName, packageName);
    }

    /**
     * [DEPRECATED] OID정책을 인증서검색시 포함한다. deprecated 되었습니다.
     * @param oidPolicy 검색할 OID정책값
     * @throws RemoteException 서비스 예외 발생
     */
    @Deprecated
    public void setOIDPolicy (String oidPolicy) throws RemoteException{
        SmartCertAidlService smartCertAidlService = mServiceConnection.mUSimCertAidlService;
        if(smartCertAidlService == null) throw new RemoteException();
        smartCertAidlService.setOIDPolicy(oidPolicy, packageName);
    }

    /**
     * 회원가입/등록 액티비티를 실행한다.
     * @param requestCode 액티비티 요청 코드
     * @throws RemoteException 서비스 예외 발생
     */
    public void startJoinMember(int requestCode) throws RemoteException {
        SmartCertAidlService smartCertAidlService = mServiceConnection.mUSimCertAidlService;
        if(smartCertAidlService == null) throw new RemoteException();

        // isServiceValid must have succeeded first. Otherwise lastResult is null and this line
        // throws NullPointerException.
        int resultCode = lastResult.getResultCode();
        // A local value read fresh here. It shadows the field set by bindSmartCert.
        String packageName = mContext.getApplicationContext().getPackageName();
        Intent intent = new Intent();
        intent.setAction(decodeString(maskSeed & 0x57,149,50513));
        String strPhoneKey = decodeString(maskSeed & 0xed,-encodedChars[12],50500);

        TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(decodeString(maskSeed & 0xf3,(maskSeed & 0xf3) + 4,50500));

        // getLine1Number can return null, and it throws SecurityException without phone-number
        // permission. A null number is sent in the extra as is.
        String strPhoneValue = telephonyManager.getLine1Number();
        // The replacement runs only for a non-null number that contains the first decoded string.
        if(strPhoneValue != null && strPhoneValue.contains(decodeString(maskSeed & 0xf5,101,50569))) {
            strPhoneValue = strPhoneValue.replace(decodeString(maskSeed & 0xf5,101,50569), decodeString(maskSeed & 0xf7,maskSeed & 0xf7,50564));
        }
        intent.putExtra(strPhoneKey, strPhoneValue);

        String strResultKey = decodeString(47,103,50497);
        // Always true here, so failures are never signalled through this extra.
        boolean isSuccess = true;
        intent.putExtra(strResultKey, isSuccess);

        String strResultCodeKey = decodeString(encodedChars[0],encodedChars[3],50507);
        intent.putExtra(strResultCodeKey, resultCode);

        String strNextUrlKey = decodeString(maskSeed & 0xf0,95,50506);
        String strNextUrlValue = mServiceConnection.mUSimCertAidlService.getRegisterURL();
        intent.putExtra(strNextUrlKey, strNextUrlValue);

        String strSessionToiminKey = decodeString(maskSeed & 0xf0,-encodedChars[13],50496);
        // The service gives seconds and the extra carries milliseconds; for example, 300 becomes
        // 300000. Values above 2147483 overflow int.
        int iSessionTimeoutValue = mServiceConnection.mUSimCertAidlService.getRegisterSessionTimout() * 1000;
        intent.putExtra(strSessionToiminKey, iSessionTimeoutValue);

        String strVaccineDisableKey = decodeString(encodedChars[0]+1,218,50507);
        // Carries vaccineEnabled, which is true unless disableVaccine was called on this instance.
        intent.putExtra(strVaccineDisableKey, vaccineEnabled);

        String strAppNameKey = decodeString(maskSeed & 0xed,-encodedChars[10],50500);
        // Sends the local package name read in this method, not the field.
        intent.putExtra(strAppNameKey, packageName);

        ((Activity)this.mContext).startActivityForResult(intent, requestCode);
    }

    /**
     * 스마트인증 서비스를 언바인딩 한다.
     */
    public void unbindSmartCert() {
        // Both constructors create a connection, so this check matters only if the public field
        // was cleared. Android throws IllegalArgumentException when the connection is not bound
        // through this context.
        if (mServiceConnection != null) {
            ((Activity)mContext).getApplication().getApplicationContext().unbindService(mServiceConnection);
        }
    }

    /**
     * ID를 검증한다.
     * @param certIndex 인증서 index
     * @param hashedID 해쉬된 ID 값
     * @return 결과(True/False)
     * @throws RemoteException 서비스 예외 발생
     */
    public boolean verifyID(int certIndex, byte[] hashedID) throws RemoteException{
        SmartCertAidlService smartCertAidlService = mServiceConnection.mUSimCertAidlService;
        if(smartCertAidlService == null) throw new RemoteException();
        return smartCertAidlService.verifyID(certIndex, hashedID, packageName);
    }

    /**
     * 인증서와 키를 쓴다.
     * @param certData 인증서
     * @param priKeyData 키
     * @param pinData 핀정보
     * @return 결과
     * @throws RemoteException 서비스 예외 발생
     */
    public SmartCertResult writeCertAndPriKey(byte[] certData, byte[] priKeyData, byte[] pinData) throws RemoteException{
        SmartCertAidlService smartCertAidlService = mServiceConnection.mUSimCertAidlService;
        if(smartCertAidlService == null) throw new RemoteException();
        return smartCertAidlService.writeCertAndPriKey(certData, priKeyData, pinData, packageName);
    }

    /**
     * 인증서를 쓴다
     * @param certData 인증서
     * @param pinData 핀정보
     * @return 결과
     * @throws RemoteException 서비스 예외 발생
     */
    public SmartCertResult writeCertificate(byte[] certData , byte[] pinData) throws RemoteException{
        SmartCertAidlService smartCertAidlService = mServiceConnection.mUSimCertAidlService;
        if(smartCertAidlService == null) throw new RemoteException();
        return smartCertAidlService.writeCertificate(certData, pinData, packageName);
    }

    /**
     * 인코딩된 테이블에서 문자열을 복원한다.
     * 첫 문자는 f 값에서 구하고, 이후 문자는 이전 문자에 테이블 값과 198을 더해 구한다.
     */
    private static String decodeString(int s,int n,int f){
        // Builds a string from encodedChars. The result has 55 - s characters, and the first has
        // code 50612 - f. Each following code adds the next table entry plus 198 to the previous
        // one, cut to 16 bits by the char cast. Table reads start at index n + 4. Example with
        // made-up inputs: s=53 gives 2 chars and reads only entry n + 4. With f=50512 and that
        // entry at -100, the codes are 100 and 198.
        n = n + 4;
        f = 50612 - f;
        s = 55 - s;
        // s must be below 55. s = 55 gives an empty array, so chars[0] throws, and a larger s
        // gives NegativeArraySizeException. A string of length L reads entries n+4 through n+L+2,
        // and all of them must lie inside the table.
        char[] chars = new char[s];
        int k = 0;
        int temp = f;
        chars[k] = (char)temp;
        while(k != s-1){
            temp = temp + (int)encodedChars[n++] + 198;
            chars[++k] = (char)temp;
        }
        // intern() returns one shared instance for equal text. Repeated decodes with the same
        // arguments therefore yield the same String object.
        return new String(chars).intern();
    }
    /**
     * Not final. Several call sites mask it to build decodeString arguments, so changing it
     * changes those decoded strings. Static fields initialize in textual order when the class
     * loads, before any constructor calls decodeString.
     */
    private static int maskSeed = 3660/59;
    /**
     * Entries are shorts widened to int. Table positions are shared across strings, and some call
     * sites pass entries negated or plus one as arguments. Changing any entry can therefore change
     * more than one decoded string.
     */
    private static final short[] encodedChars = new short[]
            {42,35,-115,83,-186,-200,-261,-144,-184,-211,-202,-186,-192,-212,-200,-180,-201,-207,-187,-193,-273,-127,-200,-208,-194,-261,-129,-204,-210,-181,-196,-215,-196,-185,-196,-263,-135,-212,-252,-179,-151,-198,-194,-203,-244,-151,-198,-245,-190,-203,-190,-191,-180,-185,-194,-211,-204,-196,-206,-191,-199,-207,-186,-200,-261,-144,-184,-211,-202,-186,-192,-212,-200,-180,-201,-207,-187,-193,-273,-129,-206,-189,-268,-127,-200,-208,-194,-188,-230,-180,-185,-194,-211,-204,-196,-232,-154,-209,-197,-193,-204,-193,-223,-201,-204,-185,-204,-212,-189,-208,-233,-190,-203,-190,-186,-200,-261,-144,-184,-211,-202,-186,-192,-212,-200,-180,-201,-207,-187,-193,-273,-137,-189,-268,-127,-200,-208,-194,-209,-191,-190,-239,-165,-193,-209,-201,-195,-204,-200,-179,-209,-192,-199,-186,-200,-261,-144,-184,-211,-202,-186,-192,-212,-200,-180,-201,-207,-187,-193,-273,-127,-200,-208,-194,-261,-170,-193,-204,-193,-199,-206,-190,-209,-195,-185,3730,-7206,5262,-2130,-1762,15874,-14549,-1866,15821,-15874,3966,-206,-191,-199,-207,-221,-159,-206,-209,-195,-185,-213,-196,-190,-208,-192,-200,-221,-179,-186,-206,-209,-194,-206,-220,-160,-199,-188,-228,-168,-212,-213,-187,-196,-198,-192,-193,-207};

}
