/*
 * Stand-in for the smart-certificate app's service (another program, which can't be had here):
 * SmartCertAidlService as a plain in-process binder. It keeps what it is given: the certificates and
 * private keys written to it (PKCS#8 DER) or made by genKeyPair, each with its VID random, the PIN
 * (login; 5 tries, then locked), the filters, OID policies and unsigned attributes set, and the last
 * result. It signs with the stored keys: PKCS#1 (SHA256withRSA) or a CMS SignedData with the content.
 * The app's own screens, updates and server are not rebuilt. A host registers `service` for the bind
 * of SmartCertAidl.
 */
package stubs.smartcert;

import android.util.Base64;

import com.soltato.usim.smartcert3rd.SmartCertAidlService;
import com.soltato.usim.smartcert3rd.SmartCertBag;
import com.soltato.usim.smartcert3rd.SmartCertFilterType;
import com.soltato.usim.smartcert3rd.SmartCertInfoType;
import com.soltato.usim.smartcert3rd.SmartCertKeyPairAlg;
import com.soltato.usim.smartcert3rd.SmartCertResult;
import com.soltato.usim.smartcert3rd.SmartCertSignAlg;
import com.soltato.usim.smartcert3rd.SmartCertSignOption;
import com.soltato.usim.smartcert3rd.SmartCertSignType;

import java.io.ByteArrayInputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.encoders.Hex;

public class SmartCertApp {
	static final int MAX_CERTS = 3, MIN_PIN = 6, MAX_PIN = 8, TRIES = 5;

	static class Entry {
		byte[] cert;
		PrivateKey key;
		byte[] publicKeyInfo;
		byte[] vidRandom = new byte[20];
		String idn;
	}

	private final List<Entry> entries = new ArrayList<Entry>();
	private final List<KeyPair> pendingKeys = new ArrayList<KeyPair>();
	private byte[] pin;
	private int tries = TRIES;
	private boolean loggedIn = false;
	private SmartCertResult last = new SmartCertResult("", SmartCertResult.SUCCESS);
	private String lastException = "";
	private byte[] lastSigned = null;
	/** Filters, OID policies and unsigned attributes as set by the client. */
	public final Map<String, String> settings = Collections.synchronizedMap(new HashMap<String, String>());
	public final List<Object[]> unsignedAttributes = Collections.synchronizedList(new ArrayList<Object[]>());

	/** pin null: the PIN is not set yet. */
	public SmartCertApp(String pin) {
		this.pin = pin == null ? null : pin.getBytes();
	}

	/** A certificate the app holds, with its key (PKCS#8 DER), VID random and identity number. */
	public synchronized void load(byte[] cert, byte[] pkcs8Key, byte[] vidRandom, String idn) throws Exception {
		Entry e = entry(cert, pkcs8Key);
		e.vidRandom = vidRandom;
		e.idn = idn;
		entries.add(e);
	}

