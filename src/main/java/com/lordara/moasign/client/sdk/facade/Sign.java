package com.lordara.moasign.client.sdk.facade;

import android.app.Application;
import android.content.Context;

import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.exception.MoaSignClientSdkException;
import com.lordara.xsafe.cert.CertInfo;

import java.security.cert.X509Certificate;
import java.util.HashMap;

/**
 * <pre>
 * 전자서명 검증값 생성 기능
 * </pre>
 */
public class Sign extends MoaSignCommon {

    /**
     * Constructuve method
     * @param context Application Context
     * @param policy 사용할 옵션
     * @see MoaSignPolicy
     */
    public Sign( Context context, MoaSignPolicy policy ) {
        super( context, policy );
    }

    /**
     * Constructuve method
     * @param context Application Context
     * @param customValuesMap 사용할 값들
     */
    public Sign( Context context , HashMap customValuesMap ) {
        super( context, customValuesMap );
    }

    /**
     * <pre>
     * 전자서명을 하고 검증값을 반환한다
     * </pre>
     *
     * @param mainActivity Application
     * @param issuerRDN 서명에 사용할 인증서
     * @param plainTextData 서명할 데이터
     * @return 서버에 검증하기 위한 서명값
     * @throws MoaSignClientSdkException 오류
     */
    public String makeSignReturnValue( final Application mainActivity, final CertInfo issuerRDN, final String plainTextData  ) throws MoaSignClientSdkException {

        return msgGenerator.generateSignReturnValue( mainActivity, issuerRDN, plainTextData, policy, returnValues, false );
    }

    /**
     * <pre>
     * 전자서명을 하고 검증값을 반환한다
     * </pre>
     *
     * @param mainActivity Application
     * @param issuerRDN 서명에 사용할 인증서
     * @param plainTextData 서명할 데이터
     * @param serverCertSakeFlag 서명값 생성 시 전달할 플래그
     * @return 서버에 검증하기 위한 서명값
     * @throws MoaSignClientSdkException 오류
     */
    public String makeSignReturnValue( final Application mainActivity, final CertInfo issuerRDN, final String plainTextData, boolean serverCertSakeFlag ) throws MoaSignClientSdkException {

        return msgGenerator.generateSignReturnValue( mainActivity, issuerRDN, plainTextData, policy, returnValues, serverCertSakeFlag );
    }

    /**
     * <pre>
     * 전자서명을 하고 검증값을 반환한다
     * </pre>
     *
     * @param mainActivity Application
     * @param issuerRDN 서명에 사용할 인증서
     * @param plainTextData 서명할 데이터
     * @param randomStr 서버로 부터 받은 random값
     * @return 서버에 검증하기 위한 서명값
     * @throws MoaSignClientSdkException 오류
     */
    public String makeSignReturnValue( final Application mainActivity, final X509Certificate issuerRDN, final byte[] plainTextData, final byte plainTextByteD[], final byte[] randomStr, final byte[] SeedKey ) throws MoaSignClientSdkException {

        return msgGenerator.generateSignReturnValue( mainActivity, issuerRDN, plainTextData, plainTextByteD, randomStr, SeedKey, policy, returnValues );
    }

    /**
     * <pre>
     * 생성 시 넘겨받은 Context로 전자서명을 하고 검증값을 반환한다
     * </pre>
     * @param issuerRDN 서명에 사용할 인증서
     * @param plainTextData 서명할 데이터
     * @return 서버에 검증하기 위한 서명값
     * @throws MoaSignClientSdkException 오류
     */
    public String makeSignReturnValue( final CertInfo issuerRDN, final String plainTextData  ) throws MoaSignClientSdkException {

        return msgGenerator.generateSignReturnValue( context, issuerRDN, plainTextData, policy, returnValues, false );
    }

    /**
     * <pre>
     * 생성 시 넘겨받은 Context로 전자서명을 하고 검증값을 반환한다
     * </pre>
     *
     * @param issuerRDN 서명에 사용할 인증서
     * @param plainTextData 서명할 데이터
     * @return 서버에 검증하기 위한 서명값
     * @throws MoaSignClientSdkException 오류
     */
    public String makeSignReturnValue( final CertInfo issuerRDN, final String plainTextData, boolean hasAlias ) throws MoaSignClientSdkException {

        return msgGenerator.generateSignReturnValue( context, issuerRDN, plainTextData, policy, returnValues, hasAlias );
    }


    /**
     * <pre>
     * 생성 시 넘겨받은 Context로 전자서명을 하고 검증값을 반환한다
     * </pre>
     * @param issuerRDN 서명에 사용할 인증서
     * @param plainTextData 서명할 데이터
     * @return 서버에 검증하기 위한 서명값
     * @throws MoaSignClientSdkException 오류
     */
    public String makeSignReturnValue(final X509Certificate issuerRDN, final byte[] plainTextData, final byte plainTextByteD[], final byte[] randomStr, final byte[] SeedKey ) throws MoaSignClientSdkException {

        return msgGenerator.generateSignReturnValue( context, issuerRDN, plainTextData, plainTextByteD, randomStr, SeedKey, policy, returnValues );
    }

}
