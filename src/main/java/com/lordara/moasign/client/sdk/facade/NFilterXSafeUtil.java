/*
 * Decrypts the hex string the keypad produces. A key is derived from the public key returned by
 * NFilterXSafePublicKey by mixing MD5 hex digests with byte-wise XOR, AND and OR. The input is
 * then decoded from hex and decrypted with AES under that key. decryptString is the only
 * non-private method, and the private helpers feed one another; deriveKey needs a public key of at
 * least 72 characters.
 */
package com.lordara.moasign.client.sdk.facade;

import com.lordara.xsafe.cert.INIXSAFEException;
import com.lordara.xsafe.util.NFilterXSafePublicKey;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.SneakyThrows;

/**
 * <p>Description: NFilter로 비밀번호 입력시 나오는 값을 복호화하기 위함</p>
 */
public class NFilterXSafeUtil {

    /**
     * <pre>
     * NFilter가 사용하는 String 복호화시 사용
     * </pre>
     *
     * @param encryptedText     암호화된 문자열 (Keypad 에서 나오는 문자열)
     * @param isEncrypted       복호화를 할지 여부
     * @return 복호화된 문자열
     * @throws  INIXSAFEException 복호화 과정에서 예외가 발생할지도 모름
     */
    @SneakyThrows
    static String decryptString( String encryptedText, boolean isEncrypted ) {

        if( isEncrypted ) {

            try {
                String publicKey = NFilterXSafePublicKey.getPublicKey();
                // xorWithMd5 gives at most 32 bytes: the 32-character MD5 hex of the key XORed
                // with the key itself, cut to the shorter of the two.
                String publicKeyMd5 = new String( xorWithMd5( publicKey ) );			//publicKey를 MD5 암호화 한 것을 XOR 처리

                // deriveKey returns the 32 ASCII bytes of an MD5 hex digest computed from the
                // first 72 characters of the key.
                String xorKey = new String( deriveKey ( publicKey ) );		//publicKey를 적당히 짤라서 처리

                String keypadKey = "NFILTER_KEYPAD_KEY_PLACEHOLDER";

                byte[] secretKey = keypadKey.getBytes();
                byte[] k = xorBytes( publicKeyMd5, xorKey );
                // k is the two 32-byte values XORed together. skey is the MD5 hex of the keypad
                // key bytes XORed with k, so it is always 32 hex characters.
                String skey = md5HexOfBytes( xorBytes( new String ( secretKey ), new String( k ) ) );

                // The 32 hex characters give a 32-byte key, so AES runs with a 256-bit key. The
                // transformation names no mode or padding, so the provider's defaults apply.
                SecretKeySpec skeySpec = new SecretKeySpec( skey.getBytes(), "AES" );
                Cipher cipher = Cipher.getInstance( "AES" );
                cipher.init( Cipher.DECRYPT_MODE, skeySpec );

                // Malformed hex makes hexToBytes throw NumberFormatException, which the catch
                // below wraps.
                byte[] nfilterEncByte = hexToBytes( encryptedText );
                byte[] decrypted = cipher.doFinal( nfilterEncByte );

                // The decrypted bytes are turned into text with the platform default charset.
                return new String( decrypted );

            } catch ( Exception e ) {
                // Every failure becomes an INIXSAFEException with code 3007, including a public
                // key shorter than 72 characters or a padding error. @SneakyThrows lets it escape
                // without a throws clause.
                INIXSAFEException x = new INIXSAFEException( e );
                x.setErrorCode( "3007" );
                x.setErrorMessage( "NSHC NFilter 문자열 복호화 실패" );

                throw x;
            }
        } else { // 암호화 해제 하지 않았을 경우

            // When isEncrypted is false, the input is returned unchanged and no key work is done.
            return encryptedText;
        }
    }

    /**
     * Returns the MD5 digest of the raw bytes as 32 lowercase hex characters. Adding 0x100 and
     * dropping the first character pads each byte to two digits; for example 0x0a becomes 10a and
     * then 0a.
     */
    @SneakyThrows
    private static String md5HexOfBytes( byte[] data ) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance( "MD5" );
            md.update( data );
            byte[] DBNumHash = md.digest();
            StringBuffer sb = new StringBuffer();
            for( int i=0 ; i < DBNumHash.length ; i++ ) {
                sb.append( Integer.toString( ( DBNumHash[i] & 0xff ) + 0x100, 16 ).substring( 1 ) );
            }

