/*
 * Fetches a CRL through java.net URL connections for ftp and file URLs. The no-argument getCRL
 * parses the stored string into a URL and delegates to getCRL(URL), which checks the scheme, reads
 * the connection stream and parses one X.509 CRL. Checked failures become TransportException after
 * Debug.handleException; any other scheme raises UnsupportedOperationException.
 */
package com.lordara.cpv.crl.fetcher.impl;

import com.lordara.cpv.crl.fetcher.TransportException;
import com.lordara.cpv.util.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.NoSuchProviderException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;

public class FtpTransporter 
  extends AbstractCRLDataTransporter {

	public FtpTransporter(String url) {
		super(url);
	}

	public FtpTransporter(URL url) {
		super(url);
	}

	public X509CRL getCRL() throws TransportException {
		try {
			return getCRL(new URL(url));
		} 
		catch (MalformedURLException e) {
			Debug.handleException(e);
			
			throw new TransportException(e);
		} 
		catch (TransportException e) {
			Debug.handleException(e);
			
			throw e;
		}

	}

	public X509CRL getCRL(URL url) throws TransportException {
		String protoc = url.getProtocol();

		// The scheme match ignores case, so "FTP" and "File" are accepted, while "http" falls
		// through to the else branch.
		if (protoc.toLowerCase().equals("ftp") || protoc.toLowerCase().equals("file")) {
			InputStream in = null;

			try {
				URLConnection conn = url.openConnection();

				in = conn.getInputStream();

				CertificateFactory cf = CertificateFactory.getInstance("X.509","Lordara");

				return (X509CRL) cf.generateCRL(in);
			}

			catch (CertificateException e) {
				Debug.handleException(e);
				
				throw new TransportException(e);
			}
			catch (CRLException e) {
				Debug.handleException(e);
				
				throw new TransportException(e);
			}
			catch (NoSuchProviderException e) {
				Debug.handleException(e);
				
				throw new TransportException(e);
			}
			catch (IOException e) {
				Debug.handleException(e);
				
				throw new TransportException(e);
			}

			finally {
				// in is null if openConnection or getInputStream failed; close errors are ignored.
				if (in != null)
					try {
						in.close();
					} 
				catch (Exception ignored) {}
			}
		}
		else {
			throw new UnsupportedOperationException("Protocol " + protoc + " is not supported.");
		}       
	}
}
