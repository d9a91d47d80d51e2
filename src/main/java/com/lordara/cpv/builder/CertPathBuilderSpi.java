/*
 * Declares the single hook an implementation overrides so that CertPathBuilder.build can forward
 * its parameters to it.
 */
package com.lordara.cpv.builder;

import com.lordara.cpv.CertPathContext;

import java.security.InvalidAlgorithmParameterException;

public abstract class CertPathBuilderSpi {

  protected abstract CertPathContext buildPath(CertPathBuilderParameters params)
      throws InvalidAlgorithmParameterException;
}
