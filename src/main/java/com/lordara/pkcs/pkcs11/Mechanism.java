package com.lordara.pkcs.pkcs11;

import com.lordara.pkcs.pkcs11.data.CK_MECHANISM;

/**
 * A token mechanism with its optional parameter.
 */
public class Mechanism
{
	public static final Mechanism RSA_PKCS = new Mechanism(PKCS11Constants.CKM_RSA_PKCS);
	public static final Mechanism DES3_ECB = new Mechanism(PKCS11Constants.CKM_DES3_ECB);
	public static final Mechanism DES3_CBC = new Mechanism(PKCS11Constants.CKM_DES3_CBC);
	public static final Mechanism SEED_ECB = new Mechanism(PKCS11Constants.CKM_SEED_ECB);
	public static final Mechanism SEED_CBC = new Mechanism(PKCS11Constants.CKM_SEED_CBC);
	public static final Mechanism SEED_CBC_PAD = new Mechanism(PKCS11Constants.CKM_SEED_CBC_PAD);

	private long code;
	private byte[] parameter;

	public Mechanism(long code)
	{
		this.code = code;
	}

	public long getMechanismCode()
	{
		return code;
	}

	public void setParameter(byte[] parameter)
	{
		this.parameter = parameter;
	}

	public CK_MECHANISM toCK_MECHANISM()
	{
		return new CK_MECHANISM(code, parameter);
	}
}
