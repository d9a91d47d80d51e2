/*
 * Decides whether one X509 certificate is revoked by reading CRLs, either those the caller
 * supplies or those fetched through CRLManager from the certificate's distribution points. Each
 * usable CRL is optionally verified, paired with a matching delta CRL when delta use is on, and
 * searched for the certificate's serial number. A nine-entry reason mask records which revocation
 * reasons the CRLs seen so far cover, and checking stops once the certificate is found revoked or
 * every reason is covered. The result is cached in statusInfo: -1 means not revoked, 255
 * undetermined, any other value is the entry's reason code.
 */
package com.lordara.cpv.crl;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.Name;
import com.lordara.cpv.crl.manager.CRLManager;
import com.lordara.cpv.crl.manager.CRLManagerException;
import com.lordara.cpv.exception.CRLException;
import com.lordara.cpv.manager.TrustManager;
import com.lordara.cpv.util.Debug;
import com.lordara.x509.CRLs;
import com.lordara.x509.extensions.CRLDistPoints;
import com.lordara.x509.extensions.CRLReason;
import com.lordara.x509.extensions.CertificateIssuer;
import com.lordara.x509.extensions.DistPoint;
import com.lordara.x509.extensions.FreshestCRL;
import com.lordara.x509.extensions.IssuingDistPoint;

import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;

public class CRLChecker {

  public CRLChecker(X509Certificate cert) {
    this(cert, (TrustManager) null);
  }

  public CRLChecker(X509Certificate cert, TrustManager tm) {
    this(cert, tm, false, false);
  }

  public CRLChecker(X509Certificate cert, TrustManager tm, boolean verifyCRL,
      boolean useDeltaCRL) {
    this.cert = cert;
    this.crlIssuerManager = tm;
    this.useDeltaCRL = useDeltaCRL;
    this.verifyCRL = verifyCRL;
    this.defaultDirectoryServerUrl = "ldap://127.0.0.1";
  }

  public TrustManager getCRLIssuerManager() {
    return crlIssuerManager;
  }

  public X509Certificate getCert() {
    return cert;
  }

  public int getCertStatus() throws CRLException, CloneNotSupportedException {
    if (!checked) {
      checkRevocation();
    }
    if (statusInfo == null) {
      return -1;
    }
    return statusInfo.getStatus();
  }

  public String getDefaultDirectoryServerUrl() {
    return defaultDirectoryServerUrl;
  }

  public Date getRevokeDate() throws CRLException, CloneNotSupportedException {
    if (!checked) {
      checkRevocation();
    }
    return statusInfo.getRevokeDate();
  }

  public CertStatusInfo getStatusInfo() throws CRLException, CloneNotSupportedException {
    if (!checked) {
      checkRevocation();
    }
    return statusInfo;
  }

  public CRLs getUserCRLs() {
    return userCRLs;
  }

  public CRLs getUserDeltaCRLs() {
    return userDeltaCRLs;
  }

  public boolean isLookUpCRLWithNoDP() {
    return lookUpCRLWithNoDP;
  }

  /**
   * Only -1 and 255 count as not revoked; any other status, including 0 from an entry without a
   * reason extension, counts as revoked.
   */
  public boolean isRevoked() throws CRLException, CloneNotSupportedException {
    if (!checked) {
      checkRevocation();
    }
    if (statusInfo == null) {
      return false;
    }
    if (statusInfo.getStatus() == -1 || statusInfo.getStatus() == 255) {
      return false;
    }
    return true;
  }

  public boolean isUseDeltaCRL() {
    return useDeltaCRL;
  }

  public boolean isVerifyCRL() {
    return verifyCRL;
  }

  /**
   * The reason mask is replaced by an all-false array, which also drops reasons set through
   * setConcernedReason or setConcernedReasonMask.
   */
  public void reset() {
    statusInfo = null;
    finished = false;
    concernedReasonMask = new boolean[9];
    checked = false;
  }

