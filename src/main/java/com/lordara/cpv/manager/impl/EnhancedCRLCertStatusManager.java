package com.lordara.cpv.manager.impl;

import com.lordara.asn1.ASN1Exception;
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
 *
 * CRLCertStatusManager확장 버전. 
 * 인증서 상태 확인은 CRLChecker를 사용한다.
 *
 */
public class EnhancedCRLCertStatusManager extends CertStatusManagerSpi {
	/**
	 * Set only in the constructor, so every instance holds the enhanced parameter type that the
	 * checks below read.
	 */
	private EnhancedCRLCertStatusManagerParameters parameters;

    /**
     * 생성자
     */
    public EnhancedCRLCertStatusManager(CertStatusManagerParameters params)
        throws InvalidAlgorithmParameterException {
            super(params);
        // Any other parameter type is rejected here, so the methods below never see a null
        // parameters field.
        if (params instanceof EnhancedCRLCertStatusManagerParameters) {
        	parameters = (EnhancedCRLCertStatusManagerParameters) params;
        }
        else {
            throw new InvalidAlgorithmParameterException(
                "Parameters must be CRLCertStatusCheckerParameters.");
        }
    }

    /**
     * 인증서의 상태를 검증한다.
     *
     * @param cert - 상태를 검증할 인증서
     */
    @Override
    protected boolean checkCertStatus(X509Certificate cert)
        throws UndeterminedCertStatusException, CloneNotSupportedException {

        // 1. 인증서 무시 정책과 인증서에 포함된 확장필드의 유무를 비교하여 
        //    검증의 대상이 될 것인지를 파악한다.
    	
        BasicConstraints bc = null;
        CRLDistPoints crlDists = null;
        
        // A missing extension and one that fails to parse both leave bc null, and the two cases
        // are treated alike below.
        byte[] extValue = cert.getExtensionValue("2.5.29.19");
        if (extValue != null) {
            try {
            	bc = new BasicConstraints(extValue);
            }
            catch (ASN1Exception aEx) {
                Debug.handleException(aEx);
                bc = null;
            }
        }
        
        // Without BasicConstraints the certificate is let through only when old-version
        // certificates are ignored. In that case bc stays null and the CA skip in step 3 is passed
        // over.
        if (bc == null)
        	  if (parameters.isIgnoreOldVersionCert() == false)
        		  throw new UndeterminedCertStatusException("Certificate does not have BasicConstraints extension.(Maybe old version certificate.)");
        
        // crlDists is read only for this presence test. The parsed value is never passed on to the
        // checker.
        extValue = cert.getExtensionValue("2.5.29.31");
        if (extValue != null) {
            try {
    			crlDists = new CRLDistPoints(extValue);
            }
            catch (ASN1Exception aEx) {
                Debug.handleException(aEx);
            }
        }
        
        if (crlDists == null) 
        	if (parameters.isIgnoreOldVersionCert() == false)
        		throw new UndeterminedCertStatusException("Certificate does not have CRLDistributionPoint extension.(Maybe old version certificate.)");
        
        // 2. 현재 인증서가 V1/V2 버전이면 검증 대상을 제외시켜야 하는지 파악
        int certVersion = cert.getVersion();
        
        // getVersion is 1-based, so a v3 certificate yields 3 and is never skipped here. With
        // user-defined CRLs an old certificate is still checked against them rather than skipped.
        if (parameters.isIgnoreOldVersionCert() && (certVersion == 1 || certVersion == 2)) {
            // Default CRL을 사용하도록 지정했다면 CRL 확인작업을 수행하도록 한다.
            if (parameters.isUseUserDefinedCRL() == false)
            	return true;
        }

        // 3. 현재 인증서가 CA 인증서면 검증 대상을 제외시켜야 하는지 파악
        if (bc != null) {
        	// Reached only when BasicConstraints parsed, so a certificate without it is never
        	// skipped as a CA.
        	if ( parameters.isIgnoreCACert() && bc.isCA())
        		return true;	
        }
        /*
         * 4. 인증서 상태 확인
         *     - 1~3번 과정에 걸리지 않았어야 한다.(즉, 모든 검증 대상이 되어야 한다.)
         */
        
        // CRL 확인 객체를 생성하여 상태를 확인한다.
        CRLChecker crlChecker = new CRLChecker(cert, 
        		parameters.getCrlIssuerManager(), 
        		parameters.isVerifyCRL(),
        		parameters.isUseDeltaCRL()); 
           
        crlChecker.setLookUpCRLWithNoDP(parameters.isLookUpCRLWithNoDP());
        crlChecker.setDefaultDirectoryServerUrl(parameters.getDefaultDirectoryServerUrl());

        // Each reason is passed to the checker in array order. A null array sets none.
        if (parameters.getConcernedReason() != null) {
        	for (int i = 0; i < parameters.getConcernedReason().length; i++)
        			crlChecker.setConcernedReason(parameters.getConcernedReason()[i]);
        }

        // 파라미터로 UserDefinedCRL를 사용하도록 했다면 CRL 확인 객체에 설정한다.
        if (parameters.isUseUserDefinedCRL()){
        	// The user CRLs are fetched for this certificate, so each check can receive a
        	// different set.
        	crlChecker.setUserCRLs(parameters.getUserDefinedCompleteCRLs(cert));
        	crlChecker.setUserDeltaCRLs(parameters.getUserDefinedDeltaCRLs(cert));
        }
        
        try {
            int status = crlChecker.getCertStatus();

            // -1 means valid and 255 means undetermined. Any other status counts as not valid and
            // returns false.
            if (status == -1)
                return true;
            else if (status == -1 || status == 255)
        		throw new UndeterminedCertStatusException("Certificate status cannot be checked.");
        	else
            	return false;
        }
        catch (CRLException cEx) {
            // A CRL failure surfaces as an undetermined status, never as a false result.
            Debug.handleException(cEx);
            throw new UndeterminedCertStatusException(cEx);
        }
    }
    
