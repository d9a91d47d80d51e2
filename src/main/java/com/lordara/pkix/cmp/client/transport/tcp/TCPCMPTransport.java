/*
 * Sends PKIMessages over a raw TCP socket, wrapping each one in a PkiReq and reading back one
 * framed transport message. process connects lazily, writes the request and dispatches on the
 * reply type. A PkiRep yields its PKIMessage, a PollRep hands off to poll, which resends PollReq
 * until a PkiRep arrives, and an ErrMsgRep becomes a CMPException. Socket and streams are shared
 * fields. close sets them to null so the next send reconnects, and a reply flagged shouldClose
 * closes them after it has been read.
 */
package com.lordara.pkix.cmp.client.transport.tcp;

import com.lordara.pkix.cmp.PKIMessage;
import com.lordara.pkix.cmp.client.CMPContext;
import com.lordara.pkix.cmp.client.CMPException;
import com.lordara.pkix.cmp.client.transport.CMPTransport;
import com.lordara.pkix.cmp.transport.CMPMessage;
import com.lordara.pkix.cmp.transport.ErrMsgRep;
import com.lordara.pkix.cmp.transport.FinRep;
import com.lordara.pkix.cmp.transport.PkiRep;
import com.lordara.pkix.cmp.transport.PkiReq;
import com.lordara.pkix.cmp.transport.PollRep;
import com.lordara.pkix.cmp.transport.PollReq;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class TCPCMPTransport extends CMPTransport {

	/**
	 * Null whenever no connection is open; process and poll both test it to decide whether to
	 * reconnect.
	 */
	private Socket socket;
	
	private InputStream input;
	private OutputStream output;
	
	private String host;
	private int port;  
	
	/**
	 * Version written into every PkiReq: 0 for context versions 0 and 1, and 10 for any other.
	 */
	private int version;
	
	private TCPCMPTransport() {}

	public TCPCMPTransport(CMPContext ctx) {
		super(ctx);
		host = ctx.getURI().getHost();
		port = ctx.getURI().getPort();
		// -1 means the URI carried no port, so 829 is used.
		if (port == -1) { port = 829; }
		
		if (ctx.getVersion() == 1 || ctx.getVersion() == 0) {
			version = 0;
		} else {
			version = 10;
		}
		
	}
	
	/**
	 * Adopts an already open socket instead of connecting on first use; process reconnects only
	 * after that socket is closed.
	 */
	public TCPCMPTransport(CMPContext ctx, Socket socket) throws IOException {
		this(ctx);
		this.socket = socket;
		input = socket.getInputStream();
		output = socket.getOutputStream();
	}
	
	/**
	 * Repeats PollReq until a PkiRep arrives. Any exception, including the CMPExceptions raised
	 * inside, ends the loop and is passed on to the caller.
	 */
	private PKIMessage poll(PollRep pRep){
		PKIMessage resultPKIMessage = null;
		boolean continued = true;
		PollRep pollRep = pRep;
		
		while(continued) {
			try {
				// Check time is in seconds: a PollRep with check time 5 waits 5000 ms before the
				// next PollReq.
				Thread.sleep(pollRep.getCheckTime()*1000);	
				CMPMessage req = new PollReq(pollRep.getPollRef());
				
				// The previous reply may have asked for a close, which set socket to null, so a
				// fresh connection is opened.
				if (socket == null) {
					connect(host, port);
				}
				
				output.write(req.getEncoded());
				output.flush();
				
				// Wait for Response
				CMPMessage response = CMPMessage.getInstance(input);
				// The reply is fully read before the close, so its contents stay usable
				// afterwards.
				if (response.shouldClose()) {
					close();
				}
				
				if (response instanceof PollRep) {
					pollRep = (PollRep)response;
					// Another PollRep restarts the wait with its own check time and poll
					// reference.
					continue;
					
				} else if (response instanceof ErrMsgRep) {
					byte category = ((ErrMsgRep)response).getErrorCategory();
					byte errorCode = ((ErrMsgRep)response).getErrorCode();
					throw new CMPException(2,
						"get error message response category["+category+"] errorcode ["+errorCode+"]");				
					
				} else if (response instanceof PkiRep) {
					continued = false;
					resultPKIMessage = ((PkiRep)response).getPKIMessage();
		
				} else {
					throw new CMPException(2,
						"unexpected transport msg");		
				}
			} catch(Exception e) {
				// Restores the interrupt flag that sleep cleared before the exception leaves the
				// method.
				if (e instanceof InterruptedException) {
					Thread.currentThread().interrupt();
				}
				// Rethrows without wrapping; process's catch blocks still see the real type, so
				// CMPExceptions pass through and other errors become code 2002.
				throw sneakyThrow(e);
			}
		}
		return resultPKIMessage;		
	}
	
	private void connect(String host, int port) throws IOException {
		// drops any previous connection before opening a new one
		close();
		socket = new Socket(host, port);
		input = socket.getInputStream();
		output = socket.getOutputStream();				
	}


	/**
	 * Setting each field to null marks the connection as gone, so the next process or poll call
	 * reconnects.
	 */
	public void close() {
		try {
			if (input != null) { 
				input.close();
				input = null; 
			}
			if (output != null) { 
				output.close(); 
				output = null;
			}
			if (socket != null) { 
				socket.close(); 
				socket = null;
			}		
		} catch(IOException e) {
			throw sneakyThrow(e);
		}
	}

	
	public PKIMessage process(PKIMessage msg) throws CMPException {
		CMPMessage request = null;
		try {
			request = new PkiReq(msg);
			request.setVersion(this.version);
			
			if (socket == null || socket.isClosed()) {
				try {
					// A failed connect is printed and passed on, and is reported as code 2002.
					connect(host, port);
				} catch(IOException e) {
					e.printStackTrace();
					throw e;
				}
			}
			
			// CertConf according to CMP1999 should not generate a 
			// response message but should close connection
			if ((context.getVersion() == 1 || context.getVersion() == 0) && msg.getContentType() == 19) {
				output.write(request.getEncoded());
				output.flush();
				close();
				return null;
			}
				
			output.write(request.getEncoded());
			output.flush();
						
			PKIMessage resultPKIMessage = null;
			
			// Blocks until one complete transport message has been read from the socket.
			CMPMessage response = CMPMessage.getInstance(input);
			if (response.shouldClose()) {
				close();
			}
						
			if (response instanceof PollRep) {
				resultPKIMessage = poll((PollRep)response);
				
			} else if (response instanceof ErrMsgRep) {
				byte category = ((ErrMsgRep)response).getErrorCategory();
				byte errorCode = ((ErrMsgRep)response).getErrorCode();
				String data = ((ErrMsgRep)response).getMessage();
				throw new CMPException(2,
					(short) 2003,
					(short) 103,
					(short) 104,
					"get error message response category["+category+"] errorcode ["+errorCode+"] msg ["+data+"]");				
				
			} else if (response instanceof PkiRep) {
				resultPKIMessage = ((PkiRep)response).getPKIMessage();
	
			} else if (response instanceof FinRep) {
				// no PKIMessage to return
				
			} else {
				throw new CMPException(2,
					(short) 2004,
					(short) 103,
					(short) 104,
					"unexpected transport msg");		
			}
				
			return resultPKIMessage;
		
		} catch(CMPException ce) {
			ce.printStackTrace();
			throw ce;
		} catch(Exception e) {
			e.printStackTrace();
			throw new CMPException(2,
				(short) 2002,
				(short) 103,
				(short) 104,
				"error on trasnport PKIMessage["+e.toString()+"]");
		}
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the original checked exception is thrown while
		// the compiler sees none declared.
		throw (T) thrown;
	}
}
