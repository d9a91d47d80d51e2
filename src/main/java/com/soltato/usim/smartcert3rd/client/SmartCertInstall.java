package com.soltato.usim.smartcert3rd.client;

import android.content.Context;

import com.soltato.usim.smartcert3rd.SmartCertResult;
import com.soltato.usim.smartcert3rd.SmartUsimInstallFunc;

import java.util.Map;

/**
 * SmartCertInstall 기능이 포함된 클래스
 *
 */
public class SmartCertInstall {
    /**
     * Public and set once in the constructor. Every method below only forwards to it, so behavior
     * and return values come from SmartUsimInstallFunc.
     */
    public SmartUsimInstallFunc suInstallFunc;
    /**
     * SmartCertInstall 을 생성하며, 리스너를 등록한다
     * @param context 액티비티 Context
     * @param usimAIDLCallback 리스너
     */
    public SmartCertInstall(Context context, SmartCertListener usimAIDLCallback) {
        // The context and listener are handed straight on; this class keeps no copy of either.
        suInstallFunc = new SmartUsimInstallFunc(context,usimAIDLCallback);
    }

    /**
     * 서비스의 앱 버전을 획득한다
     * @return 앱버전
     */
    public String getAppVersion(){
        return suInstallFunc.getAppVersion();
    }

    /**
     * 스마트인증 설치, 실행기능을 실행한다.
     */
    public void installSmartCert(){ suInstallFunc.installSmartCert(); }

    /**
     * 서비스 설치상태를 조회한다.
     * @param type 조회 유형
     * @return 서비스 상태
     */
    public Map<String, Object> isServiceState(String type){
        return suInstallFunc.isServiceState(type);
    }

    /**
     * [DEPRECATED] 스마트인증 설치상태조회시 사용한다. deprecated 되었습니다.
     * @return 결과
     */
    @Deprecated
    public SmartCertResult isServiceVaild(){
        // Forwards to the no-argument variant. The overload taking a type is the non-deprecated
        // form.
        return suInstallFunc.isServiceVaild();
    }

    /**
     * 스마트인증 설치상태조회시 사용한다.
     * @param type 조회 유형
     * @return 결과
     */
    public SmartCertResult isServiceVaild(String type){
        return suInstallFunc.isServiceVaild(type);
    }

    /**
     * 스마트인증 설치여부를 조회한다.
     * @return 설치 여부
     */
    public boolean isSmartCertInstalled() { return suInstallFunc.isSmartCertInstalled(); }
}
