/*
 * Wraps a response handler so that a successful response body is stored through
 * CertSync.saveEncCertData under the given cert id. Only the outcome of that storage is forwarded:
 * "OK" goes to handleResponse, while "ERROR" or the exception's message goes to handleError.
 * Errors coming from upstream pass straight through to the delegate.
 */
package com.lordara.moasign.client.sdk.facade;

import com.lordara.moasign.client.sdk.exception.MoaSignClientSdkException;

/**
 * <p>Description: 응답으로 받은 암호화된 인증서 정보를 저장하는 작업</p>
 */
final class CertSaveHandler implements MoaSignResponseHandler {

    private MoaSignResponseHandler delegate;
    private CertSync certSync;
    private String certId;

    /**
     * Constructuve method
     * @param certSync CertSync
     * @param certId cert id
     * @param handler callback handler
     */
    CertSaveHandler( CertSync certSync, String certId, MoaSignResponseHandler handler ) {
        this.certSync = certSync;
        this.certId = certId;
        this.delegate = handler;
    }

    public final void handleError( String data ) {
        delegate.handleError( data );
    }

    public final void handleResponse( String data ) {
        try {
            // The delegate never receives the raw response data. A false return and a thrown
            // MoaSignClientSdkException both end in handleError.
            if ( certSync.saveEncCertData( data, certId ) == false ) {
                delegate.handleError( "ERROR" );
            }
            else {
                delegate.handleResponse( "OK" );
            }
        }
        catch( MoaSignClientSdkException e ) {
            delegate.handleError( e.getErrorMessage() );
        }
    }
}
