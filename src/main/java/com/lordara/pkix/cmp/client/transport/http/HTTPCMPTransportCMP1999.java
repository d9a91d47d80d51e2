/*
 * Sends a PKIMessage's encoded bytes as the body of an HTTP request with content type
 * application/pkixcmp and parses the response body back into a PKIMessage. Each process call opens
 * and releases its own connection, so close has nothing to do. Encoding failures, transport
 * failures and unparseable responses are reported as CMPExceptions with distinct codes.
 */
package com.lordara.pkix.cmp.client.transport.http;

import com.lordara.pkix.cmp.PKIMessage;
import com.lordara.pkix.cmp.client.CMPContext;
import com.lordara.pkix.cmp.client.CMPException;
import com.lordara.pkix.cmp.client.transport.CMPTransport;
import com.lordara.pkix.cmp.client.util.URI;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP transport for PKIMessages following the CMP1999 binding.
 * It is also used for CMP2000 over HTTP.
 */
public class HTTPCMPTransportCMP1999 extends CMPTransport {
	
	/**
	 * Copied from the context at construction, so a later updateCtx does not change the target
	 * address.
	 */
	private URI uri;
	
	
	public HTTPCMPTransportCMP1999(CMPContext ctx) {
		super(ctx);
		uri = ctx.getURI();
	}
	
	
	public void close() {}

	
	public PKIMessage process(PKIMessage msg) throws CMPException {
		byte[] encoded = null;
		
		try {
			encoded = msg.getEncoded();
		} catch(Exception e) {
			throw new CMPException(1,
				(short) 1001,
				(short) 102,
				(short) 104,
				"fail to make PKIMessage be encoded form");
		}
		
		byte[] resultEnc = null;
		HttpURLConnection connection = null;
		InputStream is = null;
		
		try {
			// With output enabled, HttpURLConnection sends the request as a POST, and the body
			// must be written before the response code is read.
			URL url = new URL(uri.toExternalForm());
			connection = (HttpURLConnection)url.openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);			
			connection.setUseCaches(false);
			connection.setAllowUserInteraction(false);			
			connection.setRequestProperty("Content-Length", Integer.toString(encoded.length));
			connection.setRequestProperty("Content-Type", "application/pkixcmp"); 
			OutputStream os = connection.getOutputStream();
			os.write(encoded);
			os.flush();
			os.close();
			
			// Any status of 300 or above, for example 404 or 500, is rejected before the body is
			// read.
			if (connection.getResponseCode() >= 300) {
				throw new CMPException(2,
					(short) 2000,
					(short) 102,
					(short) 104,
					"response statecode is not 2XX, got ["+connection.getResponseCode()+"]");
			}
			
			// The comparison is exact, so a header with parameters appended does not match.
			if (!connection.getContentType().equals("application/pkixcmp")) {
				throw new CMPException(2,
					(short) 2001,
					(short) 102,
					(short) 104,
					"response Content-Type is not application/pkixcmp got ["+connection.getContentType()+"]");
			}
			
			int length = connection.getContentLength();
			is = connection.getInputStream(); 
			
			// -1 means the server sent no Content-Length, so the body is read byte by byte until
			// end of stream.
			if (length == -1) {
				// read through EOF
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int x;
				while ((x = is.read()) != -1) bos.write(x);
				resultEnc = bos.toByteArray();
			} else {
				if (length < 0) {
					throw new IOException("invalid Content-Length [" + length + "]");
				}
				// buffer grows with the data actually received
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// Each read asks for at most 4096 bytes and never for more than the declared
				// length; for 10000 bytes the reads request 4096, then 4096, then 1808.
				byte[] buf = new byte[4096];
				int remaining = length;
				while (remaining > 0) {
					int n = is.read(buf, 0, Math.min(buf.length, remaining));
					// If the stream ends before the declared length is reached, an EOFException is
					// raised and wrapped below.
					if (n == -1) {
						throw new EOFException();
					}
					bos.write(buf, 0, n);
					remaining -= n;
				}
				resultEnc = bos.toByteArray();
			}
			
		} catch(Exception e) {
			e.printStackTrace();
			throw new CMPException(2,
				(short) 2002,
				(short) 102,
				(short) 104,
				"error on transport PKIMessage["+e.toString()+"]");
		} finally {
			// Runs on success and on failure, so the stream and connection are released before the
			// body is parsed.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		
		PKIMessage resultPKIMessage = null;
		
		// Parsing happens outside the transport try, so a malformed body gets its own code instead
		// of the transport one.
		try {
			resultPKIMessage = new PKIMessage(resultEnc);
			
		} catch(Exception e) {
			// if result bytes is not valid PKIMessage,
			throw new CMPException(1,
				(short) 1002,
				(short) 102,
				(short) 104,
				"response message is not PKIMessage["+e.toString()+"]");
		}
		
		return resultPKIMessage;
	}
}
