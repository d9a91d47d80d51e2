/*
 * Pairs a public and a private key object. Either may be replaced on its own, and nothing checks
 * that the two match or are non-null.
 */
package com.lordara.pkcs.pkcs11.objects;

public class PKCS11KeyPair 
{
	protected PrivateKey privateKey;
	protected PublicKey publicKey;

	public PKCS11KeyPair(PublicKey publicKey, PrivateKey privateKey) {
		this.privateKey = privateKey;
		this.publicKey = publicKey;
	}

	public PrivateKey getPrivateKey() 
	{ 
		return privateKey;	
	}

	public PublicKey getPublicKey() 
	{ 
		return publicKey;
	}

	public void setPrivateKey(PrivateKey key) 
	{ 
		privateKey = key;
	}

	public void setPublicKey(PublicKey key)  
	{ 
		publicKey = key;
	}

}
