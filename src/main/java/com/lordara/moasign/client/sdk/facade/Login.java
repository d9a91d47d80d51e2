/*
 * Produces login return values. Each call reads the Nonce from the inherited policy and passes it
 * to the inherited msgGenerator together with the shared returnValues map. The overloads differ in
 * how the credential is supplied: a stored CertInfo plus password, optionally with a VID flag, or
 * a signing certificate with DN, salt and enveloped data. Each form comes in one version taking an
 * Application and one that uses the inherited context.
 */
package com.lordara.moasign.client.sdk.facade;

import android.app.Application;
import android.content.Context;

import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.exception.MoaSignClientSdkException;
import com.lordara.xsafe.cert.CertInfo;

import java.security.cert.X509Certificate;
import java.util.HashMap;

public class Login extends MoaSignCommon {
    
    public Login(Context context, MoaSignPolicy loginPolicy) {
        super(context, loginPolicy);
    }
    
    public Login(Context context, HashMap params) {
        super(context, params);
    }
    
    /**
     * Passes usingVID as false. Unlike the context-based overloads, it also hands the whole policy
     * to the generator.
     */
    public String makeLoginReturnValue(Application app,
            CertInfo certInfo, String password) 
    throws MoaSignClientSdkException {
        
        String nonce = policy.getString("Nonce");
        return msgGenerator.generateLoginReturnValue(app, certInfo, password, 
                nonce, policy, returnValues, false);
    }
    
    /**
     * Same as the overload above, but the caller chooses the VID flag.
     */
    public String makeLoginReturnValue(Application app,
            CertInfo certInfo, String password, boolean usingVID)     
    throws MoaSignClientSdkException {      
        String nonce = policy.getString("Nonce");
        return msgGenerator.generateLoginReturnValue(app, certInfo,
                password, nonce, policy, returnValues, usingVID);
    }
    
    /**
     * Works from an already loaded certificate and raw dn, salt and envData bytes instead of a
     * stored certificate and password; the policy is not passed.
     */
    public String makeLoginReturnValue(Application app,
            X509Certificate signCert, byte[] dn, byte[] salt, byte[] envData)
                throws MoaSignClientSdkException {
        String nonce = policy.getString("Nonce");
        return msgGenerator.generateLoginReturnValue(app, signCert, dn,
                    salt, envData, nonce, returnValues);
    }
    
    /**
     * Uses the inherited context in place of an Application, does not pass the policy, and sets
     * usingVID to false.
     */
    public String makeLoginReturnValue(CertInfo certInfo, String password)
    throws MoaSignClientSdkException {
        String nonce = policy.getString("Nonce");
        return msgGenerator.generateLoginReturnValue(context, certInfo,
                password, nonce, returnValues, false);
    }

    public String makeLoginReturnValue(CertInfo certInfo, String password,
            boolean usingVID) throws MoaSignClientSdkException {
        String nonce = policy.getString("Nonce");
        return msgGenerator.generateLoginReturnValue(context, certInfo,
                password, nonce, returnValues, usingVID);
    }
    
    public String makeLoginReturnValue(X509Certificate signCert, byte[] dn,
            byte[] salt, byte[] envData)
        throws MoaSignClientSdkException {
        String nonce = policy.getString("Nonce");
        return msgGenerator.generateLoginReturnValue(
                context, signCert, dn, salt, envData, nonce, returnValues);
    }
}
