/*
 * Runs CMP exchanges with a YesSign CA for a user whose signing certificate sits on a USIM: a
 * general message that fetches the CA certificates, an initial request and a key update request.
 * Each exchange builds a CMPContext from cmpConfig and serverUri, fills it through loadKeyPair
 * from the inherited keyStore, has a USIM_PKIMessageFormatter_YesSign built over the adapter
 * format the request, sends it through getTransport, validates the reply with checkResponse and
 * then writes the returned certificates to keyStore. initKeyStore places certificates under the
 * aliases the later calls look up, and sets certType, which fetchCaCerts reads. The public and
 * overridden methods wrap their bodies in a catch of Throwable and rethrow through sneakyThrow, so
 * a checked CMPException leaves them without being declared.
 */
package com.lordara.pkix.cmp.client;

import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.core.x509.x509CertificateInfo;
import com.lordara.cryptox.spec.PBEKeySpec;
import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.pkix.cmp.CertRepMessage;
import com.lordara.pkix.cmp.CertResponse;
import com.lordara.pkix.cmp.GeneralMessage;
import com.lordara.pkix.cmp.PKIMessage;
import com.lordara.pkix.cmp.client.transport.CMPTransport;
import com.lordara.pkix.cmp.client.util.PKIMessageDump;
import com.lordara.pkix.cmp.client.util.URI;
import com.lordara.pkix.cmp.crmf.EncryptedValue;
import com.lordara.x509.X509CertImpl;
import com.lordara.x509.extensions.SubjectKeyIdentifier;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.Enumeration;
import java.util.Vector;

import javax.crypto.BadPaddingException;

/**
 * CMP client for YesSign whose user certificate is held on a USIM,
 * accessed through a {@link USIMAdapter}.
 */
public class USIM_PKICMP_YesSign extends PKICMP_YesSign {

	/**
	 * The adapter is kept for building formatters and for receiving issued certificates; it is
	 * assigned only after the parent constructor returns, so nothing run inside that constructor
	 * sees it.
	 */
	public USIM_PKICMP_YesSign( int adminPort, URI initAddress, USIMAdapter adapter)
    	throws CMPException, IOException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException
	{
		super(adminPort, initAddress);
		this.adapter = adapter;
	}
	
	/**
	 * Copied into the context by requestIR and requestKUR through setKeysize.
	 */
	protected int keySize = 1024;

	/**
	 * Replaced by initKeyStore; fetchCaCerts compares it with "crossCert" to choose how the old
	 * serial number is written as the sender KID.
	 */
	private String        certType = "YESSIGN";
  private USIMAdapter		adapter;
  
