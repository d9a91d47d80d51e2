/*
 * Streams the contents of an OCTET STRING from an ASN1Decoder. prepareDecode must run first: it
 * detects a primitive encoding, read with one decodeOctetString, or a constructed one, read
 * segment by segment until endOf(sequenceEnd). finalizeDecode consumes whatever was not read.
 */
package com.lordara.asn1;

import java.io.IOException;
import java.io.InputStream;

public class OctetStringInputStream extends InputStream
{
	private ASN1Decoder decoder;
	private int implicitTag;
	private int sequenceEnd;
	private int bufferIndex;
	private boolean finished;
	private byte[] buffer;
	
	public OctetStringInputStream(ASN1Decoder decoder, int tag)
	{
		this.decoder = decoder;
		this.implicitTag = tag;
		bufferIndex = 0;
		buffer = null;
	}
	
	/**
	 * Fills the buffer with data and returns true if more data exists
	 * @return true if new data was read into the buffer
	 * @throws IOException if decoding fails
	 */
	private boolean fillBuffer() throws IOException
	{
		if ( finished ) return false;
		try
		{
			// A primitive string is a single segment, so finished is set whether or not it held
			// data.
			if ( sequenceEnd < 0 )
			{
				buffer = finished ? null : decoder.decodeOctetString();
				bufferIndex = 0;
				if ( buffer == null || buffer.length == 0 )
				{
					finished = true;
					return false;
				}
				else
				{
					finished = true;
					return true;
				}
			}
			else
			{
				if ( decoder.endOf( sequenceEnd ) )
				{
					finished = true;
					return false;
				}
				else
				{
					buffer = decoder.decodeOctetString();
					bufferIndex = 0;
					// Empty segments are skipped by trying the next one until endOf is reached.
					return ( buffer == null || buffer.length == 0 ) ? fillBuffer() : true;
				}
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
			throw new IOException( e.toString() );
		}		
	}

	public int available() throws IOException
	{
		return buffer == null && !fillBuffer() ? 0 : buffer.length - bufferIndex;
	}
	
	public void finalizeDecode()
	{
		if ( sequenceEnd >= 0 && !finished )
		{
			while(!decoder.endOf( sequenceEnd ))
				buffer = decoder.decodeOctetString();
		}
		else if ( !finished )
		{
			buffer = decoder.decodeOctetString();
			finished = true;
		}
	}
	
	public void prepareDecode()
	{
		int seq;		
				
		// Bit 0x20 of the tag marks a constructed encoding made of segments.
		if (( decoder.peekNextTag() & 0x20 ) != 0) // constructed encoding
		{
			decoder.nextIsImplicit( implicitTag );
			seq = decoder.decodeSequence();
		}
		else
		{
			// 4 is the universal OCTET STRING tag, so an implicit tag is set only when it differs.
			if (implicitTag != 4) decoder.nextIsImplicit(implicitTag);
			seq = -1;			
		}			
		sequenceEnd = seq;
		finished = false;
	}
	
	public int read() throws IOException
	{
		if ( buffer == null || buffer.length <= bufferIndex )
		{
			if ( !fillBuffer() )
				return -1;
		}
		return 0xFF & ((int)buffer[bufferIndex++] & 0xFF);	
	}
	
	public int read(byte[] buf) throws IOException
	{
		return read(buf, 0, buf.length);
	}

	/**
	 * Returns -1 only when no byte could be read at all; otherwise it returns the count read
	 * before the end.
	 */
	public int read(byte[] buf, int start, int len) throws IOException
	{
		int i = start;
		while(i < start+len)
		{
			int c = read();
			buf[i] = (byte) (c & 0xFF);
			if (c < 0)
			{
				if (i == start) return -1;
				else return i - start;
			}
			i++;
		}
		return len;
	}

	public long skip(long length) throws IOException
	{
		long i = 0;
		while(i < length)
		{
			if (read() < 0)
			{
				return i;
			}
			i++;
		}
		return length; 
	}
	
}
