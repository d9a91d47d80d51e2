/*
 * Passes a source stream through a cryptox Cipher and serves the cipher's output through the
 * InputStream read methods. fillBuffer reads up to 512 source bytes and feeds them to update. When
 * the source ends, it calls doFinal once and sets eof. The read, skip and available methods drain
 * outBuffer through the shared readPos and outCount cursors. The read methods call fillBuffer
 * again only when readPos has reached outCount.
 */
package com.lordara.core.crypto;

import com.lordara.cryptox.BadPaddingException;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.IllegalBlockSizeException;

import java.io.IOException;
import java.io.InputStream;

import javax.crypto.CipherInputStream;

public class CoreCipherInputStream extends CipherInputStream {
	private InputStream source;
	private com.lordara.cryptox.Cipher cipher;
	/**
	 * Each fillBuffer call reads at most 512 source bytes into this array before handing them to
	 * update.
	 */
	private byte [] inBuffer = new byte[512];
	private byte [] outBuffer;
	private boolean eof = false;
	private int readPos = 0;
	private int outCount = 0;

	public CoreCipherInputStream(InputStream is,
			com.lordara.cryptox.Cipher c) {
		super(is);
		source = is;
		cipher = c;
	}

	/**
	 * Returns the bytes now buffered, 0 when update produced none (callers loop), or -1 at end. A
	 * padding or block-size failure in doFinal is thrown as an IOException.
	 */
	private int fillBuffer() throws IOException, javax.crypto.BadPaddingException {
		int n, r = 0;
		if (!eof) {
			if ((n = source.read(inBuffer)) != -1) {
				try {
					outBuffer = cipher.update(inBuffer, 0, n);
				}catch(IllegalStateException ilse){
					// An update that throws IllegalStateException counts as producing no output,
					// so fillBuffer returns 0 and the read loops fetch the next chunk.
					outBuffer = null;
				}

				readPos = 0;
				outCount = outBuffer == null ? 0 : outBuffer.length;
				r = outCount;
			} else {
				// eof is set before doFinal, so every later fillBuffer call returns -1 without
				// reaching the cipher again, even when doFinal throws.
				eof = true;
				try{
					outBuffer = cipher.doFinal();
				}catch(com.lordara.cryptox.IllegalBlockSizeException e) {
					throw new IOException(e);
				} catch (com.lordara.cryptox.BadPaddingException e) {
					throw new IOException(e);
				}
				if(outBuffer == null){
					r = -1;
				}else{
					readPos = 0;
					outCount = outBuffer.length;
					r = outCount;
				}
			}
		}else r = -1;
		return r;
	}

	@Override
	public int available() {
		return outCount - readPos;
	}

	@Override
	public void close() throws IOException {
		source.close();
		try {
			cipher.doFinal();
		} catch (IllegalBlockSizeException e) {
		} catch (BadPaddingException e) {
		}catch (ArrayIndexOutOfBoundsException e) {

		}
		readPos = 0;
		outCount = 0;
	}

	@Override
	public boolean markSupported() {
		return false;
	}

	@Override
	public int read() throws IOException {
		int n = 0;
		if (readPos >= outCount) {
			// Loops while fillBuffer returns 0, because an update can take a whole chunk and give
			// back no bytes yet.
			while (n==0){
				try {
					n = fillBuffer();
				} catch (javax.crypto.BadPaddingException e) {
					return -1;
				}
			}
			if (n == -1) {
				return -1;
			}
		}
		// Masking keeps the result in 0..255, so a 0xFF byte returns 255 and not -1, which callers
		// take as end of stream.
		return outBuffer[readPos++] & 0xff;
	}

	@Override
	public int read(byte [] b) throws IOException {
		return read(b, 0, b.length);
	}

	@Override
	public int read(byte [] b, int off, int len) throws IOException {
		int n = 0;
		if (readPos >= outCount) {
			while (n == 0){
				try {
					n = fillBuffer();
				} catch (javax.crypto.BadPaddingException e) {
					return -1;
				}
			}
			if (n == -1) {
				return -1;
			}
		}

		// len is checked only after a refill, so a zero-length read can still consume source
		// bytes.
		if (len<=0){
			return 0;
		}

		n = outCount - readPos;

		if (len < n){
			n = len;
		}

		// With a null b nothing is copied, but readPos still advances by n.
		if (b != null) {
			System.arraycopy(outBuffer, readPos, b, off, n);
		}
		readPos += n;

		return n;
	}

	@Override
	public long skip(long n) {
		// skip only moves within the current buffer and never reads the source; e.g. with 10 bytes
		// buffered, skip(25) returns 10.
		long r = n;
		long av = outCount - readPos;
		if (n > av){
			r = av;
		}
		if (n < 0){
			return 0;
		}
		readPos += r;
		return r;
	}
}