	/**
	 * Returns a Vector holding one Integer: 2 when any free text of the genp contains
	 * KEY_FREETEXT, otherwise 1; as a side effect both CA certificates are stored under the CA
	 * alias and that alias plus "_enc". Any genmType other than 1 or 2 fails with CMPException
	 * code 4.
	 */
	@Override
	protected Vector fetchCaCerts( int genmType, Vector params ) 
	{
	try {
        // alias, ReferenceNumber, AuthCode if genmType == 1
        // alias, passwd if genmType == 2

		Vector ret = null;
		CMPContext context = new CMPContext(cmpConfig);
		context.setURI(serverUri);	 
    GeneralName sndName = null;
    String caAlias     = null;

        if ( genmType == 1 ) {
            /***** Sending GENM with ReferenceNumber, AuthCode *****/
            caAlias     = (String)params.elementAt(0); 
            // String.getBytes uses the platform default charset, so non-ASCII reference numbers or
            // codes encode differently across platforms.
            byte[] senKID   = ((String)params.elementAt(1)).getBytes();
            byte[] aCode    = ((String)params.elementAt(2)).getBytes();


            sndName = new GeneralName();
            GeneralName recName = new GeneralName();

            sndName.set( 1, " ");
            context.setSender( sndName );
            context.setSenderKID( senKID);
            context.setAuthCode( aCode);
            context.setCAAlias( caAlias );
         } else if (genmType == 2 ) {
            /***** Sending GENM after loading old signing certificate *****/
            caAlias = (String)params.elementAt(0);
            String password = (String)params.elementAt(1);
            // The first parameter is passed as the user alias with a null old alias, so the user
            // branch of loadKeyPair runs and fills the old signing certificate that the lines
            // below read; a missing alias fails there with code 3.
            loadKeyPair(context, keyStore, caAlias, password, null);

            sndName = new GeneralName();
            sndName.set( 4, "" );
    		GeneralName recName = new GeneralName();
      		recName.set( 4, "");
    		context.setRecipient(recName);

			X509Certificate oldCert = (X509Certificate) context.getOldSignCertificate();
			BigInteger bigI = oldCert.getSerialNumber();
			String oldSerialNum  = null;
			// Example: serial 4095 becomes hex "FFF", padded to an even length as "0FFF" for
			// crossCert; any other certType sends the decimal text "4095".
			if (certType.equals("crossCert")) {
				oldSerialNum = bigI.toString(16).toUpperCase();
				if (oldSerialNum.length() % 2 !=0) {
					oldSerialNum = "0"+oldSerialNum;
				}
			} else {
				oldSerialNum = bigI.toString();
			}
			
   			context.setSenderKID( oldSerialNum.getBytes() );
   			context.setRecipientKID(new byte[] {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0});
   		} else 
	   		throw new CMPException( 4, "not supported type");
		
		// The formatter reads this type to decide which genm variant to build from the fields set
		// above.
		context.setGENMType( genmType);
		
		// 1. format 
		PKIMessage gmsg = null;
		PKIMessage genp = null;
        try {
            USIM_PKIMessageFormatter_YesSign formatter = new USIM_PKIMessageFormatter_YesSign( adapter );
            gmsg = formatter.format(context, 21); // genm

            // 2. transport
            CMPTransport transport = getTransport(context);
            try {
                genp = transport.process(gmsg);
            } finally {
                // Closing in finally releases the connection even when process throws.
                transport.close();
            }
 
            // Update Free Text
    		parseFreeText(genp.getHeader().getFreeText().toString());
        PKIMessageDump.dumpFile( genp, "genp_yessign.dump"); 

            // A CMPException from here is rethrown unchanged by the next catch, while any other
            // exception becomes code 1 with its text in the message.
            checkResponse(context, genp, 22); // genp
        } catch ( CMPException e) {
            throw e;
        } catch (Exception e) {
    		e.printStackTrace();
    		throw new CMPException( 1, "on processing IR[" + e.toString() + "]");
    	} 
            
            // The cast relies on checkResponse having accepted the body as a genp.
            GeneralMessage body = (GeneralMessage) genp.getContentBody();
           
            X509CertImpl caProtEncCert = null;
            X509CertImpl caCert = null;
            
            if ( genmType == 1 || genmType == 2) {
                try {
    		String[] freeTexts = genp.getHeader().getFreeText().getAllTexts();
          		/* check free text */
        		int status = 1;
        		for(int i=0; i<freeTexts.length; i++) {
        			if(freeTexts[i].indexOf(PKICMP_YesSign.KEY_FREETEXT) != -1) {
        				status = 2;
        				break;
        			}
        		}
        		ret = new Vector();
        		ret.add(new Integer(status));
		
                // save ca cert
                for (int i=0; i<body.size(); i++) {
                    ASN1OID type = body.getTypeIdAt(i);
                    byte[] cStr = body.getValueAt(i);
					
                    if (type.getName().equals( "caProtEncCert" )){
                        caCert = new X509CertImpl( cStr );
                    }
                    else if (type.get().equals( "1.2.410.200005.1.10.1" )){
                        caProtEncCert = new X509CertImpl( cStr );
                    }
                }
    	        // For type 2 the alias comes only from loadKeyPair's issuer search, so this fixed
    	        // name is used when that search found no matching CA.
    	        if( context.getCAAlias() == null ) {
                    context.setCAAlias( "caCertAlias" ); // set local ca cert
                                                         // name to fixed one
                }
    
                // Both certificates are required before anything is written, so a reply missing
                // either leaves the keystore untouched.
                if ( caCert == null || caProtEncCert == null ) {
                    throw new CMPException( 1, "not all ca cert are received");
                }
            } catch ( CMPException e2)
            {
        		throw e2;
    		} catch (Exception e) {
        		e.printStackTrace();
        		throw new CMPException( 1, "error on processing GENM[" + e.toString() + "]");
    		}

    	// 5. save cert into key store
    	try {
    		// KeyStore.setCertificateEntry replaces an existing trusted-certificate entry under
    		// the same alias but throws for a key entry, which the catch maps to code 3.
    		keyStore.setCertificateEntry( context.getCAAlias(), caCert);
    		keyStore.setCertificateEntry( context.getCAAlias() + "_enc", caProtEncCert);
    	} catch (Exception e) {
    		e.printStackTrace();
    		throw new CMPException( 3, "on saving ca certs[" + e.toString() + "]");
    	} 
    	}
		
		return ret;
	} catch (Throwable t) {
		// Rethrows whatever escaped, checked or not, without wrapping it.
		throw sneakyThrow(t);
	}
	}
	
