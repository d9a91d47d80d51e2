package com.lordara.cpv.crl.manager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import com.lordara.cpv.crl.CRLDPEntry;
import com.lordara.cpv.crl.fetcher.CRLDataTransporter;
import com.lordara.cpv.crl.fetcher.impl.FileTransporter;
import com.lordara.cpv.crl.fetcher.impl.FtpTransporter;
import com.lordara.cpv.crl.fetcher.impl.HttpTransporter;

/**
 * 배포지점의 CRL 을 가져와 둔다 (http, ftp, file URL). 다음 갱신 시각 전까지 다시 가져오지 않는다.
 * 설정 파일 (setStoreManagerConfigPath) 의 CRLStore.Path 에 폴더를 주면 받은 CRL 을 그 폴더에도 저장한다.
 */
public class CRLManager
{
	private static final HashMap cache = new HashMap();
	private static String storePath;

	public static synchronized void setStoreManagerConfigPath(String configPath)
	{
		storePath = null;
		if (configPath == null)
			return;
		Properties p = new Properties();
		try {
			InputStream in = new FileInputStream(configPath);
			try {
				p.load(in);
			} finally {
				in.close();
			}
			storePath = p.getProperty("CRLStore.Path");
		} catch (Exception e) {
			storePath = null;
		}
	}

	public static synchronized X509CRL getCRL(CRLDPEntry entry) throws CRLManagerException
	{
		List urls = entry.getURLs();
		Exception last = null;
		for (int i = 0; i < urls.size(); i++) {
			String url = (String) urls.get(i);
			X509CRL crl = (X509CRL) cache.get(url);
			if (crl == null || (crl.getNextUpdate() != null && crl.getNextUpdate().before(new Date())))
				crl = readStored(url);
			try {
				if (crl == null) {
					CRLDataTransporter t = transporter(url);
					if (t == null)
						continue;
					t.setForDeltaCrl(entry.isDelta());
					crl = t.getCRL();
					store(url, crl);
				}
			} catch (Exception e) {
				last = e;
				continue;
			}
			cache.put(url, crl);
			if (entry.isDelta() != (crl.getExtensionValue("2.5.29.27") != null))
				throw new CRLManagerException((entry.isDelta() ? "Not a delta CRL: " : "Delta CRL given for a complete CRL: ") + url);
			return crl;
		}
		throw last == null ? new CRLManagerException("No supported CRL distribution point URL: " + urls)
				: new CRLManagerException(last);
	}

	/** delta CRL 이 전체 CRL 에 쓰일 수 있으면 (같은 발급자, BaseCRLNumber &lt;= CRLNumber) true. */
	public static boolean checkCRLMatch(X509CRL crl, X509CRL delta) throws CRLManagerException
	{
		if (crl == null || delta == null)
			return false;
		if (!crl.getIssuerX500Principal().equals(delta.getIssuerX500Principal()))
			return false;
		BigInteger crlNumber = integerExtension(crl, "2.5.29.20");
		BigInteger base = integerExtension(delta, "2.5.29.27");
		if (crlNumber == null || base == null)
			throw new CRLManagerException("CRLNumber or BaseCRLNumber is missing.");
		return base.compareTo(crlNumber) <= 0;
	}

	/** 확장값 (OCTET STRING 안의 INTEGER). */
	private static BigInteger integerExtension(X509CRL crl, String oid)
	{
		byte[] v = crl.getExtensionValue(oid);
		if (v == null || v.length < 4)
			return null;
		int p = 2;
		if ((v[1] & 0x80) != 0)
			p += v[1] & 0x7f;
		int len = v[p + 1] & 0xff;
		byte[] n = new byte[len];
		System.arraycopy(v, p + 2, n, 0, len);
		return new BigInteger(n);
	}

	private static CRLDataTransporter transporter(String url)
	{
		String u = url.toLowerCase();
		if (u.startsWith("http:"))
			return new HttpTransporter(url);
		if (u.startsWith("ftp:"))
			return new FtpTransporter(url);
		if (u.startsWith("file:"))
			return new FileTransporter(new File(java.net.URI.create(url)).getPath());
		return null;
	}

	private static File storeFile(String url) throws Exception
	{
		byte[] h = MessageDigest.getInstance("SHA-1").digest(url.getBytes("UTF-8"));
		return new File(storePath, new BigInteger(1, h).toString(16) + ".crl");
	}

	private static X509CRL readStored(String url)
	{
		if (storePath == null)
			return null;
		try {
			File f = storeFile(url);
			if (!f.isFile())
				return null;
			InputStream in = new FileInputStream(f);
			try {
				X509CRL crl = (X509CRL) CertificateFactory.getInstance("X.509", "Lordara").generateCRL(in);
				return crl.getNextUpdate() != null && crl.getNextUpdate().before(new Date()) ? null : crl;
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	private static void store(String url, X509CRL crl)
	{
		if (storePath == null)
			return;
		try {
			new File(storePath).mkdirs();
			FileOutputStream out = new FileOutputStream(storeFile(url));
			try {
				out.write(crl.getEncoded());
			} finally {
				out.close();
			}
		} catch (Exception e) {
			// the CRL stays in memory only
		}
	}
}
