/*
 * Holds the per-certificate state of X.509 certification path validation and passes it from one
 * chain entry to the next. process first copies the working state (issuer name, public key, name
 * subtrees, policy counters and path length) from the previous entry through setFromEntry. It then
 * checks this certificate's key usage, basic constraints, signature, validity time, revocation
 * status, issuer name, name constraints and certificate policies, and builds a new set of policy
 * nodes under the previous entry's nodes. prepare applies this certificate's mappings, subject,
 * key and constraint extensions to that state so the next entry can inherit it, and rejects
 * certificates that are not CAs. wrapUp finishes the last entry by pruning the policy tree against
 * the caller's initial policy set and enforcing explicit policy.
 */
package com.lordara.cpv;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.IssuerAndSerialNumber;
import com.lordara.asn1.useful.Name;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.core.INISAFECore;
import com.lordara.cpv.exception.BasicConstraintsViolateException;
import com.lordara.cpv.exception.CertRevokedException;
import com.lordara.cpv.exception.CertSigVerifyFailException;
import com.lordara.cpv.exception.CertTimeVerifyFailException;
import com.lordara.cpv.exception.ExplicitPolicyRequiredException;
import com.lordara.cpv.exception.InvalidPolicyMappingException;
import com.lordara.cpv.exception.IssuerNotMatchedException;
import com.lordara.cpv.exception.KeyUsageViolateException;
import com.lordara.cpv.exception.MaxPathLengthLimitException;
import com.lordara.cpv.exception.NameConstraintsViolationException;
import com.lordara.cpv.exception.NotCACertificateException;
import com.lordara.cpv.exception.PathValidateException;
import com.lordara.cpv.exception.PublicKeyInfoFailException;
import com.lordara.cpv.exception.UndeterminedCertStatusException;
import com.lordara.cpv.manager.CertStatusManager;
import com.lordara.cpv.util.Debug;
import com.lordara.pki.util.Hex;
import com.lordara.x509.X509CertImpl;
import com.lordara.x509.extensions.BasicConstraints;
import com.lordara.x509.extensions.CertificatePolicies;
import com.lordara.x509.extensions.GeneralSubTrees;
import com.lordara.x509.extensions.InhibitAnyPolicy;
import com.lordara.x509.extensions.KeyUsage;
import com.lordara.x509.extensions.NameConstraints;
import com.lordara.x509.extensions.PolicyConstraints;
import com.lordara.x509.extensions.PolicyInfo;
import com.lordara.x509.extensions.PolicyMappings;
import com.lordara.x509.extensions.PolicyQualifier;
import com.lordara.x509.extensions.SubjectAltName;