    /**
     * 상태확인 프로토콜의 지원 유무를 알려줍니다. 프로토콜을 지원하지 않더라도 다른 정보원을 통해 취소목록을
     * 얻는 방법이 존재하기 때문에 매니저를 생성할 때 예외를 발생시키지는 않습니다.
     *
     * @return 상태확인 프로토콜의 지원유무
     */
    @Override
    protected boolean isSupported() {
        return true;
    }
    
    /**
     * 인증서의 상태를 검증한다.
     * 검증 중 발생한 예외는 선언 없이 그대로 던져진다.
     * @return boolean
     */
    @Override
    protected boolean verifyStatus()
    {
      // Runs the same steps as checkCertStatus on currentCertificate. Every throwable, checked
      // ones included, leaves through sneakyThrow undeclared, so callers must not rely on the
      // empty throws clause.
      try {
        // 1. 인증서 무시 정책과 인증서에 포함된 확장필드의 유무를 비교하여 
        //    검증의 대상이 될 것인지를 파악한다.
    	
        BasicConstraints bc = null;
        CRLDistPoints crlDists = null;
        
        byte[] extValue = currentCertificate.getExtensionValue("2.5.29.19");
        if (extValue != null) {
            try {
            	bc = new BasicConstraints(extValue);
            }
            catch (ASN1Exception aEx) {
                Debug.handleException(aEx);
                bc = null;
            }
        }
        
        if (bc == null)
        	  if (parameters.isIgnoreOldVersionCert() == false)
        		  throw new UndeterminedCertStatusException("Certificate does not have BasicConstraints extension.(Maybe old version certificate.)");
        
        extValue = currentCertificate.getExtensionValue("2.5.29.31");
        if (extValue != null) {
            try {
    			crlDists = new CRLDistPoints(extValue);
            }
            catch (ASN1Exception aEx) {
                Debug.handleException(aEx);
            }
        }
        
        if (crlDists == null) 
        	if (parameters.isIgnoreOldVersionCert() == false)
        		throw new UndeterminedCertStatusException("Certificate does not have CRLDistributionPoint extension.(Maybe old version certificate.)");
        
        // 2. 현재 인증서가 V1/V2 버전이면 검증 대상을 제외시켜야 하는지 파악
        int certVersion = currentCertificate.getVersion();
        
        if (parameters.isIgnoreOldVersionCert() && (certVersion == 1 || certVersion == 2)) {
            // Default CRL을 사용하도록 지정했다면 CRL 확인작업을 수행하도록 한다.
            if (parameters.isUseUserDefinedCRL() == false)
            	return true;
        }

        // 3. 현재 인증서가 CA 인증서면 검증 대상을 제외시켜야 하는지 파악
        if (bc != null) {
        	if ( parameters.isIgnoreCACert() && bc.isCA())
        		return true;	
        }

        /*
         * 4. 인증서 상태 확인
         *     - 1~3번 과정에 걸리지 않았어야 한다.(즉, 모든 검증 대상이 되어야 한다.)
         */
        
        // CRL 확인 객체를 생성하여 상태를 확인한다.
        CRLChecker crlChecker = new CRLChecker(currentCertificate, 
        		parameters.getCrlIssuerManager(), 
        		parameters.isVerifyCRL(),
        		parameters.isUseDeltaCRL()); 
           
        crlChecker.setLookUpCRLWithNoDP(parameters.isLookUpCRLWithNoDP());
        crlChecker.setDefaultDirectoryServerUrl(parameters.getDefaultDirectoryServerUrl());

        if (parameters.getConcernedReason() != null) {
        	for (int i = 0; i < parameters.getConcernedReason().length; i++)
        			crlChecker.setConcernedReason(parameters.getConcernedReason()[i]);
        }

        // 파라미터로 UserDefinedCRL를 사용하도록 했다면 CRL 확인 객체에 설정한다.
        if (parameters.isUseUserDefinedCRL()){
        	crlChecker.setUserCRLs(parameters.getUserDefinedCompleteCRLs(currentCertificate));
        	crlChecker.setUserDeltaCRLs(parameters.getUserDefinedDeltaCRLs(currentCertificate));
        }
        
        try {
            int status = crlChecker.getCertStatus();

            if (status == -1)
                return true;
            else if (status == -1 || status == 255)
        		throw new UndeterminedCertStatusException("Certificate status cannot be checked.");
        	else
            	return false;
        }
        catch (CRLException cEx) {
            Debug.handleException(cEx);
            throw new UndeterminedCertStatusException(cEx);
        }        
      } catch (Throwable t) {
        // sneakyThrow never returns. The throw keyword only lets the compiler see that the method
        // ends here.
        throw sneakyThrow(t);
      }
    }

    // 검사 예외를 선언 없이 그대로 다시 던진다.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original exception object is thrown unchanged,
        // keeping its type and stack trace.
        throw (T) thrown;
    }
}
