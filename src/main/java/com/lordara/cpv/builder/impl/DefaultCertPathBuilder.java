/*
 * Turns DefaultCertPathBuilderParameters into a CertPathContext by copying the chain, trust and
 * status managers, current time, checking switches and initial policy settings into a new context.
 * No path is searched or validated here; the returned context only carries these settings for
 * later processing.
 */
package com.lordara.cpv.builder.impl;

import com.lordara.cpv.CertPathContext;
import com.lordara.cpv.builder.CertPathBuilderParameters;
import com.lordara.cpv.builder.CertPathBuilderSpi;
import com.lordara.cpv.manager.CertStatusManager;
import com.lordara.cpv.manager.TrustManager;

import java.security.InvalidAlgorithmParameterException;
import java.security.cert.X509Certificate;

public class DefaultCertPathBuilder extends CertPathBuilderSpi {

  @Override
  protected CertPathContext buildPath(CertPathBuilderParameters params)
      throws InvalidAlgorithmParameterException {
    // A null argument also fails this test, so null and every other parameter subclass end in
    // InvalidAlgorithmParameterException rather than a cast failure.
    if (!(params instanceof DefaultCertPathBuilderParameters)) {
      throw new InvalidAlgorithmParameterException(
          "Parameters must be DefaultCertPathBuilderParameters.");
    }
    DefaultCertPathBuilderParameters p = (DefaultCertPathBuilderParameters) params;
    X509Certificate[] certChain = p.getCertChain();
    TrustManager trustManager = p.getTrustManager();
    CertStatusManager csm = p.getCertStatusChecker();
    boolean ignoreUndeterminedCertStatus = p.isIgnoreUndeterminedCertStatus();
    
    // Each call makes a new context, so settings from one build do not carry into another.
    CertPathContext context = new CertPathContext(certChain);
    context.setTrustManager(trustManager);
    context.setCertStatusChecker(csm);
    context.setCurrentTime(p.getCurrentTime());
    context.setCheckCertStatus(p.isCheckCertStatus());
    context.setVerifyCertSign(p.isVerifyCertSign());
    context.setIgnoreUndeterminedCertStatus(p.isIgnoreUndeterminedCertStatus());
    context.setInitialAnyPolicyInhibit(p.isInitialAnyPolicyInhibit());
    context.setInitialExplicitPolicy(p.isInitialExplicitPolicy());
    context.setInitialPolicyMappingInhibit(p.isInitialPolicyMappingInhibit());
    context.setUserInitialPolicySet(p.getUserInitialPolicySet());
    
    context.setHSMUseable( p.getHSMSelecte() );
    
    return context;
  }
}