	/**
	 * Two paths: when oldalias names a certificate entry it is treated as the CA and fills the
	 * issuer and recipient fields; otherwise alias must name the user's signing certificate, which
	 * fills the sender fields, searches the keystore for the issuing CA and loads an encryption
	 * key pair if one exists.
	 */
	@Override
	protected void loadKeyPair( CMPContext context, KeyStore store, String alias, String passwd, String oldalias) 
	{
	try {
	try {
    	if ( oldalias != null && keyStore.isCertificateEntry( oldalias ) ) { // ca
    		X509CertImpl caCert;
		
            if (keyStore.isKeyEntry( oldalias) ) {
                throw new CMPException( 3, "this is key entry");
            } else {
                caCert = (X509CertImpl)keyStore.getCertificate( oldalias );
    		
                context.setIssuerSignCert(caCert);
                String recipientDN = caCert.getSubjectDN().toString();
                context.setRecipientDN( recipientDN ); 
                SubjectKeyIdentifier kid = new SubjectKeyIdentifier(caCert.getExtensionValue("2.5.29.14"));
				
                context.setRecipientKID( kid.getKID());

                // The encryption CA certificate is expected under the CA alias plus ENC_SUFFIX;
                // without it the request cannot proceed.
                Certificate caEncCert = keyStore.getCertificate(oldalias + ENC_SUFFIX);
                if (caEncCert == null) {
                    throw new CMPException( 3, "no encryption CA cert!");
                }
                context.setIssuerEncCert(caEncCert);
                context.setCAAlias( oldalias ); // it is CA
            }
        } else {
            if ( alias != null &&  keyStore.isCertificateEntry( alias ) ) {
		
                Certificate oldEncCert = null;
                PublicKey certPubKey = null;
                PrivateKey oldEncPrivKey = null;

                X509CertImpl oldSignCert = (X509CertImpl)keyStore.getCertificate( alias );
                context.setUserAlias( alias );
                context.setOldSignCertificate( oldSignCert ); // old cert
				
                certPubKey = oldSignCert.getPublicKey();
                String senderDN = oldSignCert.getSubjectDN().getName();
                SubjectKeyIdentifier skid = new SubjectKeyIdentifier(oldSignCert.getExtensionValue("2.5.29.14"));
				
                // The sender KID set here is overwritten by requestIR, which sets its own value
                // after this call.
                context.setSenderKID(skid.getKID());
                context.setSender( new GeneralName( "DN:" + senderDN ));
                context.setOldSignPubKey( certPubKey ); // old cert's public key
				
                // find the issuing CA cert by comparing the O= part of its subject with the user cert's issuer
                Enumeration aliases = keyStore.aliases();
                while(aliases.hasMoreElements()) {
                    String aliasName = (String)aliases.nextElement();
                    // The user's own alias is skipped, and the break below means the first
                    // matching alias in the keystore's enumeration order wins.
                    if( ! ( aliasName.equals(alias) ) && keyStore.isCertificateEntry(aliasName)) {
                        X509CertImpl tmpCACert = (X509CertImpl)keyStore.getCertificate(aliasName);
						
                        String subjectStr = tmpCACert.getSubjectDN().toString();
                        String issuerStr = oldSignCert.getIssuerDN().toString();
						
                        // Example: subject "CN=ca, O=Example, C=KR" yields "EXAMPLE". A DN with no
                        // comma after the O= value makes indexOf return -1, so substring throws
                        // and the outer catch turns it into code 3.
                        int po1 = subjectStr.indexOf("O=");
                        int po2 = subjectStr.indexOf(",", po1);
                        subjectStr = subjectStr.substring(po1 + 2, po2).toUpperCase();
						
                        int po3 = issuerStr.indexOf("O=");
                        int po4 = issuerStr.indexOf(",", po3);
                        issuerStr = issuerStr.substring(po3 + 2, po4).toUpperCase(); 
						
                        if( subjectStr.equals( issuerStr))
                        {	
                            // put issuer sign cert into context
                            context.setIssuerSignCert( tmpCACert );
                            context.setRecipientDN(tmpCACert.getSubjectDN().toString());
                            SubjectKeyIdentifier tmpKid = new SubjectKeyIdentifier(tmpCACert.getExtensionValue("2.5.29.14"));
				
                            context.setRecipientKID( tmpKid.getKID() );

                            oldEncCert = keyStore.getCertificate(aliasName+ENC_SUFFIX);
							
                            if(oldEncCert == null) {
                                throw new CMPException( 3, "sign cert exist, but no encryption CA cert!");
                            }
							
                            // put also encryption ca cert
                            context.setIssuerEncCert(oldEncCert);
                            context.setCAAlias(aliasName);

                            break;
                        }
                    }
                }

                // An encryption key entry means two certificates exist, so its public key, private
                // key and certificate go into the context and the method returns before the count
                // check below.
                if( keyStore.isKeyEntry( alias + ENC_SUFFIX ) ) {
                        certPubKey = keyStore.getCertificate( alias + ENC_SUFFIX ).getPublicKey();
                        // passwd is used only here; a null password fails with a
                        // NullPointerException, reported as code 3.
                        oldEncPrivKey = (PrivateKey) keyStore.getKey( alias+ENC_SUFFIX, passwd.toCharArray() );
			                		
                        context.setOldEncPubKey( certPubKey );
                        context.setOldEncPrivKey( oldEncPrivKey );

                        context.setOldEncCertificate((X509Certificate) keyStore.getCertificate(alias + ENC_SUFFIX));
                        return;
                }

                // With no encryption key pair only a signing certificate can be renewed;
                // requestKUR sets the count before calling here, so this downgrade makes it expect
                // one response.
                if (context.getRequestCertNum() == 2) {
                    System.err.println("Waring! request certificate number is 2, but only one available!!");
                    context.setRequestCertNum(1);
                }
            } else {
                throw new CMPException( 3, "no such key or cerfiticate entry");
            }
        }

        } catch (CMPException e) {
        	throw e;
        } catch (Exception e) {
        	e.printStackTrace();
        	// Every non-CMP failure, including keystore and cast errors, is reported as code 3
        	// with the original text.
        	throw new CMPException( 3, "fail to retrive key pair from keystore[" + e.toString() + "]");
        } 
	} catch (Throwable t) {
		throw sneakyThrow(t);
	}
	}

