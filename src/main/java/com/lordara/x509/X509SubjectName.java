package com.lordara.x509;

import com.lordara.asn1.useful.Name;
import com.lordara.x509.extensions.SubjectAltName;

import java.security.cert.CertificateException;

/**
 * Anything with a subject name and optional subject alternative names, as checked by
 * NameConstraints.verify.
 */
public interface X509SubjectName {
	public Name getSubjectName();

	/**
	 * The subjectAltName extension, or null when there is none.
	 */
	public SubjectAltName getSubjectAltName() throws CertificateException;
}
