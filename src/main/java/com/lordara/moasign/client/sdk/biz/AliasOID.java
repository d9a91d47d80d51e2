/*
 * Maps a certificate's policy OID to a short alias and decides whether a certificate passes an
 * alias filter string. The constructor fills a fixed table of exact OIDs. getAlias consults that
 * table first and falls back to arc-prefix rules. isMatchedCertByFilter reads the OID from the
 * certificate, looks up its alias and searches the filter for it. An instance holds only that
 * table, which nothing here changes after construction.
 */
package com.lordara.moasign.client.sdk.biz;

import com.lordara.core.x509.x509CertificateInfo;

import java.security.cert.X509Certificate;
import java.util.Hashtable;

public class AliasOID
{
	// 인증서 정책 OID -> 필터 별칭
	private Hashtable aliases = null;

	public AliasOID()
	{
		// Several OIDs share one alias, such as every entry mapped to f4, so a filter containing
		// that alias accepts all of them.
		this.aliases = new Hashtable();
		this.aliases.put("1.2.410.200005.1.1.1", "a1");
		this.aliases.put("1.2.410.200005.1.1.5", "a2");
		this.aliases.put("1.2.410.200005.1.1.4", "a4");
		this.aliases.put("1.2.410.200005.1.1.2", "a5");
		this.aliases.put("1.2.410.200005.1.1.6.2", "a6");
		this.aliases.put("1.2.410.200005.1.1.6.8", "a7");
		this.aliases.put("1.2.410.200012.1.1.1", "b1");
		this.aliases.put("1.2.410.200012.1.1.3", "b2");
		this.aliases.put("1.2.410.200012.1.1.101", "b4");
		this.aliases.put("1.2.410.200012.1.1.105", "b5");
		this.aliases.put("1.2.410.200012.5.19.1.1", "b6");
		this.aliases.put("1.2.410.200012.1.1.103", "b7");
		this.aliases.put("1.2.410.200004.5.1.1.5", "c1");
		this.aliases.put("1.2.410.200004.5.1.1.7", "c2");
		this.aliases.put("1.2.410.200004.5.1.1.9.2", "c4");
		this.aliases.put("1.2.410.200004.5.1.1.9", "c5");
		this.aliases.put("1.2.410.200005.1.1.12.902", "c6");
		this.aliases.put("1.2.410.200004.5.1.1.9.1", "c7");
		this.aliases.put("1.2.410.200004.5.1.1.10", "c8");
		this.aliases.put("1.2.410.200004.5.1.1.10.1", "c9");
		this.aliases.put("1.2.410.200004.5.1.1.11", "ca");
		this.aliases.put("1.2.410.200004.5.2.1.2", "d1");
		this.aliases.put("1.2.410.200004.5.2.1.1", "d2");
		this.aliases.put("1.2.410.200004.5.2.1.7.1", "d4");
		this.aliases.put("1.2.410.200004.5.2.1.7.3", "d5");
		this.aliases.put("1.2.410.200004.5.4.1.1", "e1");
		this.aliases.put("1.2.410.200004.5.4.1.2", "e2");
		this.aliases.put("1.2.410.200004.5.4.1.101", "e4");
		this.aliases.put("1.2.410.200004.5.4.1.102", "e4");
		this.aliases.put("1.2.410.200004.5.4.1.103", "e5");
		this.aliases.put("1.2.410.200004.5.4.2.80", "e6");
		this.aliases.put("1.2.410.200004.5.3.1.1", "f1");
		this.aliases.put("1.2.410.200004.5.3.1.2", "f2");
		this.aliases.put("1.2.410.200004.5.3.1.9", "f3");
		this.aliases.put("1.2.410.100001.2.2.1", "f4");
		this.aliases.put("1.2.410.100001.2.2.2", "f4");
		this.aliases.put("1.2.410.100001.2.1.1", "f4");
		this.aliases.put("1.2.410.100001.2.1.2", "f4");
		this.aliases.put("1.2.410.100001.2.1.3", "f4");
		this.aliases.put("1.2.410.100001.2.1.4", "f4");
		this.aliases.put("1.2.410.100001.2.1.5", "f4");
		this.aliases.put("1.2.410.100001.2.1.6", "f4");
		this.aliases.put("1.2.410.100001.5.3.1.1", "f4");
		this.aliases.put("1.2.410.100001.5.3.1.3", "f4");
		this.aliases.put("1.2.410.100001.5.3.1.5", "f4");
		this.aliases.put("1.2.410.100001.5.3.1.7", "f4");
		this.aliases.put("1.2.410.100001.5.3.1.9", "f4");
		this.aliases.put("1.2.410.200004.5.5.1.1", "g1");
		this.aliases.put("1.2.410.200004.5.5.1.2", "g2");
		this.aliases.put("1.2.410.200004.5.5.1.3.1", "g4");
		this.aliases.put("1.2.410.200004.5.5.1.4.1", "g5");
		this.aliases.put("1.2.410.200004.5.5.1.4.2", "g6");
		this.aliases.put("1.2.410.200004.5.5.1.4.4", "g8");
		this.aliases.put("1.2.410.200004.5.5.1.4.5", "g9");
	}

	protected final String getAlias(String oid)
	{
		// Exact table entries take precedence over the fallback rules below: 1.2.410.200005.1.1.1
		// is in the table and yields a1, never a3.
		String toAlias = (String)this.aliases.get(oid);

		// 등록되지 않은 OID는 발급기관 OID 접두사로 별칭을 정한다.
		if( toAlias == null || toAlias == "" )
		{
			// The tests use indexOf, so the arc may appear anywhere in the OID, and the first
			// matching branch decides. For example, 1.2.410.200012.9.9 is not in the table and
			// becomes b3. An OID that matches no branch leaves the result null.
			if     ( oid.indexOf("1.2.410.200005.1.1.")   != -1 ) toAlias = "a3";
			else if( oid.indexOf("1.2.410.200012.")       != -1 ) toAlias = "b3";
			else if( oid.indexOf("1.2.410.200004.5.1.")   != -1 ) toAlias = "c3";
			else if( oid.indexOf("1.2.410.200004.5.2.")   != -1 ) toAlias = "d3";
			else if( oid.indexOf("1.2.410.200004.5.4.")   != -1 ) toAlias = "e3";
			else if( oid.indexOf("1.2.410.200004.5.5.")   != -1 ) toAlias = "g3";
		}

		return toAlias;
	}

	public boolean isMatchedCertByFilter(X509Certificate cert, String filter)
	{
		// A null filter accepts every certificate without reading its OID.
		if( filter == null ) return true;

		String oid = x509CertificateInfo.getCertOID(cert);
		String alias = getAlias(oid);

		// The filter is searched as plain text for the alias, so filter a1b2 accepts certificates
		// aliased a1 or b2, while a null alias always rejects.
		if( alias == null || (filter.indexOf(alias) == -1) )
			return false;
		else
			return true;
	}
}
