/*
 * Loads a CRL from a local file path. getCRL opens the stored url string as a file name and parses
 * one CRL through an X.509 CertificateFactory from a named provider. Every checked failure is
 * passed to Debug.handleException and then wrapped in TransportException.
 */
package com.lordara.cpv.crl.fetcher.impl;

import com.lordara.cpv.crl.fetcher.TransportException;
import com.lordara.cpv.util.Debug;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URL;
import java.security.NoSuchProviderException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;

public class FileTransporter 
  extends AbstractCRLDataTransporter {

	public FileTransporter(String url) {
		super(url);
	}

	public FileTransporter(URL url) {
		// Only the String constructor gives a usable instance; this one always throws.
		throw new UnsupportedOperationException("Not supported");
	}

	public X509CRL getCRL() throws TransportException {
		FileInputStream in = null;

		try {
			in = new FileInputStream(url);

			CertificateFactory cf = CertificateFactory.getInstance("X.509","Lordara");

			return (X509CRL) cf.generateCRL(in);
		}

		catch (FileNotFoundException e) {
			Debug.handleException(e);
			throw new TransportException(e);
		}
		catch (CertificateException e) {
			Debug.handleException(e);
			throw new TransportException(e);
		}
		catch (NoSuchProviderException e) {
			Debug.handleException(e);
			throw new TransportException(e);
		}
		catch (CRLException e) {
			Debug.handleException(e);
			throw new TransportException(e);
		}

		finally {
			// in stays null if opening the file failed, hence the guard; any close error is
			// swallowed so it cannot replace the returned CRL or the thrown exception.
			if (in != null)
				try {
					in.close();
				} 
			catch (Exception ignored) {}
		}
	}

}