	/**
	 * Wraps the key as a PKCS#8 EncryptedPrivateKeyInfo under a password-based scheme and returns
	 * its DER encoding; a fresh 8-byte random salt makes each call's output differ even for the
	 * same key and password.
	 */
	public byte[] getEncUserPrivateKey(
		PrivateKey userPriKey, String passwd) 
	throws
        	IOException, CloneNotSupportedException, NoSuchAlgorithmException,
        	NoSuchProviderException, InvalidKeySpecException, InvalidParameterSpecException,
        	BadPaddingException
    {
        	AlgorithmID keyWrapAlgo = new AlgorithmID( "1.2.410.200004.1.15" );

        	PrivateKeyInfo priKeyInfo = new PrivateKeyInfo(userPriKey);
        	PBEKeySpec pbeKeySpec = new PBEKeySpec(passwd.toCharArray());

        	AlgorithmParameters algoParams =
            	AlgorithmParameters.getInstance("PBE");
        	byte[] salt = new byte[8];
        	SecureRandom secureRandom =
            	SecureRandom.getInstance("FIPS186-2Appendix3","Lordara");
        	secureRandom.nextBytes(salt);

        	// The salt and 2048 iterations are encoded into the algorithm identifier so that
        	// whoever decrypts can recover them.
        	algoParams.init(new PBEParameterSpec(salt, 2048));
        	keyWrapAlgo.setParameter(algoParams.getEncoded());
        	EncryptedPrivateKeyInfo encUserprikey =
            	new EncryptedPrivateKeyInfo( priKeyInfo, pbeKeySpec, keyWrapAlgo );

        	return encUserprikey.getEncoded();
	}


