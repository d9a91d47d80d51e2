/*
 * Decides a certificate's revocation standing from CRLs, configured by a
 * CRLCertStatusManagerParameters object. checkCertStatus and verifyStatus run the same sequence.
 * They parse BasicConstraints and CRL Distribution Points and reject certificates lacking either
 * unless old-version certificates are ignored. They return true early for old versions, CA
 * certificates or self-issued ones, as configured. Otherwise they ask a CRLChecker for a status
 * code. checkCertStatus takes its certificate as an argument and declares its exceptions.
 * verifyStatus reads the certificate stored by setCurrentCertificate, logs through INISAFECore and
 * rethrows any failure unchecked.
 */
package com.lordara.cpv.manager.impl;

import com.lordara.asn1.ASN1Exception;
import com.lordara.core.INISAFECore;
import com.lordara.cpv.crl.CRLChecker;
import com.lordara.cpv.exception.CRLException;
import com.lordara.cpv.exception.UndeterminedCertStatusException;
import com.lordara.cpv.manager.CertStatusManagerParameters;
import com.lordara.cpv.manager.CertStatusManagerSpi;
import com.lordara.cpv.util.Debug;
import com.lordara.x509.extensions.BasicConstraints;
import com.lordara.x509.extensions.CRLDistPoints;

import java.security.InvalidAlgorithmParameterException;
import java.security.cert.X509Certificate;

/**
 * <PRE>
 * CertStatusManager
 * </PRE>
 */
public class CRLCertStatusManager extends CertStatusManagerSpi
{

    /**
     * Cast once in the constructor so each check reads the CRL-specific options directly.
     */
    private CRLCertStatusManagerParameters crlParameters;

    public CRLCertStatusManager(CertStatusManagerParameters inputParams)
            throws InvalidAlgorithmParameterException
    {
        super(inputParams);
        // A null argument also fails instanceof and is rejected here, so crlParameters is never
        // null after construction.
        if (!(inputParams instanceof CRLCertStatusManagerParameters))
        {
            throw new InvalidAlgorithmParameterException(
                    "Parameters must be CRLCertStatusCheckerParameters.");
        }
        crlParameters = (CRLCertStatusManagerParameters)inputParams;
    }

