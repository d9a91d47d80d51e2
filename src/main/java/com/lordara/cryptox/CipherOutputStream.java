package com.lordara.cryptox;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A CipherOutputStream is composed of an OutputStream and a Cipher so that
 * write() methods first process the data before writing them out to the
 * underlying OutputStream.
 */
public class CipherOutputStream extends javax.crypto.CipherOutputStream
{


	protected Cipher cipher = null;

	byte[] singleByte = new byte[1];

// ***** constructor *****
	/**
	* Constructs a CipherOutputStream from an OutputStream without specifying
	* a Cipher. This has the effect of constructing a CipherOutputStream using
	* a NullCipher.
	* @param os The OutputStream object.
	*/
	public CipherOutputStream(OutputStream os)
	{	this(os, new NullCipher());
	}

	/**
	* Constructs a CipherOutputStream from an OutputStream and a Cipher.
	* @param os the OutputStream object.
	* @param c an initialized Cipher object.
	*/
	public CipherOutputStream(OutputStream os, Cipher c)
	{	super(os);
		// The parent is built without a cipher, so all transformation is done with cipher here and
		// the results go straight to out, the wrapped stream.
		cipher = c;
	}

// ***** public methods *****
	/**
	* Closes this output stream and its corresponding underlying OutputStream.
	* @exception IOException if an I/O error occurs.
	*/
	public void close() throws java.io.IOException
	{	try {
			// The final output is written before flush and super.close, so it reaches the wrapped
			// stream before that stream closes. Exceptions are printed and then rethrown as
			// IOException carrying only the message.
			byte[] b = cipher.doFinal();
			if (b != null)
				out.write(b, 0, b.length);
		}
		catch (Exception e) {
			e.printStackTrace();
			try {
				super.close();
			}
			catch (IOException ignored) {
			}
			throw new IOException(e.getMessage());
		}

		flush();
		super.close();
	}

	/**
	* Flushes this output stream and forces any buffered output bytes to be
	* written out.
	*/
	public void flush() throws java.io.IOException
	{	super.flush();
	}

	/**
	* Writes the specified byte to this output stream.
	* @exception IOException if an I/O error occurs (from underlying
	* OutputStream).
	* @see java.io.OutputStream#write(int)
	*/
	public void write(int i) throws java.io.IOException
	{	singleByte[0] = (byte)i;
		// Only the low 8 bits of i are kept. singleByte is reused by every call on this stream.
		write(singleByte, 0, 1);
	}

	/**
	* Writes b.length bytes to this output stream.
	* @exception IOException if an I/O error occurs (from underlying
	* OutputStream).
	* @see java.io.OutputStream#write(byte[])
	*/
	public void write(byte[] b) throws java.io.IOException
	{	write(b, 0, b.length);
	}

	/**
	* Writes len bytes from the specified byte array starting at offset off to
	* this output stream.
	* @exception IOException if an I/O error occurs (from underlying
	* OutputStream).
	* @see java.io.OutputStream#write(byte[], int, int)
	*/
	public void write(byte[] b, int off, int len) throws java.io.IOException
	{	byte[] tempb = cipher.update(b, off, len);

		// update returns null while input stays buffered short of a block, and nothing is written
		// then.
		if (tempb != null)
			out.write(tempb, 0, tempb.length);
	}

}