	/**
	 * Seeds keyStore before a request: the signing certificate goes under certType and the
	 * encryption one under certType plus "_enc", the same pairing fetchCaCerts writes for CA
	 * certificates; null arguments skip their entry.
	 */
	public void initKeyStore( String certType, String signCert, String encCert, String userAlias) 
	throws Exception
	{
		this.certType = certType; 
		if (signCert != null) {
			X509Certificate x509SignCert = x509CertificateInfo.loadCertificate(signCert.getBytes());
			keyStore.setCertificateEntry(certType, x509SignCert);
		}		
		
		if (encCert != null) {
			X509Certificate x509EncCert = x509CertificateInfo.loadCertificate(encCert.getBytes());
			keyStore.setCertificateEntry(certType + "_enc", x509EncCert);
		}
		
		// The certificate currently selected on the USIM is stored under userAlias; when the
		// adapter returns null nothing is stored.
		Certificate userCert = adapter.getSelectedUserCertificate();
		if (userCert != null){
			keyStore.setCertificateEntry(userAlias, userCert);
		}
	}
	
	@Override
	public void requestIR( String alias,  String passwd, String actTime, String caAlias, String keyInfo, String autCode, int nofcert ) 
	{
	try {
	CMPContext context = new CMPContext(cmpConfig);
	// caAlias is passed as the old alias, so when it names a certificate entry the CA path runs
	// and alias is not consulted.
	loadKeyPair(context, keyStore, alias, passwd, caAlias);

    	// Set after loadKeyPair so the reference number and authorization code replace the key ID
    	// and sender data it may have filled.
    	context.setSenderKID( keyInfo.getBytes() );
    	context.setAuthCode( autCode.getBytes() );
	context.setURI(serverUri);

    	// The caller's count is set after loadKeyPair and replaces any value that call set.
    	context.setRequestCertNum( nofcert );
    	context.setIdn( actTime );
    	context.setKeysize( keySize );
	context.setSignAlgorithm( signAlgorithm );
  	context.setFreeText(freeText);

	// 1. format 
	try {
    	PKIMessage ipmsg = new USIM_PKIMessageFormatter_YesSign( adapter ).format(context, 0); // ir

    	// 2. transport
    	CMPTransport transport = getTransport(context);
    	try {
	    PKIMessage rrmsg = transport.process(ipmsg);
        
    PKIMessageDump.dumpFile( rrmsg, "ip_yessign.dump"); 

	    checkResponse(context, rrmsg, 1); // ip
	
    	// 4. [optional] check the response
        CertRepMessage body = (CertRepMessage)rrmsg.getContentBody();
        
        // The count of responses must match the count requested; with two, the second carries the
        // encryption certificate.
        if ( body.nOfResponses() != context.getRequestCertNum() )
        {
            throw new CMPException( 1, "expected number of response is only one, but this time[" + body.nOfResponses() + "]");
        }
        // The first response always holds the signing certificate; a failed status stops the flow
        // before the confirmation is sent.
        CertResponse resp = body.responseAt(0);
		checkStatus(resp.getStatusInfo());
        context.setSignCertificate(resp.getIssuedCert());
            
     	if (context.getRequestCertNum() == 2) {
    	    CertResponse respEnc = body.responseAt(1);
		    checkStatus(respEnc.getStatusInfo());
            EncryptedValue enCert = respEnc.getCertifiedKeyPair().getEncryptedCert();
			
    		// The IV parameter is the DER OCTET STRING of a fixed 16-byte ASCII string, 18 bytes
    		// in all: tag, length and 16 content bytes.
    		DEREncoder derEncoder = new DEREncoder();
	    	derEncoder.encodeOctetString("0123456789012345".getBytes());
			byte[] iv = derEncoder.toByteArray();
	    	enCert.setSymmAlg(new AlgorithmID("SEEDcbc", iv));
	        
			// Decrypts with the context's encryption private key; the result is parsed as a DER
			// certificate.
			byte[] genPWBytes = enCert.getData(context.getEncPrivKey());
	    	context.setEncCertificate(new X509CertImpl(genPWBytes));
    	}
	    
	    // 6. CONF message
	    PKIMessage confmsg = PKIMessageFormatter_YesSign.format(context, 19); // pkiconf
	    // The confirmation goes over the same transport before it is closed; its reply is not
	    // examined.
	    transport.process(confmsg);
    	} finally {
    	    transport.close();
    	}
    	} catch ( CMPException e)
    	{
	    	throw e; 
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	throw new CMPException( 1, "on processing IR[" + e.toString() + "]");
	    }
	
  	// 5. save cert into key store
	try {
		// Storing happens only after the exchange and confirmation succeed; the signing
		// certificate replaces the entry under alias and is also handed to the adapter.
		keyStore.setCertificateEntry(alias, context.getSignCertificate() );
		
		adapter.setBufferUserCertificate(context.getSignCertificate());
		
		if (context.getRequestCertNum() == 2) {
		    keyStore.setCertificateEntry((alias + ENC_SUFFIX), context.getEncCertificate());
		}
	} catch (Exception e) {
	    e.printStackTrace();
	    throw new CMPException( 3, "on saving private key and cert into keystore[" + e.toString() + "]");
  	} 
	} catch (Throwable t) {
		throw sneakyThrow(t);
	}
	}