import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class CertChainEntry {
    /**
     * Role codes for a certificate's place in the chain; no code in this class reads them.
     */
    public static final int ROOTCA_CERT = 0;

    public static final int RELAYCA_CERT = 1;

    public static final int USER_CERT = 2;

    // ----- VerifySigFlag -----
    public static boolean certVerifyFlag = false;

    /**
     * Leaf nodes of the valid policy tree at this depth. Null means the tree has become empty, and
     * process and wrapUp both turn an empty set into null before the explicit-policy check.
     */
    private HashSet validPolicyNodes;

    /**
     * Permitted name subtrees inherited from the previous entry. prepare narrows them by
     * intersection, and process throws if they are null when names are checked.
     */
    private GeneralSubTrees permittedSubTrees;

    /**
     * Excluded name subtrees. They must be non-null when process checks names, and a subject or
     * alternative name that matches any entry rejects the certificate.
     */
    private GeneralSubTrees excludedSubTrees;

    /**
     * Counter of certificates left before an explicit policy is required. It drops by one for each
     * non-self-signed certificate and can be lowered by policyConstraints. Once it is 0 or below,
     * a certificate with a policies extension and no surviving policy nodes fails validation.
     */
    private int explicitPolicy;

    /**
     * Controls whether anyPolicy is expanded. process reads the previous entry's value, and
     * prepare decrements it and lowers it further from the inhibitAnyPolicy extension.
     */
    private int inhibitAnyPolicy;

    /**
     * While this is above 0, prepare applies policy mappings; at 0 it deletes the nodes of each
     * mapped issuer policy instead.
     */
    private int inhibitPolicyMapping;

    /**
     * Number of further non-self-signed CA certificates allowed. prepare throws when it is already
     * 0 and clamps it to the basicConstraints path length.
     */
    private int maxPathLength;

    /**
     * This value is only copied between entries and printed; no check here reads it.
     */
    private AlgorithmID workingAlgorithm;

    /**
     * Key that verifies the next certificate's signature. process verifies with it, and prepare
     * and wrapUp replace it with this certificate's own key.
     */
    private PublicKey workingPublicKey;

    /**
     * This value is only copied between entries and printed in this class.
     */
    private AlgorithmParameters workingAlgParams;

    /**
     * Expected issuer DN of the next certificate. prepare sets it to this certificate's subject,
     * and process compares it with the issuer when signature checking is on.
     */
    private Name workingIssuerName;

    /**
     * Set only by process, and only when the previous entry still had policy nodes. It is true
     * when a certificatePolicies extension decoded; it gates both explicit-policy failures.
     */
    private boolean policyExtensionPresent;

    /**
     * Position of this entry in the chain. It is compared with the chain length to recognise the
     * last certificate.
     */
    private int chainIndex;

    /**
     * Shared validation settings: signature and status options, the current time, the chain, the
     * status checker and the initial policy set.
     */
    private CertPathContext pathContext;

    /**
     * Parsed copy of the certificate. It stays null when parsing fails, and process then throws.
     */
    private X509CertImpl cert;

    /**
     * Issuer name and serial number of cert, filled at construction; nothing else in this class
     * reads it.
     */
    private IssuerAndSerialNumber issuerAndSerial;

    /**
     * Re-parses a non-null certificate from its DER encoding into an X509CertImpl. A parse failure
     * is only logged through Debug and leaves cert null.
     */
    public CertChainEntry(int i, CertPathContext certPathContext,
            X509Certificate x509Certificate, int chainLength) {
        chainIndex = i;
        pathContext = certPathContext;

        if (x509Certificate != null
                && x509Certificate instanceof X509Certificate) {
            try {
                cert = new X509CertImpl(x509Certificate.getEncoded());
            } catch (Exception ex) {
                Debug.handleException(ex);
            }
        } else if (x509Certificate != null
                && x509Certificate instanceof X509CertImpl) {
            cert = (X509CertImpl) x509Certificate;
        }
        issuerAndSerial = new IssuerAndSerialNumber();
        issuerAndSerial.set(cert);
    }

    /**
     * Expands an anyPolicy entry. Under every parent in set it adds one child for each policy ID
     * that the parent expects; each child copies this entry's qualifiers and expects only its own
     * ID. For example, a parent expecting A and B gets two children, A and B. Children go into
     * validPolicyNodes, which must already exist; process creates the set before calling this.
     */
    private void expandAnyPolicy(HashSet set, PolicyInfo policyinfo,
            boolean checkAnyNode) {
        Enumeration qualifiers;
        for (Iterator parents = set.iterator(); parents.hasNext();) {
            PolicyNode parentNode = (PolicyNode) parents.next();
            Set expectedPolicies = parentNode.getExpectedPolicies().keySet();
            Iterator expectedIds = expectedPolicies.iterator();
            while (expectedIds.hasNext()) {
                ASN1OID policyId = (ASN1OID) expectedIds.next();
                PolicyNode childNode = new PolicyNode();
                PolicyInfo childInfo = new PolicyInfo(policyId);
                // The loop body is empty because the update clause copies one qualifier per pass.
                for (qualifiers = policyinfo.elementsQualifiers(); qualifiers
                        .hasMoreElements(); childInfo
                        .addQualifier((PolicyQualifier) qualifiers
                                .nextElement())) {
                    ;
                }
                childNode.setPolicyInfo(childInfo);
                // The critical flag records whether the certificatePolicies extension was marked
                // critical.
                childNode.setCritical(checkAnyNode);
                childNode.addExpectedPolicy(policyId);
                childNode.setParent(parentNode);
                parentNode.addChild(childNode);
                validPolicyNodes.add(childNode);
            }
        }

    }

    /**
     * Adds a child carrying this policy and its qualifiers under each parent whose expected set
     * holds the policy ID. For example, with parents expecting {A} and {B}, policy A adds a child
     * under the first parent only, and a policy no parent expects adds nothing.
     */
    private void addExpectedPolicyNodes(HashSet set, PolicyInfo policyinfo,
            boolean checkAnyNode) {
        Enumeration qualifiers;
        for (Iterator iterator = set.iterator(); iterator.hasNext();) {
            PolicyNode parentNode = (PolicyNode) iterator.next();
            if (parentNode.hasExpectedPolicy(policyinfo.getPolicyID())) {
                PolicyNode childNode = new PolicyNode();
                PolicyInfo childInfo = new PolicyInfo(
                        policyinfo.getPolicyID());
                for (qualifiers = policyinfo.elementsQualifiers(); qualifiers
                        .hasMoreElements(); childInfo
                        .addQualifier((PolicyQualifier) qualifiers
                                .nextElement())) {
                    ;
                }
                childNode.setPolicyInfo(childInfo);
                childNode.setCritical(checkAnyNode);
                childNode.addExpectedPolicy(policyinfo.getPolicyID());
                childNode.setParent(parentNode);
                parentNode.addChild(childNode);
                validPolicyNodes.add(childNode);
            }
        }

    }

    private BasicConstraints getBasicConstraints() throws CloneNotSupportedException {
        BasicConstraints basicconstraints = null;
        try {

            byte extensionValue[] = cert.getExtensionValue("2.5.29.19");
            if (extensionValue != null)
                basicconstraints = new BasicConstraints(extensionValue);
        } catch (ASN1Exception asn1exception) {
            asn1exception.printStackTrace();
        }
        return basicconstraints;
    }

    protected X509Certificate getCert() {
        return cert;
    }

    protected void setExplicitPolicy(int i) {
        explicitPolicy = i;
    }

    protected void setWorkingAlgorithm(AlgorithmID _workingAlgorithm) {
        workingAlgorithm = _workingAlgorithm;
    }

    protected void setWorkingIssuerName(Name _workingIssuerName) {
        workingIssuerName = _workingIssuerName;
    }

    /**
     * Creates the set on first use, so a caller can seed the tree on an entry whose set is still
     * null.
     */
    protected void addValidPolicyNode(PolicyNode policynode) {
        if (validPolicyNodes == null)
            validPolicyNodes = new HashSet();
        validPolicyNodes.add(policynode);
    }

    protected void setExcludedSubTrees(GeneralSubTrees _excludedSubTrees) {
        excludedSubTrees = _excludedSubTrees;
    }

    protected void setWorkingAlgParams(AlgorithmParameters _workingAlgParams) {
        workingAlgParams = _workingAlgParams;
    }

    protected void setWorkingPublicKey(PublicKey _workingPublicKey) {
        workingPublicKey = _workingPublicKey;
    }

    protected GeneralSubTrees getExcludedSubTrees() {
        return excludedSubTrees;
    }

    protected void setInhibitAnyPolicy(int i) {
        inhibitAnyPolicy = i;
    }

    protected void setPermittedSubTrees(GeneralSubTrees _permittedSubTrees) {
        permittedSubTrees = _permittedSubTrees;
    }

    protected int getExplicitPolicy() {
        return explicitPolicy;
    }

    protected void setMaxPathLength(int i) {
        maxPathLength = i;
    }

    protected int getInhibitAnyPolicy() {
        return inhibitAnyPolicy;
    }

    protected void setInhibitPolicyMapping(int i) {
        inhibitPolicyMapping = i;
    }

    protected int getMaxPathLength() {
        return maxPathLength;
    }

    protected GeneralSubTrees getPermittedSubTrees() {
        return permittedSubTrees;
    }

    protected int getInhibitPolicyMapping() {
        return inhibitPolicyMapping;
    }

    protected HashSet getValidPolicyNodes() {
        return validPolicyNodes;
    }

    /**
     * constrain check 를 위한 서버 이름
     * 
     * @return
     */
    protected Name getWorkingIssuerName() {
        return workingIssuerName;
    }

    protected PublicKey getWorkingPublicKey() {
        return workingPublicKey;
    }

    protected AlgorithmID getWorkingAlgorithm() {
        return workingAlgorithm;
    }

    protected AlgorithmParameters getWorkingAlgParams() {
        return workingAlgParams;
    }

    /**
     * Updates the working state from this CA certificate in a fixed order: policy mappings, then
     * issuer name and key, name constraints, counter decrements, policy constraints,
     * inhibitAnyPolicy, basic constraints with path length, and finally key usage. The working key
     * must be set when the key uses X.509 format, and the subtrees must be set when
     * nameConstraints has entries.
     */
    public void prepare() throws InvalidPolicyMappingException,
            KeyUsageViolateException, MaxPathLengthLimitException,
            NotCACertificateException, PublicKeyInfoFailException,
            CloneNotSupportedException {
        PolicyMappings policymappings = null;
        byte mappingsValue[] = cert.getExtensionValue("2.5.29.33");
        if (mappingsValue != null)
            try {
                policymappings = new PolicyMappings(mappingsValue);
            } catch (ASN1Exception asn1exception) {
                asn1exception.printStackTrace();
            }
        // Mappings take effect only while a policy tree remains.
        if (policymappings != null && validPolicyNodes != null) {
            for (Enumeration enumeration = policymappings.elements(); enumeration
                    .hasMoreElements();) {
                PolicyMappings.PolicyMapping policymapping = (PolicyMappings.PolicyMapping) enumeration
                        .nextElement();
                ASN1OID issuerPolicy = policymapping.getIssuerPolicy();
                ASN1OID subjectPolicy = policymapping.getSubjectPolicy();
                // A mapping from or to anyPolicy rejects the whole certificate.
                if (issuerPolicy.equals(PolicyInfo.anyPolicy)
                        || subjectPolicy.equals(PolicyInfo.anyPolicy))
                    throw new InvalidPolicyMappingException(
                            "Any-policy is not allowed in policy mappings.");
                // 순회 중에는 집합을 바꿀 수 없으므로 새 노드는 순회 후에 추가한다
                HashSet mappedNodes = new HashSet();
                for (Iterator iterator = validPolicyNodes.iterator(); iterator
                        .hasNext();) {
                    PolicyNode policynode = (PolicyNode) iterator.next();
                    // When mapping is allowed, a node of the issuer policy stops expecting that
                    // policy and expects the subject policy instead. An anyPolicy node gains a new
                    // child of the issuer policy with the node's qualifiers, and also expects the
                    // subject policy. For example, mapping A to B turns a node A that expects {A}
                    // into one that expects {B}.
                    if (inhibitPolicyMapping > 0) {
                        if (policynode.isPolicy(issuerPolicy)) {
                            if (policynode.getExpectedPolicies().containsKey(issuerPolicy))
                                policynode.getExpectedPolicies().remove(issuerPolicy);
                            policynode.addExpectedPolicy(subjectPolicy);
                        } else if (policynode.isPolicy(PolicyInfo.anyPolicy)) {
                            if (policynode.getExpectedPolicies().containsKey(issuerPolicy))
                                policynode.getExpectedPolicies().remove(issuerPolicy);
                            PolicyNode mappedNode = new PolicyNode();
                            PolicyInfo policyinfo = new PolicyInfo(issuerPolicy);
                            for (Enumeration enumeration1 = policynode.getPolicyInfo()
                                    .elementsQualifiers(); enumeration1
                                    .hasMoreElements(); policyinfo
                                    .addQualifier((PolicyQualifier) enumeration1
                                            .nextElement())) {
                                ;
                            }
                            mappedNode.setCritical(policynode.isCritical());
                            mappedNode.setPolicyInfo(policyinfo);
                            policynode.addExpectedPolicy(subjectPolicy);
                            mappedNode.setParent(policynode);
                            policynode.addChild(mappedNode);
                            mappedNodes.add(mappedNode);
                        }
                    } else {
                        // When mapping is inhibited, every node of the issuer policy is dropped
                        // from validPolicyNodes.
                        if (policynode.isPolicy(issuerPolicy))
                            iterator.remove();
                    }
                }
                validPolicyNodes.addAll(mappedNodes);

            }

        }
        // The next certificate's issuer must equal this certificate's subject.
        workingIssuerName = new Name(cert.getSubjectDN().getName());
        // A key in X.509 format is rebuilt from its SubjectPublicKeyInfo. If it uses the same
        // algorithm as the working key but carries no parameters, the working key's parameters are
        // copied in. Any failure becomes PublicKeyInfoFailException, including a null working key.
        if (cert.getPublicKey().getFormat().equals("X.509")) {
            try {
                PublicKeyInfo publickeyinfo = new PublicKeyInfo(cert
                        .getPublicKey().getEncoded());
                if (workingPublicKey.getAlgorithm().equals(
                        publickeyinfo.getAlgorithm())
                        && publickeyinfo.getAlgParameter() == null)
                    publickeyinfo.setAlgParameter(new PublicKeyInfo(
                            workingPublicKey.getEncoded()).getAlgParameter());
                workingPublicKey = publickeyinfo.getPublicKey();
            } catch (Exception exception) {
                throw new PublicKeyInfoFailException(
                        "PublicKey(X.509 format) key fails. : "
                                + exception.getMessage());
            }
        } else {
            workingPublicKey = cert.getPublicKey();
        }

        NameConstraints nameconstraints = null;
        byte nameConstraintsValue[] = cert.getExtensionValue("2.5.29.30");
        if (nameConstraintsValue != null)
            try {
                nameconstraints = new NameConstraints(nameConstraintsValue);
            } catch (ASN1Exception asn1exception1) {
                Debug.handleException(asn1exception1);
            }
        if (nameconstraints != null) {
            GeneralSubTrees permitted = nameconstraints
                    .getPermittedSubTrees();
            GeneralSubTrees excluded = nameconstraints
                    .getExcludedSubTrees();
            // The intersection result replaces the inherited permitted set, and the excluded
            // entries are passed to union on the current excluded set. An empty list leaves its
            // set untouched.
            if (permitted.size() > 0)
                permittedSubTrees = permittedSubTrees
                        .intersect(permitted);
            if (excluded.size() > 0)
                excludedSubTrees.union(excluded);
        }
        // Self-signed certificates use up none of the three counters, and each counter stops at 0.
        // For example, an explicitPolicy of 2 becomes 1 here.
        if (!cert.isSelfSigned()) {
            if (explicitPolicy > 0)
                explicitPolicy--;
            if (inhibitPolicyMapping > 0)
                inhibitPolicyMapping--;
            if (inhibitAnyPolicy > 0)
                inhibitAnyPolicy--;
        }
        PolicyConstraints policyconstraints = null;
        byte policyConstraintsValue[] = cert.getExtensionValue("2.5.29.36");
        if (policyConstraintsValue != null)
            try {
                policyconstraints = new PolicyConstraints(policyConstraintsValue);
            } catch (ASN1Exception asn1exception2) {
                Debug.handleException(asn1exception2);
            }
        if (policyconstraints != null) {
            int i = policyconstraints.getRequireExplicitPolicy();
            if (i >= 0 && i < explicitPolicy)
                explicitPolicy = i;
            int j = policyconstraints.getInhibitPolicyMapping();
            if (j >= 0 && j < inhibitPolicyMapping)
                inhibitPolicyMapping = j;
        }
        InhibitAnyPolicy inhibitanypolicy = null;
        byte inhibitAnyPolicyValue[] = cert.getExtensionValue("2.5.29.54");
        if (inhibitAnyPolicyValue != null)
            try {
                inhibitanypolicy = new InhibitAnyPolicy(inhibitAnyPolicyValue);
            } catch (ASN1Exception asn1exception3) {
                Debug.handleException(asn1exception3);
            }
        if (inhibitanypolicy != null) {
            int k = inhibitanypolicy.getSkipCerts();
            if (k >= 0 && k < inhibitAnyPolicy)
                inhibitAnyPolicy = k;
        }
        BasicConstraints basicconstraints = null;
        byte basicConstraintsValue[] = cert.getExtensionValue("2.5.29.19");
        if (basicConstraintsValue != null)
            try {
                basicconstraints = new BasicConstraints(basicConstraintsValue);
            } catch (ASN1Exception asn1exception4) {
                Debug.handleException(asn1exception4);
            }
        // A missing extension, one that fails to decode, or one with cA false all mean this entry
        // cannot issue the next certificate.
        if (basicconstraints == null)
            throw new NotCACertificateException(
                    "Certificate is not a CA certificate : Basic Constraints extension not exist.");
        if (!basicconstraints.isCA())
            throw new NotCACertificateException(
                    "Certificate is not a CA certificate : Not a CA certificate.");
        // For example, a maxPathLength of 1 on a non-self-signed CA passes and drops to 0, so the
        // next non-self-signed CA throws. Self-signed certificates are not counted.
        if (!cert.isSelfSigned()) {
            if (maxPathLength <= 0)
                throw new MaxPathLengthLimitException(
                        "Max path length is exceeded.");
            maxPathLength--;
        }
        // A smaller pathLen in the extension caps the remaining length; pathLen 0 with 4 left
        // gives 0.
        if (basicconstraints != null
                && basicconstraints.getPathLen() < maxPathLength)
            maxPathLength = basicconstraints.getPathLen();
        KeyUsage keyusage = null;
        byte keyUsageValue[] = cert.getExtensionValue("2.5.29.15");
        if (keyUsageValue != null)
            try {
                keyusage = new KeyUsage(keyUsageValue);
            } catch (ASN1Exception asn1exception5) {
                Debug.handleException(asn1exception5);
            }
        if (keyusage != null && !keyusage.isProperUsage(1024))
            throw new KeyUsageViolateException(
                    "Key usage is not correct : Key usage does not include keyCertSign bit.");
        else
            return;
    }

    /**
     * 이전 체인 항목의 상태를 이어받아 현재 인증서를 검증한다.
     * 
     * @param certChainEntry
     * @throws PathValidateException
     * @throws CloneNotSupportedException
     */
    public void process(CertChainEntry certChainEntry)
            throws PathValidateException, CloneNotSupportedException {
        // State must be inherited before any check, because the signature, issuer and name checks
        // all read the inherited key, name and subtrees.
        setFromEntry(certChainEntry);
        if (cert == null)
            throw new PathValidateException("Cert is null");
        // keyCertSign / CA Certificate 여부 확인
        boolean is_proper_key_cert = false;

        // The array follows the X.509 KeyUsage bit order: index 5 is keyCertSign, and indices 0 to
        // 2 are digitalSignature, nonRepudiation and keyEncipherment. There are three cases: a CA
        // without key usage passes, a CA with key usage needs keyCertSign, and a non-CA needs one
        // of the first three bits.
        boolean[] key_usage = cert.getKeyUsage();
        BasicConstraints basicConstraints = getBasicConstraints();
        // key usage 가 없는 CA 인증서인 경우
        if (cert.getKeyUsage() == null
                && (basicConstraints != null ? basicConstraints.isCA() : false)) {
            is_proper_key_cert = true;
        } else {
            basicConstraints = getBasicConstraints();
            if (cert.getKeyUsage() != null
                    && (basicConstraints != null ? basicConstraints.isCA()
                            : false)) {
                // CA 용 키로 서명검증 하는 경우 key usage 에 keyCertSign 비트가 세트되어
                // 있어야 한다.
                if (key_usage != null && key_usage[5]) {
                    is_proper_key_cert = true;
                }
            } else {
                // Certificate 에 BasicConstraints 가 없거나 있더라도 CA가 아닌 경우
                if (key_usage != null
                        && (key_usage[0] || key_usage[1] || key_usage[2]))
                    is_proper_key_cert = true;
            }
        }
        if (!is_proper_key_cert)
            throw new KeyUsageViolateException("[" + cert.getSubjectDN() + "]["
                    + cert.getKeyUsage() + "]");
        // Basic constraints must agree with the same three cases. A CA without key usage needs
        // pathLen Integer.MAX_VALUE, and a CA with key usage needs a non-negative pathLen. A
        // non-CA needs either no extension or cA false with pathLen -1. Anything else throws
        // BasicConstraintsViolateException.
        BasicConstraints basicconstraints = getBasicConstraints();
        BasicConstraints basicconstraints_0_ = getBasicConstraints();
        boolean is_proper_bc_cert = false;
        if (cert.getKeyUsage() == null
                && (basicconstraints_0_ != null ? basicconstraints_0_.isCA()
                        : false)) {
            if (basicconstraints != null && basicconstraints.isCA()
                    && Integer.MAX_VALUE == basicconstraints.getPathLen())
                is_proper_bc_cert = true;
        } else {
            basicconstraints_0_ = getBasicConstraints();
            if (cert.getKeyUsage() != null
                    && (basicconstraints_0_ != null ? basicconstraints_0_
                            .isCA() : false)) {
                if (basicconstraints != null && basicconstraints.isCA()
                        && basicconstraints.getPathLen() >= 0)
                    is_proper_bc_cert = true;
            } else {
                if (basicconstraints == null
                        || (!basicconstraints.isCA() && basicconstraints
                                .getPathLen() == -1))
                    is_proper_bc_cert = true;
            }
        }
        if (!is_proper_bc_cert)
            throw new BasicConstraintsViolateException(cert.toString());
        try {
            INISAFECore.CoreLogger(
                    4,
                    "현재 검증 하는 인증서 dn: "
                            + cert.getSubjectDN().toString());
            
            // An HSM setting of "1" sends signature checks through the verify helper with the HSM
            // provider, where failure comes back as false and becomes PathValidateException.
            // Otherwise cert.verify is used, and its exceptions are wrapped below. In both paths a
            // self-signed certificate is checked with its own key and sets the static
            // certVerifyFlag shared by all instances; any other certificate uses the inherited
            // working key.
            if (pathContext.getHSMSelecte().equals("1")) {
                // nCipher인 경우
                INISAFECore.CoreLogger(4, "인증서 검증 시 HSM(nCipher)을 사용합니다.");
                
                if (cert.isSelfSigned() && pathContext.isVerifyCertSign()) {                    
                    INISAFECore.CoreLogger(4, "최상위 인증서 서명 검증을 수행합니다.");

                    if(!verify(cert.getTBSCertificate(), cert.getSignature(), cert.getSigAlgName(), cert.getPublicKey(),"nCipherKM") ){
                        INISAFECore.CoreLogger(1, "최상위 인증서 서명 검증 중 오류가 발생했습니다.");
                        throw new PathValidateException("an error occurred during the root certificate signature validation .");
                    }
                    //인증서 검증플래그 세팅
                    certVerifyFlag = true;
                } else if (pathContext.isVerifyCertSign()) {//하위 인증서들은 해당데이터로 호출
                    if(!verify(cert.getTBSCertificate(), cert.getSignature(), cert.getSigAlgName(), workingPublicKey,"nCipherKM") ){
                        INISAFECore.CoreLogger(1, "인증서 서명 검증 중 오류가 발생했습니다. Certificate SubjectDN=["+cert.getSubjectDN().toString() + "]");
                        throw new PathValidateException("an error occurred during the certificate signature validation. Certificate SubjectDN=["+cert.getSubjectDN().toString() + "]");
                    }
                }                
            } else {
                // nCipher 아닌 경우
                if (cert.isSelfSigned() && pathContext.isVerifyCertSign()) {
                    INISAFECore.CoreLogger(4, "최상위 인증서 서명 검증을 수행합니다.");
                    cert.verify(cert.getPublicKey());
                    //인증서 검증플래그 세팅
                    certVerifyFlag = true;
                } else if (pathContext.isVerifyCertSign()) {
                    cert.verify(workingPublicKey);
                }
            }
        } catch (InvalidKeyException invalidkeyexception) {
            Debug.handleException(invalidkeyexception);
            throw new CertSigVerifyFailException(invalidkeyexception);
        } catch (CertificateException certificateexception) {
            Debug.handleException(certificateexception);
            throw new CertSigVerifyFailException(certificateexception);
        } catch (NoSuchAlgorithmException nosuchalgorithmexception) {
            Debug.handleException(nosuchalgorithmexception);
            throw new CertSigVerifyFailException(nosuchalgorithmexception);
        } catch (NoSuchProviderException nosuchproviderexception) {
            Debug.handleException(nosuchproviderexception);
            throw new CertSigVerifyFailException(nosuchproviderexception);
        } catch (SignatureException signatureexception) {
            Debug.handleException(signatureexception);
            throw new CertSigVerifyFailException(signatureexception);
        }
        // timeCheck
        Date currentTime = null;
        // With NTP enabled, the check time is the system time plus the measured offset; otherwise
        // the context supplies it. For example, an offset of -2000 ms places the check two seconds
        // behind the local clock.
        if( INISAFECore.NTPEnable() ){
            long skew = INISAFECore.getNTPnSysTimeDiff();
            currentTime = new Date( System.currentTimeMillis() + skew );
        }else{
            currentTime = pathContext.getCurrentTime();
        }

        
        Date certNotBefore = cert.getNotBefore();
        Date certNotAfter = cert.getNotAfter();
        // Both bounds are strict, so a time exactly equal to notBefore or notAfter passes.
        if (currentTime.before(certNotBefore))
            throw new CertTimeVerifyFailException("Certificate is not valid yet.");
        if (currentTime.after(certNotAfter)) {
            INISAFECore.CoreLogger(4,  "========================================");
            INISAFECore.CoreLogger(4, "cert: " + cert);
            INISAFECore.CoreLogger(4, "currentTime: " + currentTime );
            INISAFECore.CoreLogger(4, "notAfter: " + certNotAfter );
            INISAFECore.CoreLogger(4,  "========================================");            
            throw new CertTimeVerifyFailException("Certificate is expired.");
        }
        // Revocation Certificate check
        if (pathContext.isCheckCertStatus()) {
            CertStatusManager certstatusmanager = pathContext.getCertStatusChecker();
            certstatusmanager.setCertificate(cert);

            try {
                if (!certstatusmanager.isValid())
                    throw new CertRevokedException("Certificate is revoked.");
            } catch (UndeterminedCertStatusException undeterminedcertstatusexception) {
                Debug.handleException(undeterminedcertstatusexception);
                if (!pathContext.isIgnoreUndeterminedCertStatus())
                    throw undeterminedcertstatusexception;
            } catch (Exception exception) {
                // In this handler a CertRevokedException is rethrown unchanged. Any other
                // exception becomes UndeterminedCertStatusException unless the context ignores
                // undetermined status, in which case the certificate passes.
                Debug.handleException(exception);
                if (exception instanceof CertRevokedException)
                    throw (PathValidateException) exception;
                if (pathContext.isIgnoreUndeterminedCertStatus()) {
                } else {
                    UndeterminedCertStatusException undeterminedcertstatusexception1 = new UndeterminedCertStatusException(
                            exception);
                    throw undeterminedcertstatusexception1;
                }
            }
        }
        // Issuer chaining is enforced only when signature checking is on, and a mismatch is also
        // printed to standard output.
        if ((pathContext.isVerifyCertSign())
                && (!workingIssuerName.equals(cert.getIssuerDN()))) {
            System.out.println("workingIssuerName : " + workingIssuerName);
            System.out.println("cert.getIssuerDN(): "
                    + cert.getIssuerDN());

            throw new IssuerNotMatchedException("Issuer not matched.");
        }
        // 자체 서명 인증서가 아니거나 체인의 마지막 인증서인 경우 name constraints check
        if (!cert.isSelfSigned()
                || chainIndex == pathContext.getCertChain().length) {
            // Name constraints check
            Name name = new Name(cert.getSubjectDN().getName());
            SubjectAltName subjalt = null;
            byte subjectAltNameValue[] = cert.getExtensionValue("2.5.29.17");
            if (subjectAltNameValue != null)
                try {
                    subjalt = new SubjectAltName(subjectAltNameValue);
                } catch (ASN1Exception asn1exception) {
                    Debug.handleException(asn1exception);
                }
            boolean dnWithinConstraints = false;
            if (permittedSubTrees == null)
                throw new PathValidateException("permittedSubTrees is null");
            // An empty subject DN needs no permitted match. Otherwise each permitted entry is
            // compared: a result of -1 is skipped, and 0 or 1 marks the DN as within. Any other
            // result from an entry of a different type clears the flag and stops the scan. With no
            // permitted entries at all, a non-empty DN fails.
            if (name.isNullDN()) {
                dnWithinConstraints = true;
            } else {
                dnWithinConstraints = false;
                for (int i = 0; i < permittedSubTrees.size(); i++) {
                    GeneralName permittedName = permittedSubTrees.getName(i);
                    int j = name.constrains(permittedName
                            .getGeneralNameInterface());
                    if (j != -1) {
                        if (j == 0 || j == 1)
                            dnWithinConstraints = true;
                        else if (permittedName.getType() != name.getType()) {
                            dnWithinConstraints = false;
                            break;
                        }
                    }
                }

            }
            boolean altWithinConstraints = false;
            if (subjalt != null) {
                for (Enumeration enumeration = subjalt.elements(); enumeration
                        .hasMoreElements();) {
                    GeneralName altName = (GeneralName) enumeration.nextElement();
                    // Alternative names that are empty or have type code 8, 3, 5 or 0 are accepted
                    // without comparison. Other names use the same rule as the DN, and the scan
                    // stops at the first name left outside.
                    if (altName.isNullName() || altName.getType() == 8
                            || altName.getType() == 3
                            || altName.getType() == 5
                            || altName.getType() == 0) {
                        altWithinConstraints = true;
                    } else {
                        for (int k = 0; k < permittedSubTrees.size(); k++) {
                            GeneralName permittedName = permittedSubTrees
                                    .getName(k);
                            int altResult = altName
                                    .getGeneralNameInterface().constrains(
                                            permittedName
                                                    .getGeneralNameInterface());
                            if (altResult == -1)
                                continue;
                            if (altResult == 0 || altResult == 1)
                                altWithinConstraints = true;
                            else if (permittedName.getType() != altName
                                    .getType()) {
                                altWithinConstraints = false;
                                break;
                            }
                        }

                        if (!altWithinConstraints)
                            break;
                    }
                }

            } else {
                // Without subjectAltName, only the DN decides.
                altWithinConstraints = true;
            }
            if (!dnWithinConstraints)
                throw new NameConstraintsViolationException(
                        "Subject Name violates name constraints. (Not exist in permitted names.)");
            if (!altWithinConstraints)
                throw new NameConstraintsViolationException(
                        "Subject Alternative Name violates name constraints. (Not exist in permitted names.)");
            // A DN or alternative name that gives 0 or 1 against any excluded entry rejects the
            // certificate.
            if (excludedSubTrees == null)
                throw new PathValidateException("excludedSubTrees is null");
            for (int l = 0; l < excludedSubTrees.size(); l++) {
                GeneralName excludedName = excludedSubTrees.getName(l);
                int dnResult = name.constrains(excludedName
                        .getGeneralNameInterface());
                if (dnResult == 0 || dnResult == 1)
                    throw new NameConstraintsViolationException(
                            "Subject Name violates name constraints. (Exist in excluded names.)");
                if (subjalt != null) {
                    for (Enumeration enumeration2 = subjalt.elements(); enumeration2
                            .hasMoreElements();) {
                        GeneralName altName = (GeneralName) enumeration2.nextElement();
                        int altResult = altName.getGeneralNameInterface()
                                .constrains(
                                        excludedName.getGeneralNameInterface());
                        if (altResult != -1 && (altResult == 0 || altResult == 1))
                            throw new NameConstraintsViolationException(
                                    "Subject Alternative Name violates name constraints. (Exist in excluded names.)");
                    }

                }
            }

        }
        // valid policy nodes 처리
        validPolicyNodes = new HashSet();
        // The previous entry's leaves serve as parents at this depth. A null parent set keeps the
        // tree null and leaves policyExtensionPresent unchanged.
        HashSet set = certChainEntry.getValidPolicyNodes();
        if (set != null) {
            CertificatePolicies certificatepolicies = null;
            byte policiesValue[] = cert.getExtensionValue("2.5.29.32");
            try {
                if (policiesValue != null) {
                    certificatepolicies = new CertificatePolicies(policiesValue);
                    policyExtensionPresent = true;
                } else {
                    policyExtensionPresent = false;
                }
            } catch (ASN1Exception asn1exception) {
                Debug.handleException(asn1exception);
            }
            if (certificatepolicies != null) {
                Enumeration enumeration1 = certificatepolicies.elements();
                do {
                    if (!enumeration1.hasMoreElements())
                        break;
                    PolicyInfo policyinfo = (PolicyInfo) enumeration1
                            .nextElement();
                    // A specific policy attaches under the parents that expect it. anyPolicy
                    // expands only when the previous entry's inhibitAnyPolicy is above 0, or when
                    // this certificate is self-signed and not last (&& binds before ||); otherwise
                    // it is dropped.
                    if (!policyinfo.isAnyPolicy()) {
                        addExpectedPolicyNodes(set, policyinfo,
                                certificatepolicies.isCritical());
                    } else if (certChainEntry.getInhibitAnyPolicy() > 0
                            || chainIndex < pathContext.getCertChain().length
                            && cert.isSelfSigned())
                        expandAnyPolicy(set, policyinfo,
                                certificatepolicies.isCritical());
                } while (true);
            } else {
                validPolicyNodes = null;
            }
        } else {
            validPolicyNodes = null;
        }
        // An empty result is stored as null.
        if (validPolicyNodes != null) {
            int nodeCount = validPolicyNodes.size();
            if (nodeCount <= 0)
                validPolicyNodes = null;
        }
        // This fails only when this certificate has a policies extension, explicitPolicy is 0 or
        // below, and no node survived. For example, with explicitPolicy 0, the extension present
        // and no parent expecting the listed policies, it throws.
        if (!policyExtensionPresent || explicitPolicy > 0
                || validPolicyNodes != null)
            return;
        throw new ExplicitPolicyRequiredException(
                "explicit_policy is required, but valid policy set is null.");

    }

    /**
     * Copies the ten working values. The policy node set, policyExtensionPresent, the context and
     * the certificate stay this entry's own. Only references are copied, so the subtree and key
     * objects are shared with the previous entry.
     */
    public void setFromEntry(CertChainEntry certChainEntry) {
        setWorkingIssuerName(certChainEntry.getWorkingIssuerName());
        setExcludedSubTrees(certChainEntry.getExcludedSubTrees());
        setPermittedSubTrees(certChainEntry.getPermittedSubTrees());
        setInhibitPolicyMapping(certChainEntry.getInhibitPolicyMapping());
        setInhibitAnyPolicy(certChainEntry.getInhibitAnyPolicy());
        setMaxPathLength(certChainEntry.getMaxPathLength());
        setWorkingAlgorithm(certChainEntry.getWorkingAlgorithm());
        setWorkingPublicKey(certChainEntry.getWorkingPublicKey());
        setWorkingAlgParams(certChainEntry.getWorkingAlgParams());
        setExplicitPolicy(certChainEntry.getExplicitPolicy());


    }
    
    /**
     * Builds a multi-line dump of the working state and the certificate. Null fields print as
     * empty sections, and the key prints as a hex dump.
     */
    public String toString() {
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append("PermittedSubtrees : \n");
        if (permittedSubTrees != null)
            permittedSubTrees.toString(stringbuffer, 1);
        stringbuffer.append("ExcludedSubtrees : \n");
        if (excludedSubTrees != null)
            excludedSubTrees.toString(stringbuffer, 1);
        stringbuffer.append("Explicit Policy : ");
        stringbuffer.append(explicitPolicy);
        stringbuffer.append("\n");
        stringbuffer.append("Policy Mapping : ");
        stringbuffer.append(inhibitPolicyMapping);
        stringbuffer.append("\n");
        stringbuffer.append("Inhibit Any-Policy : ");
        stringbuffer.append(inhibitAnyPolicy);
        stringbuffer.append("\n");
        stringbuffer.append("Max Path Length : ");
        stringbuffer.append(maxPathLength);
        stringbuffer.append("\n");
        stringbuffer.append("Valid Policy Nodes : \n");
        if (validPolicyNodes != null) {
            for (Iterator iterator = validPolicyNodes.iterator(); iterator
                    .hasNext();) {
                PolicyNode policynode = (PolicyNode) iterator.next();
                stringbuffer.append(policynode.toString(1));
                stringbuffer.append("\n");
            }
        }
        stringbuffer.append("Working Issuer Name : ");
        if (workingIssuerName != null)
            stringbuffer.append(workingIssuerName.toString(true));
        stringbuffer.append("\n");
        stringbuffer.append("Working PublicKey : \n");
        if (workingPublicKey != null)
            stringbuffer.append(Hex.prettyDump(workingPublicKey.getEncoded()));
        stringbuffer.append("\n");
        stringbuffer.append("Working PublicKey Algorithm : \n");
        if (workingAlgorithm != null)
            stringbuffer.append(workingAlgorithm.toString());
        stringbuffer.append("\n");
        stringbuffer.append("Working PublicKey Parameters : \n");
        if (workingAlgParams != null)
            stringbuffer.append(workingAlgParams.toString());
        stringbuffer.append("\n");
        stringbuffer.append("Current Certificate : \n");
        if (cert != null)
            stringbuffer.append(cert.toString());
        return stringbuffer.toString();
    }

    /**
     * 지정한 provider 로 서명을 검증한다. 오류가 발생하면 false 를 반환한다.
     * 
     * @param byteSignedData
     * @param byteSignature
     * @param sig_alg
     * @param _workingPublicKey
     * @param openModule
     * @return
     */
    public boolean verify(byte byteSignedData[], byte byteSignature[],
            String sig_alg, PublicKey _workingPublicKey, String openModule) {
        Signature sig = null;
        try {
            // A missing provider or algorithm yields false just like a bad signature, so the
            // caller cannot tell these cases apart.
            sig = Signature.getInstance(sig_alg, openModule);
            sig.initVerify(_workingPublicKey);
            sig.update(byteSignedData);
            return sig.verify(byteSignature);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (SignatureException e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Handles the last certificate. It decrements explicitPolicy once more for a non-self-signed
     * certificate and sets it to 0 when requireExplicitPolicy is 0. It then adopts this
     * certificate's key as prepare does, and prunes the tree against the context's initial policy
     * set before the explicit-policy check.
     */
    public void wrapUp() throws ExplicitPolicyRequiredException,
            PublicKeyInfoFailException, CloneNotSupportedException {
        if (!cert.isSelfSigned())
            if (explicitPolicy > 0)
                explicitPolicy--;
        PolicyConstraints policyconstraints = null;
        byte policyConstraintsValue[] = cert.getExtensionValue("2.5.29.36");
        if (policyConstraintsValue != null)
            try {
                policyconstraints = new PolicyConstraints(policyConstraintsValue);
            } catch (ASN1Exception asn1exception) {
                Debug.handleException(asn1exception);
            }
        if (policyconstraints != null) {
            int i = policyconstraints.getRequireExplicitPolicy();
            if (i == 0)
                explicitPolicy = i;
        }
        // Rebuilds the key the same way as prepare, including parameter inheritance and failure on
        // a null working key.
        if (cert.getPublicKey().getFormat().equals("X.509")) {
            try {
                PublicKeyInfo publickeyinfo = new PublicKeyInfo(cert
                        .getPublicKey().getEncoded());
                if (workingPublicKey.getAlgorithm().equals(
                        publickeyinfo.getAlgorithm())
                        && publickeyinfo.getAlgParameter() == null) {
                    publickeyinfo.setAlgParameter(new PublicKeyInfo(
                            workingPublicKey.getEncoded()).getAlgParameter());
                }
                workingPublicKey = publickeyinfo.getPublicKey();
            } catch (Exception exception) {
                throw new PublicKeyInfoFailException(
                        "PublicKey(X.509 format) key fails. : "
                                + exception.getMessage());
            }
        } else {
            workingPublicKey = cert.getPublicKey();
        }
        // Pruning needs both a tree and an initial policy set. When the initial set contains
        // anyPolicy, the nodes are left as they are.
        HashMap policymap = pathContext.getUserInitialPolicySet();
        if (validPolicyNodes != null
                && policymap != null) {
            if (policymap.get(PolicyInfo.anyPolicy) != null) {
                // caller expect any-policy node!
                validPolicyNodes.clone();
            } else {
                // Each leaf is walked up to the root. Whenever a parent is anyPolicy, its child is
                // recorded by policy ID, and the leaf is removed if that child names a policy the
                // caller did not request. For example, with initial set {A} and path anyPolicy, B,
                // leaf, B is recorded and the leaf is removed.
                HashMap othermap = new HashMap();
                Iterator iterator = validPolicyNodes.iterator();
                while (iterator.hasNext()) {
                    PolicyNode node = (PolicyNode) iterator.next();
                    // any-policy 부모 아래의 노드를 찾을 때까지 위로 올라간다
                    while (true) {
                        PolicyNode parent = node.getParent();
                        PolicyNode child = node;
                        node = parent;
                        if (node == null)
                            break;
                        if (node.isPolicy(PolicyInfo.anyPolicy)) {
                            othermap.put(child.getPolicyInfo()
                                    .getPolicyID(), child);
                            ASN1OID nodePolicyId = child.getPolicyInfo()
                                    .getPolicyID();
                            if (!nodePolicyId.equals(PolicyInfo.anyPolicy)
                                    && policymap.get(nodePolicyId) == null) {
                                iterator.remove();
                                break;
                            }
                        }
                    }
                }
                // Requested IDs with no recorded node under an anyPolicy parent still need nodes.
                // For example, an initial set {A, B} with only A recorded leaves {B}.
                HashSet policyids = new HashSet();
                ASN1OID policyid;
                Iterator mappedIds = policymap.keySet().iterator();
                do {
                    if (!mappedIds.hasNext())
                        break;
                    policyid = (ASN1OID) mappedIds.next();
                    if (!othermap.containsKey(policyid))
                        policyids.add(policyid);
                } while (true);
                // 순회 중에는 집합을 바꿀 수 없으므로 새 노드는 순회 후에 추가한다
                HashSet addedNodes = new HashSet();
                // Each anyPolicy leaf is replaced by one node per missing ID. The new nodes hang
                // under the leaf's parent and keep its qualifiers and critical flag, so that
                // parent must be non-null.
                Iterator nodes = validPolicyNodes.iterator();
                while (nodes.hasNext()) {
                    PolicyNode anypolicy = (PolicyNode) nodes.next();
                    if (anypolicy.isPolicy(PolicyInfo.anyPolicy)
                            && policymap.get(PolicyInfo.anyPolicy) == null) {
                        Iterator newIds = policyids.iterator();
                        while (newIds.hasNext()) {
                            ASN1OID newPolicyId = (ASN1OID) newIds
                                    .next();
                            PolicyNode newNode = new PolicyNode();
                            PolicyInfo newInfo = new PolicyInfo(newPolicyId);
                            for (Enumeration qualifiers = anypolicy
                                    .getPolicyInfo().elementsQualifiers(); qualifiers
                                    .hasMoreElements(); newInfo
                                    .addQualifier((PolicyQualifier) qualifiers
                                            .nextElement())) {
                                ;
                            }
                            newNode.setPolicyInfo(newInfo);
                            newNode.setCritical(anypolicy
                                    .isCritical());
                            newNode.addExpectedPolicy(newPolicyId);
                            newNode.setParent(anypolicy.getParent());
                            anypolicy.getParent().addChild(newNode);
                            addedNodes.add(newNode);
                        }

                        nodes.remove();
                    }
                }
                validPolicyNodes.addAll(addedNodes);
            }
        }
        // As in process, an empty set becomes null, and the same explicit-policy rule decides,
        // using the policyExtensionPresent value set by this entry's process call.
        if (validPolicyNodes != null) {
            int j = validPolicyNodes.size();
            if (j <= 0)
                validPolicyNodes = null;
        }
        if (!policyExtensionPresent || explicitPolicy > 0
                || validPolicyNodes != null)
            return;
        throw new ExplicitPolicyRequiredException(
                "explicit_policy is required, but valid policy set is null.");
    }
}
