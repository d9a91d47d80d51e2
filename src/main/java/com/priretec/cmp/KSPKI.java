/*
 * Splits a DER-encoded PKIMessage into its header and body. dPKIMessage walks the input with a
 * single offset. It steps past the outer SEQUENCE's tag and length, copies the whole header
 * SEQUENCE, then copies the context-specific body and records the body's tag number. Every call
 * fills and returns the same KSPKIType, so a second parse overwrites the first result.
 */
package com.priretec.cmp;

import com.priretec.ks.KSDer;
import com.priretec.ks.KSDerType;
import com.priretec.ks.KSException;

public class KSPKI {

	KSPKIType	message;
	KSDer		der;
	KSDerType	derElement;
	
	public KSPKI()
	{
		message		= new KSPKIType();
		der			= new KSDer();
		derElement	= new KSDerType();
	}
	
	public KSPKIType dPKIMessage(byte [] pki_message_der)
	throws KSException
	{
		int	remain	= 0;
		
		// PKIMessage: SEQUENCE
		derElement	= der.dSEQUENCE(pki_message_der, 0);
		// Only the outer tag and length are skipped, since ret+len is used below as a whole
		// element's size, so remain lands on the header.
		remain += derElement.ret;
		
		// PKIHeader: SEQUENCE
		derElement	= der.dSEQUENCE(pki_message_der, remain);
		message.headerLen	= derElement.ret + derElement.len;
		message.header		= new byte[message.headerLen];
		System.arraycopy(pki_message_der, remain, message.header, 0, message.headerLen);
		remain += message.headerLen;
		
		// PKIBody: CONTEXT_SPECIFIC
		derElement	= der.dCONTEXTSPECIFIC(pki_message_der, remain);
		message.bodyType	= derElement.spec;
		message.bodyLen		= derElement.ret + derElement.len;
		message.body		= new byte[message.bodyLen];
		System.arraycopy(pki_message_der, remain, message.body, 0, message.bodyLen);
		remain += message.bodyLen;
		
		return message;
	}	
}
