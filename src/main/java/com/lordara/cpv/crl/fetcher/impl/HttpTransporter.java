/*
 * Fetches a CRL over plain http using URLConnection, optionally sending a caller-supplied
 * Content-type request header. getCRL() parses the stored url string and delegates to getCRL(URL),
 * which reads the response body and parses it as one X.509 CRL. Checked failures go to
 * Debug.handleException and surface as TransportException, while https and any other scheme raise
 * UnsupportedOperationException instead.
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

public class HttpTransporter 
  extends AbstractCRLDataTransporter {


	public HttpTransporter(String url) {
		super(url);
	}

	public HttpTransporter(String url, String contentType) {
		super(url, contentType);
	}

	public HttpTransporter(URL url) {
		super(url);
	}

	public HttpTransporter(URL url, String contentType) {
		super(url, contentType);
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

		// Only "http", in any letter case, takes this path; "https" is a different scheme string
		// and goes to the branch below.
		if (protoc.toLowerCase().equals("http")) {
			InputStream in = null;

			try {
				URLConnection conn = url.openConnection();

				// The header must be set before getInputStream, because request properties can
				// only be changed before the connection is opened.
				if (contentType != null)
					conn.setRequestProperty("Content-type",contentType);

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
				if (in != null)
					try {
						in.close();
					} 
				catch (Exception ignored) {}
			}
		}
		else if (url.getProtocol().toLowerCase().equals("https")) {
			throw new UnsupportedOperationException("Protocol "+protoc+" is not supported yet.");
		}
		else {
			throw new UnsupportedOperationException("Protocol "+protoc+" is not supported.");
		}       
	}

}