  public void setCRLIssuerManager(TrustManager crlIssuerManager) {
    this.crlIssuerManager = crlIssuerManager;
  }

  public void setCert(X509Certificate cert) {
    this.cert = cert;
  }

  /**
   * In the mask true means a reason needs no more checking, so the first call turns every entry on
   * and clears the given one, and later calls clear further ones. Example: setConcernedReason(1)
   * then setConcernedReason(3) leaves only indices 1 and 3 false, so CRLs are consulted only for
   * those two reasons. reason must lie in 0..8 or the array access throws.
   */
  public void setConcernedReason(int reason) {
    boolean isAllFalse = true;
    for (int i = 0; i < concernedReasonMask.length; i++) {
      if (concernedReasonMask[i]) {
        isAllFalse = false;
        break;
      }
    }
    if (isAllFalse) {
      for (int i = 0; i < concernedReasonMask.length; i++) {
        concernedReasonMask[i] = true;
      }
    }
    concernedReasonMask[reason] = false;
  }

  /**
   * The array is written to during checking, and the checking loops read indices 0..8, so it needs
   * at least nine entries.
   */
  public void setConcernedReasonMask(boolean[] concernedReasonMask) {
    this.concernedReasonMask = concernedReasonMask;
  }

  public void setDefaultDirectoryServerUrl(String defaultDirectoryServerUrl) {
    this.defaultDirectoryServerUrl = defaultDirectoryServerUrl;
  }

  public void setLookUpCRLWithNoDP(boolean lookUpCRLWithNoDP) {
    this.lookUpCRLWithNoDP = lookUpCRLWithNoDP;
  }

  public void setUseDeltaCRL(boolean useDeltaCRL) {
    this.useDeltaCRL = useDeltaCRL;
  }

  public void setUserCRLs(CRLs userCRLs) {
    this.userCRLs = userCRLs;
  }

  public void setUserDeltaCRLs(CRLs userDeltaCRLs) {
    this.userDeltaCRLs = userDeltaCRLs;
  }

  public void setVerifyCRL(boolean verifyCRL) {
    this.verifyCRL = verifyCRL;
  }

  /**
   * The delta is searched first and the base CRL only when the delta gives no entry. A resulting
   * status of 8 is reported as -1; when the delta yields 8 the base is skipped, so that delta
   * entry overrides a revocation listed in the base.
   */
  private CertStatusInfo determineStatus(X509Certificate cert, X509CRL crl,
      X509CRL delta) throws CRLException, CloneNotSupportedException {
    Name certIssuerName = new Name(cert.getIssuerDN().toString());
    CertStatusInfo statusInfo = new CertStatusInfo();
    if (useDeltaCRL && delta != null) {
      checkRevokedEntry(statusInfo, cert, delta);
    }
    if (statusInfo.getStatus() == -1) {
      checkRevokedEntry(statusInfo, cert, crl);
    }
    if (statusInfo.getStatus() == 8) {
      statusInfo.setStatus(-1);
    }
    return statusInfo;
  }

