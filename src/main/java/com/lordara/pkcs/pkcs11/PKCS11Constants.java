package com.lordara.pkcs.pkcs11;

/**
 * PKCS #11 v2 constants used by this package.
 */
public interface PKCS11Constants
{
	// object classes
	public static final long CKO_DATA = 0L;
	public static final long CKO_CERTIFICATE = 1L;
	public static final long CKO_PUBLIC_KEY = 2L;
	public static final long CKO_PRIVATE_KEY = 3L;
	public static final long CKO_SECRET_KEY = 4L;

	// key types
	public static final long CKK_RSA = 0L;
	public static final long CKK_DSA = 1L;
	public static final long CKK_DH = 2L;
	public static final long CKK_GENERIC_SECRET = 16L;
	public static final long CKK_RC2 = 17L;
	public static final long CKK_RC4 = 18L;
	public static final long CKK_DES = 19L;
	public static final long CKK_DES2 = 20L;
	public static final long CKK_DES3 = 21L;
	public static final long CKK_RC5 = 25L;
	public static final long CKK_SEED = 3728959909L;

	// certificate types
	public static final long CKC_X_509 = 0L;

	// attributes
	public static final long CKA_CLASS = 0L;
	public static final long CKA_PRIVATE = 2L;
	public static final long CKA_APPLICATION = 0x10L;
	public static final long CKA_VALUE = 0x11L;
	public static final long CKA_OBJECT_ID = 0x12L;
	public static final long CKA_CERTIFICATE_TYPE = 0x80L;
	public static final long CKA_ISSUER = 0x81L;
	public static final long CKA_SERIAL_NUMBER = 0x82L;
	public static final long CKA_KEY_TYPE = 0x100L;
	public static final long CKA_SUBJECT = 0x101L;
	public static final long CKA_ID = 0x102L;
	public static final long CKA_SENSITIVE = 0x103L;
	public static final long CKA_ENCRYPT = 0x104L;
	public static final long CKA_DECRYPT = 0x105L;
	public static final long CKA_WRAP = 0x106L;
	public static final long CKA_UNWRAP = 0x107L;
	public static final long CKA_SIGN = 0x108L;
	public static final long CKA_SIGN_RECOVER = 0x109L;
	public static final long CKA_VERIFY = 0x10AL;
	public static final long CKA_VERIFY_RECOVER = 0x10BL;
	public static final long CKA_DERIVE = 0x10CL;
	public static final long CKA_START_DATE = 0x110L;
	public static final long CKA_END_DATE = 0x111L;
	public static final long CKA_MODULUS = 0x120L;
	public static final long CKA_PUBLIC_EXPONENT = 0x122L;
	public static final long CKA_PRIVATE_EXPONENT = 0x123L;
	public static final long CKA_PRIME = 0x130L;
	public static final long CKA_SUBPRIME = 0x131L;
	public static final long CKA_BASE = 0x132L;
	public static final long CKA_VALUE_LEN = 0x161L;
	public static final long CKA_EXTRACTABLE = 0x162L;
	public static final long CKA_LOCAL = 0x163L;
	public static final long CKA_NEVER_EXTRACTABLE = 0x164L;
	public static final long CKA_ALWAYS_SENSITIVE = 0x165L;
	public static final long CKA_AUTH_PIN_FLAGS = 0x201L;

	// slot and token flags
	public static final long CKF_TOKEN_PRESENT = 0x1L;
	public static final long CKF_REMOVABLE_DEVICE = 0x2L;
	public static final long CKF_HW_SLOT = 0x4L;
	// session flags
	public static final long CKF_RW_SESSION = 0x2L;
	public static final long CKF_SERIAL_SESSION = 0x4L;

	// session states
	public static final long CKS_RO_PUBLIC_SESSION = 0L;
	public static final long CKS_RO_USER_FUNCTIONS = 1L;
	public static final long CKS_RW_PUBLIC_SESSION = 2L;
	public static final long CKS_RW_USER_FUNCTIONS = 3L;
	public static final long CKS_RW_SO_FUNCTIONS = 4L;

	// user types
	public static final long CKU_SO = 0L;
	public static final long CKU_USER = 1L;

	// mechanisms
	public static final long CKM_RSA_PKCS = 0x1L;
	public static final long CKM_DES3_ECB = 0x132L;
	public static final long CKM_DES3_CBC = 0x133L;
	public static final long CKM_SEED_ECB = 0x651L;
	public static final long CKM_SEED_CBC = 0x652L;
	public static final long CKM_SEED_CBC_PAD = 0x655L;

	// return values
	public static final long CKR_ATTRIBUTE_SENSITIVE = 0x11L;
	public static final long CKR_ATTRIBUTE_TYPE_INVALID = 0x12L;
	public static final long CKR_ENCRYPTED_DATA_INVALID = 0x40L;
	public static final long CKR_KEY_HANDLE_INVALID = 0x60L;
	public static final long CKR_KEY_NOT_WRAPPABLE = 0x69L;
	public static final long CKR_MECHANISM_INVALID = 0x70L;
	public static final long CKR_OBJECT_HANDLE_INVALID = 0x82L;
	public static final long CKR_OPERATION_NOT_INITIALIZED = 0x91L;
	public static final long CKR_PIN_INCORRECT = 0xA0L;
	public static final long CKR_SESSION_HANDLE_INVALID = 0xB3L;
	public static final long CKR_SLOT_ID_INVALID = 0x3L;
	public static final long CKR_USER_NOT_LOGGED_IN = 0x101L;
}
