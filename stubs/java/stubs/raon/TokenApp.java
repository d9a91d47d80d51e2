/*
 * Stand-in for the carrier's mobile-token app (another program, which can't be had here): its
 * service com.dalleria.service.IRemoteInterface as a plain in-process binder. It keeps what it is
 * given: the certificates and keys of its USIM rooms (load), the PIN with its tries, each room's
 * VID random and identity number, and the requests it can't carry out itself (issue and import go
 * to the carrier's CA and files, which are not rebuilt: they are recorded in `requests` and refused
 * with code -300). Signatures are made with the room's key: PKCS#1 SHA256withRSA, or a CMS
 * SignedData with the content, both in Base64. A host registers `service` for the bind intent of
 * the token app.
 */
package stubs.raon;

import android.util.Base64;

import com.dalleria.service.GetCertList;
import com.dalleria.service.GetCertList_Parcel;
import com.dalleria.service.IRemoteInterface;

import java.io.ByteArrayInputStream;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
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

public class TokenApp {
	static final int ROOMS = 3, WRONG_PIN = -206, LOCKED = -207, NO_CERT = -210, NOT_HERE = -300;

	static class Room {
		byte[] cert;
		PrivateKey key;
		byte[] vidRandom;
		String idn;
	}

	private final Room[] rooms = new Room[ROOMS];
	private String pin;
	private int tries = 5;
	private byte[] lastSigned = null;
	/** Issue and import requests, as given. */
	public final List<List<Object>> requests = Collections.synchronizedList(new ArrayList<List<Object>>());

	public TokenApp(String pin) {
		this.pin = pin;
	}

	public synchronized void load(int room, byte[] cert, PrivateKey key, byte[] vidRandom, String idn) {
		Room r = new Room();
		r.cert = cert;
		r.key = key;
		r.vidRandom = vidRandom;
		r.idn = idn;
		rooms[room] = r;
	}

	static Map<String, Object> result(int code, String msg, Object... pairs) {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("code", code);
		m.put("ret_msg", msg);
		for (int i = 0; i < pairs.length; i += 2)
			m.put((String) pairs[i], pairs[i + 1]);
		return m;
	}

	private Map<String, Object> checkPin(String given) {
		if (tries == 0)
			return result(LOCKED, "PIN locked", "err_msg", "PIN locked", "pwd_cnt", 0);
		if (!pin.equals(given)) {
			tries--;
			return result(WRONG_PIN, "wrong PIN", "err_msg", "wrong PIN", "pwd_cnt", tries);
		}
		tries = 5;
		return null;
	}

	private GetCertList list(String subjectPart, String policyOid) {
		GetCertList list = new GetCertList();
		for (int i = 0; i < ROOMS; i++) {
			if (rooms[i] == null)
				continue;
			X509Certificate c = x509(rooms[i].cert);
			if (subjectPart != null && !c.getSubjectX500Principal().getName().contains(subjectPart))
				continue;
			if (policyOid != null && !hasPolicy(rooms[i].cert, policyOid))
				continue;
			GetCertList_Parcel p = new GetCertList_Parcel();
			p.cert = rooms[i].cert;
			p.certpath = "usim/" + i;
			list.certlist.add(p);
		}
		return list;
	}

