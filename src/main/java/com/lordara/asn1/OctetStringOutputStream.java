/*
 * Collects bytes for an OCTET STRING through an ASN1Encoder. In BER mode, prepareEncode opens an
 * indefinite constructed value under the tag, each full 1024-byte buffer is emitted as a segment,
 * and finalizeEncode flushes the rest and closes it. Otherwise bytes accumulate in one growing
 * buffer that finalizeEncode writes as a single primitive value.
 */
package com.lordara.asn1;

import java.io.IOException;
import java.io.OutputStream;

public class OctetStringOutputStream extends OutputStream
{
	private ASN1Encoder encoder;
	private boolean berMode;
	private int sequenceId;
	private int tag;
	private byte[] buffer;
	private int bufferLength;
	
	public OctetStringOutputStream(ASN1Encoder encoder, int tag)
	{
		this.encoder = encoder;
		berMode = encoder instanceof BEREncoder;
		this.tag = tag;
		buffer = new byte[1024];
		bufferLength = 0;
	}

	/* if ber is false then der mode is forced. */
    public OctetStringOutputStream(ASN1Encoder encoder, boolean ber, int tag)
    {
        this.encoder = encoder;
        berMode = encoder instanceof BEREncoder;
        berMode = berMode && ber; /* force to use der mode */
        this.tag = tag;
        buffer = new byte[1024];
        bufferLength = 0;
    }
    
	private void flushBuffer() throws IOException
	{
		try {
			if (berMode){
				encoder.encodeOctetString(buffer, 0, bufferLength);
				bufferLength = 0;
			}
			else{
				// Outside BER mode the buffer grows by 1024 bytes instead of being emitted, so the
				// whole value stays in memory.
				byte[] newBuffer = new byte[buffer.length + 1024];
				System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
				buffer = newBuffer;
			}
		}
		catch( Exception e ) {
			throw new IOException( e.toString() );
		}
	}
	
	public void finalizeEncode() throws ASN1Exception
	{
		if (berMode)
		{
			try {
				flushBuffer();
			}
			catch (Exception e)
			{
				throw new ASN1Exception( e.toString() );
			}
			encoder.endOf(sequenceId);
		}
		else {
			// Tag 4 is the universal OCTET STRING tag and needs no implicit override.
			if (tag != 4) encoder.nextIsImplicit(tag);
			encoder.encodeOctetString(buffer, 0, bufferLength);
		}
	}
	
	public void prepareEncode()
	{
		if (berMode){
			encoder.nextIsImplicit(tag);
			sequenceId = encoder.encodeSequence(true);
		}
	}
	public void write(int b) throws IOException
	{
		if (buffer.length <= bufferLength)
			flushBuffer();
			
		buffer[bufferLength++] = (byte)(b & 0xff);
	}
	
	public void write(byte[] buf) throws IOException
	{
		write(buf, 0, buf.length);
	}
	
	public void write(byte[] buf, int start, int len) throws IOException
	{
		int i = start;
		while(i < start+len)
		{
			write((int)buf[i] & 0xff);
			i++;
		}
	}		



}
