/*
 * Stand-in for the microSD secure-element driver (vendor SDK with a native library, which can't be
 * had here): the result holder that every call of fnMicroSD returns. Return 0 is success.
 */
package com.tmonet.data;

class SDResult {
	long ret;
	byte[] drives;
	byte[] sdInfo;
	long handle;
	byte[] out;

	SDResult(long ret) {
		this.ret = ret;
	}

	public long getReturn() {
		return ret;
	}

	public long getResult() {
		return ret;
	}

	public byte[] getpszDrives() {
		return drives;
	}

	public int getpszDrivesLen() {
		return drives == null ? 0 : drives.length;
	}

	public byte[] getpbSDInfo() {
		return sdInfo;
	}

	public long getphSDSE() {
		return handle;
	}

	public long getphSession() {
		return handle;
	}

	public byte[] getpbOutData() {
		return out;
	}

	public int getpusOutDataLen() {
		return out == null ? 0 : out.length;
	}
}
