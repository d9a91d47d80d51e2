/*
 * Validates the chain held by a CertPathContext. The chain is reversed, a trust anchor is found
 * for its first certificate, and a seed CertChainEntry for the anchor is given the initial policy,
 * name-constraint and path-length state. Each certificate then gets its own entry, which processes
 * itself against the previous entry; every entry except the last also runs prepare, and the last
 * runs wrapUp. The result is read from the last entry.
 */
package com.lordara.cpv;

import com.lordara.asn1.useful.Name;
import com.lordara.cpv.exception.InvalidTrustAnchorException;
import com.lordara.cpv.exception.PathValidateException;
import com.lordara.cpv.manager.TrustManager;
import com.lordara.cpv.util.Debug;
import com.lordara.x509.extensions.CertificatePolicies;
import com.lordara.x509.extensions.GeneralSubTrees;
import com.lordara.x509.extensions.PolicyInfo;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.HashSet;

public class CertPathValidator {

	private CertPathContext context;

	public CertPathValidator(CertPathContext context) {

		this.context = context;

	}

	public CertPathValidateResult validate() throws PathValidateException,
			CloneNotSupportedException {


		// the chain is processed starting from the certificate next to the trust anchor
		X509Certificate[] certChain = context.getCertChain();
		// Example: a context chain [leaf, intermediate] becomes [intermediate, leaf]. An empty
		// chain makes ordChain[0] below throw ArrayIndexOutOfBoundsException.
		X509Certificate[] ordChain = new X509Certificate[certChain.length];
		for (int i = 0; i < certChain.length; i++) {
			ordChain[i] = certChain[certChain.length - i - 1];
		}

		TrustManager tm = context.getTrustManager();
		if (tm == null)
			throw new InvalidTrustAnchorException(
					"Trust anchor manager does not exist.");

		// The anchor is looked up as the issuer of the certificate nearest to it, so the anchor
		// itself must not be part of the chain.
		X509Certificate taCert = tm.findIssuerCert(ordChain[0]);
		if (taCert == null)
			throw new InvalidTrustAnchorException(
					"Proper trust anchor does not exist.");




		CertChainEntry chainEntry = new CertChainEntry(0, context, taCert,
				ordChain.length);


		Name workingIssuerName = new Name(taCert.getSubjectDN().getName());
		PublicKey workingPublicKey = taCert.getPublicKey();
		// The policy tree starts with a single non-critical anyPolicy root with no parent; nodes
		// added later hang from it, and getRootNode walks back to it at the end.
		PolicyNode validPolicyTree = new PolicyNode();
		validPolicyTree.setParent(null);
		validPolicyTree.setValidPolicy(CertificatePolicies.anyPolicy);
		validPolicyTree.setCritical(false);

		validPolicyTree.setPolicyInfo(PolicyInfo.anyPolicy);

		chainEntry.addValidPolicyNode(validPolicyTree);

		// Widest permitted subtrees and an empty excluded set mean no name constraints apply at
		// the start.
		chainEntry.setPermittedSubTrees(GeneralSubTrees.getWidestSubTrees());
		chainEntry.setExcludedSubTrees(new GeneralSubTrees());

		int n = ordChain.length;
		int explicitPolicy;
		// Each counter is 0 when the context requires it from the start and n + 1 otherwise;
		// example: a three-certificate chain starts at 4.
		if (context.isInitialExplicitPolicy()) {
			explicitPolicy = 0;
		} else {
			explicitPolicy = n + 1;
		}
		chainEntry.setExplicitPolicy(explicitPolicy);

		int inhibitAnyPolicy;
		if (context.isInitialAnyPolicyInhibit()) {
			inhibitAnyPolicy = 0;
		} else {
			inhibitAnyPolicy = n + 1;
		}
		chainEntry.setInhibitAnyPolicy(inhibitAnyPolicy);

		int inhibitPolicyMapping;
		if (context.isInitialPolicyMappingInhibit()) {
			inhibitPolicyMapping = 0;
		} else {
			inhibitPolicyMapping = n + 1;
		}
		chainEntry.setInhibitPolicyMapping(inhibitPolicyMapping);

		chainEntry.setMaxPathLength(n);

		chainEntry.setWorkingIssuerName(workingIssuerName);
		chainEntry.setWorkingPublicKey(workingPublicKey);
		chainEntry.setWorkingAlgorithm(null);
		chainEntry.setWorkingAlgParams(null);
		if (Debug.isDebug()) {
			System.out.println(chainEntry.toString());
		}

		CertChainEntry prev = chainEntry;
		CertChainEntry chainEntries = null;
		// Each entry takes its state from the previous one through process. A one-certificate
		// chain skips prepare and runs only wrapUp.
		for (int i = 0; i < ordChain.length; i++) {
			chainEntries = new CertChainEntry(i, context, ordChain[i],
					ordChain.length);
			chainEntries.process(prev);
			if (i != ordChain.length - 1) {
				chainEntries.prepare();


				if (Debug.isDebug()) {
					System.out.println(chainEntries.toString());
				}
				prev = chainEntries;

			} else {
				chainEntries.wrapUp();
				if (Debug.isDebug()) {
					System.out.println(chainEntries.toString());
				}
				break;
			}
		}

		CertPathValidateResult certPathValidateResult = new CertPathValidateResult();

		if (chainEntries == null) {
			throw new PathValidateException(
					"an error occurred during the certificate path validation.");
		} else {
			// Any node of the final valid set leads to the same root; a null or empty set gives a
			// null policy tree.
			HashSet validPolicyNodes = chainEntries.getValidPolicyNodes();
			if (validPolicyNodes != null && validPolicyNodes.size() > 0) {
				PolicyNode policyTree = (PolicyNode) validPolicyNodes
						.iterator().next();
				certPathValidateResult.setPolicyTree(policyTree.getRootNode());
			} else {
				certPathValidateResult.setPolicyTree(null);
			}

			certPathValidateResult.setPublicKey(chainEntries
					.getWorkingPublicKey());
			// Taken from the seed entry, which was built around the anchor certificate.
			certPathValidateResult.setTrustAnchorCert(chainEntry.getCert());

		}
		return certPathValidateResult;
	}
}
