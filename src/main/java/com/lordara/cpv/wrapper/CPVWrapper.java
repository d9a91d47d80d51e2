package com.lordara.cpv.wrapper;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;

import com.lordara.asn1.ASN1OID;
import com.lordara.core.x509.x509CertificateInfo;
import com.lordara.cpv.CertPathContext;
import com.lordara.cpv.CertPathValidateResult;
import com.lordara.cpv.CertPathValidator;
import com.lordara.cpv.builder.CertPathBuilder;
import com.lordara.cpv.builder.impl.DefaultCertPathBuilderParameters;
import com.lordara.cpv.exception.InvalidTrustAnchorException;
import com.lordara.cpv.exception.PathValidateException;
import com.lordara.cpv.manager.CertStatusManager;
import com.lordara.cpv.manager.CertStatusManagerParameters;
import com.lordara.cpv.manager.TrustManager;
import com.lordara.cpv.manager.impl.CRLCertStatusManagerParameters;
import com.lordara.cpv.manager.impl.DefaultTrustManagerParameters;
import com.lordara.cpv.manager.impl.EnhancedCRLCertStatusManagerParameters;
import com.lordara.cpv.manager.impl.OCSPGDCertStatusManager;
import com.lordara.cpv.manager.impl.OCSPGDCertStatusManagerParameters;
import com.lordara.cpv.manager.impl.OPPRACertStatusManager;
import com.lordara.cpv.manager.impl.OPPRACertStatusManagerParameters;
import com.lordara.cpv.manager.impl.VFSVRCertStatusManager;
import com.lordara.cpv.manager.impl.VFSVRCertStatusManagerParameters;

/**
 * 설정 (properties) 으로 인증서 경로를 검증한다.
 * <pre>
 * CPV.TrustCerts=최상위 인증서 파일들 ("|" 로 구분, DER 또는 PEM)
 * CPV.CACerts=중간 CA 인증서 파일들 (선택)
 * CPV.VerifyCRL=true|false (CRL 서명 확인, 기본 true)
 * CPV.UseDeltaCRL=true|false (기본 false)
 * CPV.IgnoreUndeterminedCertStatus=true|false (기본 false)
 * </pre>
 * provider: 상태 확인 방법 CRL, EnhancedCRL, OCSPCD, VFSVR, OCSPGD, OPPRA (서버 설정은 같은 파일 또는 Properties), 또는 NONE.
 */
public class CPVWrapper
{
	private final Properties props;
	private final String provider;
	private final String propPath;
	private final ArrayList trustCerts;
	private final ArrayList caCerts;

	public static CPVWrapper getInstance(String provider, String propPath) throws Exception
	{
		Properties p = new Properties();
		InputStream in = new FileInputStream(propPath);
		try {
			p.load(in);
		} finally {
			in.close();
		}
		return new CPVWrapper(p, provider, propPath);
	}

	public CPVWrapper(Properties props, String provider) throws Exception
	{
		this(props, provider, null);
	}

	private CPVWrapper(Properties props, String provider, String propPath) throws Exception
	{
		this.props = props;
		this.provider = provider;
		this.propPath = propPath;
		this.trustCerts = loadCerts(props.getProperty("CPV.TrustCerts"));
		this.caCerts = loadCerts(props.getProperty("CPV.CACerts"));
		if (trustCerts.isEmpty())
			throw new InvalidTrustAnchorException("CPV.TrustCerts has no certificate.");
	}

	private static ArrayList loadCerts(String list) throws Exception
	{
		ArrayList certs = new ArrayList();
		if (list == null)
			return certs;
		for (StringTokenizer t = new StringTokenizer(list, "|,"); t.hasMoreTokens();)
			certs.add(x509CertificateInfo.loadCertificateFromFile(t.nextToken().trim()));
		return certs;
	}

	private boolean flag(String key, boolean def)
	{
		return Boolean.valueOf(props.getProperty(key, String.valueOf(def)).trim()).booleanValue();
	}

	public CertPathValidateResult validate(X509Certificate cert) throws Exception
	{
		return validate(cert, null);
	}