  private void checkRevocation() throws CRLException, CloneNotSupportedException {
    if (checked && statusInfo != null) {
      return;
    }
    // A non-empty userCRLs list replaces the lookup entirely; distribution points are not read in
    // that case.
    if (userCRLs != null && userCRLs.size() > 0) {
      checkUserCrls();
      return;
    }
    Name issuerName = new Name(cert.getIssuerDN().toString());
    byte[] crlDpExt = cert.getExtensionValue("2.5.29.31");
    CRLDistPoints crlDps = null;
    try {
      crlDps = new CRLDistPoints(crlDpExt);
    } catch (Exception e) {
      Debug.handleException(e);
      // If the distribution point extension cannot be parsed, checking fails unless
      // lookUpCRLWithNoDP is set, in which case one distribution point named after the certificate
      // issuer is used.
      if (!lookUpCRLWithNoDP) {
        throw new CRLException(e);
      }
      crlDps = new CRLDistPoints();
      DistPoint dp = new DistPoint();
      dp.addDistPointName(issuerName.toString(true));
      crlDps.add(dp);
    }

    X509CRL crl = null;
    X509CRL delta = null;

    // Points are tried in order; a failure fetching or verifying a base CRL skips that point
    // rather than ending the check.
    Enumeration dps = crlDps.elements();
    while (dps.hasMoreElements()) {
      DistPoint dp = (DistPoint) dps.nextElement();
      CRLDPEntry entry = new CRLDPEntry(dp, issuerName, false,
          defaultDirectoryServerUrl);
      try {
        crl = CRLManager.getCRL(entry);
        verifyCrl(crl, entry.getDp());
      } catch (CRLManagerException e) {
        Debug.handleException(e);
        continue;
      } catch (CRLVerifyException e) {
        Debug.handleException(e);
        continue;
      } catch (Exception e) {
        continue;
      }
      // A delta is sought first through the freshest CRL extension of the base CRL, then that of
      // the certificate, and only when neither exists by asking the same point for a delta. A
      // candidate is kept only when checkCRLMatch accepts it against the base; otherwise delta
      // goes back to null and the next candidate is tried.
      if (useDeltaCRL) {
        byte[] freshestCrlExt = crl.getExtensionValue("2.5.29.46");
        byte[] freshestExt = cert.getExtensionValue("2.5.29.46");
        delta = null;
        try {
          FreshestCRL freshestCrls = null;
          if (freshestCrlExt != null) {
            freshestCrls = new FreshestCRL(freshestCrlExt);
            Enumeration freshCrlDps = freshestCrls.elements();
            while (freshCrlDps.hasMoreElements()) {
              DistPoint freshCrlDp = (DistPoint) freshCrlDps.nextElement();
              CRLDPEntry deltaEntry = new CRLDPEntry(freshCrlDp, issuerName,
                  true, defaultDirectoryServerUrl);
              delta = CRLManager.getCRL(deltaEntry);
              verifyCrl(delta, deltaEntry.getDp());
              try {
                if (CRLManager.checkCRLMatch(crl, delta)) {
                  break;
                }
              } catch (CRLManagerException e) {
                Debug.handleException(e);
              }
              delta = null;
            }
          }
          if (delta == null && freshestExt != null) {
            freshestCrls = new FreshestCRL(freshestExt);
            Enumeration freshCrlDps = freshestCrls.elements();
            while (freshCrlDps.hasMoreElements()) {
              DistPoint freshCrlDp = (DistPoint) freshCrlDps.nextElement();
              CRLDPEntry deltaEntry = new CRLDPEntry(freshCrlDp, issuerName,
                  true, defaultDirectoryServerUrl);
              delta = CRLManager.getCRL(deltaEntry);
              verifyCrl(delta, deltaEntry.getDp());
              try {
                if (CRLManager.checkCRLMatch(crl, delta)) {
                  break;
                }
              } catch (CRLManagerException e) {
                Debug.handleException(e);
              }
              delta = null;
            }
          }
          if (delta == null && freshestCrlExt == null && freshestExt == null) {
            CRLDPEntry deltaEntry = new CRLDPEntry(dp, issuerName, true,
                defaultDirectoryServerUrl);
            X509CRL tmpDelta = null;
            try {
              tmpDelta = CRLManager.getCRL(deltaEntry);
              verifyCrl(tmpDelta, deltaEntry.getDp());
            } catch (CRLManagerException e) {
              tmpDelta = null;
            }
            if (CRLManager.checkCRLMatch(crl, tmpDelta)) {
              delta = tmpDelta;
            }
          }
        } catch (ASN1Exception e) {
          // A parse, fetch or verify failure while seeking a delta abandons this distribution
          // point, including its already fetched base CRL.
          Debug.handleException(e);
          continue;
        } catch (CRLManagerException e) {
          Debug.handleException(e);
          continue;
        } catch (CRLVerifyException e) {
          Debug.handleException(e);
          continue;
        }
      }
      // Coverage accumulates across points, so a later point only counts if it covers reasons
      // still open.
      updateStatusFromCrl(crl, delta, dp);
      if (finished) {
        break;
      }
    }
    // Anything short of finished becomes 255, even when every CRL consulted said not revoked.
    // Example: CRLs covering reasons 0 to 4 all give -1, four reasons stay open, and the result is
    // undetermined.
    if (statusInfo == null || !finished) {
      if (statusInfo == null) {
        statusInfo = new CertStatusInfo();
      }
      statusInfo.setStatus(255);
    }
    checked = true;
  }