	static Entry entry(byte[] cert, byte[] pkcs8Key) throws Exception {
		Entry e = new Entry();
		e.cert = cert;
		e.publicKeyInfo = x509(cert).getPublicKey().getEncoded();
		e.key = pkcs8Key == null ? null : KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pkcs8Key));
		return e;
	}

	static X509Certificate x509(byte[] der) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
	}

	private SmartCertResult result(int code, String desc) {
		return last = new SmartCertResult(desc, code);
	}

	private Entry at(int index) {
		if (index < 0 || index >= entries.size())
			throw new IllegalArgumentException("no certificate " + index);
		return entries.get(index);
	}

	private X509Certificate certAt(int index) {
		try {
			return x509(at(index).cert);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	private byte[] sign(Entry e, byte[] data, boolean pkcs7, String alg) throws Exception {
		if (!loggedIn)
			throw new IllegalStateException("login first");
		if (!pkcs7) {
			Signature s = Signature.getInstance(alg);
			s.initSign(e.key);
			s.update(data);
			return s.sign();
		}
		X509Certificate cert = x509(e.cert);
		CMSSignedDataGenerator g = new CMSSignedDataGenerator();
		g.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.build(new JcaContentSignerBuilder(alg).build(e.key), cert));
		g.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
		return lastSigned = g.generate(new CMSProcessableByteArray(data), true).getEncoded();
	}

	/** The kept unsigned attributes put into a SignedData. */
	private byte[] withUnsigned(byte[] signedData) throws Exception {
		CMSSignedData sd = new CMSSignedData(signedData);
		ASN1EncodableVector attrs = new ASN1EncodableVector();
		for (Object[] a : unsignedAttributes)
			attrs.add(new Attribute(new ASN1ObjectIdentifier((String) a[0]), new DERSet(new DEROctetString((byte[]) a[1]))));
		List<SignerInformation> signers = new ArrayList<SignerInformation>();
		for (SignerInformation si : sd.getSignerInfos().getSigners())
			signers.add(SignerInformation.replaceUnsignedAttributes(si, new AttributeTable(attrs)));
		return CMSSignedData.replaceSigners(sd, new SignerInformationStore(signers)).getEncoded();
	}

	private String fail(Exception e) {
		lastException = e.toString();
		return null;
	}

	static String date(java.util.Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
	}

	public final SmartCertAidlService.Stub service = new SmartCertAidlService.Stub() {
		public SmartCertResult isServiceValid(boolean noDialog, String companyName, String productName, int inputPinLen) {
			synchronized (SmartCertApp.this) {
				settings.put("company", companyName);
				return result(SmartCertResult.SUCCESS, "service valid");
			}
		}

		public SmartCertResult getIsServiceValidState() {
			return last;
		}

		public SmartCertResult getResultCode() {
			return last;
		}

		public String getLastExceptions() {
			return lastException;
		}

		public int getUpdateState() {
			return 0;
		}

		public String getUpdateURL() {
			return "";
		}

		public String getRegisterURL() {
			return "";
		}

		public int getRegisterSessionTimout() {
			return 0;
		}

		public boolean isInitPin() {
			return pin == null;
		}

		public boolean isPinLocked() {
			return tries == 0;
		}

		public int getRetryPinCount() {
			return tries;
		}

		public int getMinPinLen() {
			return MIN_PIN;
		}

		public int getMaxPinLen() {
			return MAX_PIN;
		}

		public int getMaxCertCount() {
			return MAX_CERTS;
		}

		public SmartCertResult login(byte[] password) {
			synchronized (SmartCertApp.this) {
				if (pin == null)
					return result(SmartCertResult.PASSWORD_NOT_INIT_PIN, "PIN not set");
				if (tries == 0)
					return result(SmartCertResult.PASSWORD_PINCODE_LOCK_ERROR, "PIN locked");
				if (password == null || password.length < MIN_PIN || password.length > MAX_PIN)
					return result(SmartCertResult.PASSWORD_INCORRECT_PIN_LEN_RANGE, "PIN length");
				loggedIn = Arrays.equals(pin, password);
				tries = loggedIn ? TRIES : tries - 1;
				return loggedIn ? result(SmartCertResult.SUCCESS, "login")
						: result(SmartCertResult.PASSWORD_INCORRECT_PIN_NUMBER, "wrong PIN, " + tries + " tries left");
			}
		}

		public void logout() {
			loggedIn = false;
		}

		public int getCertCount(String derCAs) {
			return entries.size();
		}

		public byte[] getCertificate(int i, String derCAs) {
			synchronized (SmartCertApp.this) {
				return at(i).cert;
			}
		}

		public String getSubjectDN(int i, String derCAs) {
			return certAt(i).getSubjectX500Principal().getName();
		}

		public String getIssuerDN(int i, String derCAs) {
			return certAt(i).getIssuerX500Principal().getName();
		}

		public String getSerialNumber(int i, String derCAs) {
			return certAt(i).getSerialNumber().toString(16);
		}

		public String getExpiredDate(int i, String derCAs) {
			return date(certAt(i).getNotAfter());
		}

		public String getValidStartDate(int i, String derCAs) {
			return date(certAt(i).getNotBefore());
		}

		public String getSubjectAltName(int i, String derCAs) {
			byte[] ext = certAt(i).getExtensionValue("2.5.29.17");
			return ext == null ? null : Hex.toHexString(ext);
		}

		public String getCertificatePolicy(int i, boolean isSubCA, String derCAs) {
			byte[] ext = certAt(i).getExtensionValue("2.5.29.32");
			if (ext == null)
				return null;
			CertificatePolicies p = CertificatePolicies.getInstance(DEROctetString.getInstance(ext).getOctets());
			return p.getPolicyInformation()[0].getPolicyIdentifier().getId();
		}

		/** The value of the attribute named (CN, OU, O, C) in the first certificate's subject. */
		public String getDNAttributeValue(String derCAs, String name) {
			String[] all = getDNAttributeValues(derCAs, name);
			return all.length == 0 ? null : all[0];
		}

		public String[] getDNAttributeValues(String derCAs, String name) {
			synchronized (SmartCertApp.this) {
				List<String> values = new ArrayList<String>();
				try {
					for (int i = 0; i < entries.size(); i++)
						for (Rdn rdn : new LdapName(getSubjectDN(i, derCAs)).getRdns())
							if (rdn.getType().equalsIgnoreCase(name))
								values.add(rdn.getValue().toString());
				} catch (Exception e) {
					fail(e);
				}
				return values.toArray(new String[0]);
			}
		}

		public byte[] getVIDRandom(int i, String derCAs) {
			synchronized (SmartCertApp.this) {
				return loggedIn ? at(i).vidRandom : null;
			}
		}

		public String getVIDRandomBase64(int i, String derCAs) {
			byte[] r = getVIDRandom(i, derCAs);
			return r == null ? null : Base64.encodeToString(r, Base64.NO_WRAP);
		}

		/** True when the identity number given matches the one kept for the certificate. */
		public boolean verifyID(int i, byte[] verifyData, String derCAs) {
			synchronized (SmartCertApp.this) {
				return verifyData != null && at(i).idn != null && at(i).idn.equals(new String(verifyData));
			}
		}

		public int findCertIndex(String issuerDN, String serialNumber, String vidRandom, String verifyData) {
			for (int i = 0; i < entries.size(); i++)
				if (getIssuerDN(i, null).equals(issuerDN) && getSerialNumber(i, null).equalsIgnoreCase(serialNumber))
					return i;
			return -1;
		}

		public byte[] getSignedData(int i, SmartCertSignType type, SmartCertSignOption option, byte[] data, String value, String userDN) {
			synchronized (SmartCertApp.this) {
				try {
					byte[] out = sign(at(i), data, type == SmartCertSignType.PKCS7, "SHA256withRSA");
					result(SmartCertResult.SUCCESS, "signed");
					return out;
				} catch (Exception e) {
					result(SmartCertResult.GENERAL_ERROR, e.getMessage());
					fail(e);
					return null;
				}
			}
		}

		public String getSignedDataBase64(int i, SmartCertSignType type, SmartCertSignOption option, byte[] data, String value, String userDN) {
			byte[] out = getSignedData(i, type, option, data, value, userDN);
			return out == null ? null : Base64.encodeToString(out, Base64.NO_WRAP);
		}

		/** Signs with the key whose public key info is given. */
		public byte[] getSignature(byte[] message, SmartCertSignAlg alg, byte[] publicKeyInfo) {
			synchronized (SmartCertApp.this) {
				for (Entry e : entries)
					if (Arrays.equals(e.publicKeyInfo, publicKeyInfo))
						try {
							return sign(e, message, false, alg == SmartCertSignAlg.SHA1withRSA ? "SHA1withRSA" : "SHA256withRSA");
						} catch (Exception ex) {
							fail(ex);
						}
				return null;
			}
		}

		/** The public key info of a key the app holds, given as that info or as its certificate. */
		public byte[] getPublicKey(byte[] keyOrCert) {
			synchronized (SmartCertApp.this) {
				byte[] info = keyOrCert;
				try {
					info = x509(keyOrCert).getPublicKey().getEncoded();
				} catch (Exception notACertificate) {
					// a public key info itself
				}
				for (KeyPair k : pendingKeys)
					if (Arrays.equals(k.getPublic().getEncoded(), info))
						return info;
				for (Entry e : entries)
					if (Arrays.equals(e.publicKeyInfo, info))
						return info;
				return null;
			}
		}

		public boolean possibleKeyGen() {
			return entries.size() + pendingKeys.size() < MAX_CERTS;
		}

		/** A key pair kept until its certificate is written; the public key info is returned. */
		public byte[] genKeyPair(SmartCertKeyPairAlg alg) {
			synchronized (SmartCertApp.this) {
				if (!loggedIn || !possibleKeyGen())
					return null;
				try {
					KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
					g.initialize(alg == SmartCertKeyPairAlg.RSA1024 ? 1024 : 2048);
					KeyPair k = g.generateKeyPair();
					pendingKeys.add(k);
					return k.getPublic().getEncoded();
				} catch (Exception e) {
					fail(e);
					return null;
				}
			}
		}

		public SmartCertResult writeCertAndPriKey(byte[] cert, byte[] p1Key, byte[] p2Key, String roleName) {
			synchronized (SmartCertApp.this) {
				if (!loggedIn)
					return result(SmartCertResult.SERVICE_NOT_LOGIN_READY, "login first");
				if (entries.size() >= MAX_CERTS)
					return result(SmartCertResult.SERVICE_NOT_ENOUGH_CERT_STORAGE, "no room");
				try {
					Entry e = entry(cert, p1Key);
					new SecureRandom().nextBytes(e.vidRandom);
					entries.add(e);
					return result(SmartCertResult.SUCCESS, "written");
				} catch (Exception ex) {
					fail(ex);
					return result(SmartCertResult.INVALID_PARAMETER, ex.getMessage());
				}
			}
		}

		/** The certificate of a key made by genKeyPair. */
		public SmartCertResult writeCertificate(byte[] cert, byte[] datas, String roleName) {
			synchronized (SmartCertApp.this) {
				try {
					Entry e = entry(cert, null);
					for (KeyPair k : pendingKeys)
						if (Arrays.equals(k.getPublic().getEncoded(), e.publicKeyInfo)) {
							pendingKeys.remove(k);
							e.key = k.getPrivate();
							if (datas != null && datas.length == 20)
								e.vidRandom = datas;
							entries.add(e);
							return result(SmartCertResult.SUCCESS, "written");
						}
					return result(SmartCertResult.SERVICE_NOT_EXIST_KEYID_IN_USIM, "no key for this certificate");
				} catch (Exception ex) {
					fail(ex);
					return result(SmartCertResult.INVALID_PARAMETER, ex.getMessage());
				}
			}
		}

		public SmartCertResult deleteCertAndPriKey(int i, String subject) {
			synchronized (SmartCertApp.this) {
				if (!loggedIn)
					return result(SmartCertResult.SERVICE_NOT_LOGIN_READY, "login first");
				at(i);
				entries.remove(i);
				return result(SmartCertResult.SUCCESS, "deleted");
			}
		}

		/** This phone has no certificates on a memory card. */
		public SmartCertBag readCertFromSD(String rootStorePW) {
			return new SmartCertBag();
		}

		public SmartCertResult deleteSDMemoryCert(String subject) {
			return result(SmartCertResult.SERVICE_NOT_EXIST_FILTER_CERT, "no memory card certificate");
		}

		public String getTokenInfo(SmartCertInfoType type) {
			return type == null ? null : type == SmartCertInfoType.SERIAL ? "0000000001" : "USIM";
		}

		public void setFilter(SmartCertFilterType type, String keyUsage, String filter) {
			settings.put("filter." + type, keyUsage + "|" + filter);
		}

		public void setOIDPolicy(String oidValue, String policyOid) {
			settings.put("policy." + oidValue, policyOid);
		}

		public void addUnSignedAttribute(String oid, byte[] value) {
			unsignedAttributes.add(new Object[] { oid, value });
		}

		/** The last SignedData made, with the kept unsigned attributes. */
		public byte[] addUnSignedAttributeWithSignedData(byte[] signedData) {
			try {
				return withUnsigned(signedData != null ? signedData : lastSigned);
			} catch (Exception e) {
				fail(e);
				return null;
			}
		}

		public String addUnSignedAttributeWithSignedDataBase64(String signedData) {
			byte[] out = addUnSignedAttributeWithSignedData(signedData == null ? null : Base64.decode(signedData, Base64.DEFAULT));
			return out == null ? null : Base64.encodeToString(out, Base64.NO_WRAP);
		}
	};
}
