/*
 * Wraps one certificate's fields from a CertItem and derives what the certificate list shows: a
 * status icon with its description, a display user name, and an issuer name converted when the
 * language is "kor". The constructor copies the item's fields and then calls selectCertIcon, which
 * relies on getCertState and isPrivateCert reading those copied fields. getCertState compares
 * today's date with the stored expiry date to classify the certificate as normal, due for renewal
 * or expired. getCertItem rebuilds a CertItem from the stored fields.
 */
package com.lordara.moasign.client.component.list;

import com.lordara.moasign.client.R;
import com.lordara.moasign.client.sdk.facade.CertItem;
import com.lordara.moasign.client.utils.AppUtil;
import com.lordara.moasign.client.utils.CertUtil;
import com.lordara.xsafe.cert.CertInfo;
import com.lordara.xsafe.util.mlog.IniSafeLog;

import java.io.Serializable;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CertUserInfo implements Serializable {
	public static final String TAG = "CertUserInfo";
	
	public static final String STORAGE_SDCARD = "SDCARD";

	/**
	 * States returned by getCertState; CERT_REVOKE is the value for an expiry date already passed.
	 */
	public static final int CERT_NORMAL = 0;
	public static final int CERT_RENEW = 1;
	public static final int CERT_REVOKE = 2;
	
	//-------------------- 선택된(접근가능한)인증서 정보
	private int certIcon;
	private String language;
	private int index;
	private String user;
	private String issuer;
	private String certificateType;
	private String expired;
	private String expireDate;
	private X509Certificate x509Certificate;
	private String path;
	private String certPath;
	private String privKeyPath;
	private String storageType = STORAGE_SDCARD;
	private String imageDescription;
	
	public CertUserInfo(CertItem certItem, String language) {
		this.language = language;
		
		this.storageType = STORAGE_SDCARD;
		this.path = "";
		this.certPath = "";
		this.privKeyPath = "";
		
		this.index = certItem.index;
		this.path = certItem.path;
		this.certPath = certItem.certPath;
		this.privKeyPath = certItem.privKeyPath;
		this.expired = certItem.expire;
		this.expireDate = certItem.expireDate;
		
		this.user = certItem.user;
		this.issuer = certItem.issuer;
		this.certificateType = certItem.type;
		
		// This call must stay after the field copies, because the icon choice reads
		// certificateType and expireDate.
		this.certIcon = selectCertIcon(language);
	}
	
	/**
	 * Picks one of twelve drawables from three inputs: private versus other certificate, "kor"
	 * versus any other language, and normal, renew or other state. Any state other than normal or
	 * renew gets the expired icon. It also sets imageDescription, which the adapter uses as the
	 * icon's content description.
	 */
	private int selectCertIcon(String language) {
		int icon;
		int state = getCertState();
		boolean isPrivateCert = isPrivateCert();
		boolean isKo = "kor".equals(language);
		
		if( isPrivateCert ) {
			if( isKo ) {
				if( state == CERT_NORMAL ) {
					icon = R.drawable.ico_certificate_valid2;
					imageDescription = "사설 인증서";
				}else if( state == CERT_RENEW ) {
					icon = R.drawable.ico_certificate_renew2;
					imageDescription = "사설 인증서 갱신 필요";
				}else{
					icon = R.drawable.ico_certificate_expire2;
					imageDescription = "만료된 사설 인증서";
				}
			}else{
				if( state == CERT_NORMAL ) {
					icon = R.drawable.ico_certificate_valid2_eng;
					imageDescription = "사설 인증서";
				}else if( state == CERT_RENEW ) {
					icon = R.drawable.ico_certificate_renew2_eng;
					imageDescription = "사설 인증서 갱신 필요";
				}else{
					icon = R.drawable.ico_certificate_expire2_eng;
					imageDescription = "만료된 사설 인증서";
				}
			}
		}else{
			if( isKo ) {
				if( state == CERT_NORMAL ) {
					icon = R.drawable.ico_certificate_valid;
					imageDescription = "공인 인증서";
				}else if( state == CERT_RENEW ) {
					icon = R.drawable.ico_certificate_renew;
					imageDescription = "공인 인증서 갱신 필요";
				}else{
					icon = R.drawable.ico_certificate_expire;
					imageDescription = "만료된 공인 인증서";
				}
			}else{
				if( state == CERT_NORMAL ) {
					icon = R.drawable.ico_certificate_valid_eng;
					imageDescription = "공인 인증서";
				}else if( state == CERT_RENEW ) {
					icon = R.drawable.ico_certificate_renew_eng;
					imageDescription = "공인 인증서 갱신 필요";
				}else{
					icon = R.drawable.ico_certificate_expire_eng;
					imageDescription = "만료된 공인 인증서";
				}
			}
		}
		
		return icon;
	}
	
	public int getCertIcon() {
		return certIcon;
	}
	
	public CertItem getCertItem() {
		CertInfo certInfo = new CertInfo(index, user, issuer, certificateType, expired, path, certPath, privKeyPath);
		CertItem certItem = new CertItem(certInfo);
		
		return certItem;
	}
	
	public int getCertState() {
		int certState = CERT_NORMAL;
		
		SimpleDateFormat dateForm = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Date date = new Date();
		String today = dateForm.format (date);
		IniSafeLog.info("만료 날짜 " + expireDate);
		IniSafeLog.info("오늘 날짜 " + today);
		// Dashes are stripped from both yyyy-MM-dd strings so that AppUtil.diffOfDate receives
		// digit-only dates, with today passed first.
		String expireFilterDate = "";
		String todayFilterDate = "";
		// A null expireDate throws here and the method returns CERT_NORMAL instead of failing; the
		// same fallback applies if the date calculation throws.
		try {
			expireFilterDate = expireDate.replaceAll("-", "");
			todayFilterDate = today.replaceAll("-", "");
		}catch(Exception e) { IniSafeLog.error("문자열 날짜 변환 실패 : " + e.getMessage()); return CERT_NORMAL; }
		
		IniSafeLog.error("만료날짜 : " + expireFilterDate + " 오늘날짜 : " + todayFilterDate);
		
		long getDiffDay = 0;
		try {
			getDiffDay = AppUtil.diffOfDate(todayFilterDate,expireFilterDate); // date계산 함수
		}catch(Exception e) { IniSafeLog.error("문자열 날짜 계산 실패 : " + e.getMessage()); return CERT_NORMAL; }

		// A negative difference means expired. Zero to 30 inclusive means renewal is due, so a
		// result of 30 gives CERT_RENEW and 31 gives CERT_NORMAL.
		if(getDiffDay < 0){
			certState = CERT_REVOKE;	//만료
		}else if( getDiffDay <= 30 ){
			certState = CERT_RENEW;		//갱신 필요
		}else{
			certState = CERT_NORMAL;	//일반
		}
		
		return certState;
	}
	
	public String getCertificateType() {
		return certificateType;
	}
	
	public String getExpireDate() {
		return expireDate;
	}
	
	public String getExpired() {
		return expired;
	}
	
	public String getImageDescription() {
		return imageDescription;
	}
	
	public int getIndex() {
		return index;
	}
	
	public String getIssuerName() {
		if( "kor".equals(language) ) return CertUtil.getConvertIssuerLanguageToKorean(issuer);
		else return issuer;
	}
	
	public String getStorageType() {
		return storageType;
	}
	
	/**
	 * Cuts the name just after the first ")", so "name(A)extra" becomes "name(A)"; without a ")"
	 * the full name is returned. The user field must be non-null here.
	 */
	public String getUserName() {
		int idx = this.user.indexOf(")");
		if( idx != -1 )
			return this.user.substring(0, idx + 1);
		else
			return this.user;
	}
	
	public X509Certificate getX509Certificate() {
		return x509Certificate;
	}
	
	/**
	 * Both type checks accept either the English or the Korean label, so certificates listed in
	 * either language match.
	 */
	public boolean isCommonCert() {
		boolean ret = false;
		if("Common Certificate".equals(certificateType)) ret = true;
		if("일반 인증서".equals(certificateType)) ret = true;
		return ret;
	}
	
	public boolean isPrivateCert() {
		boolean ret = false;
		if("Private Certificate".equals(certificateType)) ret = true;
		if("사설 인증서".equals(certificateType)) ret = true;
		
		return ret;
	}
	
	public void setStorageType(String storageType) {
		this.storageType = storageType;
	}
	
}