    @Override
    protected boolean checkCertStatus(X509Certificate inputCert)
            throws UndeterminedCertStatusException, CloneNotSupportedException
    {
        BasicConstraints bc = null;
        CRLDistPoints crld = null;

        byte[] extensionVal = inputCert.getExtensionValue("2.5.29.19"); // Basic
                                                                        // Constraints
                                                                        // OID

        if (extensionVal != null)
        {
            // A malformed extension is only logged and leaves bc null, so it is treated exactly
            // like a missing one below.
            try
            {
                bc = new BasicConstraints(extensionVal);
            }
            catch (ASN1Exception e)
            {
                Debug.handleException(e);
            }
        }
        // Without the ignore-old-version option, a missing or unparsable BasicConstraints makes
        // the status undetermined instead of returning a result.
        if (bc == null && !crlParameters.isIgnoreOldVersionCert())
        { // 버전 3이 아닌 인증서는
          // CRL 체크를 지원하지 않습니다.
            throw new UndeterminedCertStatusException(
                    "Certificate does not have BasicConstraints extension.(Maybe old version certificate.)");
        }

        extensionVal = inputCert.getExtensionValue("2.5.29.31"); // CRLDistPoints
                                                                 // OID

        if (extensionVal != null)
        {
            try
            {
                crld = new CRLDistPoints(extensionVal);
            }
            catch (ASN1Exception e)
            {
                Debug.handleException(e);
            }
        }

        // Same rule for CRL Distribution Points; crld is used only for this presence test.
        if (crld == null && !crlParameters.isIgnoreOldVersionCert())
        { // 버전 3이 아닌 인증서는
          // CRL 체크를 지원하지 않습니다.
            throw new UndeterminedCertStatusException(
                    "Certificate does not have CRLDistributionPoint extension.(Maybe old version certificate.)");
        }

        // With the option set, missing extensions fall through to here. A version 1 or 2
        // certificate returns true unless user-defined CRLs are configured; in that case it still
        // goes through the CRL check. For example, a version 2 certificate with no user CRLs
        // returns true.
        if (crlParameters.isIgnoreOldVersionCert())
        { // 버전 3 이전(1, 2)의
          // 인증서를 사용하는 경우 : 설정에 따라서 사용 여부
          // 를 결정
            int certVersion = 3;
            certVersion = inputCert.getVersion();
            if ((certVersion == 1 || certVersion == 2) && !crlParameters.isUseUserDefinedCRL())
            {
                return true;
            }
        }

        // The CA shortcut needs a parsed BasicConstraints, so a certificate without one is not
        // skipped as a CA here.
        if (bc != null && crlParameters.isIgnoreCACert())
        { // CA 인증서의 경우 : 설정에 따라서
          // 사용 여부를 결정
            if (bc.isCA())
            {
                return true;
            }
        }
        // Issuer and subject are compared as DN strings, so a self-issued certificate returns true
        // before any CRL is consulted.
        if (inputCert.getIssuerDN().toString().equals(inputCert.getSubjectDN().toString()))
        { // Root CA 이면 : CRL 을
          // 체크할 필요가 없음
            return true;
        }

        // The checker gets the issuer manager, plus the flags for CRL verification and delta CRL
        // use, from the parameters.
        CRLChecker checker = new CRLChecker(inputCert, crlParameters.getCrlIssuerManager(),
            crlParameters.isVerifyCRL(), crlParameters.isUseDeltaCRL());

        // User CRLs are attached only when this option is on; otherwise the checker runs without
        // them.
        if (crlParameters.isUseUserDefinedCRL())
        { // 사용자 정의 CRL 을 이용하는 경우
            checker.setUserCRLs(crlParameters.getUserDefinedCompleteCRLs());
            checker.setUserDeltaCRLs(crlParameters.getUserDefinedDeltaCRLs());
        }

        try
        {
            // A status of -1 returns true and 255 is treated as undetermined; any other value
            // reaches the final return false.
            int certStatus = checker.getCertStatus();
            if (certStatus == -1)
            {
                return true;
            }
            if ((certStatus == -1)
                    || (certStatus == 255))// cannot
                                           // check
                                           // cert
                                           // status.
            {
                throw new UndeterminedCertStatusException("Certificate status cannot be checked.");
            }
        }
        catch (CRLException ce)
        {
            // A CRLException from the checker is wrapped, so callers see only
            // UndeterminedCertStatusException.
            Debug.handleException(ce);
            throw new UndeterminedCertStatusException(ce);
        }
        return false;
    }

    @Override
    protected boolean isSupported()
    {
        return true;
    }

