package com.lordara.pkix.cmp.crmf.reginfo;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.ASN1Object;

import java.util.Enumeration;
import java.util.Properties;

/**
 * UTF8Pairs ::= UTF8String. UTF8Pairs can carry any extra registration information
 * required for CA-specific processing in the registration process, other than that which can
 * be carried directly in the regToken control type.
 * 
 * <p>
 * NOTE: When encoding strings for UTF8Pairs, the following characters MUST be escaped when
 * they appear. If they are found in any field, they must be escaped as shown below:
 * <p>
 * 
 * CHARACTER - ESCAPE SEQUENCE<br>
 * '%' - '%%'<br>
 * '?' - '%3F'<br>
 */
public class UTF8Pairs extends ASN1Object implements PKIXRegInfo {
	private String encodedForm;
	private Properties pairs;

	public UTF8Pairs() {
		dirty = true;
		pairs = new Properties();
	}

	public UTF8Pairs(String key, String val) {
		this();
		pairs.put(key, val);
	}

	/**
	 * Keeps the given Properties object itself rather than a copy.
	 */
	public UTF8Pairs(Properties p) {
		dirty = true;
		pairs = p;
	}

	@Override
	public void decode(ASN1Decoder d) {
		encodedForm = d.decodeUTF8String();
		String key = null, val = null;

		pairs.clear();

		try {
			int from = 0;
			int mid = 0;
			int end = 0;
			// Parses key?value% pairs. For "a?1%b?2%": key "a", next '?' at 5, last '%' before it
			// at 3, so the value is "1". The final pair has no later '?', so its value ends one
			// before the string end, giving "2".
			do {
				mid = encodedForm.indexOf('?', from);
				// A string with no '?', including an empty one, is rejected.
				if (mid < 0)
					throw new ASN1Exception("Invalid RegInfo.UTF8Pairs");

				key = encodedForm.substring(from, mid);
				from = mid + 1;

				mid = encodedForm.indexOf('?', from);
				if (mid < 0) {
					end = encodedForm.length() - 1;
				} else {
					end = encodedForm.lastIndexOf('%', mid);
					if (end < 0)
						throw new ASN1Exception("Invalid RegInfo.UTF8Pairs");
				}
				val = unescape(encodedForm.substring(from, end));
				pairs.put(key, val);
				from = end + 1;
			} while (from < (encodedForm.length()));

		} catch (Throwable t) { throw rethrow(t); }

	}

	@Override
	public void encode(ASN1Encoder e) {
		String key, val;
		String tmp;
		StringBuffer sb;
		char c;
		// The encoded form is cached until put clears it. Keys are written unescaped, and each
		// value is escaped and ended by '%'.
		if (encodedForm == null) {
			sb = new StringBuffer(128);
			// Pair order is whatever the Properties enumeration gives.
			for (Enumeration en = pairs.propertyNames(); en
					.hasMoreElements();) {
				key = (String) en.nextElement();
				val = pairs.getProperty(key);
				sb.append(key);
				sb.append('?');

				for (int i = 0;i < val.length();i++) {
					c = val.charAt(i);
					switch (c) {
					case '?':
						tmp = "%3F";
						break;
					case '%':
						tmp = "%%";
						break;
					default:
						sb.append(c);
						continue;
					}
					sb.append(tmp);
				}
				sb.append('%');
			}
			encodedForm = new String(sb);
		}
		e.encodeUTF8String(encodedForm);
	}

	public String get(String key) {
		return pairs.getProperty(key);
	}

	public String put(String key, String val) {
		dirty = true;
		encodedForm = null;
		return (String) pairs.put(key, val);
	}

	// turns the escape sequences "%%" and "%3F" of a value back into '%' and '?'
	private static String unescape(String s) {
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0;i < s.length();i++) {
			char c = s.charAt(i);
			if (c == '%' && s.startsWith("%%", i)) {
				sb.append('%');
				i++;
			} else if (c == '%' && s.startsWith("%3F", i)) {
				sb.append('?');
				i += 2;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T) t;
	}

}
