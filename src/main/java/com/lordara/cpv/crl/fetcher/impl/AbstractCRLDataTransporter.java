/*
 * Base for CRL transporters. It stores a location string, an optional content type and a delta-CRL
 * flag, and leaves fetching and parsing to each subclass's getCRL.
 */
package com.lordara.cpv.crl.fetcher.impl;

import com.lordara.cpv.crl.fetcher.CRLDataTransporter;
import com.lordara.cpv.crl.fetcher.TransportException;

import java.net.URL;
import java.security.cert.X509CRL;

public abstract class AbstractCRLDataTransporter implements CRLDataTransporter {	
	protected String url;
	protected String contentType;
	protected boolean deltaCrl;

	protected AbstractCRLDataTransporter() {

	}

	public AbstractCRLDataTransporter(String url) {
		this.url = url;
	}

	public AbstractCRLDataTransporter(String url, String contentType) {
		this.url = url;
		this.contentType = contentType;
	}

	/**
	 * The URL forms store url.toString(), so subclasses read the same string field whichever
	 * constructor was used, and may parse it again into a URL.
	 */
	public AbstractCRLDataTransporter(URL url) {
		this.url = url.toString();
	}

	public AbstractCRLDataTransporter(URL url, String contentType) {
		this.url = url.toString();
		this.contentType = contentType;
	}

	public abstract X509CRL getCRL() throws TransportException;

	public boolean isForDeltaCrl() {
		return deltaCrl;
	}

	public void setForDeltaCrl(boolean deltaCrl) {
		this.deltaCrl = deltaCrl;
	}
}