    /**
     * Repeats checkCertStatus on currentCertificate. If setCurrentCertificate was not called
     * first, the null field causes a NullPointerException, which is rethrown through sneakyThrow.
     */
    @Override
    protected boolean verifyStatus()
    {
        try
        {
            BasicConstraints bc = null;
            CRLDistPoints crld = null;

            byte[] extensionVal = currentCertificate.getExtensionValue("2.5.29.19"); // Basic
                                                                                        // Constraints
                                                                                        // OID
            if (extensionVal != null)
            {
                try
                {
                    bc = new BasicConstraints(extensionVal);
                }
                catch (ASN1Exception e)
                {
                    Debug.handleException(e);
                }
            }
            // Unlike checkCertStatus, this path also writes a localized log message before
            // throwing.
            if (bc == null && !crlParameters.isIgnoreOldVersionCert())
            { // 버전 3이 아닌 인증서는
              // CRL 체크를 지원하지 않습니다.
                INISAFECore
                        .CoreLogger(1,
                                "X.509 인증서 확장 필드에 BasicConstraints 가 존재하지 않습니다.(버전 3 보다 낮은 버전의 인증서는 CRL 을 지원하지 않습니다");
                throw new UndeterminedCertStatusException(
                        "there is not BasicConstraints in extension field of X509 certificate (certificate under version 3 does not support CRL)");
            }

            extensionVal = currentCertificate.getExtensionValue("2.5.29.31"); // CRLDistPoints
                                                                                // OID
            if (extensionVal != null)
            {
                try
                {
                    crld = new CRLDistPoints(extensionVal);
                }
                catch (ASN1Exception e)
                {
                    Debug.handleException(e);
                }
            }
            if (crld == null && !crlParameters.isIgnoreOldVersionCert())
            { // 버전 3이 아닌 인증서는
              // CRL 체크를 지원하지 않습니다.
                INISAFECore
                        .CoreLogger(1,
                                "X.509 인증서 확장 필드에 CRLDistributionPoint 가 존재하지 않습니다.(버전 3 보다 낮은 버전의 인증서는 CRL 을 지원하지 않습니다.");
                throw new UndeterminedCertStatusException(
                        "there is not CRLDistributionPoint in extension field of X509 certificate. (certificate under version 3 does not support CRL)");
            }

            // Same old-version shortcut as in checkCertStatus: a version 1 or 2 certificate
            // returns true only when no user-defined CRLs are configured.
            if (crlParameters.isIgnoreOldVersionCert())
            { // 버전 3 이전(1, 2)의
              // 인증서를 사용하는 경우 : 설정에 따라서 사용 여부
              // 를 결정
                int certVersion = 3;
                certVersion = currentCertificate.getVersion();
                if ((certVersion == 1 || certVersion == 2) && !crlParameters.isUseUserDefinedCRL())
                {
                    return true;
                }
            }
            if (bc != null && crlParameters.isIgnoreCACert())
            { // CA 인증서의 경우 : 설정에 따라서
              // 사용 여부를 결정
                if (bc.isCA())
                {
                    return true;
                }
            }
            if (currentCertificate.getIssuerDN().toString().equals(
                currentCertificate.getSubjectDN().toString()))
            { // Root CA 이면 : CRL 을
              // 체크할 필요가 없음
                return true;
            }
            CRLChecker checker = new CRLChecker(currentCertificate, crlParameters
                    .getCrlIssuerManager(), crlParameters.isVerifyCRL(), crlParameters.isUseDeltaCRL());
            if (crlParameters.isUseUserDefinedCRL())
            { // 사용자 정의 CRL 을 이용하는 경우
                checker.setUserCRLs(crlParameters.getUserDefinedCompleteCRLs());
                checker.setUserDeltaCRLs(crlParameters.getUserDefinedDeltaCRLs());
            }
            try
            {
                // Same status mapping as checkCertStatus: -1 gives true, 255 throws, other values
                // give false.
                int certStatus = checker.getCertStatus();
                if (certStatus == -1)
                {
                    return true;
                }
                if (certStatus == -1 || certStatus == 255)
                {
                    // 내부 디버그 메시지
                    INISAFECore.CoreLogger(1,
                            "인증서의 상태를 검증할 수 없습니다. 네트워크 상태를 점검하세요.");
                    // 외부 발생 예외
                    throw new UndeterminedCertStatusException(
                            "cannot verify certificate status, check network state.");
                }
            }
            catch (CRLException ce)
            {
                Debug.handleException(ce);
                throw new UndeterminedCertStatusException(ce);
            }
            return false;
        }
        catch (Throwable t)
        {
            // Lets checked exceptions such as UndeterminedCertStatusException escape although
            // verifyStatus declares no throws clause.
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged; the
        // return type only lets callers write throw.
        throw (T)thrown;
    }
}