            return sb.toString();
        }
        catch( NoSuchAlgorithmException e ) {
            throw e;
        }
    }

    /**
     * Encodes both strings with the default charset and XORs them byte by byte. The result has the
     * length of the shorter one; for example, 32 and 40 bytes give 32.
     */
    private static byte[] xorBytes( String a, String b ) {
        byte[] a_bytes = a.getBytes();
        byte[] b_bytes = b.getBytes();

        byte[] result = new byte[ ( a_bytes.length > b_bytes.length )? b_bytes.length : a_bytes.length ];
        int i = 0;

        while( i < a_bytes.length && i < b_bytes.length ) {
            result[i] = (byte)( a_bytes[i] ^ b_bytes[i] );

            new StringBuilder().append( "0" ).append( Integer.toHexString( a_bytes[i] & 0xFF ) );
            new StringBuilder().append( "0" ).append( Integer.toHexString( b_bytes[i] & 0xFF ) );
            new StringBuilder().append( "0" ).append( Integer.toHexString( result[i] & 0xFF ) );

            i++ ;
        }

        return result;
    }

    /**
     * ANDs the inputs position by position. The result takes the longer length, and positions past
     * the shorter input stay 0.
     */
    private static byte[] andBytes( byte[] a, byte[] b ) {
        byte[] result = new byte[ ( a.length < b.length )? b.length : a.length ];

        int i = 0;
        while( i < a.length && i < b.length ) {
            result[i] = (byte)( a[i] & b[i] );
            i++ ;
        }

        return result;
    }

    /**
     * Cuts the first 72 characters of b into nine 8-character parts. A shorter b makes substring
     * throw StringIndexOutOfBoundsException.
     */
    private static byte[] deriveKey( String b ) {
        /*
         * 9부분으로 나눔
         */
        String[] part = new String[9];

        for( int i=0 ; i < part.length ; i++ ) {
            part[i] = b.substring( 0, 8);
            b = b.substring( 8 );
        }

        byte[] a0 = null;
        byte[] a2 = null;
        byte[] a4 = null;
        byte[] a6 = null;

        // Only indexes 0, 2, 4 and 6 have cases, and each pairs part i with part i+1, so parts 0
        // to 7 feed the key. a0 and a2 are built by AND, a4 and a6 by OR.
        for( int i=0 ; i < part.length ; i++ ) {
            switch( i ) {

                case 0:
                    a0 = andBytes( part[i].getBytes(), part[i+1].getBytes() );
                    break;

                case 2:
                    a2 = andBytes( part[i].getBytes(), part[i+1].getBytes() );
                    break;

                case 4:
                    a4 = orBytes( part[i].getBytes(), part[i+1].getBytes() );
                    break;

                case 6:
                    a6 = orBytes( part[i].getBytes(), part[i+1].getBytes() );
                    break;

            }
        }

        byte[] andAOne = andBytes( a0, a2 );
        byte[] andATwo = orBytes( a4, a6 );

        // xorBytes takes Strings, so both byte arrays pass through new String and are re-encoded
        // before the XOR. The MD5 hex result is 32 characters whatever the inputs.
        String result = md5HexOfBytes( xorBytes( new String( andAOne ), new String( andATwo ) ) );

        return result.getBytes();
    }

    /**
     * Works like andBytes but with OR; positions past the shorter input stay 0.
     */
    private static byte[] orBytes( byte[] a, byte[] b ) {
        byte[] result = new byte[ ( a.length < b.length )? b.length : a.length ];

        int i = 0;
        while( i < a.length && i < b.length ) {
            result[i] = (byte)( a[i] | b[i] );
            i++ ;
        }

        return result;
    }

    /**
     * MD5로 변환시킨 것과 XOR시켜서 반환시킨다
     * @param text
     * @return
     */
    private static byte[] xorWithMd5( String text ) {
        // t is 32 hex characters, so the result has min(32, text length) bytes.
        String t = md5HexOfString( text );

        return xorBytes( t, text );
    }

    /**
     * <pre>
     * hex string을 byte array로 변환시켜준다
     * </pre>
     * @param h
     * @return
     */
    private static byte[] hexToBytes( String h ) {
        // Null or empty input gives null. An odd length drops the last character, and "0aff" gives
        // {0x0a, -1}.
        if( h == null || h.length() == 0 ) {
            return null;
        }

        else {
            byte[] b = new byte[ h.length() / 2 ];
            for( int i=0 ; i < b.length ; i++ ) {
                b[i] = (byte)Integer.parseInt( h.substring( i * 2, ( ( i * 2 ) + 2 ) ), 16 );
            }

            return b;
        }
    }

    /**
     * MD5 hex string을 반환시킨다
     * @param data
     * @return
     */
    @SneakyThrows
    private static String md5HexOfString( String data ) {
        // Works like md5HexOfBytes, but hashes the string's default-charset bytes.
        MessageDigest md;
        try {
            md = MessageDigest.getInstance( "MD5" );
            md.update( data.getBytes() );
            byte[] DBNumHash = md.digest();
            StringBuffer sb = new StringBuffer();
            for( int i=0 ; i < DBNumHash.length ; i++ ) {
                sb.append( Integer.toString( ( DBNumHash[i] & 0xff ) + 0x100, 16 ).substring( 1 ) );
            }

            return sb.toString();
        }
        catch( NoSuchAlgorithmException e ) {
            throw e;
        }
    }
}
