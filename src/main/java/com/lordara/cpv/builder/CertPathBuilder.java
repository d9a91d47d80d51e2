/*
 * Gives callers one entry point for turning CertPathBuilderParameters into a CertPathContext,
 * handing the work to a CertPathBuilderSpi that is fixed at construction or picked by getInstance.
 */
package com.lordara.cpv.builder;

import com.lordara.cpv.CertPathContext;
import com.lordara.cpv.builder.impl.DefaultCertPathBuilder;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;

public class CertPathBuilder {

  private CertPathBuilderSpi spi;
  
  public CertPathBuilder(CertPathBuilderSpi spi) {
    this.spi = spi;
  }

  public static CertPathBuilder getInstance(String algorithm)
      throws NoSuchAlgorithmException {
    // The name test is exact and case-sensitive, so null and "Default" select the built-in builder
    // while any other string, even "default", is rejected.
    if (algorithm == null || algorithm.equals("Default")) {
      return new CertPathBuilder(new DefaultCertPathBuilder());
    }
    else {
      throw new NoSuchAlgorithmException("CertPathBuilder : Algorithm " 
          + algorithm + " does not exist.");
    }
  }
  
  public CertPathContext build(CertPathBuilderParameters params)
      throws InvalidAlgorithmParameterException {
    return spi.buildPath(params);
  }
}