  private void checkRevokedEntry(CertStatusInfo statusInfo,
      X509Certificate cert, X509CRL crl) throws CRLException,
      CloneNotSupportedException {
    Name certIssuerName = new Name(cert.getIssuerDN().toString());
    Name crlIssuerName = new Name(crl.getIssuerDN().toString());
    // The lookup is by serial number only; the issuer test below decides whether the entry belongs
    // to this certificate's issuer.
    X509CRLEntry revokedEntry = crl.getRevokedCertificate(cert.getSerialNumber());
    if (revokedEntry == null) {
      return;
    }
    if (!matchesCertIssuer(revokedEntry, certIssuerName, crlIssuerName)) {
      return;
    }
    statusInfo.setRevokeDate(revokedEntry.getRevocationDate());
    try {
      byte[] reasonExt = revokedEntry.getExtensionValue("2.5.29.21");
      // A missing reason extension is recorded as status 0; a reason that fails to parse becomes a
      // CRLException, which updateStatusFromCrl catches, so that CRL is ignored.
      if (reasonExt == null) {
        statusInfo.setStatus(0);
        return;
      }
      CRLReason reason = new CRLReason(reasonExt);
      statusInfo.setStatus(reason.getCRLReason());
      return;
    } catch (ASN1Exception e) {
      Debug.handleException(e);
      throw new CRLException(e);
    }
  }

  private void verifyCrl(X509CRL crl, DistPoint dp) throws CRLVerifyException {
    if (crl == null || !verifyCRL) {
      return;
    }
    CRLVerifier verifier = new CRLVerifier(crl, dp, cert, crlIssuerManager);
    verifier.verify();
  }

  /**
   * A CRL is used only if it covers a reason still open in concernedReasonMask; its covered set is
   * the point's reasons, narrowed to those also in the issuing distribution point extension when
   * present. A CRL whose extension cannot be parsed is ignored.
   */
  private void updateStatusFromCrl(X509CRL crl, X509CRL delta, DistPoint dp)
      throws CloneNotSupportedException {
    // User CRLs arrive with a null point, so an empty DistPoint is used for the reason tests.
    if (dp == null) {
      dp = new DistPoint();
    }
    boolean isNewReason = false;
    boolean[] newReasonMask = new boolean[9];
    IssuingDistPoint idp = null;
    byte[] idpExt = crl.getExtensionValue("2.5.29.28");
    if (idpExt != null) {
      try {
        idp = new IssuingDistPoint(idpExt);
      } catch (ASN1Exception e) {
        Debug.handleException(e);
        return;
      }
    }
    for (int i = 0; i <= 8; i++) {
      if (idp != null) {
        if (idp.containReason(i) && dp.isAReason(i)) {
          newReasonMask[i] = true;
        }
      }
      else {
        if (dp.isAReason(i)) {
          newReasonMask[i] = true;
        }
      }
    }
    for (int i = 0; i <= 8; i++) {
      if (newReasonMask[i] && !concernedReasonMask[i]) {
        isNewReason = true;
      }
    }
    if (!isNewReason) {
      return;
    }
    try {
      // statusInfo is replaced for each accepted CRL, so the final value comes from the last CRL
      // examined.
      statusInfo = determineStatus(cert, crl, delta);
    } catch (CRLException e) {
      Debug.handleException(e);
      return;
    }
    // A revocation ends the search at once; a clean result only marks the covered reasons and ends
    // the search when all nine are covered.
    if (statusInfo.getStatus() != -1) {
      finished = true;
      return;
    }
    for (int i = 0; i <= 8; i++) {
      if (newReasonMask[i]) {
        concernedReasonMask[i] = true;
      }
    }
    boolean allReasonsCovered = true;
    for (int i = 0; i <= 8; i++) {
      if (!concernedReasonMask[i]) {
        allReasonsCovered = false;
      }
    }
    if (allReasonsCovered) {
      finished = true;
    }
  }