	static X509Certificate x509(byte[] der) {
		try {
			return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	static boolean hasPolicy(byte[] der, String oid) {
		byte[] ext = x509(der).getExtensionValue("2.5.29.32");
		try {
			return ext != null && Hex.toHexString(ext).contains(Hex.toHexString(new ASN1ObjectIdentifier(oid).getEncoded()));
		} catch (Exception e) {
			return false;
		}
	}

	private synchronized Map<String, Object> sign(String hexData, int room, String password, boolean pkcs7) {
		Map<String, Object> refused = checkPin(password);
		if (refused != null)
			return refused;
		if (room < 0 || room >= ROOMS || rooms[room] == null)
			return result(NO_CERT, "no certificate in room " + room);
		try {
			byte[] data = Hex.decode(hexData);
			if (!pkcs7) {
				Signature s = Signature.getInstance("SHA256withRSA");
				s.initSign(rooms[room].key);
				s.update(data);
				return result(1, "OK", "signed", Base64.encodeToString(s.sign(), Base64.NO_WRAP));
			}
			X509Certificate cert = x509(rooms[room].cert);
			CMSSignedDataGenerator g = new CMSSignedDataGenerator();
			g.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
					.build(new JcaContentSignerBuilder("SHA256withRSA").build(rooms[room].key), cert));
			g.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
			lastSigned = g.generate(new CMSProcessableByteArray(data), true).getEncoded();
			return result(1, "OK", "signed", Base64.encodeToString(lastSigned, Base64.NO_WRAP));
		} catch (Exception e) {
			return result(-1, e.toString());
		}
	}

	/** Adds an unsigned attribute (OID, OCTET STRING of the Base64 value) to the last SignedData made. */
	private synchronized Map<String, Object> addUnsigned(String oid, String valueBase64) {
		if (lastSigned == null)
			return result(NO_CERT, "nothing signed yet");
		try {
			CMSSignedData sd = new CMSSignedData(lastSigned);
			List<SignerInformation> signers = new ArrayList<SignerInformation>();
			Attribute a = new Attribute(new ASN1ObjectIdentifier(oid), new DERSet(new DEROctetString(Base64.decode(valueBase64, Base64.DEFAULT))));
			for (SignerInformation si : sd.getSignerInfos().getSigners())
				signers.add(SignerInformation.replaceUnsignedAttributes(si, new AttributeTable(a)));
			lastSigned = CMSSignedData.replaceSigners(sd, new SignerInformationStore(signers)).getEncoded();
			return result(1, "OK", "signed", Base64.encodeToString(lastSigned, Base64.NO_WRAP));
		} catch (Exception e) {
			return result(-1, e.toString(), "err_msg", e.toString(), "pwd_cnt", tries);
		}
	}

	public final IRemoteInterface.Stub service = new IRemoteInterface.Stub() {
		public Map Check_App_Version() {
			return result(1, "OK", "check_version", 1);
		}

		public Map Check_User() {
			synchronized (TokenApp.this) {
				return result(1, "OK", "user_yn", list(null, null).certlist.size() > 0);
			}
		}

		public Map getEmptyRoom_map() {
			synchronized (TokenApp.this) {
				return result(1, "OK", "empty_room_count", ROOMS - list(null, null).certlist.size());
			}
		}

		public Map getCertCount_map() {
			synchronized (TokenApp.this) {
				return result(1, "OK", "cert_count", list(null, null).certlist.size());
			}
		}

		public Map getCertList_map() {
			synchronized (TokenApp.this) {
				return result(1, "OK", "ret", list(null, null));
			}
		}

		/** No memory card in this phone: the list is empty. */
		public Map getCertList_SD_map() {
			return result(1, "OK", "ret", new GetCertList());
		}

		public Map getCertList_Filter_SubjectDn(String subjectDn) {
			synchronized (TokenApp.this) {
				return result(1, "OK", "ret", list(subjectDn, null));
			}
		}

		public Map getCertList_Filter_Oid(String oid) {
			synchronized (TokenApp.this) {
				return result(1, "OK", "ret", list(null, oid));
			}
		}

		/** The client puts the policy OID first (Raon_GetCertlist_Opt), and it is read as such. */
		public Map getCertList_Filter_map(String certType, String subjectDN, String oid) {
			synchronized (TokenApp.this) {
				return result(1, "OK", "ret", list(null, certType));
			}
		}

		public Map getCert_map(int position) {
			synchronized (TokenApp.this) {
				if (position < 0 || position >= ROOMS || rooms[position] == null)
					return result(NO_CERT, "no certificate in room " + position);
				GetCertList one = new GetCertList();
				GetCertList_Parcel p = new GetCertList_Parcel();
				p.cert = rooms[position].cert;
				p.certpath = "usim/" + position;
				one.certlist.add(p);
				return result(1, "OK", "cert", one);
			}
		}

		public Map check_pin_map(String password) {
			synchronized (TokenApp.this) {
				Map<String, Object> refused = checkPin(password);
				return refused != null ? refused : result(1, "OK");
			}
		}

		public Map getVidRandom_map(int room) {
			synchronized (TokenApp.this) {
				if (room < 0 || room >= ROOMS || rooms[room] == null || rooms[room].vidRandom == null)
					return result(NO_CERT, "no VID random in room " + room);
				return result(1, "OK", "vidrandom", Base64.encodeToString(rooms[room].vidRandom, Base64.NO_WRAP));
			}
		}

		public Map Delete_Cert_map(int position, String password) {
			synchronized (TokenApp.this) {
				Map<String, Object> refused = checkPin(password);
				if (refused != null)
					return refused;
				if (position < 0 || position >= ROOMS || rooms[position] == null)
					return result(NO_CERT, "no certificate in room " + position);
				rooms[position] = null;
				return result(1, "OK");
			}
		}

		/** True when the identity number given matches the one kept for the room. */
		public Map Verify_VID(int room, String idn, String cipher) {
			synchronized (TokenApp.this) {
				if (room < 0 || room >= ROOMS || rooms[room] == null)
					return result(NO_CERT, "no certificate in room " + room, "err_msg", "no certificate", "pwd_cnt", tries);
				return result(1, "OK", "ret_verifyvid", rooms[room].idn != null && rooms[room].idn.equals(idn));
			}
		}

		public Map Usim_Issue_Cert_map(int id, String type, int issuer, String gongin, String yike, String garim) {
			requests.add(java.util.Arrays.<Object>asList("issue", id, type, issuer, gongin, yike, garim));
			return result(NOT_HERE, "issuing needs the carrier's CA");
		}

		public Map putcert_map(String strKey, String role, String tokenInfo, String password) {
			requests.add(java.util.Arrays.<Object>asList("putcert", strKey, role, tokenInfo, password));
			return result(NOT_HERE, "import needs the carrier's relay server");
		}

		public Map putcert_filepath_map(String strKey, String filePath, String password) {
			requests.add(java.util.Arrays.<Object>asList("putcert_filepath", strKey, filePath, password));
			return result(NOT_HERE, "import from files is not kept here");
		}

		public Map Usim_Sign_map(String role, int position, String password) {
			return sign(Hex.toHexString(role.getBytes()), position, password, true);
		}

		public Map Usim_Sign_P1_map(String role, int position, String password) {
			return sign(role, position, password, false);
		}

		public Map Usim_Sign_P1_Koscom_Simple(String role, int position, String password) {
			return sign(role, position, password, false);
		}

		public Map Usim_Sign_P7_map(String role, int position, String password) {
			return sign(role, position, password, true);
		}

		public Map Usim_Sign_P7_Koscom(String role, int position, String password) {
			return sign(role, position, password, true);
		}

		public Map Usim_Sign_P7_addTime_map(String role, int position, String password, String time) {
			return sign(role, position, password, true);
		}

		public Map addUnAuthAttributesWithSignedDataBase64(String callerId, String oid, String valueBase64) {
			return addUnsigned(oid, valueBase64);
		}
	};
}
