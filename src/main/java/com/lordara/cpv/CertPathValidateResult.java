/*
 * Holds the outcome of a certificate path validation: the root of the valid policy tree, the
 * working public key at the end of the path, and the trust anchor certificate. The setters are
 * protected, so the validator in this package fills an empty instance after the chain has been
 * processed.
 */
package com.lordara.cpv;

import java.security.PublicKey;
import java.security.cert.X509Certificate;

public class CertPathValidateResult {

	private PolicyNode policyTree;
	private PublicKey publicKey;
	private X509Certificate trustAnchorCert;

	public CertPathValidateResult() {

	}

	public CertPathValidateResult(PolicyNode policyTree, PublicKey publicKey,
			X509Certificate trustAnchorCert) {
		super();
		this.policyTree = policyTree;
		this.publicKey = publicKey;
		this.trustAnchorCert = trustAnchorCert;
	}

	/**
	 * Protected setters are reachable only from this package and from subclasses; outside callers
	 * can only read the values.
	 */
	protected void setPolicyTree(PolicyNode policyTree) {
		this.policyTree = policyTree;
	}

	protected void setPublicKey(PublicKey publicKey) {
		this.publicKey = publicKey;
	}

	protected void setTrustAnchorCert(X509Certificate trustAnchorCert) {
		this.trustAnchorCert = trustAnchorCert;
	}

	@Override
	public Object clone() {
		return null;
	}

	public PolicyNode getPolicyTree() {
		return policyTree;
	}

	public PublicKey getPublicKey() {
		return publicKey;
	}

	public X509Certificate getTrustAnchorCert() {
		return trustAnchorCert;
	}

	@Override
	public String toString() {
		return null;
	}

}
