package com.lordara.cpv.crl;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNames;
import com.lordara.asn1.useful.Name;
import com.lordara.asn1.useful.URIName;
import com.lordara.x509.extensions.DistPoint;

/**
 * CRL 배포지점 하나 (전체 CRL 또는 delta CRL) 와 그 URL 들.
 * 배포지점에 URI 가 없으면 기본 디렉터리 서버 URL 에 발급자 DN 을 붙인 주소를 쓴다.
 */
public class CRLDPEntry
{
	private final DistPoint dp;
	private final Name issuer;
	private final boolean delta;
	private final String defaultDirectoryServerUrl;

	public CRLDPEntry(DistPoint dp, Name issuer, boolean delta, String defaultDirectoryServerUrl)
	{
		this.dp = dp;
		this.issuer = issuer;
		this.delta = delta;
		this.defaultDirectoryServerUrl = defaultDirectoryServerUrl;
	}

	public DistPoint getDp() { return dp; }
	public Name getIssuer() { return issuer; }
	public boolean isDelta() { return delta; }

	public List getURLs()
	{
		ArrayList urls = new ArrayList();
		GeneralNames names = dp.containsFullName() ? dp.getFullName() : null;
		if (names != null) {
			for (Enumeration e = names.elements(); e.hasMoreElements();) {
				GeneralName gn = (GeneralName) e.nextElement();
				if (gn.getType() == GeneralName.URI)
					urls.add(((URIName) gn.getGeneralNameInterface()).getName());
			}
		}
		if (urls.isEmpty() && defaultDirectoryServerUrl != null && issuer != null)
			urls.add(defaultDirectoryServerUrl + "/" + issuer.toString());
		return urls;
	}
}