  /**
   * Without a certificate issuer extension the entry counts only when the CRL issuer equals the
   * certificate issuer; with one, any listed name equal to the certificate issuer matches, and a
   * parse error counts as no match.
   */
  private static boolean matchesCertIssuer(X509CRLEntry revokedEntry,
      Name certIssuerName, Name crlIssuerName) throws CloneNotSupportedException {
    if (revokedEntry == null || certIssuerName == null) {
      return false;
    }
    byte[] entryExt = revokedEntry.getExtensionValue("2.5.29.29");
    if (entryExt == null) {
      if (certIssuerName.equals(crlIssuerName)) {
        return true;
      }
    }
    else {
      try {
        CertificateIssuer certIssuer = new CertificateIssuer(entryExt);
        Enumeration certIssuerElems = certIssuer.elements();
        while (certIssuerElems.hasMoreElements()) {
          GeneralName name = (GeneralName) certIssuerElems.nextElement();
          if (name.equals(certIssuerName)) {
            return true;
          }
        }
      } catch (ASN1Exception e) {
        Debug.handleException(e);
        return false;
      }
    }
    return false;
  }

  /**
   * Follows the distribution point path for caller-supplied CRLs: each is verified, failures are
   * skipped, and with delta use on the first user delta that verifies and matches is paired with
   * it.
   */
  private void checkUserCrls() throws CloneNotSupportedException {
    X509CRL delta = null;

    Enumeration crls = userCRLs.elements();
    while (crls.hasMoreElements()) {
      X509CRL crl = (X509CRL) crls.nextElement();
      try {
        verifyCrl(crl, null);
      } catch (CRLVerifyException e2) {
        Debug.handleException(e2);
        continue;
      }
      if (useDeltaCRL && userDeltaCRLs != null && userDeltaCRLs.size() > 0) {
        Enumeration deltas = userDeltaCRLs.elements();
        while (deltas.hasMoreElements()) {
          delta = (X509CRL) deltas.nextElement();
          // A delta that fails verification or matching is dropped and the next one tried; only a
          // match leaves delta set.
          try {
            verifyCrl(delta, null);
            if (CRLManager.checkCRLMatch(crl, delta)) {
              break;
            }
          } catch (CRLManagerException e3) {
            Debug.handleException(e3);
          } catch (CRLVerifyException e3) {
            Debug.handleException(e3);
          }
          delta = null;
        }
      } else {
        delta = null;
      }
      updateStatusFromCrl(crl, delta, null);
      if (finished) {
        break;
      }
    }

    if (statusInfo == null || !finished) {
      if (statusInfo == null) {
        statusInfo = new CertStatusInfo();
      }
      statusInfo.setStatus(255);
    }
    checked = true;
  }

  private CertStatusInfo statusInfo;
  private boolean checked;

  /**
   * Set once the certificate is found revoked or all nine reasons are covered; only reset clears
   * it.
   */
  private boolean finished;
  private boolean[] concernedReasonMask = new boolean[9];

  private X509Certificate cert;

  private CRLs userCRLs;
  private CRLs userDeltaCRLs;

  private boolean useDeltaCRL;
  private boolean verifyCRL;
  private TrustManager crlIssuerManager;
  private String defaultDirectoryServerUrl;
  private boolean lookUpCRLWithNoDP;
}
