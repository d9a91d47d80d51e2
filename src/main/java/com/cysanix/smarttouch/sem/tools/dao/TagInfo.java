package com.cysanix.smarttouch.sem.tools.dao;

import kr.co.cymetor.utils.BinaryUtil;

/**
 * One BER-TLV element as AbstractSEM.parseTagInfo reads it: a one- or two-byte tag, whether it is
 * constructed (hasTag), whether the length came in the long form (skipLen), the length and body.
 */
public class TagInfo {
	private boolean hasTag;
	private byte[] tag = new byte[0];
	private boolean skipLen;
	private int len;
	private byte[] body;

	public void setHasTag(boolean hasTag) {
		this.hasTag = hasTag;
	}

	public void setTag1Byte(byte tag) {
		this.tag = new byte[] { tag };
	}

	public void setTag2Byte(byte[] tag) {
		this.tag = tag.clone();
	}

	public void setSkipLen(boolean skipLen) {
		this.skipLen = skipLen;
	}

	public void setLen(int len) {
		this.len = len;
	}

	public void setBody(byte[] body) {
		this.body = body;
	}

	public boolean getHasTag() {
		return hasTag;
	}

	/** Number of tag bytes. */
	public int getTagGbn() {
		return tag.length;
	}

	/** The tag as upper-case hex, e.g. "4F" or "9F10". */
	public String getTagStr() {
		return BinaryUtil.toHexString(tag);
	}

	public boolean getSkipLen() {
		return skipLen;
	}

	public int getLen() {
		return len;
	}

	public byte[] getBody() {
		return body;
	}
}
