package com.lordara.cryptox;

import java.io.IOException;
import java.io.InputStream;

/**
 * A CipherInputStream is composed of an InputStream and a Cipher so that read()
 * methods return data that are read in from the underlying InputStream but have
 * been additionally processed by the Cipher.
 */
public class CipherInputStream extends javax.crypto.CipherInputStream
{


	/**
	 * Shared by all instances. Each fill reads at most this many bytes, and skip discards in
	 * chunks of this size.
	 */
	private static int bufferSize = 1024;

	private boolean finalized = false;

	private byte[] inputBuffer = null;

	private int outputPos = 0;

	private int outputLen = 0;

	private byte[] outputBuffer = null;

	protected Cipher cipher = null;

// ***** constructor *****
	/**
	* Constructs a CipherInputStream.
	*
	* @param is the input stream to be filtered
	* @param c the cipher used to transform the input stream
	*/
	public CipherInputStream(InputStream is, Cipher c)
	{	super(is);
		cipher = c;

		// outputBuffer is sized for the output of one full inputBuffer, as the cipher reports it
		// at construction. fillBuffer never passes more than 1024 bytes to update.
		outputBuffer = new byte[cipher.getOutputSize(bufferSize)];
		inputBuffer = new byte[bufferSize];

		outputPos = 0;
		outputLen = 0;
	}

// ***** private methods *****
	/**
	* Fills the buffer with data.
	*/
	private int fillBuffer()
	{	try {
		int numAvail;
		int numBytes = 0;

		// Get max number of bytes can be read.
		numAvail = super.available();
		// The read size is capped at inputBuffer.length. A value of 0 is raised to 1 so that
		// super.read blocks until data or end of stream instead of returning 0. super.read yields
		// the wrapped stream's bytes as they are, and only cipher transforms them.
		if (numAvail > inputBuffer.length)
			numAvail = inputBuffer.length;
		else if (numAvail == 0)
			numAvail = 1;

		// Read bytes from source; at least one byte is requested when
		// nothing is available.
		numBytes = super.read(inputBuffer, 0, numAvail);
		if (numBytes == -1)
		{	// Finalize on demand.
			// doFinal runs only once. Later end-of-stream reads leave numBytes at -1 and return
			// it.
			if (!finalized)
			{	finalized = true;

				// Check max buffer length
				int outputLen = cipher.getOutputSize(0);
				// This local outputLen is the final output size. The buffer is replaced only if
				// that size is larger.
				if (outputLen > outputBuffer.length)
					outputBuffer = new byte[outputLen];

				try {
					numBytes = cipher.doFinal(outputBuffer, 0);
				}
				catch (RuntimeException re) {
					// Runtime exceptions pass through as they are. Checked ones are wrapped in
					// IOException carrying only their text.
					throw re;
				}
				catch (Exception e) {
					throw new IOException(e.toString());
				}

				if (numBytes == 0)
					return -1;

				// this. is required because the local outputLen declared above shadows the field.
				this.outputLen = numBytes;
				outputPos = 0;
			}
		}
		else
		{	// Process the bytes read.

			try {
				// If update yields nothing, for example a block cipher still holding a partial
				// block, fillBuffer calls itself to read more. Each nested call reads at least one
				// byte, so the depth grows with input that produces no output.
				numBytes = cipher.update(inputBuffer, 0, numBytes,
					outputBuffer, 0);
			// No output was produced yet, so read again.
			if (numBytes == 0)
				numBytes = fillBuffer();
			else
			{	outputPos = 0;
				outputLen = numBytes;
			}
			}
			catch (javax.crypto.ShortBufferException sbe)
			{	throw new IOException(sbe.getMessage());
			}
		}

		return numBytes;
		}
		catch (Throwable thrown) {
			// Checked exceptions are passed on without being declared.
			throw rethrow(thrown);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{	throw (T) thrown;
	}

//*** public methods ***
	/**
	* Returns the number of bytes that can be read from this inputstream
	* without blocking.
	* @return the number of bytes available.
	*/
	public int available()
	{	return outputLen - outputPos;
	}

	/**
	* Closes this cipher input stream and releases any system resources
	* associated with the stream.
	* @exception IOException if an I/O error occurs.
	*/
	public void close() throws java.io.IOException
	{	try {
		// Finalize on demand.
		if (!finalized)
		{	finalized = true;

			// Check max buffer length
			int outputLen = cipher.getOutputSize(0);

			if (outputBuffer != null)
			{	if (outputLen > outputBuffer.length)
					outputBuffer = new byte[outputLen];
				try {
					cipher.doFinal(outputBuffer, 0);
				}
				catch (Exception e) {
					throw new IOException(e.toString());
				}
			}
			else
			{	try {
					cipher.doFinal();
				}
				catch (Exception e) {
					throw new IOException(e.toString());
				}
			}
		}
		}
		finally {
			super.close();
		}
	}

	/**
	* Tests if this input stream supports the mark and reset methods.
	* @return false
	*/
	public boolean markSupported()
	{	return false;
	}

	/**
	* Reads the next byte of data from this input stream.
	* @see java.io.InputStream#read()
	*/
	public int read()
	{	if (outputPos == outputLen)
		{	if (fillBuffer() < 0)
				return -1;
		}

		// & 0xff maps the byte to 0..255, so only end of stream returns -1.
		return outputBuffer[outputPos++] & 0xff;
	}

	/**
	* Reads up to b.length bytes of data from this input stream.
	* @see java.io.InputStream#read(byte[])
	*/
	public int read(byte[] b)
	{	return read(b, 0, b.length);
	}

	/**
	* Reads up to len bytes of data from this input stream.
	* @see java.io.InputStream#read(byte[], int, int)
	*/
	public int read(byte[] b, int off, int len)
	{	int numBytes;

		if (outputPos >= outputLen)
		{	if (fillBuffer() == -1)
				return -1;
		}

		// Copy
		numBytes = outputLen - outputPos;
		if (len < numBytes)
			numBytes = len;

		// A null b still consumes the bytes and advances outputPos. A len of 0 returns 0 without
		// consuming anything.
		if (numBytes != 0 && b != null)
			System.arraycopy(outputBuffer, outputPos, b, off, numBytes);

		outputPos += numBytes;
		return numBytes;
	}

	/**
	* Skip n bytes.
	*/
	public long skip(long n)
	{	if (n < 0)
			return 0;

		long skipByte = n;
		byte[] buffer = new byte[bufferSize];
		while (skipByte > 0)
		{	int readByte = 0;
			if (skipByte > bufferSize)
				readByte = read(buffer);
			else
				readByte = read(buffer, 0, (int)skipByte);

			if (readByte == -1)
				break;

			skipByte -= readByte;
		}

		// The result is less than n when the stream ends first. For example, skip(2500) with 1000
		// bytes left returns 1000.
		return n - skipByte;
	}

} //End of CipherInputStream
