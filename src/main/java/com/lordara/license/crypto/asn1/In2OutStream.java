/*
 * Copies all bytes from an input stream to an output stream in 8 KB chunks, called either directly
 * through copy or on another thread through run. An EOFException ends the copy normally. The first
 * other IOException is kept and rethrown by copy, and run discards it.
 */
package com.lordara.license.crypto.asn1;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class In2OutStream implements Runnable {
	private InputStream input;
	private OutputStream output;
	private boolean closeInput;
	private boolean closeOutput;
	private byte[] buffer;
	private boolean copyPending = true;
	private IOException ioError;

	public In2OutStream(InputStream input, OutputStream output) {
		this.input = input;
		this.output = output;

		this.closeInput = false;
		this.closeOutput = false;

		this.buffer = new byte[8192];
	}

	/**
	 * Keeps only the first close failure in ioError, so an earlier copy error is not replaced.
	 */
	private void closeQuietly(Closeable closeable) {
		try {
			if ((closeable instanceof InputStream)) {
				((InputStream) closeable).close();
			}
			if ((closeable instanceof OutputStream)) {
				((OutputStream) closeable).close();
			}
		} catch (IOException e) {
			if (this.ioError == null) {
				this.ioError = e;
			}
		}
	}

	public void copy() throws IOException {
		if (!this.copyPending) {
			return;
		}
		try {
			int i = 0;
			while ((i = this.input.read(this.buffer)) != -1) {
				this.output.write(this.buffer, 0, i);
			}
		} catch (EOFException e) {
		} catch (IOException e) {
			if (this.ioError == null) {
				this.ioError = e;
			}
		}
		if (this.closeInput) {
			closeQuietly(this.input);
		}
		if (this.closeOutput) {
			closeQuietly(this.output);
		}
		// Cleared even when the copy fails, so a later copy call returns at once instead of
		// retrying.
		this.copyPending = false;
		if (this.ioError != null) {
			throw this.ioError;
		}
	}

	public void run() {
		try {
			copy();
		} catch (IOException e) {
		}
	}
}