	/** @param targetPolicy 요구하는 인증서 정책 OID (null 이면 제한 없음) */
	public CertPathValidateResult validate(X509Certificate cert, String targetPolicy) throws Exception
	{
		DefaultTrustManagerParameters anchors = new DefaultTrustManagerParameters();
		DefaultTrustManagerParameters issuers = new DefaultTrustManagerParameters();
		for (int i = 0; i < trustCerts.size(); i++) {
			anchors.addTrustCert((X509Certificate) trustCerts.get(i));
			issuers.addTrustCert((X509Certificate) trustCerts.get(i));
		}
		for (int i = 0; i < caCerts.size(); i++)
			issuers.addTrustCert((X509Certificate) caCerts.get(i));
		TrustManager anchorManager = TrustManager.getInstance("Default", anchors);

		DefaultCertPathBuilderParameters p = new DefaultCertPathBuilderParameters();
		p.setCertChain(buildChain(cert, anchorManager));
		p.setTrustManager(anchorManager);
		p.setVerifyCertSign(true);
		p.setIgnoreUndeterminedCertStatus(flag("CPV.IgnoreUndeterminedCertStatus", false));
		if (provider != null && !provider.equalsIgnoreCase("NONE")) {
			p.setCheckCertStatus(true);
			p.setCertStatusChecker(statusManager(statusParameters(TrustManager.getInstance("Default", issuers))));
		}
		if (targetPolicy != null && targetPolicy.length() > 0) {
			HashMap policies = new HashMap();
			ASN1OID oid = new ASN1OID(targetPolicy);
			policies.put(oid, oid);
			p.setUserInitialPolicySet(policies);
			p.setInitialExplicitPolicy(true);
		}
		CertPathContext context = CertPathBuilder.getInstance("Default").build(p);
		return new CertPathValidator(context).validate();
	}

	/** 사용자 인증서에서 신뢰 앵커 바로 아래까지 (사용자 인증서가 0번). */
	private X509Certificate[] buildChain(X509Certificate cert, TrustManager anchors) throws Exception
	{
		ArrayList chain = new ArrayList();
		X509Certificate c = cert;
		chain.add(c);
		// DefaultTrustManager hands back the certificate itself when no trusted issuer matches
		for (X509Certificate found; (found = anchors.findIssuerCert(c)) == null || found == c;) {
			X509Certificate next = null;
			for (int i = 0; i < caCerts.size() && next == null; i++) {
				X509Certificate ca = (X509Certificate) caCerts.get(i);
				if (ca.getSubjectX500Principal().equals(c.getIssuerX500Principal()) && !chain.contains(ca))
					next = ca;
			}
			if (next == null)
				throw new PathValidateException("No path to a trust anchor for " + c.getIssuerX500Principal());
			chain.add(next);
			c = next;
		}
		return (X509Certificate[]) chain.toArray(new X509Certificate[chain.size()]);
	}

	/** 상태 서버 확인기는 설정을 이 Properties 에서 읽는다 (Properties 로만 받은 설정에는 파일이 없다). */
	private CertStatusManager statusManager(CertStatusManagerParameters params) throws Exception
	{
		if ("VFSVR".equals(provider))
			return new CertStatusManager(new VFSVRCertStatusManager(params, props));
		if ("OCSPGD".equals(provider))
			return new CertStatusManager(new OCSPGDCertStatusManager(params, props));
		if ("OPPRA".equals(provider))
			return new CertStatusManager(new OPPRACertStatusManager(params, props));
		return CertStatusManager.getInstance(provider, params);
	}

	private CertStatusManagerParameters statusParameters(TrustManager crlIssuers)
	{
		if ("VFSVR".equals(provider))
			return new VFSVRCertStatusManagerParameters(propPath);
		if ("OCSPGD".equals(provider))
			return new OCSPGDCertStatusManagerParameters(propPath);
		if ("OPPRA".equals(provider))
			return new OPPRACertStatusManagerParameters(propPath);
		CRLCertStatusManagerParameters crl = "EnhancedCRL".equals(provider) ? new EnhancedCRLCertStatusManagerParameters()
				: new CRLCertStatusManagerParameters();
		crl.setCrlIssuerManager(crlIssuers);
		crl.setVerifyCRL(flag("CPV.VerifyCRL", true));
		crl.setUseDeltaCRL(flag("CPV.UseDeltaCRL", false));
		return crl;
	}
}
