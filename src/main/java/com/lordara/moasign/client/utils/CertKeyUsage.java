/*
 * Turns the boolean keyUsage array of an X.509 certificate into an int bitmask and answers whether
 * given flags are present exactly or as a subset. Each constructor runs applyKeyUsageBits once to
 * OR in the flags. isExactMatch and isInclude compare against that mask. toString lists the set
 * flags by name.
 */
package com.lordara.moasign.client.utils;

import java.security.cert.X509Certificate;

public class CertKeyUsage {

	/**
	 * Each flag equals 1 shifted left by its keyUsage bit position, from 0 to 8, so flags can be
	 * OR-combined into one mask.
	 */
	public static final int DIGITAL_SIGNATURE = 0x0001;
	public static final int NON_REPUDATION    = 0x0002;
	public static final int KEY_ENCIPHERMENT  = 0x0004;
	public static final int DATA_ENCIPHERMENT = 0x0008;
	public static final int KEY_AGREEMENT     = 0x0010;
	public static final int KEY_CERTSIGN      = 0x0020;
	public static final int CRL_SIGN          = 0x0040;
	public static final int ENCIPHER_ONLY     = 0x0080;
    public static final int DECIPHER_ONLY     = 0x0100;

	/**
	 * Starts with no flags and only gains bits, through the OR steps in applyKeyUsageBits.
	 */
	int keyUsage = 0;

	public CertKeyUsage( X509Certificate cert )	{

		// getKeyUsage() returns null when the certificate has no keyUsage extension, and
		// that yields no flags.
		this( cert.getKeyUsage() );
	}
	
	public CertKeyUsage( boolean[] bits ) {
		applyKeyUsageBits( bits );
		return;
	}
	
	/**
	 * 인증서 keyUsage 확장의 비트 배열을 플래그 값으로 변환한다.
	 */
	protected void applyKeyUsageBits( boolean[] bits ) {
		if( bits == null ) {
			return;
		}
		// Only true entries matter. {true, false, true} sets DIGITAL_SIGNATURE and
		// KEY_ENCIPHERMENT, giving 0x0005.
		for( int l = 0; l < bits.length; l++ ) {
			if( !bits[l] ) {
				continue;
			}
			switch( l ) {
				case 0 : { // digitalSignature(0),
					keyUsage |= DIGITAL_SIGNATURE;
					break;
				}//case
				case 1 : { // nonRepudiation(1),
					keyUsage |= NON_REPUDATION;
					break;
				}//case
				case 2 : { // keyEncipherment(2),
					keyUsage |= KEY_ENCIPHERMENT;
					break;
				}//case
				case 3 : { // dataEncipherment(3),
					keyUsage |= DATA_ENCIPHERMENT;
					break;
				}//case
				case 4 : { // keyAgreement(4),
					keyUsage |= KEY_AGREEMENT;
					break;
				}//case
				case 5 : { // keyCertSign(5),
					keyUsage |= KEY_CERTSIGN;
					break;
				}//case
				case 6 : { // cRLSign(6),
					keyUsage |= CRL_SIGN;
					break;
				}//case
				case 7 : { // encipherOnly(7),
					keyUsage |=  ENCIPHER_ONLY;
					break;
				}//case
				case 8 : { // decipherOnly(8)
					keyUsage |= DECIPHER_ONLY;
					break;
				}//case
								
				// Positions beyond 8 have no flag and are ignored.
				default :{
					continue;
				}//default
			}//switch

		}//for l

		return;
	}

	public boolean isExactMatch( int usage ) {
		boolean onoff = false;
		// Needs the whole mask to be equal, so a certificate with 0x0003 fails a check for
		// DIGITAL_SIGNATURE alone.
		if( keyUsage == usage ) {
			onoff = true;
		}
		return onoff;
	}

	public boolean isInclude( int usage ) {
		// True when every bit in usage is set, even if others are set too; a usage of 0 always
		// passes.
		if( ( this.keyUsage & usage ) == usage ) {
			return true;
		} else {
			return false;
		}
	}//isInclude

	
	@Override
	public String toString() {
		// Names are appended in bit-position order; a mask with no flags returns "".
		StringBuffer sb = new StringBuffer();
		if( isInclude( DIGITAL_SIGNATURE ) ) {
			sb.append( "digitalSignature," );
		}

		if( isInclude( NON_REPUDATION ) ) {
			sb.append( "nonRepudiation," );
		}

		if( isInclude( KEY_ENCIPHERMENT ) ) {
			sb.append( "keyEncipherment," );
		}
	
		if( isInclude( DATA_ENCIPHERMENT ) ) {
			sb.append( "dataEncipherment," );
		}

		if( isInclude( KEY_AGREEMENT ) ) {
			sb.append( "keyAgreement," );
		}
	
		if( isInclude( KEY_CERTSIGN ) ) {
			sb.append( "keyCertSign," );
		}
		
		if( isInclude( CRL_SIGN ) ) {
			sb.append( "cRLSign," );
		}
	
		if( isInclude( ENCIPHER_ONLY ) ) {
			sb.append( "encipherOnly," );
		}
		
		if( isInclude( DECIPHER_ONLY ) ) {
			sb.append( "decipherOnly," );
		}
		
		String result = sb.toString();
		
		if ( result.length() > 0 ) {
			// 제일 뒷쪽 , 제거
			result = result.substring( 0, ( result.length() - 1 ) );
		}
		
		return result;
	}
	
}
