/*
 * Builds the transport for a CMP context from its URI scheme and protocol version. A singleton
 * holds a table from type name to transport class. getCMPTransport picks a name, looks up the
 * class and calls its one-argument CMPContext constructor reflectively.
 */
package com.lordara.pkix.cmp.client.transport;

import com.lordara.pkix.cmp.client.CMPContext;
import com.lordara.pkix.cmp.client.CMPException;
import com.lordara.pkix.cmp.client.transport.http.HTTPCMPTransportCMP1999;
import com.lordara.pkix.cmp.client.transport.tcp.TCPCMPTransport;
import com.lordara.pkix.cmp.client.util.URI;

import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.Hashtable;

public class CMPTransportFactory {

	/**
	 * Created lazily on the first getInstance call and reused afterwards.
	 */
	private static CMPTransportFactory instance = null;
	private Hashtable transportTypes = null;
	private Class[] constructorParamTypes = null;
	
	
	private CMPTransportFactory() { 
		transportTypes = new Hashtable();
		this.transportTypes.put("TCP", TCPCMPTransport.class);
		this.transportTypes.put("HTTPCMP1999", HTTPCMPTransportCMP1999.class);
		this.transportTypes.put("HTTPCMP2000", HTTPCMPTransportCMP1999.class);
		// Every registered class must declare a public constructor taking exactly one CMPContext,
		// or getConstructor fails and the factory reports a CMPException.
		constructorParamTypes = new Class[1];
		constructorParamTypes[0] = CMPContext.class;
	}
	
	
	public static CMPTransportFactory getInstance() {
		if (instance == null) {
			instance = new CMPTransportFactory();
		}
		return instance;
	}
	
	public CMPTransport getCMPTransport(CMPContext ctx) throws CMPException {
		CMPTransport transport = null;
	
		int version = ctx.getVersion();
		URI u = ctx.getURI();
		String transportType = null;
		
		// Any scheme starting with "cmp" selects TCP whatever the version; a scheme that is
		// neither that nor "http" returns null instead of throwing.
		if (u.getScheme().startsWith("cmp")) {
			// always tcp binding
			transportType = "TCP";
			
		} else if (u.getScheme().equals("http")) {
			if (version == 1) 
				transportType = "HTTPCMP1999";
			else if (version == 2) 
				transportType = "HTTPCMP2000";	
		} else {
			// unsupported scheme for CMP
			return null;
		}
		
		// An http version other than 1 or 2 leaves transportType null, and Hashtable.get then
		// throws on the null key; that failure surfaces as the CMPException below, like any
		// reflection error.
		try {
			Class tClass = (Class)transportTypes.get(transportType);
			Constructor constructor = tClass.getConstructor(constructorParamTypes);
			transport = (CMPTransport)constructor.newInstance(new Object[]{ctx});
			
		} catch(Exception e) {
			throw new CMPException(1,
				(short) 1000,
				(short) 101,
				(short) 103,
				"fail to get transport instance["+e.toString()+"]");
		}
		
		return transport;
	}
	
	public Enumeration getCMPTransportType() {
		return transportTypes.keys();
	}
}
