/*
 * Base for CMP message transports: subclasses send one PKIMessage per process call and return the
 * reply, and updateCtx replaces the shared context.
 */
package com.lordara.pkix.cmp.client.transport;

import com.lordara.pkix.cmp.PKIMessage;
import com.lordara.pkix.cmp.client.CMPContext;
import com.lordara.pkix.cmp.client.CMPException;

public abstract class CMPTransport {
	
	protected CMPContext context;

	protected CMPTransport()  {} 

	public CMPTransport(CMPContext context) {
		this.context = context;
	}
	
	public abstract void close();
	public abstract PKIMessage process(PKIMessage msg) throws CMPException;	
	public void updateCtx(CMPContext ctx) {
		this.context = ctx;
	}
}
