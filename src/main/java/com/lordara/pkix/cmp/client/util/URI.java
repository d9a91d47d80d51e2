package com.lordara.pkix.cmp.client.util;

import java.net.URISyntaxException;

/**
 * Address of a CMP server, e.g. "cmp://host:829" (TCP) or "http://host/path" (HTTP).
 */
public class URI
{
	private java.net.URI uri;

	public URI(String address) throws URISyntaxException
	{
		uri = new java.net.URI(address);
	}

	public String getScheme()
	{
		return uri.getScheme();
	}

	public String getHost()
	{
		return uri.getHost();
	}

	/** The port, or -1 when the address gives none. */
	public int getPort()
	{
		return uri.getPort();
	}

	public String toExternalForm()
	{
		return uri.toString();
	}

	public String toString()
	{
		return uri.toString();
	}
}
