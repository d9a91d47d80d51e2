/*
 * Wraps one X509Certificate and reads display values from it: issuer and subject DN parts,
 * validity dates, serial number forms, signature algorithm data, a bank code and name, and a
 * policy code. Most DN getters take the DN's toString form and pass it to extractDnValue or
 * formatDn, so results follow that text. Bank and policy lookups use tables read lazily from a
 * resource bundle, each entry split at '$'. Those tables depend only on the bundle, so they stay
 * valid after setX509Certificate. getPolicyCode reads the policy map that getPolicyOID fills, so
 * it goes through getPolicyOID first.
 */
package com.lordara.inibase.helper;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.inibase.misc.DateUtil;
import com.lordara.x509.extensions.CertificatePolicies;
import com.lordara.x509.extensions.PolicyInfo;

import java.io.UnsupportedEncodingException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class CertificateInfo {

	/**
	 * Loaded once at class initialization with the default locale; if the bundle cannot be found,
	 * getBundle throws MissingResourceException and the class fails to initialize.
	 */
	private static ResourceBundle policyOidBundle;

	static {
		policyOidBundle = ResourceBundle.getBundle("com.lordara.inibase.helper.CertificatePolicyOID",
				Locale.getDefault());
	}

	private X509Certificate certificate = null;

	/**
	 * Maps policy OID strings to policy codes; built on the first call to getPolicyOID and kept
	 * for the object's life.
	 */
	private HashMap policyNames = null;

	/**
	 * Parallel to bankNames: the code at index i belongs to the name at the same index. Both lists
	 * are null until loadBankTables runs.
	 */
	private ArrayList bankCodes = null;

	private ArrayList bankNames = null;

	public CertificateInfo(X509Certificate certificate) {
		this.certificate = certificate;
	}

	/**
	 * Returns the text after the first "name=" up to the next comma or the end of dn, or "" when
	 * the key does not occur. The search is a plain substring match, so the first occurrence wins
	 * and the value is not trimmed.
	 */
	private static String extractDnValue(String dn, String name) {

		String key = name + "=";
		int start = dn.indexOf(key);

		if (start >= 0) {

			start += key.length();
			int end = dn.indexOf(",", start);
			if (end < start) {
				end = dn.length();
			}

			String val = dn.substring(start, end);
			// hex-encoded UTF8String value: "#0C" followed by a one-byte length and the hex bytes
			if (val.startsWith("#0C")) {

				byte[] bytes = null;
				String asciiStr = null;

				// The two hex digits after "#0C" are the DER length byte, and masking with 0xFF
				// keeps it in 0..255. For "#0C03414243", len is 3 and the loop fills the bytes
				// 0x41, 0x42 and 0x43, which decode to "ABC".
				int len = (byte)((Integer.parseInt(val.substring(3, 4), 16) << 4) + (Integer.parseInt(val.substring(4,
						5), 16))) & 0xFF;

				// Lengths of 128 or more use the long form, where the low seven bits give how many
				// length bytes follow. For "#0C81C8...", lenBytes is 1, len becomes 0xC8 = 200,
				// and the content hex starts at offset 7.
				if (len >= 128) {

					int lenBytes = len & 0x7F;
					len = Integer.parseInt(val.substring(5, 5 + lenBytes * 2), 16);
					bytes = new byte[len];
					asciiStr = val.substring(5 + lenBytes * 2);
				} else {
					bytes = new byte[len];
					asciiStr = val.substring(5);
				}

				if (bytes != null) {

					int idx = 0;
					int asciiIdx = 0;
					// Consumes two hex digits per byte, walking asciiStr to its end.
					while (asciiIdx < asciiStr.length()) {

						bytes[idx++] = (byte)((Integer.parseInt(asciiStr.substring(asciiIdx, asciiIdx + 1), 16) << 4) + (Integer
								.parseInt(asciiStr.substring(asciiIdx + 1, asciiIdx + 2), 16)));
						asciiIdx += 2;
					}
				}

				try {
					// The bytes are decoded as UTF-8. If the charset is unsupported, val keeps
					// its hex form.
					String decoded = new String(bytes, "UTF8");
					val = decoded;
				} catch (UnsupportedEncodingException e) {
				}
			}
			return val;
		}
		return "";
	}

	/**
	 * Reads "code$name" entries numbered 1..count. For an entry "0011$Sample", "0011" goes to
	 * bankCodes and "Sample" to bankNames at the same index; an entry without '$' makes substring
	 * throw.
	 */
	private void loadBankTables() {

		bankCodes = new ArrayList();
		bankNames = new ArrayList();

		int count = Integer.parseInt(policyOidBundle.getString("cert.subjectdn.bank.count"));

		for (int i = 1; i <= count; i++) {
			String boccName = policyOidBundle.getString("cert.subjectdn.bank." + i);
			int sep = boccName.indexOf("$");
			bankCodes.add(boccName.substring(0, sep));
			bankNames.add(boccName.substring(sep + 1, boccName.length()));
		}
	}

	/**
	 * Rebuilds the DN from its comma-separated parts, upper- or lower-casing each key and leaving
	 * values as they are. With upper case and spaces, "cn=A,ou=B" becomes "CN=A, OU=B". A part
	 * without '=' or with an empty value is printed to standard output and left out.
	 */
	protected String formatDn(String dn, boolean isUpperCase, boolean isSpaceAdded) {

		StringBuffer buffer = new StringBuffer();
		StringTokenizer names = new StringTokenizer(dn, ",");

		while (names.hasMoreElements()) {

			String name = names.nextToken();
			int idx = name.indexOf('=');

			if ((idx != -1) && (idx + 1 < name.length())) {

				String key = name.substring(0, idx);
				String value = name.substring(idx + 1, name.length());
				buffer.append((isUpperCase) ? key.toUpperCase() : key.toLowerCase());
				buffer.append("=");
				buffer.append(value);
				if (names.hasMoreTokens()) {
					buffer.append(",");
					if (isSpaceAdded) {
						buffer.append(" ");
					}
				}
			} else {
				System.out.println("com.lordara.inibase.helper.CertificateInfo : invalid name \"" + name + "\"");
			}
		}
		return buffer.toString();
	}

	/**
	 * Checks against the current time; on expiry or a not-yet-reached start date it prints the
	 * stack trace and returns false instead of throwing.
	 */
	public boolean checkValidity() {
		try {
			Date date = new Date(System.currentTimeMillis());
			certificate.checkValidity(date);

			return true;

		} catch (CertificateExpiredException e) {
			e.printStackTrace();
			return false;
		} catch (CertificateNotYetValidException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns the four characters following the last ')' of the subject's CN entry.
	 */
	public String getBankCode() {

		// Scans the comma-separated parts of the subject DN and stops at the first part that
		// contains "cn" or "CN" anywhere and has a ')'. For "cn=Hong(Gil)0011xyz" the result is
		// "0011"; with no such part it stays "".
		String str = getSubjectDN();
		StringTokenizer tokenizer = new StringTokenizer(str, ",");
		String subStr = "";

		while (tokenizer.hasMoreTokens()) {

			str = tokenizer.nextToken();

			if ((str.indexOf("cn") >= 0) || (str.indexOf("CN") >= 0)) {

				int start = str.lastIndexOf(")");
				int end = 0;

				if (start >= 0) {

					start++;
					end = start + 4;
					subStr = str.substring(start, end);
					break;
				}
			}
		}

		return subStr;
	}

	/**
	 * Looks the argument up among the bank names and returns the code at the same index. It
	 * returns "Invalid Name" when the argument is null, empty or not found, and loads the tables
	 * on first use.
	 */
	public String getBankCodeAsName(String code) {

		String bankName = "Invalid Name";

		if ((code == null) || (code.length() <= 0))
			return bankName;

		if (bankCodes == null) {
			loadBankTables();
		}

		int index = bankNames.indexOf(code);
		if (index >= 0)
			bankName = (String)bankCodes.get(index);

		return bankName;
	}

	public String getBankName() {

		String bankCode = getBankCode();

		if ((bankCode == null) || (bankCode.length() <= 0))
			return "";
		else
			return getBankNameAsCode(bankCode);
	}

	/**
	 * Only four-character codes are looked up; any other length returns "Invalid Code" without
	 * loading the tables.
	 */
	public String getBankNameAsCode(String code) {

		String bankName = "Invalid Code";

		if ((code == null) || (code.length() != 4))
			return bankName;

		if (bankCodes == null) {
			loadBankTables();
		}

		int index = bankCodes.indexOf(code);
		if (index >= 0)
			bankName = (String)bankNames.get(index);

		try {
			// The name's ISO-8859-1 bytes are reread as EUC-KR, so a Korean name held byte for
			// byte as Latin-1 characters comes back as Korean text. ASCII text such as "Invalid
			// Code" is unchanged.
			return new String(bankName.getBytes("8859_1"), "EUC-KR");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return bankName;
		}
	}

	public String getCaName() {

		String tempCaName = getIssuerO();

		return tempCaName;
	}

	public String getIssuerC() {
		return extractDnValue(getIssuerDN(), "C");
	}

	public String getIssuerCN() {
		return extractDnValue(getIssuerDN(), "CN");
	}

	public String getIssuerDN() {
		return certificate.getIssuerDN().toString();
	}

	/**
	 * Tries the EmailAddress key first and falls back to mail when that lookup gives "".
	 */
	public String getIssuerEmail() {
		String dn = getIssuerDN();
		String email = extractDnValue(dn, "EmailAddress");
		if ((email == null) || (email.length() <= 0)) {
			email = extractDnValue(dn, "mail");
		}
		return email;
	}

	public String getIssuerL() {
		return extractDnValue(getIssuerDN(), "L");
	}

	public String getIssuerO() {
		return extractDnValue(getIssuerDN(), "O");
	}

	public String getIssuerOU() {
		return extractDnValue(getIssuerDN(), "OU");
	}

	public String getIssuerST() {
		return extractDnValue(getIssuerDN(), "ST");
	}

	public String getNotAfter() {
		return certificate.getNotAfter().toString();
	}

	/**
	 * formatStr is a SimpleDateFormat pattern applied in the default time zone; an invalid pattern
	 * makes the constructor throw IllegalArgumentException.
	 */
	public String getNotAfter(String formatStr) {
		SimpleDateFormat formatter = new SimpleDateFormat(formatStr);
		return formatter.format(certificate.getNotAfter());
	}

	public String getNotBefore() {
		return certificate.getNotBefore().toString();
	}

	public String getNotBefore(String formatStr) {
		SimpleDateFormat formatter = new SimpleDateFormat(formatStr);
		return formatter.format(certificate.getNotBefore());
	}

	public String getOptionalIssuerDN(boolean uper, boolean space) {
		return formatDn(getIssuerDN(), uper, space);
	}

	public String getOptionalSubjectDN(boolean uper, boolean space) {
		return formatDn(getSubjectDN(), uper, space);
	}

	/**
	 * Returns the code mapped to the first known policy OID, or "" when none is found.
	 */
	public String getPolicyCode() throws CloneNotSupportedException {

		String oid = getPolicyOID();

		if ((oid != null) && (oid.length() > 0)) {
			if (policyNames.get(oid) != null) {
				return (String)policyNames.get(oid);
			}
		}

		return "";
	}

	public String getPolicyOID() throws CloneNotSupportedException {

		// Builds the OID-to-code map from "oid$code" bundle entries on the first call only.
		if (policyNames == null) {

			policyNames = new HashMap();
			int count = Integer.parseInt(policyOidBundle.getString("cert.policy.oid.count"));

			for (int i = 1; i <= count; i++) {
				String boccName = policyOidBundle.getString("cert.policy.oid." + i);
				int sep = boccName.indexOf("$");
				policyNames.put(boccName.substring(0, sep), boccName.substring(sep + 1, boccName.length()));
			}
		}

		// The OID names the certificatePolicies extension; getExtensionValue returns null when the
		// certificate lacks it, and the method then returns "".
		byte[] extVal = certificate.getExtensionValue("2.5.29.32");

		if ((extVal != null) && (extVal.length > 0)) {

			try {

				CertificatePolicies certPolicies = new CertificatePolicies(extVal);

				Enumeration policies = certPolicies.elements();

				// Returns the first policy whose OID is in the map, in extension order. Unknown
				// OIDs are skipped, and an ASN.1 parse error is swallowed; both cases end in "".
				while (policies.hasMoreElements()) {

					PolicyInfo policy = (PolicyInfo)policies.nextElement();
					ASN1OID oid = policy.getPolicyID();

					if (policyNames.containsKey(oid.getName())) {
						return oid.getName();
					}
				}

			} catch (ASN1Exception ae) {
			}
		}

		return "";
	}

	/**
	 * Upper-cases the hex serial and adds one leading zero for an even length, so serial 0x1A3
	 * gives "01A3" and each pair of digits is one byte.
	 */
	public String getSerialEvenNumberHex() {
		String temp = getSerialNumberHex().toUpperCase();
		if (temp.length() % 2 == 0) {
			return temp;
		} else {
			return "0" + temp;
		}
	}

	public String getSerialNumber() {
		return certificate.getSerialNumber().toString();
	}

	/**
	 * Left-pads the decimal serial with zeros to twelve digits, so "12345" becomes "000000012345";
	 * longer serials come back unchanged.
	 */
	public String getSerialNumber12() {

		String sno = getSerialNumber();
		int diff = 12 - sno.length();

		for (int i = 0; i < diff; i++) {
			sno = "0" + sno;
		}

		return sno;
	}

	public String getSerialNumberHex() {
		return certificate.getSerialNumber().toString(16);
	}

	public String getSigAlgName() {
		return certificate.getSigAlgName();
	}

	public String getSigAlgOID() {
		return certificate.getSigAlgOID();
	}

	public byte[] getSigAlgParams() {
		return certificate.getSigAlgParams();
	}

	public String getSubjectC() {
		return extractDnValue(getSubjectDN(), "C");
	}

	public String getSubjectCN() {
		return extractDnValue(getSubjectDN(), "CN");
	}

	public String getSubjectDN() {
		return certificate.getSubjectDN().toString();
	}

	public String getSubjectEmail() {
		String dn = getSubjectDN();
		String email = extractDnValue(dn, "EmailAddress");
		if ((email == null) || (email.length() <= 0)) {
			email = extractDnValue(dn, "mail");
		}
		return email;
	}

	public String getSubjectL() {
		return extractDnValue(getSubjectDN(), "L");
	}

	public String getSubjectO() {
		return extractDnValue(getSubjectDN(), "O");
	}

	public String getSubjectOU() {
		return extractDnValue(getSubjectDN(), "OU");
	}

	public String getSubjectST() {
		return extractDnValue(getSubjectDN(), "ST");
	}

	/**
	 * Takes the text between the last '(' and the last ')' of the subject CN, so
	 * "Hong(GilHong)0011" gives "GilHong"; without both brackets the whole CN is returned.
	 */
	public String getUserEngName() {

		String cn = getSubjectCN();
		int start = cn.lastIndexOf("(");
		int end = cn.lastIndexOf(")");

		if ((start >= 0) && (end >= 0)) {
			cn = cn.substring(start + 1, end);
		}

		return cn;
	}

	/**
	 * Returns the CN text before its last '(', so "Hong(GilHong)0011" gives "Hong".
	 */
	public String getUserName() {

		String cn = getSubjectCN();
		int start = cn.lastIndexOf("(");

		if (start < 0) {
			return cn;
		}

		return cn.substring(0, start);
	}

	public int getVersion() {
		return certificate.getVersion();
	}

	public X509Certificate getX509Certificate() {
		return certificate;
	}

	/**
	 * True only for a non-empty policy code other than "00"; a certificate with no matching policy
	 * gives false.
	 */
	public boolean isCrossCertificate() throws CloneNotSupportedException {

		String policyCode = getPolicyCode();

	 	if ((policyCode == null) || (policyCode.length() <= 0))
			return false;
		
		if (!policyCode.equals("00"))
			return true;

		return false;
	}

	/**
	 * Returns true when the certificate is still valid and expires within 30 days.
	 */
	public boolean isRenewable() {
		
		if (!checkValidity()) {
			return false;
		}
		
		// Both dates are yyyyMMdd strings, so their integer values compare in calendar order. The
		// result is true once today reaches the date DateUtil returns for notAfter with a span of
		// -30.
		String now = DateUtil.getLocalDateTime("yyyyMMdd");
		String before30Days = DateUtil.getDatewithSpan(getNotAfter("yyyyMMdd"), -30, "yyyyMMdd");
			
		if (Integer.parseInt(before30Days) <= Integer.parseInt(now)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Compares the code taken from the subject CN with bankCode; the subject DN is parsed again on
	 * each getBankCode call.
	 */
	public boolean isSelfbank(String bankCode) {

		if(getBankCode() == null) {
			return false;
		}
		
		if (getBankCode().equals(bankCode)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Compares the issuer O value, lower-cased, with a fixed lower-case name; an issuer without O
	 * gives "" and so false.
	 */
	public boolean isSignKorea() {

		if (getCaName().toLowerCase().equals("signkorea")) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isYessign() {

		if (getCaName().toLowerCase().equals("yessign")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Replaces the wrapped certificate. The cached bank and policy tables come from the bundle
	 * alone, so they need no reset.
	 */
	public void setX509Certificate(X509Certificate x509Certificate) {
		certificate = x509Certificate;
	}
}
