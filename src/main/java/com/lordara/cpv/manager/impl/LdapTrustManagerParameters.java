package com.lordara.cpv.manager.impl;

import com.lordara.cpv.manager.TrustManagerParameters;

import java.util.ArrayList;
import java.util.List;

/***
 * 인증서, CRL이 위치한 저장소(LDAP 서버)의 정보를 저장하는 클래스이다.
 *
 */
public class LdapTrustManagerParameters implements TrustManagerParameters {
    // LDAP서버의 정보를 담는 객체
    private ArrayList serverUrls;

    /**
     * 생성자
     *
     */
    public LdapTrustManagerParameters() {

        // A raw list, so addServerUrl accepts null and duplicate entries.
        serverUrls = new ArrayList();
    }

    /**
     * LDAP서버를 추가한다.
     *
     * @param url - LDAP Resource URL
     */
    public void addServerUrl(String url) {
        serverUrls.add(url);
    }

    /**
     * LDAP서버의 정보를 반환한다.
     * @return LDAP 서버 URL 목록
     */
    public List getTrustCertList() {
        // The live list is returned, so later additions show through and callers can change it.
        return serverUrls;
    }
}
