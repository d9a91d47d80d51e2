package com.lordara.pkix.cmp.client;

import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.pkix.cmp.PKIMessage;
import com.lordara.pkix.cmp.crmf.CertReqMessages;
import com.lordara.pkix.cmp.crmf.CertReqMsg;
import com.lordara.pkix.cmp.crmf.CertTemplate;
import com.lordara.pkix.cmp.crmf.ProofOfPossession;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

/**
 * Builds the YesSign CMP messages for a user whose signing key is on a USIM: ir (0) and genm
 * type 1 are protected with the password-based MAC of the authorization code; kur (7), genm
 * type 2 and the pkiconf (19) closing a kur are signed by the USIM. A second requested
 * certificate (encryption) gets a software key pair, kept in the context.
 */
public class USIM_PKIMessageFormatter_YesSign
{
	private USIMAdapter adapter;

	public USIM_PKIMessageFormatter_YesSign(USIMAdapter adapter)
	{
		this.adapter = adapter;
	}

	public PKIMessage format(CMPContext ctx, int type) throws CMPException
	{
		PKIMessage msg = new PKIMessage();
		msg.setHeader(PKIMessageFormatter_YesSign.header(ctx, type != 19));
		boolean signed;
		switch (type)
		{
		case 0:
		case 7:
			msg.setContent(type, certRequests(ctx));
			signed = type == 7;
			break;
		case 19:
			msg.setContent(19, null);
			signed = ctx.getOldSignCertificate() != null;
			break;
		case 21:
			msg.setContent(21, PKIMessageFormatter_YesSign.genm());
			signed = ctx.getGENMType() == 2;
			break;
		default:
			throw new CMPException(4, "unsupported message type " + type);
		}
		if (signed)
		{
			try
			{
				msg.sign(adapter, signAlgorithm(ctx), false);
			}
			catch (Exception e)
			{
				throw new CMPException(1, "fail to sign PKIMessage[" + e + "]");
			}
		}
		else
			PKIMessageFormatter_YesSign.protectPBM(msg, ctx);
		return msg;
	}

	private static AlgorithmID signAlgorithm(CMPContext ctx)
	{
		String name = ctx.getSignAlgorithm();
		if (name == null || name.length() == 0)
			return (AlgorithmID)AlgorithmID.SHA256WithRSA.clone();
		return new AlgorithmID(name);
	}

	private CertReqMessages certRequests(CMPContext ctx) throws CMPException
	{
		try
		{
			CertReqMessages reqs = new CertReqMessages();

			// signing key: on the USIM, proven by its signature
			CertReqMsg sign = reqs.createNewRequest();
			CertTemplate template = new CertTemplate();
			template.setPublicKey(adapter.getPublicKey());
			sign.setCertTemplate(template);
			ProofOfPossession pop = new ProofOfPossession();
			pop.setSignature(ctx.getSender(), adapter.getPublicKey());
			pop.signSignature(adapter, signAlgorithm(ctx), false);
			sign.setProofOfPossession(pop);
			ctx.setSignCertReqID(sign.getCertReqId());

			if (ctx.getRequestCertNum() == 2)
			{
				// encryption key: made here; the CA proves possession by encrypting the cert
				KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
				kpg.initialize(ctx.getKeysize() > 0 ? ctx.getKeysize() : 1024);
				KeyPair kp = kpg.generateKeyPair();
				ctx.setEncPubKey(kp.getPublic());
				ctx.setEncPrivKey(kp.getPrivate());
				CertReqMsg enc = reqs.createNewRequest();
				CertTemplate encTemplate = new CertTemplate();
				encTemplate.setPublicKey(kp.getPublic());
				enc.setCertTemplate(encTemplate);
				ProofOfPossession encPop = new ProofOfPossession();
				encPop.setPOPSubSeqMsg(ProofOfPossession.KEY_ENCIPHERMENT,
						ProofOfPossession.SUBSEQMSG_ENC_CERT);
				enc.setProofOfPossession(encPop);
				ctx.setEncCertReqID(enc.getCertReqId());
			}
			return reqs;
		}
		catch (Exception e)
		{
			throw new CMPException(1, "fail to make certificate request[" + e + "]");
		}
	}
}
