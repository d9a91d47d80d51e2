package com.lordara.inisafesign;

import com.lordara.inibase.logger.Logger;

/**
 * <pre>
 * 1. FunctionName	: PKCS7Manager 
 * 2. ComponentName : PKCS7Manager
 * 3. FileName		: PKCS7Manager.java
 * 4. 설명			: PKCS7Manager
 * </pre>
 * 
 */
public class PKCS7Manager extends com.lordara.core.wrapper.pkcs.pkcs7.PKCS7Manager {

    /**
     * 생성자
     */
    public PKCS7Manager () {
        // The returned logger is not kept; all behaviour comes from the core wrapper base class.
        Logger.getLogger(PKCS7Manager.class);
    }
}
