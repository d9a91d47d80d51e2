package com.lordara.pkix.cmp.client;

import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.pkix.cmp.GeneralMessage;
import com.lordara.pkix.cmp.PBMParameter;
import com.lordara.pkix.cmp.PKIHeader;
import com.lordara.pkix.cmp.PKIMessage;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Builds the YesSign CMP messages that are protected with the password-based MAC keyed by the
 * authorization code: pkiconf (19) and genm (21). The header helpers are shared with
 * USIM_PKIMessageFormatter_YesSign.
 */
public class PKIMessageFormatter_YesSign
{
	/** The name of the YesSign CA certificate for encryption in genm/genp. */
	static final String CA_ENC_CERT_OID = "1.2.410.200005.1.10.1";

	public static PKIMessage format(CMPContext ctx, int type) throws CMPException
	{
		PKIMessage msg = new PKIMessage();
		msg.setHeader(header(ctx, type != 19));
		if (type == 19)
			msg.setContent(19, null);
		else if (type == 21)
			msg.setContent(21, genm());
		else
			throw new CMPException(4, "unsupported message type " + type);
		protectPBM(msg, ctx);
		return msg;
	}

	/** The genm body asking for the CA certificates. */
	static GeneralMessage genm()
	{
		GeneralMessage gm = new GeneralMessage();
		gm.add(GeneralMessage.CA_PROT_ENC_CERT);
		gm.add(CA_ENC_CERT_OID);
		return gm;
	}

	/**
	 * A header from the context; a new transaction gets a fresh transactionID, and every message
	 * a fresh sender nonce. Free-text settings go along as "name=value".
	 */
	static PKIHeader header(CMPContext ctx, boolean newTransaction)
	{
		PKIHeader h = new PKIHeader();
		h.setPvno(ctx.getVersion() >= 2 ? 2 : 1);
		h.setSender(ctx.getSender());
		h.setRecipient(ctx.getRecipient());
		h.setMessageTime(new Date());
		h.setSenderKID(ctx.getSenderKID());
		h.setRecipKID(ctx.getRecipientKID());
		byte[] tid = newTransaction || ctx.getTransactionID() == null
				? ctx.genTransactionID() : ctx.getTransactionID();
		h.setTransactionID((byte[])tid.clone());
		h.setSenderNonce((byte[])ctx.genSenderNonce().clone());
		h.setRecipNonce(ctx.getRecipientNonce());
		Hashtable text = ctx.getFreeText();
		if (text != null)
		{
			for (Enumeration e = text.keys(); e.hasMoreElements(); )
			{
				Object key = e.nextElement();
				h.getFreeText().add(key + "=" + text.get(key));
			}
		}
		return h;
	}

	/** PasswordBasedMac protection keyed by the authorization code. */
	static void protectPBM(PKIMessage msg, CMPContext ctx) throws CMPException
	{
		try
		{
			msg.mac(ctx.getAuthCode(), new AlgorithmID(PKICMP_YesSign.PBM_OID,
					new PBMParameter().getEncoded()));
		}
		catch (Exception e)
		{
			throw new CMPException(1, "fail to protect PKIMessage[" + e + "]");
		}
	}
}
