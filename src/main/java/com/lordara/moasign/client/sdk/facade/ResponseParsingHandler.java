/*
 * Unwraps responses of the form OK$value. The text is trimmed and split on "$". When the first
 * piece is OK, the second piece, or an empty string, goes to handleResponse. Null, blank or non-OK
 * responses go to handleError with the original text. The CertSync argument is not kept.
 */
package com.lordara.moasign.client.sdk.facade;

import com.lordara.xsafe.util.mlog.IniSafeLog;

/**
 * <p>Description: "OK$값" 형태의 응답을 파싱해서 부모 handler에 전달</p>
 */
final class ResponseParsingHandler implements MoaSignResponseHandler {

    private MoaSignResponseHandler delegate;

    /**
     * @param certSync 부모 entity
     * @param handler 부모 handler
     */
    ResponseParsingHandler( CertSync certSync, MoaSignResponseHandler handler ) {
        delegate = handler;
    }

    public final void handleError( String data ) {
        delegate.handleError( data );
    }

    public final void handleResponse( String data ) {
        IniSafeLog.debug( "response: " + data );
        if( data == null || data.trim().equals( "" ) ) {
            delegate.handleError( "response is null" );
        }
        else {
            // split takes a regex, so $ is escaped. "OK$abc$x" gives [OK, abc, x] and only abc is
            // passed on, while a plain "OK" yields an empty result.
            String[] res = data.trim().split( "\\$" );
            if( res[0].equals( "OK" ) ) {
                delegate.handleResponse( res.length > 1 ? res[1] : "" );
            }
            else {
                delegate.handleError( data );
            }
        }
    }
}
