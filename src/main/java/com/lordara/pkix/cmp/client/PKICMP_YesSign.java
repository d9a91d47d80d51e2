package com.lordara.pkix.cmp.client;

import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.pkix.cmp.ErrorMsgContent;
import com.lordara.pkix.cmp.PKIFailureInfo;
import com.lordara.pkix.cmp.PKIFreeText;
import com.lordara.pkix.cmp.PKIHeader;
import com.lordara.pkix.cmp.PKIMessage;
import com.lordara.pkix.cmp.PKIStatusInfo;
import com.lordara.pkix.cmp.client.transport.CMPTransport;
import com.lordara.pkix.cmp.client.transport.CMPTransportFactory;
import com.lordara.pkix.cmp.client.util.URI;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

/**
 * CMP client for the YesSign CA: fetches the CA certificates (genm), requests certificates (ir)
 * and updates keys (kur). The CA certificates and issued certificates are kept in an in-memory
 * key store; the CA address is given at construction.
 */
public abstract class PKICMP_YesSign
{
	/** Alias suffix of the encryption certificate beside a signing certificate. */
	public static final String ENC_SUFFIX = "_enc";

	/** A genp free text holding this marks the user's key as due for update (status 2). */
	public static final String KEY_FREETEXT = CMPContext.KEY_UPDATE_DAY;

	/** PasswordBasedMac (RFC 4210 5.1.3.1) */
	protected static final String PBM_OID = "1.2.840.113533.7.66.13";

	/** CMP message version of the YesSign CA (cmp1999). */
	protected int cmpConfig = 1;
	protected URI serverUri;
	protected KeyStore keyStore;
	protected String signAlgorithm = "";
	/** Server settings read from free texts ("name=value"), sent back in later requests. */
	protected Hashtable freeText = new Hashtable();

	protected PKICMP_YesSign(int adminPort, URI initAddress)
		throws CMPException, IOException, KeyStoreException, NoSuchAlgorithmException,
			NoSuchProviderException, CertificateException
	{
		if (initAddress == null)
			throw new CMPException(4, "no CA address");
		serverUri = initAddress;
		keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		keyStore.load(null, null);
	}

	protected abstract Vector fetchCaCerts(int genmType, Vector params);

	protected abstract void loadKeyPair(CMPContext context, KeyStore store, String alias,
			String passwd, String oldalias);

	public abstract void requestIR(String alias, String passwd, String actTime, String caAlias,
			String keyInfo, String autCode, int nofcert);

	public abstract void requestKUR(String alias, String passwd, String actTime, int nofcert);


	protected CMPTransport getTransport(CMPContext context) throws CMPException
	{
		CMPTransport transport = CMPTransportFactory.getInstance().getCMPTransport(context);
		if (transport == null)
			throw new CMPException(2, "unsupported CMP address " + context.getURI());
		return transport;
	}

	/** Reads "name=value" entries of a free text into the settings. */
	protected void parseFreeText(String text)
	{
		if (text == null)
			return;
		String[] entries = text.split("[;\n]");
		for (int i = 0; i < entries.length; i++)
		{
			int eq = entries[i].indexOf('=');
			if (eq > 0)
				freeText.put(entries[i].substring(0, eq).trim(), entries[i].substring(eq + 1).trim());
		}
	}

	/**
	 * Checks that the response answers this transaction with the expected body type and a valid
	 * protection, and takes its sender nonce as the next recipient nonce.
	 */
	protected void checkResponse(CMPContext context, PKIMessage response, int expectedType)
		throws CMPException
	{
		if (response == null)
			throw new CMPException(2, "no response");
		if (response.getContentType() == 23)
		{
			ErrorMsgContent error = (ErrorMsgContent)response.getContentBody();
			throw new CMPException(1, "error response: " + statusText(error.getStatus()));
		}
		if (response.getContentType() != expectedType)
			throw new CMPException(1, "expected body " + expectedType + ", got "
					+ response.getContentType());
		PKIHeader header = response.getHeader();
		if (!Arrays.equals(header.getTransactionID(), context.getTransactionID()))
			throw new CMPException(1, "transactionID mismatch");
		if (!Arrays.equals(header.getRecipNonce(), context.getSenderNonce()))
			throw new CMPException(1, "recipNonce mismatch");
		context.setRecipientNonce(header.getSenderNonce());

		boolean valid;
		try
		{
			AlgorithmID alg = header.getProtectionAlg();
			if (alg == null)
				valid = false;
			else if (PBM_OID.equals(alg.getAlg()))
				valid = response.verifyMac(context.getAuthCode());
			else if (context.getIssuerSignCert() != null)
				valid = response.verifySign(context.getIssuerSignCert().getPublicKey());
			else
				valid = response.hasProtection(); // CA certificates not known yet (genp)
		}
		catch (Exception e)
		{
			throw new CMPException(1, "protection check failed[" + e + "]");
		}
		if (!valid)
			throw new CMPException(1, "invalid protection of the response");
	}

	/** Accepts status accepted (0) and grantedWithMods (1). */
	protected void checkStatus(PKIStatusInfo status) throws CMPException
	{
		if (status.getStatus() != 0 && status.getStatus() != 1)
			throw new CMPException(1, "request rejected: " + statusText(status));
	}

	private static String statusText(PKIStatusInfo status)
	{
		StringBuffer sb = new StringBuffer("status " + status.getStatus());
		PKIFreeText text = status.getStatusString();
		if (text != null && text.size() > 0)
			sb.append(' ').append(text.toString());
		for (int bit = 0; bit <= 26; bit++)
			if (status.isAReason(bit))
				sb.append(" (").append(PKIFailureInfo.getReasonText(bit)).append(')');
		return sb.toString();
	}
}