	@Override
	public void requestKUR( String alias,  String passwd, String actTime, int nofcert ) 
	{
	try {
		// The count is set before loadKeyPair so its downgrade to one certificate, when no
		// encryption key pair exists, takes effect.
		CMPContext context = new CMPContext(cmpConfig);
		context.setURI(serverUri);
		context.setRequestCertNum( nofcert );
		context.setIdn( actTime );
		context.setKeysize( keySize );
	
		// load old signing cert
		loadKeyPair(context, keyStore, alias, passwd, null);

		try{
			// One formatter instance builds both the kur and the confirmation, so both come from
			// the same context.
			USIM_PKIMessageFormatter_YesSign fmt = new USIM_PKIMessageFormatter_YesSign( adapter );
			PKIMessage rrmsg;
			
			// 1. format
			rrmsg = fmt.format(context, 7); // kur
	
			//2. transport
			CMPTransport transport = getTransport(context);
			try {
			PKIMessage krmsg = transport.process(rrmsg);
		
			PKIMessageDump.dumpFile( krmsg, "kup_yessign-usim.dump"); 
			checkResponse(context, krmsg, 8); // kup
	
			//4. [optional] check the response
			CertRepMessage body = (CertRepMessage)krmsg.getContentBody();
		
			if ( body.nOfResponses() != context.getRequestCertNum() )
			{
			    // Same rule as in requestIR: the number of responses must equal the requested
			    // count.
			    throw new CMPException( 1, "expected number of response is " + context.getRequestCertNum() + ", but this time[" + body.nOfResponses() + "]");
			}
			CertResponse response = body.responseAt(0);
			checkStatus(response.getStatusInfo());
			context.setSignCertificate(response.getIssuedCert());
	
			if ( context.getRequestCertNum() == 2 ) {
			    CertResponse response1 = body.responseAt(1);
			    checkStatus(response1.getStatusInfo());
			    
			    EncryptedValue enCert = response1.getCertifiedKeyPair().getEncryptedCert();
				
				DEREncoder derEncoder = new DEREncoder();
				derEncoder.encodeOctetString("0123456789012345".getBytes());
				byte[] iv = derEncoder.toByteArray();
		        enCert.setSymmAlg(new AlgorithmID("SEEDcbc", iv));
	
			    // Same decryption as in requestIR: SEED-CBC with the fixed IV, using the context's
			    // encryption private key.
			    byte[] genPWBytes = enCert.getData(context.getEncPrivKey());
		    	
			    context.setEncCertificate(new X509CertImpl(genPWBytes));
			}
	
			// 5. CONF message
			PKIMessage confmsg = fmt.format(context, 19); // pkiconf
	        		
			transport.process(confmsg);
			} finally {
			transport.close();
			}
		} catch ( CMPException e)
		{
		    throw e; 
		} 
		catch (Exception e) {
		    e.printStackTrace();
		    throw new CMPException( 1, "on processing KUR[" + e.toString() + "]");
		}
	
		// 6. save cert into key store / private key -- already in the keystore
		try {
	    		// The renewed signing certificate replaces the old one under the same alias and is
	    		// pushed to the adapter; the encryption certificate is replaced only when two were
	    		// requested.
	    		keyStore.setCertificateEntry(alias, context.getSignCertificate() );
	    		
	    		adapter.setBufferUserCertificate(context.getSignCertificate());
	    		
	    		// enc
	    		if(context.getRequestCertNum() == 2) {
				keyStore.setCertificateEntry((alias + ENC_SUFFIX), context.getEncCertificate());
			}
		} catch (Exception e) {
	    		e.printStackTrace();
	    		throw new CMPException( 3, "on saving private key and cert into keystore[" + e.toString() + "]");
		} 
	} catch (Throwable t) {
		throw sneakyThrow(t);
	}
	}

	// rethrows a checked exception from a method that does not declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so the original throwable leaves unchanged; the
		// RuntimeException return type lets callers write throw sneakyThrow(t) so the compiler
		// sees the method end there.
		throw (T) thrown;
	}
}
