package com.lordara.inisafesign;

/**
 * <pre>
 * 1. FunctionName	: SignFactory 
 * 2. ComponentName : SignFactory
 * 3. FileName		: SignFactory.java
 * 4. 설명			: SignFactory
 * </pre>
 * 
 */
public class SignFactory
{
    /**
     * This is the INISAFESign handed to every CertManager this factory creates.
     */
    private INISAFESign inisafesign = null;
    
    /**
     * 생성자
     */
    private SignFactory () {
    }

    /**
     * 생성자
     */
    public SignFactory (INISAFESign inisafesign) {
        this.inisafesign = inisafesign;
    }

    /**
     * <pre>
     * 1. 처리내용 : CertManager 인스턴스 생성
     * 2. 결과     : CertManager
     * </pre>
     * 
     * @return CertManager
     */
    public CertManager getCertManager () {
        // Each call builds a new CertManager, which reconfigures logging from the properties
        // again.
        return new CertManager (this.inisafesign);
    }

    /**
     * <pre>
     * 1. 처리내용 : SignFactory 인스턴스 생성
     * 2. 결과     : SignFactory
     * </pre>
     * 
     * @return SignFactory
     */
    public SignFactory getInstance () {
        return new SignFactory ();
    }

    /**
     * <pre>
     * 1. 처리내용 : SignFactory 인스턴스 생성
     * 2. 결과     : getInstance()
     * </pre>
     * 
     * @return getInstance()
     */
    public SignFactory getInstance (INISAFESign inisafesign) {
        this.inisafesign = inisafesign;
        return new SignFactory (inisafesign);
    }

    /**
     * <pre>
     * 1. 처리내용 : PKCS7Manager 인스턴스 생성
     * 2. 결과     : PKCS7Manager
     * </pre>
     * 
     * @return PKCS7Manager
     */
    public PKCS7Manager getPKCS7Manager () {
        // Each call returns a new, separate PKCS7Manager.
        return new PKCS7Manager ();
    }
}
