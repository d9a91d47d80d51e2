package com.lordara.provider.crypto.md;

import com.lordara.cryptox.MessageDigest;

import org.bouncycastle.crypto.ExtendedDigest;
import org.bouncycastle.util.Memoable;

/**
 * A message digest run by a Bouncy Castle digest engine. Clones carry the running state.
 */
public abstract class BCDigest extends MessageDigest implements Cloneable {
	private ExtendedDigest engine;

	protected BCDigest(String algorithm, ExtendedDigest engine) {
		super(algorithm);
		this.engine = engine;
	}

	protected void updateByte(byte input) {
		engine.update(input);
	}

	protected void updateBytes(byte[] input, int offset, int length) {
		engine.update(input, offset, length);
	}

	protected byte[] finishDigest() {
		byte[] out = new byte[engine.getDigestSize()];
		engine.doFinal(out, 0);
		return out;
	}

	protected int digestLengthImpl() {
		return engine.getDigestSize();
	}

	protected void resetImpl() {
		engine.reset();
	}

	public Object clone() throws CloneNotSupportedException {
		BCDigest copy = (BCDigest) super.clone();
		copy.engine = (ExtendedDigest) ((Memoable) engine).copy();
		return copy;
	}
}
