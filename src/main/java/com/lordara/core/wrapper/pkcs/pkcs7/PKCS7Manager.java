package com.lordara.core.wrapper.pkcs.pkcs7;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.BEREncoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Attribute;
import com.lordara.asn1.useful.Attributes;
import com.lordara.asn1.useful.IssuerAndSerialNumber;
import com.lordara.asn1.useful.Name;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.asn1.useful.Time;
import com.lordara.core.INISAFECore;
import com.lordara.core.crypto.INICipher;
import com.lordara.core.crypto.INIHandlerKeyPair;
import com.lordara.core.crypto.INIMessageDigest;
import com.lordara.core.exception.INICoreException;
import com.lordara.core.util.LogUtil;
import com.lordara.core.util.StringUtil;
import com.lordara.core.x509.x509CertificateInfo;
import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.spec.PBEKeySpec;
import com.lordara.pkcs.pkcs7.ContentInfo;
import com.lordara.pkcs.pkcs7.Data;
import com.lordara.pkcs.pkcs7.EnvelopedData;
import com.lordara.pkcs.pkcs7.PKCS7Exception;
import com.lordara.pkcs.pkcs7.PKCS7Factory;
import com.lordara.pkcs.pkcs7.PKCS7ManageCert;
import com.lordara.pkcs.pkcs7.PKCS7RSAKey;
import com.lordara.pkcs.pkcs7.PKCS7SignAdapter;
import com.lordara.pkcs.pkcs7.PKCS7Type;
import com.lordara.pkcs.pkcs7.RecipientInfo;
import com.lordara.pkcs.pkcs7.Sealer;
import com.lordara.pkcs.pkcs7.SignedAndEnvelopedData;
import com.lordara.pkcs.pkcs7.SignedData;
import com.lordara.pkcs.pkcs7.SignerInfo;
import com.lordara.pkcs.pkcs7.SigningSigner;
import com.lordara.pkcs.pkcs7.VerifyingSigner;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.pki.util.Base64Util;
import com.lordara.pki.util.Hex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import com.lordara.core.util.URLDecoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import lombok.SneakyThrows;

/**
 * PKCS7 형식의 구조와 관련하여, 데이터를 처리하기 위한 클래스<br>
 *
 */
public class PKCS7Manager {

	private int version = 1;
	private byte[] signedData, simpleSignatureData = null, signature = null;
	private SignedData signedDataContent;
	private String plainTextInSignedData = null;
	private byte[] privateKeyValue = null;
	private byte[] unauthenticateAttributes = null;
	private byte[] pkcs7SignedData = null;
	private HashMap unauthenticateAttributeValue = null;
	private byte[] envelopedIv;
	private SecretKey envelopedSecretKey;
	private Properties dataProperties;
	private StringBuffer propertyBuffer = new StringBuffer();

	/**
	 * 인증서 기관과 일련번호를 이용하여 서명자의 인증서를 검색한다.
	 *
	 * @param certificates
	 *            인증서 열거형
	 * @param signerInfo
	 *            : SignedData 내에서 인증서를 찾기 위한 SignedInfo 객체
	 *
	 * @return 찾고자 하는 서명자의 인증서 검색하여 반환
	 */
	private static X509Certificate findSignerCertificate(Enumeration certificates, SignerInfo signerInfo) {
		IssuerAndSerialNumber isn = signerInfo.getIssuerAndSerialNumber();

		while (certificates.hasMoreElements()) {
			X509Certificate cert = (X509Certificate) certificates.nextElement();

			IssuerAndSerialNumber isn2 = new IssuerAndSerialNumber();
			isn2.set(cert);

			if (isn2.equals(isn)) {
				return cert;
			}
		}

		return null;
	}

	/**
	 * 인증서 기관과 일련번호를 이용하여 인증서를 검색 및 확인하는 메소드<br>
	 * 인증서를 검색하여 리턴한다.
	 *
	 * @param certList
	 *            검증에 사용할 인증서 리스트
	 * @param issuerAndSerialNumber
	 *            리스트에서 찾고자 하는 인증서를 찾기 위한 인증서 기관과 일련번호
	 *
	 * @return IssuerAndSerianNumber와 일치하는 인증서를 검색하여 반환
	 *
	 * @exception Exception
	 *                검색 중 오류가 발생한 경우에 예외 발생
	 *
	 */
	private static X509Certificate findCertificateByIssuer(X509Certificate[] certList,
			IssuerAndSerialNumber issuerAndSerialNumber) throws Exception {
		if (certList == null || issuerAndSerialNumber == null) {
			return null;
		}

		try {

			BigInteger serialNumber = issuerAndSerialNumber.getSerialNumber();
			INISAFECore.CoreLogger(4, "serialNumber: " + serialNumber);

			Name issureDN = issuerAndSerialNumber.getName();
			INISAFECore.CoreLogger(4, "issureDN: " + issureDN);
			String[] issureDNArr = issureDN.toString().split(",");

			// Check DN and serial number.
			for (int ii = 0; ii < certList.length; ii++) {
				if (certList[ii].getSerialNumber().equals(serialNumber)) {
					String iddn = certList[ii].getIssuerDN().toString();
					int jj = 0;
					for (jj = 0; jj < issureDNArr.length; jj++) {
						if (iddn.indexOf(issureDNArr[jj]) >= 0) {
							continue;
						}

						break;
					}

					if (jj == issureDNArr.length) {
						return certList[ii];
					}
				}
			}
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "Palm(PDA) PKCS #7 서명값을 검증할 인증서를 찾는 도중 오류가 발생했습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception("an error occurred during finding certificate for the Palm(PDA) PKCS #7 signature verification." + e.toString());
		}

		return null;
	}

	/**
	 *
	 * 원문의 데이텀값을 parsing하여 Properties 객체 생산
	 *
	 * @return 원문 데이터를 parsing한 Properties 객체
	 */
	@SneakyThrows
	private Properties parseDataProperties() {
		Properties properties = new Properties();

		this.dataProperties = properties;

		if ((getData() == null) || (getData().trim() == "")) {
			return null;
		}

		if ((getData().indexOf("=") >= 0) || (getData().indexOf("&") >= 0)) {
			if ((getData().indexOf("=") > 0) && (getData().indexOf("&") < 0)) {
				try {
					StringTokenizer stringtokenizer = null;
					String data = null;
					data = URLDecoder.decode(getData());
					stringtokenizer = new StringTokenizer(data, "=");
					if (stringtokenizer.hasMoreTokens()) {
						String key = null;
						String value = null;
						key = stringtokenizer.nextToken();
						value = stringtokenizer.nextToken();
						properties.setProperty(key, value);
					}
				} catch (Exception e) {
					INISAFECore
							.CoreLogger(1,
									"PKCS7Signed의 원문 데이터를 name=value형식으로 파싱하는 중 오류가 발생했습니다. data=[" + getData() + "]");
					getData();
				}
				return null;
			} else {
				URLDecoder urldecoder = new URLDecoder();
				try {
					StringTokenizer stringtokenizer = new StringTokenizer(getData(), "&");
					String key = null;
					String value = null;
					String decodedData = "";
					while (stringtokenizer.hasMoreTokens()) {
						StringTokenizer stringtokenizer2 = new StringTokenizer(stringtokenizer.nextToken(), "=");
						String tokenKey = null;
						String tokenValue = "";
						if (stringtokenizer2.hasMoreTokens()) {
							tokenKey = stringtokenizer2.nextToken();
						} else {
							INISAFECore.CoreLogger(1, "Data parse Err: key is null");
							throw new Exception("Data parse Err: key is null");
						}

						if (stringtokenizer2.hasMoreTokens()) {
							tokenValue = stringtokenizer2.nextToken();
						}
						try {
							key = urldecoder.decode(tokenKey);
							value = urldecoder.decode(tokenValue);
						} catch (Exception e) {
							INISAFECore.CoreLogger(1, "URLDecoder.decode() UnException!");
							LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
							return null;
						}
						decodedData = decodedData + key + "=" + value + "&";

						if (properties.containsKey(key)) {
							value = properties.getProperty(key) + "," + value;
							properties.setProperty(key, value);
						} else {
							properties.setProperty(key, value);
						}

					}

					decodedData = decodedData.substring(0, decodedData.length() - 1);

				} catch (INICoreException e) {
					INISAFECore
							.CoreLogger(1,
									"PKCS7Signed의 원문 데이터를 name=value형식으로 파싱하는 중 오류가 발생했습니다. data=[" + getData() + "]");
					LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);

					INICoreException coreEx = new INICoreException(e);
					coreEx.setErrorCode("SE_1213");
					throw coreEx;
				} catch (Exception e) {
					INISAFECore
							.CoreLogger(1,
									"PKCS7Signed의 원문 데이터를 name=value형식으로 파싱하는 중 오류가 발생했습니다. data=[" + getData() + "]");
					LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);

					INICoreException coreEx = new INICoreException(e);
					coreEx.setErrorCode("SE_1114");
					throw coreEx;
				}
			}
		} else {
			try {
				URLDecoder.decode(getData());
			} catch (Exception e) {
				INISAFECore.CoreLogger(1,
						"PKCS7Signed의 원문 데이터를 URLDecode하는 중 오류가 발생했습니다. data=[" + getData() + "]");
				getData();
			}
			return null;
		}

		return properties;
	}

	/**
	 * <p>
	 * <b>extractSignerAttributes 메소드</b><br>
	 * SignerInfo 내부 Unauthenticated Attribute에 저장된 추가 필드를 복호화하는 메소드
	 * </p>
	 *
	 * @param signers
	 *            SignedData에 사용된 VerifyingSigner 객체
	 */
	private void extractSignerAttributes(VerifyingSigner[] signers) {
		SignerInfo signerInfo = signers[0].getSignerInfo();
		privateKeyValue = null;
		unauthenticateAttributes = null;

		// UnContentInfo
		byte[] pkcs7UnsignedData = signerInfo.getUnauthenticatedAttributeValue("1.3.6.1.4.1.7150.3.1");
		if (pkcs7UnsignedData != null) {
			privateKeyValue = doCipherAttribute(pkcs7UnsignedData, signerInfo.getSigningTime(), 2);
		}

		byte[] pkcs7UnsignedData2 = signerInfo.getUnauthenticatedAttributeValue("1.3.6.1.4.1.7150.3.2");
		if (pkcs7UnsignedData2 != null) {
			unauthenticateAttributes = doCipherAttribute(pkcs7UnsignedData2, signerInfo.getSigningTime(), 2);
		}

		if (pkcs7UnsignedData == null && pkcs7UnsignedData2 == null) {
			pkcs7UnsignedData = signerInfo.getUnauthenticatedAttributeValue("1.3.6.1.4.1.7150.3.3");
			if (pkcs7UnsignedData != null) {
				privateKeyValue = doCipherAttributeWithWizvera(pkcs7UnsignedData, signerInfo.getSigningTime(), 2);
			}

			pkcs7UnsignedData = signerInfo.getUnauthenticatedAttributeValue("1.3.6.1.4.1.7150.3.4");
			if (pkcs7UnsignedData != null) {
				unauthenticateAttributes = doCipherAttributeWithWizvera(pkcs7UnsignedData, signerInfo.getSigningTime(), 2);
			}
		}

		unauthenticateAttributeValue = new HashMap();
		if (unauthenticateAttributes != null) {
			String[] args = StringUtil.split(new String(unauthenticateAttributes), '&');
			for (int i = 0; i < args.length; i++) {
				String[] keyValues = StringUtil.split(args[i], '=');
				unauthenticateAttributeValue.put(keyValues[0], keyValues[1]);
			}
		}

	}

	/**
	 * PKCS7SignedData 를 Base64 인코딩된 byte 배열로 변환한다.
	 */
	private static byte[] encodeContentInfoBase64(ContentInfo contentInfo) {
		SignedData signedData1 = (SignedData) contentInfo.getContent();
		byte[] signData = null;
		DEREncoder derEnc = new DEREncoder();
		try {
			signedData1.encode(derEnc, true);
		} catch (ASN1Exception e1) {
			e1.printStackTrace();
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		BEREncoder enc = new BEREncoder(baos);

		ContentInfo ci = new ContentInfo();
		ci.setContent(signedData1);
		try {
			ci.encode(enc);
		} catch (ASN1Exception e) {
			e.printStackTrace();
		}
		try {
			signData = Base64Util.encode(((ByteArrayOutputStream) enc.getOutputStream()).toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return signData;
	}

	/**
	 * 인증서와 개인키를 파일 또는 메모리상에서 읽어 SignedData가 생성하는 필드값을 포함하고 생성하는 메소드
	 *
	 * @param publickeyPath
	 *            : 인증서 파일 또는 null( userCert_der가 값을 가진 경우 )
	 * @param userCert_der
	 *            : X509Certificate를 DER인코딩한 값
	 * @param privateKeyPath
	 *            : 개인키 파일 또는 null( userPriKey_der가 값을 가진 경우 )
	 * @param userPriKey_der
	 *            : privateKey를 DER인코딩한 값
	 * @param privateKeyPwd
	 *            : 개인키 암호
	 * @param plainText
	 *            : 원문 데이터
	 * @param sigHashAlg
	 *            : 서명에 사용할 서명 알고리즘 지정 ( Signature Algorithm 참조 )
	 * @param encAlgType
	 *            : 서명 알고리즘 type
	 * @param signTime
	 *            : 서명시간
	 * @return 서명 필드값을 포함한 SignedData
	 */
	@SneakyThrows
	private byte[] createAuthSign(String publickeyPath, byte[] userCert_der, String privateKeyPath, byte[] userPriKey_der,
			String privateKeyPwd, byte[] plainText, String sigHashAlg, String encAlgType, String signTime) {
		/* Create SignedData Object */
		X509Certificate userCert = null;
	    
		PrivateKey userPriKey = null;

		byte[] vidRandom = null;
		ByteArrayOutputStream baos = null;
	    
		try {
			if (publickeyPath != null) {
				userCert = x509CertificateInfo.loadCertificateFromFile(publickeyPath);
			} else {
				userCert = x509CertificateInfo.loadCertificate(userCert_der);
			}

			if (privateKeyPath != null) {
				userPriKey = INIHandlerKeyPair.loadPrivateKey(privateKeyPath, privateKeyPwd);
			} else {
				userPriKey = INIHandlerKeyPair.loadPrivateKey(userPriKey_der, privateKeyPwd);
			}

			/* VID, RPND 생성 */
			vidRandom = INIHandlerKeyPair.getVIDRandom(userPriKey, false);

			baos = new ByteArrayOutputStream();
			AlgorithmID digestAlgoID = new AlgorithmID(sigHashAlg, null);

			/* Create data to be signed. */
			Data content = new Data();
			content.setContent(plainText);

			/* Create signer */
			SigningSigner signer = new SigningSigner();
			signer.setVersion(this.version);
			signer.setSigningKey(userPriKey, userCert);
			signer.setDigestAlgorithm(digestAlgoID);
			Date signingTime;
			if (signTime != null && !signTime.equals("")) {
				byte[] decodedSignTimeByte = Base64Util.decode(signTime
						.getBytes());
				String decodedSignTimeStr = new String(decodedSignTimeByte);
				int signTimeInt = Integer.parseInt(decodedSignTimeStr);
				long signTimeLong = (long) signTimeInt * 1000;
				signingTime = new Date(signTimeLong);
			} else {
				signingTime = new Date();
			}

			signer.setSigningTime(signingTime);
			SignerInfo signerInfo = signer.getSignerInfo();

			// AttributeTypeValue1
			byte[] encVidRandom = doCipherAttribute(vidRandom, signingTime, 1);
			signerInfo.setUnauthenticatedAttributeValue(
					"1.3.6.1.4.1.7150.3.1", encVidRandom);
			// AttributeTypeValue2
			if (propertyBuffer.length() > 0) {
				String dataProperty = propertyBuffer.toString();
				byte[] encDataProperty = doCipherAttribute(dataProperty
						.getBytes(), signingTime, 1);
				signerInfo.setUnauthenticatedAttributeValue(
						"1.3.6.1.4.1.7150.3.2",
						encDataProperty);
			}

			/* Put signer into an array. */
			SigningSigner[] signers = new SigningSigner[1];
			signers[0] = signer;

			/* Create SignedData */
			SignedData signedData = new SignedData();
			signedData.setVersion(this.version);
			signedData.addMessageDigestAlgorithm(digestAlgoID);
			signedData.setContent(content);

			/* Sign the data. */
			signedData.sign(signers, encAlgType);

			/*
			 * Create an empty ContentInfo structure and set the PKCS #7
			 * SignedData structure into it.
			 */
			ContentInfo contentInfo = new ContentInfo();
			contentInfo.setContent(signedData);

			/* Encode the PKCS7 object and dump them into byte array. */
			DEREncoder derEnc = new DEREncoder();
			contentInfo.encode(derEnc);
			byte[] sigContent = derEnc.toByteArray();

			this.setSignedData(sigContent);
			return sigContent;
		} catch (ASN1Exception e) {
			INISAFECore.CoreLogger(1, "ASN1Exception from jPKCS7 cert=["
					+ Hex.dumpHex(userCert.getEncoded()) + "], privKeyPassword="
					+ "******" + "plainData=["
					+ Hex.dumpHex(plainText) + "], sigHashAlg=[" + sigHashAlg
					+ "]");
			INICoreException coreEx = new INICoreException(e);
			coreEx.setErrorCode("SE_1111");
			throw coreEx;
		} catch (Exception e) {
			String certLog = (userCert != null) ? "PKCS7Signed Data 생성 중 오류가 발생했습니다. cert=["
					+ Hex.dumpHex(userCert.getEncoded()) : "PKCS7Signed Data 생성 중 오류가 발생했습니다. cert=["
					+ "null";

			String keyLog;
			if (userPriKey != null) {
				keyLog = certLog + "], encryptedkey=[" + "******";
			} else {
				keyLog = certLog + "], encryptedkey=[" + "null";
			}
			INISAFECore.CoreLogger(1, keyLog + "], privKeyPassword=" + "******" + "plainData=["
					+ Hex.dumpHex(plainText) + "], sigHashAlg=[" + sigHashAlg + "]");

			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			INICoreException coreEx = new INICoreException(e);
			coreEx.setErrorCode("SE_1114");
			throw coreEx;
		} finally {
			try {
				baos.close();
			} catch (Exception eee) {
			}
		}
	}

	/**
	 * 이미 서명된 Signed 데이터를 검증한 후 이중서명하는 메소드
	 *
	 * @param signedData
	 *            : signed 데이터(byte[])
	 * @param userCert
	 *            : 인증서(X509Certificate)
	 * @param userPriKey
	 *            : privateKey(PrivateKey)값
	 * @param sigHashAlg
	 *            : 서명에 사용할 서명 알고리즘 지정 ( Signature Algorithm 참조 )
	 * @param encAlgType
	 *            : 서명 알고리즘 type
	 * @param signTime
	 *            : 서명시간
	 */
	@SneakyThrows
	private byte[] addSignWithKey(byte[] signedData, X509Certificate userCert, PrivateKey userPriKey, String sigHashAlg,
			String encAlgType, String signTime) {
		try {
			boolean isVerify = this.verify(signedData);

			INISAFECore.CoreLogger(4, "addSign parameter SignedData verifid [" + isVerify + "] :: start SigningSigner create");

			if (!isVerify) {
				INISAFECore
						.CoreLogger(1, "잘못된 포맷의 PKCS7 SignedData 입니다. 서명데이터를 추가할 수 없습니다. signdata=[" + Hex
								.dumpHex(signedData) + "]");
				throw new INICoreException("PKCS7 SignedData is invalid format, so it cannot add to digital signature.");
			}

			ByteArrayInputStream bais = new ByteArrayInputStream(signedData);
			/* Decode the byte stream into PKCS #7 object. */
			BERDecoder dec = new BERDecoder(bais);
			ContentInfo contentInfo = new ContentInfo();
			contentInfo.decode(dec);

			/* Create signer */
			SigningSigner signer = new SigningSigner();
			signer.setSigningKey(userPriKey, userCert);
			Date signingTime;
			if (signTime != null && !signTime.equals("")) {
				byte[] decodedSignTimeByte = Base64Util.decode(signTime
						.getBytes());
				String decodedSignTimeStr = new String(decodedSignTimeByte);
				int signTimeInt = Integer.parseInt(decodedSignTimeStr);
				long signTimeLong = (long) signTimeInt * 1000;
				signingTime = new Date(signTimeLong);
			} else {
				signingTime = new Date();
			}
			signer.setSigningTime(signingTime);
			signer.setDigestAlgorithm((new AlgorithmID(sigHashAlg, null)));

			/* Put signer into an array. */
			SigningSigner[] signers = new SigningSigner[1];
			signers[0] = signer;

			SignedData sign = new SignedData();
			sign.setContent(contentInfo.getContent());
			sign.sign(signers, encAlgType);

			ContentInfo signedInfo = new ContentInfo();
			signedInfo.setContent(sign);
			/* Encode the PKCS7 object and dump them into byte array. */
			DEREncoder derEnc = new DEREncoder();
			signedInfo.encode(derEnc);

			byte[] returnData = derEnc.toByteArray();
			this.setSignedData(returnData);

			return returnData;
		} catch (ASN1Exception e) {
			INISAFECore.CoreLogger(1, "PKCS7 SignedData 추가 중 오류가 발생했습니다. signdata=[" + Hex.dumpHex(signedData) + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			INICoreException coreEx = new INICoreException(e);
			coreEx.setErrorCode("SE_1111");
			throw coreEx;
		} catch (INICoreException e) {
			INISAFECore.CoreLogger(1, "PKCS7 SignedData 추가 중 오류가 발생했습니다. signdata=[" + Hex.dumpHex(signedData) + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			INICoreException coreEx = new INICoreException(e);
			coreEx.setErrorCode("SE_1211");
			throw coreEx;
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "PKCS7 SignedData 추가 중 오류가 발생했습니다. signdata=[" + Hex.dumpHex(signedData) + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			INICoreException coreEx = new INICoreException(e);
			coreEx.setErrorCode("SE_1114");
			throw coreEx;

		}
	}

	@SneakyThrows
	private byte[] addSignWithoutPlainData(byte[] signedData, X509Certificate userCert, PrivateKey userPriKey, String sigHashAlg,
			String encAlgType, String signTime, boolean rmContentInfo) {
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(signedData);
			/* Decode the byte stream into PKCS #7 object. */
			BERDecoder dec = new BERDecoder(bais);
			ContentInfo contentInfo = new ContentInfo();
			contentInfo.decode(dec);

			/* Create signer */
			SigningSigner signer = new SigningSigner();
			signer.setVersion(this.version);
			signer.setSigningKey(userPriKey, userCert);
			Date signingTime;
			if (signTime != null && !signTime.equals("")) {
				byte[] decodedSignTimeByte = Base64Util.decode(signTime
						.getBytes());
				String decodedSignTimeStr = new String(decodedSignTimeByte);
				int signTimeInt = Integer.parseInt(decodedSignTimeStr);
				long signTimeLong = (long) signTimeInt * 1000;
				signingTime = new Date(signTimeLong);
			} else {
				signingTime = new Date();
			}
			signer.setSigningTime(signingTime);
			signer.setDigestAlgorithm((new AlgorithmID(sigHashAlg, null)));

			/* Put signer into an array. */
			SigningSigner[] signers = new SigningSigner[1];
			signers[0] = signer;

			SignedData sign = new SignedData();
			sign.setContent(contentInfo.getContent());
			sign.signWithOutPlainData(signers, encAlgType, rmContentInfo);
			sign.setContent((PKCS7Type) null);

			ContentInfo signedInfo = new ContentInfo();
			signedInfo.setContent(sign);
			/* Encode the PKCS7 object and dump them into byte array. */
			DEREncoder derEnc = new DEREncoder();
			signedInfo.encode(derEnc);

			byte[] returnData = derEnc.toByteArray();
			this.setSignedData(returnData);

			return returnData;
		} catch (ASN1Exception e) {
			INISAFECore.CoreLogger(1, "PKCS7 SignedData 추가 중 오류가 발생했습니다. signdata=["
					+ Hex.dumpHex(signedData) + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			INICoreException coreEx = new INICoreException(e);
			coreEx.setErrorCode("SE_1111");
			throw coreEx;
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "PKCS7 SignedData 추가 중 오류가 발생했습니다. signdata=[" + Hex.dumpHex(signedData)
					+ "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			INICoreException coreEx = new INICoreException(e);
			coreEx.setErrorCode("SE_1114");
			throw coreEx;

		}
	}


	/**
	 * 금결원 포맷의 서명 데이터(Base64)에 ContentInfo를 추가한다.
	 *
	 * @param signedData
	 *            : Base64 인코딩된 금결원 포맷의 서명 데이터
	 * @return ContentInfo가 추가된 Base64 인코딩 서명 데이터
	 *
	 */
	public String addContentType(String signedData) throws IOException {
		return new String(Base64Util.encode(addContentType(Base64Util
				.decode(signedData.getBytes()))));
	}

	public byte[] addContentType(byte[] signedData) throws IOException {

		byte[] signedDataByte = null;

		SignedData sd = null;
		try {
			DERDecoder dec = new DERDecoder(signedData);

			sd = new SignedData();
			sd.decode(dec);
		} catch (Exception e) {
			INISAFECore
					.CoreLogger(1,
							"금결원 포맷의 서명 데이터에 ContentInfo ContentType을 추가하는 중 오류가 발생했습니다.signData["
									+ Hex.dumpHex(signedData) + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new IllegalArgumentException(
					"Argument is not PKCS7 SignedData : maybe ContentType is exist");
		}

		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			BEREncoder enc = new BEREncoder(baos);

			ContentInfo ci = new ContentInfo();
			ci.setContent(sd);
			ci.encode(enc);

			signedDataByte = baos.toByteArray();
		} finally {
			if (baos != null) {
				baos.close();
			}
		}

		return signedDataByte;
	}

	/**
	 * 인증서 파일과 개인키 파일을 이용하여 이미 서명된 Signed 데이터를 이중서명하는 메소드.
	 *
	 * @param certificatePath
	 *            : 개인키와 쌍으로 생성된 인증서 파일 경로
	 * @param privKeyPath
	 *            : 개인키 파일 경로
	 * @param privKeyPassword
	 *            : 개인키 암호
	 * @param signedData
	 *            : 서명 데이터
	 */
	public byte[] addSign(String certificatePath, String privKeyPath, String privKeyPassword, String signedData) {
		return addSign(certificatePath, privKeyPath, privKeyPassword, signedData.getBytes());
	}

	@SneakyThrows
	public byte[] addSign(String certificatePath, String privKeyPath, String privKeyPassword, byte[] signedData) {
		FileInputStream publescertificateFis = null;
		FileInputStream keyfisp = null;

		try {
			publescertificateFis = new FileInputStream(certificatePath);
			byte[] publickey_der = new byte[publescertificateFis.available()];
			if (publickey_der.length > Integer.MAX_VALUE
					|| publickey_der.length < Integer.MIN_VALUE) {
				throw new INICoreException("too a big file.");
			}

			publescertificateFis.read(publickey_der);

			keyfisp = new FileInputStream(privKeyPath);
			byte[] privatekey_der = new byte[keyfisp.available()];
			if (privatekey_der.length > Integer.MAX_VALUE
					|| privatekey_der.length < Integer.MIN_VALUE) {
				throw new INICoreException();
			}
			keyfisp.read(privatekey_der);

			return addSign(publickey_der, privatekey_der, privKeyPassword, signedData);

		} catch (FileNotFoundException fe) {
			INISAFECore.CoreLogger(1, "certPath: " + certificatePath);
			INISAFECore.CoreLogger(1, "privKeyPath: " + privKeyPath);
			INISAFECore.CoreLogger(1, "privPw: " + "******");
			INISAFECore.CoreLogger(1, "signedData: " + Hex.dumpHex(signedData));
			INISAFECore.CoreLogger(1, "개인키 또는 공개키 파일이 존재하지 않습니다.");
			INICoreException coreEx = new INICoreException(fe);
			coreEx.setErrorCode("SE_1113");
			throw coreEx;
		} catch (IOException ioe) {
			INISAFECore.CoreLogger(1, "개인키 또는 공개키 파일을 읽는 중 오류가 발생했습니다. publicKey=["
					+ certificatePath + "], privateKey=[" + privKeyPath + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ioe);
			INICoreException coreEx = new INICoreException(ioe);
			coreEx.setErrorCode("SE_1113");
			throw coreEx;
		} finally {
			if (publescertificateFis != null) {
				try {
					publescertificateFis.close();
				} catch (Exception e) {
				}
			}
			if (keyfisp != null) {
				try {
					keyfisp.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 개인키 파일을 이용하여 이미 서명된 Signed 데이터를 이중서명하는 메소드.
	 *
	 * @param userCert
	 *            : 인증서(X509Certificate)
	 * @param privateKeyPath
	 *            : 개인키 파일 경로
	 * @param privateKeyPwd
	 *            : 개인키 암호
	 * @param signedData
	 *            : 서명 데이터
	 */
	@SneakyThrows
	public byte[] addSign(X509Certificate userCert, String privateKeyPath, String privateKeyPwd, byte[] signedData) {
		PrivateKey privateKey = null;

		try {
			privateKey = INIHandlerKeyPair.loadPrivateKey(privateKeyPath, privateKeyPwd);
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "개인키 로딩 중 오류가 발생했습니다. private key=[" + privateKeyPath + "], password=["
					+ "******" + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			INICoreException coreEx = new INICoreException(e);
			coreEx.setErrorCode("SE_1112");
			throw coreEx;
		}

		return addSign(userCert, privateKey, signedData);
	}

	/**
	 * 개인키를 이용하여 이미 서명된 Signed 데이터를 이중서명하는 메소드.
	 *
	 * @param userCert
	 *            : 인증서(X509Certificate)
	 * @param privateKey
	 *            : 개인키(PrivateKey)
	 * @param signedData
	 *            : 서명 데이터
	 */
	@SneakyThrows
	public byte[] addSign(X509Certificate userCert, PrivateKey privateKey, byte[] signedData) {
		ByteArrayOutputStream baos = null;
		try {
			boolean isVerify = this.verify(signedData);

			INISAFECore.CoreLogger(4, "addSign parameter SignedData verifid [" + isVerify + "] :: start SigningSigner create");

			if (!isVerify) {
				INISAFECore.CoreLogger(1, "잘못된 포맷의 PKCS7 SignedData 입니다. 서명데이터를 추가할 수 없습니다. signdata=[" + Hex.dumpHex(signedData) + "]");
				throw new INICoreException("PKCS7 SignedData is invalid format, so it cannot add to digital signature.");
			}

			ByteArrayInputStream bais = new ByteArrayInputStream(signedData);
			/* Decode the byte stream into PKCS #7 object. */
			BERDecoder dec = new BERDecoder(bais);
			ContentInfo contentInfo = new ContentInfo();
			contentInfo.decode(dec);

			/* Create signer */
			SigningSigner signer = new SigningSigner();
			signer.setSigningKey(privateKey, userCert);
			signer.setSigningTime();

			/* Put signer into an array. */
			SigningSigner[] signers = new SigningSigner[1];
			signers[0] = signer;

			SignedData sign = new SignedData();
			sign.setContent(contentInfo.getContent());
			sign.sign(signers);

			baos = new ByteArrayOutputStream();

			/* Encode the PKCS7 object and dump them into byte array. */
			BEREncoder bobj = new BEREncoder(baos);

			ContentInfo signedInfo = new ContentInfo();
			signedInfo.setContent(sign);
			signedInfo.encode(bobj);

			byte[] returnData = ((ByteArrayOutputStream) bobj.getOutputStream()).toByteArray();
			this.setSignedData(returnData);

			return returnData;
		} catch (ASN1Exception e) {
			INISAFECore.CoreLogger(1, "PKCS7 SignedData 추가 중 오류가 발생했습니다. signdata=["
					+ Hex.dumpHex(signedData) + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			INICoreException coreEx = new INICoreException(e);
			coreEx.setErrorCode("SE_1111");
			throw coreEx;
		} catch (INICoreException e) {
			INISAFECore.CoreLogger(1, "PKCS7 SignedData 추가 중 오류가 발생했습니다. signdata=["
					+ Hex.dumpHex(signedData) + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			INICoreException coreEx = new INICoreException(e);
			coreEx.setErrorCode("SE_1211");
			throw coreEx;
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "PKCS7 SignedData 추가 중 오류가 발생했습니다. signdata=["
					+ Hex.dumpHex(signedData) + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			INICoreException coreEx = new INICoreException(e);
			coreEx.setErrorCode("SE_1114");
			throw coreEx;

		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * DER 인코딩된 개인키를 이용하여 이미 서명된 Signed 데이터를 이중서명하는 메소드
	 *
	 * @param userCert_der
	 *            : 이미 서명된 Signed 데이터
	 * @param userCert
	 *            : 인증서(X509Certificate)
	 * @param userPriKey_der
	 *            : privateKey를 DER인코딩한 값
	 * @param privatekeyPassword
	 *            : 개인키 암호
	 * @param sigHashAlg
	 *            : 서명에 사용할 서명 알고리즘 지정 ( Signature Algorithm 참조 )
	 * @param encAlgType
	 *            : 서명 알고리즘 type
	 * @param signTime
	 *            : 서명시간
	 */
	@SneakyThrows
	public byte[] addSign(byte[] userCert_der, X509Certificate userCert, byte[] userPriKey_der, char[] privatekeyPassword,
			String sigHashAlg, String encAlgType, String signTime) {
		PrivateKey userPriKey = null;

		try {
			userPriKey = INIHandlerKeyPair.loadPrivateKey(userPriKey_der, privatekeyPassword);
		} catch (Exception e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			INICoreException coreEx = new INICoreException(e);
			coreEx.setErrorCode("SE_1112");
			throw coreEx;
		}
		return addSignWithKey(userCert_der, userCert, userPriKey, sigHashAlg, encAlgType, signTime);
	}

	/** EncryptedPrivateKeyInfo.decrypt throws these without declaring them. */
	private static PrivateKey decryptKey(EncryptedPrivateKeyInfo info, PBEKeySpec spec) throws InvalidKeyException,
			InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException,
			NoSuchProviderException, BadPaddingException, InvalidParameterSpecException, IOException {
		return info.decrypt(spec);
	}

	/**
	 * DER 인코딩된 인증서와 암호화된 개인키를 이용하여 이미 서명된 Signed 데이터를 이중서명하는 메소드
	 *
	 * @param certificate_der
	 *            : X509Certificate를 DER인코딩한 값
	 * @param privateKey_der
	 *            : 암호화된 privateKey를 DER인코딩한 값
	 * @param privateKeyPwd
	 *            : privateKey 패스워드
	 * @param signedData
	 *            : signed데이터(byte[])
	 * @return byte[] : 이중서명된 데이터
	 */
	@SneakyThrows
	public byte[] addSign(byte[] certificate_der, byte[] privateKey_der, String privateKeyPwd, byte[] signedData) {
		try {
			X509Certificate certificate = x509CertificateInfo.loadCertificate(certificate_der);
			EncryptedPrivateKeyInfo encPrivateKeyInfo = new EncryptedPrivateKeyInfo(privateKey_der);
			PrivateKey privateKey = decryptKey(encPrivateKeyInfo, new PBEKeySpec(privateKeyPwd.toCharArray()));

			return addSign(certificate, privateKey, signedData);
		} catch (InvalidKeyException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			INICoreException coreEx = new INICoreException(e);
			coreEx.setErrorCode("SE_1116");
			throw coreEx;
		} catch (InvalidKeySpecException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			INICoreException coreEx = new INICoreException(e);
			coreEx.setErrorCode("SE_1116");
			throw coreEx;
		} catch (NoSuchPaddingException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			INICoreException coreEx = new INICoreException(e);
			coreEx.setErrorCode("SE_1116");
			throw coreEx;
		} catch (InvalidAlgorithmParameterException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			INICoreException coreEx = new INICoreException(e);
			coreEx.setErrorCode("SE_1116");
			throw coreEx;
		} catch (IllegalBlockSizeException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			INICoreException coreEx = new INICoreException(e);
			coreEx.setErrorCode("SE_1116");
			throw coreEx;
		} catch (NoSuchProviderException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			INICoreException coreEx = new INICoreException(e);
			coreEx.setErrorCode("SE_1116");
			throw coreEx;
		} catch (BadPaddingException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			INICoreException coreEx = new INICoreException(e);
			coreEx.setErrorCode("SE_1116");
			throw coreEx;
		} catch (InvalidParameterSpecException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			INICoreException coreEx = new INICoreException(e);
			coreEx.setErrorCode("SE_1116");
			throw coreEx;
		} catch (ASN1Exception e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			INICoreException coreEx = new INICoreException(e);
			coreEx.setErrorCode("SE_1111");
			throw coreEx;
		} catch (IOException e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			INICoreException coreEx = new INICoreException(e);
			coreEx.setErrorCode("SE_1113");
			throw coreEx;
		} catch (Exception e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			INICoreException coreEx = new INICoreException(e);
			coreEx.setErrorCode("SE_1114");
			throw coreEx;
		}
	}

	/**
	 * 이미 서명된 Signed 데이터에서 원문을 제거하며 이중서명하는 메소드
	 *
	 * @param certDer
	 *            : 이미 서명된 Signed 데이터
	 * @param certificate
	 *            : 인증서(X509Certificate)
	 * @param privatekeyDer
	 *            : privateKey를 DER인코딩한 값
	 * @param password
	 *            : 개인키 암호
	 * @param sigHashAlg
	 *            : 서명에 사용할 서명 알고리즘 지정 ( Signature Algorithm 참조 )
	 * @param encAlgType
	 *            : 서명 알고리즘 type
	 * @param signTime
	 *            : 서명시간
	 * @param rmContentInfo
	 *            : contentInfo 삭제여부
	 */
	@SneakyThrows
	public byte[] addSignAndRemovePlainData(byte[] certDer, X509Certificate certificate, byte[] privatekeyDer,
			char[] password, String sigHashAlg, String encAlgType, String signTime, boolean rmContentInfo) {
		PrivateKey privateKey = null;

		try {
			privateKey = INIHandlerKeyPair.loadPrivateKey(privatekeyDer, password);
		} catch (Exception e) {
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			INICoreException coreEx = new INICoreException(e);
			coreEx.setErrorCode("SE_1112");
			throw coreEx;
		}

		return addSignWithoutPlainData(certDer, certificate, privateKey, sigHashAlg, encAlgType, signTime, rmContentInfo);
	}

	/**
	 * Signed 데이터에 Unauthenticated Attribute 필드를 첨가하는 메소드
	 *
	 * @param signedData
	 *            : 서명 데이터
	 * @param fieldName
	 *            : 첨가하고자 하는 필드 네임
	 * @param fieldValue
	 *            : 첨가하고자 하는 필드 값
	 * @return 필드가 추가된 서명 데이터, 오류 시 null
	 */
	public byte[] addUnauthenticatedAttributes(byte[] signedData, String fieldName, byte[] fieldValue) {
		HashMap attributes = new HashMap();
		attributes.put(fieldName, fieldValue);

		return this.addUnauthenticatedAttributes(signedData, attributes);
	}

	/**
	 * Signed 데이터에 Unauthenticated Attribute 필드들을 첨가하는 메소드
	 *
	 * @param signedData
	 *            : 서명 데이터
	 * @param attributes
	 *            : 첨가하고자 하는 필드 Map(key는 String, value는 byte[] 타입)
	 * @return 필드가 추가된 서명 데이터, 오류 시 null
	 */
	public byte[] addUnauthenticatedAttributes(byte[] signedData, HashMap attributes) {
		this.signedData = signedData;
		String fieldKey = null;

		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(this.signedData);
			/* Decode the byte stream into PKCS #7 object. */
			BERDecoder dec = new BERDecoder(bais);
			ContentInfo contentInfo = new ContentInfo();
			contentInfo.decode(dec);

			PKCS7RSAKey rsakey = new PKCS7RSAKey();

			this.signedDataContent = (SignedData) contentInfo.getContent();
			VerifyingSigner[] signers = this.signedDataContent.verify(rsakey);

			INISAFECore.CoreLogger(4, "PKCS7 SignedData Count is [" + signers.length + "]");

			boolean isValid = false;

			for (int ii = 0; ii < signers.length; ii++) {
				isValid = signers[ii].getVerifyResult();
				INISAFECore.CoreLogger(4, "PKCS7 SignedData[" + ii + "] = [" + isValid + "]");
				INISAFECore.CoreLogger(4, "PKCS7 SignedData[" + ii + "] SigningTime = ["
						+ signers[ii].getSigningTime() + "]");
				if (!isValid) {
					INISAFECore.CoreLogger(1, "서명 데이터 검증에 실패했습니다.PKCS7SignedData=["
							+ new String(Base64Util.encode(signedData)) + "]");
					throw new Exception("서명 데이터 검증에 실패했습니다.PKCS7SignedData=["
							+ new String(Base64Util.encode(signedData)) + "]");
				}
			}

			SignerInfo signerInfo = signers[0].getSignerInfo();

			Date signTime = signerInfo.getSigningTime();

			if (signTime == null) {
				INISAFECore.CoreLogger(1, "서명 데이터에 서명시간이 포함되어 있어야 합니다. signingTime=["
						+ signerInfo.getSigningTime() + "]");
				throw new Exception("서명 데이터에 서명시간이 포함되어 있어야 합니다. ");
			}

			Iterator fieldKeys = attributes.keySet().iterator();

			while (fieldKeys.hasNext()) {
				fieldKey = (String) fieldKeys.next();
				signerInfo.setUnauthenticatedAttributeValue(fieldKey, (byte[]) attributes.get(fieldKey));
			}

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			/* Encode the PKCS7 object and dump them into byte array. */
			BEREncoder bobj = new BEREncoder(baos);

			ContentInfo signedInfo = new ContentInfo();
			signedInfo.setContent(this.signedDataContent);
			signedInfo.encode(bobj);
			byte[] returnData = baos.toByteArray();

			return returnData;
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "서명데이터에 [" + fieldKey + "]필드 추가 중 오류가 발생했습니다. signData=["
					+ Hex.dumpHex(this.signedData) + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			return null;
		}
	}

	/**
	 * 인증서 파일과 개인키 파일을 이용하여 금결원 포맷의 PKCS#7 서명 데이터를 생성한다.
	 *
	 * @param certificatePath
	 *            : 인증서 파일 경로
	 * @param privateKeyPath
	 *            : 개인키 파일 경로
	 * @param privateKeyPassword
	 *            : 개인키 암호
	 * @param plainData
	 *            : 서명할 데이터
	 * @param sigHashAlg
	 *            : 서명에 사용할 서명 알고리즘 지정 ( Signature Algorithm 참조 )
	 * @param encAlgType
	 *            : 서명 알고리즘 type
	 * @return byte[] : 금결원 PKCS7 서명 데이터
	 *
	 */
	public byte[] authSign(String certificatePath, String privateKeyPath, String privateKeyPassword, byte[] plainData,
			String sigHashAlg, String encAlgType) {
		return authSign(certificatePath, privateKeyPath, privateKeyPassword, plainData, sigHashAlg, encAlgType, "");
	}

	/**
	 * 인증서 파일과 개인키 파일을 이용하여 금결원 포맷의 PKCS#7 서명 데이터를 생성한다.
	 * @param certificatePath 인증서 파일 경로
	 * @param privateKeyPath 개인키 파일 경로
	 * @param privateKeyPassword 개인키 암호
	 * @param plainData 서명할 데이터
	 * @param sigHashAlg 서명에 사용할 서명 알고리즘 지정 ( Signature Algorithm 참조 )
	 * @param encAlgType 서명 알고리즘 type
	 * @param signTime 서명시간
	 * @return byte[] : 금결원 PKCS7 서명 데이터
	 */
	public byte[] authSign(String certificatePath, String privateKeyPath, String privateKeyPassword, byte[] plainData,
			String sigHashAlg, String encAlgType, String signTime) {
		return createAuthSign(certificatePath, null, privateKeyPath, null,
				privateKeyPassword, plainData, sigHashAlg, encAlgType, signTime);
	}

	/**
	 * 서명 어댑터를 이용하여 금결원 포맷의 PKCS#7 서명 데이터를 생성한다.
	 *
	 * @param userCert
	 *            : 서명자 인증서
	 * @param plainData
	 *            : 서명데이터
	 * @param sigHashAlg
	 *            : 서명에 사용할 서명 알고리즘 지정 ( Signature Algorithm 참조 )
	 * @param encAlgType
	 *            : 암호 알고리즘 type
	 * @param signTime
	 *            : 서명시간
	 * @param adapter
	 *            : 서명 어댑터
	 * @return 금결원 PKCS7 평문 서명 데이터
	 */
	@SneakyThrows
	public byte[] authSign(X509Certificate userCert, byte[] plainData, String sigHashAlg,
			String encAlgType, String signTime, PKCS7SignAdapter adapter) {
		try {
			/* Create SignedData Object */
			byte[] signedData = null;

			AlgorithmID digestAlgoID = new AlgorithmID(sigHashAlg, null);

			/* Create SignerInfo object. */
			SigningSigner signer = new SigningSigner();
			signer.setVersion(this.version);
			signer.setCertificate(userCert);
			signer.setDigestAlgorithm(digestAlgoID);
			Date signingTime;
			if (signTime != null && !signTime.equals("")) {
				byte[] decodedSignTimeByte = Base64Util.decode(signTime
						.getBytes());
				String decodedSignTimeStr = new String(decodedSignTimeByte);
				int signTimeInt = Integer.parseInt(decodedSignTimeStr);
				long signTimeLong = (long) signTimeInt * 1000;
				signingTime = new Date(signTimeLong);
			} else {
				signingTime = new Date();
			}
			signer.setSigningTime(signingTime);
			SignerInfo signerInfo = signer.getSignerInfo();

			// AttributeTypeValue1
			byte[] encVidRandom = doCipherAttribute(
					adapter.getCertificateR(), signingTime,
					1);
			signerInfo.setUnauthenticatedAttributeValue(
					"1.3.6.1.4.1.7150.3.1", encVidRandom);

			// AttributeTypeValue2
			if (propertyBuffer.length() > 0) {
				String dataProperty = propertyBuffer.toString();

				byte[] encDataProperty = doCipherAttribute(dataProperty
						.getBytes(), signingTime, 1);
				signerInfo.setUnauthenticatedAttributeValue(
						"1.3.6.1.4.1.7150.3.2",
						encDataProperty);
			}

			/* Put signer into an array. */
			SigningSigner[] signers = new SigningSigner[1];
			signers[0] = signer;

			/* Create SignedData */
			SignedData signedDataTmp = new SignedData();
			signedDataTmp.setVersion(this.version);
			signedDataTmp.addMessageDigestAlgorithm(digestAlgoID);

			Data content = new Data();
			content.setContent(plainData);
			signedDataTmp.setContent(content);

			/* Sign the data. */
			signedDataTmp.sign(signers, adapter);

			/*
			 * Create an empty ContentInfo structure and set the PKCS #7
			 * SignedData structure into it.
			 */
			ContentInfo contentInfo = new ContentInfo();
			contentInfo.setContent(signedDataTmp);

			/* Encode the PKCS7 object and dump them into byte array. */
			DEREncoder derEnc = new DEREncoder();
			contentInfo.encode(derEnc);
			byte[] sigContent = derEnc.toByteArray();

			this.setSignedData(sigContent);
			signedData = sigContent;

			return signedData;
		} catch (ASN1Exception e) {
			INISAFECore.CoreLogger(1, "ASN1Exception from jPKCS7 cert=["
					+ Hex.dumpHex(userCert.getEncoded()) + "], plainData=["
					+ Hex.dumpHex(plainData) + "], sigHashAlg=[" + sigHashAlg
					+ "]");
			INICoreException coreEx = new INICoreException(e);
			coreEx.setErrorCode("SE_1111");
			throw coreEx;

		} catch (Exception e) {
			INISAFECore
					.CoreLogger(
							1,
							((userCert != null) ? ("PKCS7Signed Data 생성 중 오류가 발생했습니다. cert=["
									+ Hex.dumpHex(userCert.getEncoded()))
									: ("PKCS7Signed Data 생성 중 오류가 발생했습니다. cert=["
											+ "null")) + "], plainData=["
									+ Hex.dumpHex(plainData) + "], sigHashAlg=["
									+ sigHashAlg + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			INICoreException coreEx = new INICoreException(e);
			coreEx.setErrorCode("SE_1114");
			throw coreEx;
		}
	}

	/**
	 * 외부에서 생성된 서명값(pkcs1)으로 금결원 포맷의 PKCS#7 서명 데이터를 구성한다.
	 *
	 * @param cert
	 *            : 서명자 인증서
	 * @param plainData
	 *            : 평문 문서
	 * @param authenticatedAttribute
	 *            : 문서정보의 해쉬값이 들어갈 authenticatedAttribute
	 * @param pkcs1
	 *            : authenticatedAttribute와 private key를 이용해서 서명된 pkcs1
	 * @param vidRandom
	 *            : VID 확인용 랜덤값 ( 없을 경우 null )
	 * @param sigHashAlg
	 *            : 서명에 사용할 서명 알고리즘 지정 ( Signature Algorithm 참조 )
	 * @param signingTime
	 *            : signTime
	 * @return byte[] : 금결원 PKCS7 평문 서명 데이터
	 */
	@SneakyThrows
	public byte[] authSign(X509Certificate cert, byte[] plainData, byte[] authenticatedAttribute, byte[] pkcs1,
			byte[] vidRandom, String sigHashAlg, String signingTime) {
		ByteArrayOutputStream baos = null;
		try {
			/* Create SignedData Object */
			byte[] signedData = null;
			try {
				baos = new ByteArrayOutputStream();

				AlgorithmID digestAlgoID = new AlgorithmID(sigHashAlg, null);

				/* Create data to be signed. */
				Data content = new Data();
				content.setContent(plainData);

				/* Create SignerInfo object. */
				SigningSigner signer = new SigningSigner();
				signer.setVersion(this.version);
				signer.setDigestAlgorithm(digestAlgoID);
				Date sgnTime;
				if (signingTime != null && !signingTime.equals("")) {
					byte[] decodedSignTimeByte = Base64Util
							.decode(signingTime.getBytes());
					String decodedSignTimeStr = new String(decodedSignTimeByte);
					int signTimeInt = Integer.parseInt(decodedSignTimeStr);
					long signTimeLong = (long) signTimeInt * 1000;
					sgnTime = new Date(signTimeLong);
				} else {
					sgnTime = new Date();
				}

				SignerInfo signerInfo = signer.getSignerInfo();
				signerInfo.getIssuerAndSerialNumber().set(cert);
				// AttributeTypeValue1
				if (vidRandom != null) {
					byte[] encVidRandom = doCipherAttribute(vidRandom, sgnTime,
							1);
					signerInfo
							.setUnauthenticatedAttributeValue(
									"1.3.6.1.4.1.7150.3.1",
									encVidRandom);
				}
				// AttributeTypeValue2
				if (propertyBuffer.length() > 0) {
					String dataProperty = propertyBuffer.toString();
					byte[] encDataProperty = doCipherAttribute(dataProperty
							.getBytes(), sgnTime, 1);
					signerInfo
							.setUnauthenticatedAttributeValue(
									"1.3.6.1.4.1.7150.3.2",
									encDataProperty);
				}

				if (this.version == 1) {
					DERDecoder derdec = new DERDecoder(authenticatedAttribute);
					Attributes attrs = new Attributes();
					attrs.decode(derdec);
					Enumeration attrEnums = attrs.elements();
					while (attrEnums.hasMoreElements()) {
						signerInfo.addAuthenticatedAttribute((Attribute) attrEnums.nextElement());
					}
				}

				signerInfo.setEncryptedDigest(pkcs1);

				/* Create SignedData */
				SignedData signedDataTmp = new SignedData();
				signedDataTmp.setVersion(this.version);
				signedDataTmp.addMessageDigestAlgorithm(digestAlgoID);
				signedDataTmp.setContent(content);
				signedDataTmp.addCertificate(cert);
				signedDataTmp.addSignerInfo(signerInfo);

				/*
				 * Create an empty ContentInfo structure and set the PKCS #7
				 * SignedData structure into it.
				 */
				ContentInfo contentInfo = new ContentInfo();
				contentInfo.setContent(signedDataTmp);

				/*
				 * Encode the PKCS7 object and dump them into byte array.
				 */
				DEREncoder derEnc = new DEREncoder();
				contentInfo.encode(derEnc);
				byte[] sigContent = derEnc.toByteArray();

				this.setSignedData(sigContent);
				signedData = sigContent;
			} catch (ASN1Exception e) {
				INISAFECore.CoreLogger(1, "ASN1Exception from jPKCS7 cert=["
						+ Hex.dumpHex(cert.getEncoded()) + "], plainData=["
						+ Hex.dumpHex(plainData) + "], authenticatedAttribute=["
						+ Hex.dumpHex(authenticatedAttribute) + "], pkcs1=["
						+ Hex.dumpHex(pkcs1) + "], hashAlg=[" + sigHashAlg
						+ "], signTime=[" + signingTime + "]");
				INICoreException coreEx = new INICoreException(e);
				coreEx.setErrorCode("SE_1111");
				e.printStackTrace();
				throw coreEx;
			} catch (Exception e) {
				INISAFECore.CoreLogger(1,
						"PKCS7Signed Data 생성 중 오류가 발생했습니다. cert=["
								+ Hex.dumpHex(cert.getEncoded()) + "], plainData=["
								+ Hex.dumpHex(plainData) + "], authenticatedAttribute=["
								+ Hex.dumpHex(authenticatedAttribute) + "], pkcs1=["
								+ Hex.dumpHex(pkcs1) + "], hashAlg=[" + sigHashAlg + "], signTime=["
								+ signingTime + "]");
				LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
				INICoreException coreEx = new INICoreException(e);
				coreEx.setErrorCode("SE_1114");
				throw coreEx;
			}

			return signedData;
		} finally {
			try {
				baos.close();
			} catch (Exception eee) {
			}
		}
	}

	/**
	 * DER 인코딩된 인증서와 암호화된 개인키를 이용하여 금결원 포맷의 PKCS#7 서명 데이터를 생성한다.
	 *
	 * @param certificate_der
	 *            : 서명 인증서
	 * @param privateKey_der
	 *            : 암호화된 개인키
	 * @param privateKeyPwd
	 *            : 개인키 패스워드
	 * @param plainData
	 *            : 평문 데이터
	 * @param sigHashAlg
	 *            : 해쉬 알고리즘
	 * @param encAlgType
	 *            : 암호알고리즘
	 * @param signTime
	 *            : 서명시간
	 * @return byte[] : 서명 데이터
	 */
	public byte[] authSign(byte[] certificate_der, byte[] privateKey_der, String privateKeyPwd,
			byte[] plainData, String sigHashAlg, String encAlgType, String signTime) {
		return createAuthSign(null, certificate_der, null, privateKey_der, privateKeyPwd, plainData, sigHashAlg,
				encAlgType, signTime);
	}

	/**
	 * DER 인코딩된 인증서와 개인키를 이용하여 금결원 포맷의 PKCS#7 서명 데이터를 생성한다.
	 *
	 * @param certDer
	 *            : 서명 인증서
	 * @param keyDer
	 *            : 암호화된 개인키
	 * @param password
	 *            : 개인키 패스워드
	 * @param plainText
	 *            : 평문 데이터
	 * @param sigHashAlg
	 *            : 사용 해쉬알고리즘
	 * @param encAlgType
	 *            : 서명 알고리즘
	 * @param signTime
	 *            : 서명시간
	 * @return byte[] : 서명 데이터
	 */
	@SneakyThrows
	public byte[] authSign(byte[] certDer, byte[] keyDer, char[] password, byte[] plainText, String sigHashAlg, String encAlgType,
			String signTime) {
		PrivateKey userPriKey = null;
		X509Certificate userCert = null;
		byte[] vidRandom = null;
		ByteArrayOutputStream baos = null;
		
		try {
			userCert = x509CertificateInfo.loadCertificate(certDer);
			userPriKey = INIHandlerKeyPair.loadPrivateKey(keyDer, password);

			/* VID, RPND 생성 */
			vidRandom = INIHandlerKeyPair.getVIDRandom(userPriKey, false);

			baos = new ByteArrayOutputStream();
			AlgorithmID digestAlgoID = new AlgorithmID(sigHashAlg, null);

			/* Create data to be signed. */
			Data content = new Data();
			content.setContent(plainText);

			/* Create signer */
			SigningSigner signer = new SigningSigner();
			signer.setVersion(this.version);
			signer.setSigningKey(userPriKey, userCert);
			signer.setDigestAlgorithm(digestAlgoID);
			Date signingTime;
			if (signTime != null && !signTime.equals("")) {
				byte[] decodedSignTimeByte = Base64Util.decode(signTime
						.getBytes());
				String decodedSignTimeStr = new String(decodedSignTimeByte);
				int signTimeInt = Integer.parseInt(decodedSignTimeStr);
				long signTimeLong = (long) signTimeInt * 1000;
				signingTime = new Date(signTimeLong);
			} else {
				signingTime = new Date();
			}

			signer.setSigningTime(signingTime);
			SignerInfo signerInfo = signer.getSignerInfo();

			// AttributeTypeValue1
			byte[] encVidRandom = doCipherAttribute(vidRandom, signingTime,
					1);
			signerInfo.setUnauthenticatedAttributeValue(
					"1.3.6.1.4.1.7150.3.1", encVidRandom);

			// AttributeTypeValue2
			if (propertyBuffer.length() > 0) {
				String dataProperty = propertyBuffer.toString();
				byte[] encDataProperty = doCipherAttribute(dataProperty
						.getBytes(), signingTime, 1);
				signerInfo.setUnauthenticatedAttributeValue(
						"1.3.6.1.4.1.7150.3.2",
						encDataProperty);
			}

			/* Put signer into an array. */
			SigningSigner[] signers = new SigningSigner[1];
			signers[0] = signer;

			/* Create SignedData */
			SignedData signedData = new SignedData();
			signedData.setVersion(this.version);
			signedData.addMessageDigestAlgorithm(digestAlgoID);
			signedData.setContent(content);

			/* Sign the data. */
			signedData.sign(signers, encAlgType);

			/*
			 * Create an empty ContentInfo structure and set the PKCS #7
			 * SignedData structure into it.
			 */
			ContentInfo contentInfo = new ContentInfo();
			contentInfo.setContent(signedData);

			/*
			 * Encode the PKCS7 object and dump them into byte array.
			 */
			DEREncoder derEnc = new DEREncoder();
			contentInfo.encode(derEnc);
			byte[] sigContent = derEnc.toByteArray();

			this.setSignedData(sigContent);
			return sigContent;
		} catch (ASN1Exception e) {
			INISAFECore.CoreLogger(1, "ASN1Exception from jPKCS7 cert=["
					+ Hex.dumpHex(userCert.getEncoded()) + "], privKeyPassword="
					+ password + "plainData=["
					+ Hex.dumpHex(plainText) + "], sigHashAlg=[" + sigHashAlg
					+ "]");
			INICoreException coreEx = new INICoreException(e);
			coreEx.setErrorCode("SE_1111");
			throw coreEx;
		} catch (Exception e) {
			String certLog = (userCert != null) ? "PKCS7Signed Data 생성 중 오류가 발생했습니다. cert=["
					+ Hex.dumpHex(userCert.getEncoded()) : "PKCS7Signed Data 생성 중 오류가 발생했습니다. cert=["
					+ "null";

			String keyLog;
			if (userPriKey != null) {
				keyLog = certLog + "], encryptedkey=[" + "******";
			} else {
				keyLog = certLog + "], encryptedkey=[" + "null";
			}
			INISAFECore.CoreLogger(1, keyLog + "], privKeyPassword=" + password + "plainData=["
					+ Hex.dumpHex(plainText) + "], sigHashAlg=[" + sigHashAlg + "]");

			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			INICoreException coreEx = new INICoreException(e);
			coreEx.setErrorCode("SE_1114");
			throw coreEx;
		} finally {
			try {
				baos.close();
			} catch (Exception eee) {
			}
		}
	}

	/**
	 * 금결원 포맷의 서명 PKCS#7 데이터를 검증하고 추가 필드를 복호화하여 저장한다.
	 *
	 * @param signedData
	 *            : 서명 데이터(byte[], 원문 포함)
	 * @return boolean : 검증 결과
	 */
	@SneakyThrows
	public boolean authVerify(byte[] signedData) {
		this.signedData = signedData;
		ContentInfo contentInfo;
		this.pkcs7SignedData = null;
		try {
			/* Decode the byte stream into PKCS #7 object. */
			ByteArrayInputStream bais = new ByteArrayInputStream(signedData);
			BERDecoder dec = new BERDecoder(bais);
			contentInfo = new ContentInfo();
			contentInfo.decode(dec);

			PKCS7RSAKey rsakey = new PKCS7RSAKey();

			this.signedDataContent = (SignedData) contentInfo.getContent();

			/* palm verify */
			if (this.signedDataContent.getVersion() == 255) {
				if (verifyPalm(this.signedDataContent)) {
					INISAFECore.CoreLogger(4, "Palm(PDA) PKCS7 Verify OK!");
					return true;
				} else {
					INISAFECore.CoreLogger(1, "Palm(PDA) PKCS7 Verify Failed!");
					return false;
				}
			}

			VerifyingSigner[] signers = this.signedDataContent.verify(rsakey);

			INISAFECore.CoreLogger(4, "PKCS7 SignedData Count is [" + signers.length + "]");

			boolean result = false;
			for (int ii = 0; ii < signers.length; ii++) {
				result = signers[ii].getVerifyResult();
				INISAFECore.CoreLogger(4, "PKCS7 SignedData[" + ii + "] = [" + result + "]");
				INISAFECore.CoreLogger(4, "PKCS7 SignedData[" + ii + "] SigningTime = ["
						+ signers[ii].getSigningTime() + "]");
				if (!result) {
					return result;
				}

				this.signature = signers[ii].getSignature();
			}

			// set simple signature data
			this.simpleSignatureData = signers[0].getSimpleSignatureData();
			INISAFECore.CoreLogger(4, "PKCS7 Verify OK!");

			extractSignerAttributes(signers);//복호화해서 저장
			pkcs7SignedData = encodeContentInfoBase64(contentInfo);
			return result;
		} catch (ASN1Exception e) {
			INISAFECore.CoreLogger(1, "서명데이터 검증 중 오류가 발생했습니다. signData=["
					+ Hex.dumpHex(signedData) + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			INICoreException coreEx = new INICoreException(e);
			coreEx.setErrorCode("SE_1111");
			throw coreEx;
		} catch (INICoreException e) {
			INISAFECore.CoreLogger(1, "서명데이터 검증 중 오류가 발생했습니다. signData=["
					+ Hex.dumpHex(signedData) + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			INICoreException coreEx = new INICoreException(e);
			coreEx.setErrorCode("SE_1212");
			throw coreEx;
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "서명데이터 검증 중 오류가 발생했습니다. signData=["
					+ Hex.dumpHex(signedData) + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			INICoreException coreEx = new INICoreException(e);
			coreEx.setErrorCode("SE_1114");
			throw coreEx;
		}
	}

	/**
	 * 서명시간에서 만든 키로 필드값을 암호화/복호화한다.
	 *
	 * @param field
	 *            : 암호화/복호화하고자 하는 필드값
	 * @param signTime
	 *            : Base64 인코딩된 서명시간(초), 없으면 현재시간
	 * @param mode
	 *            : 1이면 암호화, 2이면 복호화
	 * @return byte[] 암호화/복호화된 필드값
	 */
	public byte[] doCipherAttribute(byte[] field, String signTime, int mode) {
		Date signingTime;
		try {
			if (signTime != null && !signTime.equals("")) {
				byte[] decodedSignTimeByte = Base64Util.decode(signTime
						.getBytes());
				String decodedSignTimeStr = new String(decodedSignTimeByte);
				int signTimeInt = Integer.parseInt(decodedSignTimeStr);
				long signTimeLong = (long) signTimeInt * 1000;
				signingTime = new Date(signTimeLong);
			} else {
				signingTime = new Date();
			}
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "시간 변환 중 오류가 발생했습니다. signTime=[" + signTime + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			signingTime = null;
		}
		return doCipherAttribute(field, signingTime, mode);
	}

	/**
	 * 서명시간에서 만든 키로 필드값을 SEED/CBC로 암호화/복호화한다.
	 *
	 * @param srcValue
	 *            : 암호화/복호화하고자 하는 필드값
	 * @param signTime
	 *            : 서명시간
	 * @param type
	 *            : 1이면 암호화, 2이면 복호화
	 * @return byte[] 암호화/복호화된 필드값
	 */
	public byte[] doCipherAttribute(byte[] srcValue, Date signTime, int type) {

		byte[] resultValue = null;

		byte[] key = new byte[16];
		byte[] seediv = new byte[16];

		DEREncoder dec = new DEREncoder();
		Time signingTime = new Time(signTime);
		INIMessageDigest inimd = new INIMessageDigest();

		byte[] workValue = new byte[13];

		try {
			signingTime.encode(dec);
			signingTime.getTime();
			System.arraycopy(dec.toByteArray(), 2, workValue, 0, 13);

			for (int x = 0; x < 3; x++) {
				workValue = inimd.doDigest(workValue, "SHA256");
			}

		} catch (Exception e) {
			INISAFECore.CoreLogger(1, signTime + "변환 중 오류가 발생했습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
		}

		System.arraycopy(workValue, 0, key, 0, 16);
		System.arraycopy(workValue, 16, seediv, 0, 16);

		try {
			INICipher cipher = new INICipher();
			resultValue = cipher.doSymmetric(type, cipher.Symmetric_makeSessionKey(key, "SEED"), seediv,
					"SEED/CBC/PKCS5Padding", srcValue);
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "Attribute " + ((type == 1) ? "암호화" : "복호화")
					+ " 중 오류가 발생했습니다. date=["
					+ signTime + "], AttributeValue=["
					+ Hex.dumpHex(srcValue) + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
		}

		return resultValue;
	}

	/**
	 * 서명시간에서 만든 키로 필드값을 SEED/CBC로 암호화/복호화한다.
	 *
	 * @param srcValue
	 *            : 암호화/복호화하고자 하는 필드값
	 * @param signTime
	 *            : 서명시간
	 * @param type
	 *            : 1이면 암호화, 2이면 복호화
	 * @return byte[] 암호화/복호화된 필드값
	 */
	public byte[] doCipherAttributeWithWizvera(byte[] srcValue, Date signTime, int type) {

		byte[] resultValue = null;

		byte[] key = new byte[16];
		byte[] seediv = new byte[16];

		DEREncoder dec = new DEREncoder();
		Time signingTime = new Time(signTime);

		INIMessageDigest inimd = new INIMessageDigest();

		byte[] workValue = new byte[13];

		try {
			signingTime.encode(dec);
			System.arraycopy(dec.toByteArray(), 2, workValue, 0, 13);
			byte[] tmp = inimd.doDigest(workValue, "SHA256");

			byte[] bTmp = new byte[32];

			// digest reversed byte order
			for (int j = tmp.length - 1, i = 0; j >= 0; j--, i++) {
				bTmp[i] = tmp[j];
			}

			workValue = new byte[64];

			System.arraycopy(tmp, 0, workValue, 0, 32);
			System.arraycopy(bTmp, 0, workValue, 32, 32);

			for (int i = 0; i < 7; i++) {
				workValue = inimd.doDigest(workValue, "SHA256");
			}
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, signTime + "변환 중 오류가 발생했습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			workValue = null;
		}
		System.arraycopy(workValue, 0, key, 0, 16);
		System.arraycopy(workValue, 16, seediv, 0, 16);

		try {
			INICipher cipher = new INICipher();
			resultValue = cipher.doSymmetric(type, cipher.Symmetric_makeSessionKey(key, "SEED"),
					seediv,
					"SEED/CBC/PKCS5Padding", srcValue);
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "Attribute " + ((type == 1) ? "암호화" : "복호화")
					+ " 중 오류가 발생했습니다. date=["
					+ signTime + "], AttributeValue=["
					+ Hex.dumpHex(srcValue) + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
		}

		return resultValue;
	}

	/**
	 * 금결원 전자서명기본을 Content Type을 지우고 생성하는 메소드
	 *
	 * @param certificatePath
	 *            : 인증서
	 * @param privKeyFile
	 *            : 개인키
	 * @param password
	 *            : 개인키 패스워드
	 * @param plainData
	 *            : 평문
	 * @param sigHashAlg
	 *            : 서명 알고리즘
	 * @param encAlgType
	 *            : 암호화 알고리즘
	 * @return byte[] : 금결원 전자서명기본 데이터
	 */
	public byte[] eb_sign(String certificatePath, String privKeyFile, String password, byte[] plainData, String sigHashAlg,
			String encAlgType) throws Exception {
		try {
			return removeContentType(sign(
					certificatePath,
					privKeyFile,
					password,
					plainData,
					sigHashAlg,
					encAlgType,
					""));
		} catch (INICoreException e) {
			INISAFECore.CoreLogger(1, "금결원 포맷의 전자서명 데이터 생성 중 오류가 발생했습니다."
					+ "publickey=[" + certificatePath + "], " + "privKeyPath=[" + privKeyFile + "], privKeyPassword=["
					+ "******" + "], plainData=[" + Hex.dumpHex(plainData) + "], sigHashAlg=["
					+ sigHashAlg + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException("INICoreException : " + e.toString());
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "금결원 포맷의 전자서명 데이터 생성 중 오류가 발생했습니다."
					+ "publickey=[" + certificatePath + "], " + "privKeyPath=[" + privKeyFile + "], privKeyPassword=["
					+ "******" + "], plainData=[" + Hex.dumpHex(plainData) + "], sigHashAlg=["
					+ sigHashAlg + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception("Exception : " + e.toString());
		}
	}

	/**
	 * 금결원 전자서명기본을 Content Type을 지우고 생성하는 메소드
	 *
	 * @param userCert
	 *            : 인증서
	 * @param privateKey_der
	 *            : 개인키
	 * @param password
	 *            : 개인키 패스워드
	 * @param plainData
	 *            : 평문
	 * @param sigHashAlg
	 *            : 서명 알고리즘
	 * @param encAlgType
	 *            : 암호화 알고리즘
	 * @return byte[] : 금결원 전자서명기본 데이터
	 */
	public byte[] eb_sign(X509Certificate userCert, byte[] privateKey_der, String password, byte[] plainData, String sigHashAlg,
			String encAlgType) throws Exception {
		try {
			return removeContentType(sign(
					userCert,
					privateKey_der,
					password,
					plainData,
					sigHashAlg,
					encAlgType,
					""));
		} catch (INICoreException e) {
			INISAFECore.CoreLogger(1, "금결원 포맷의 전자서명 데이터 생성 중 오류가 발생했습니다."
					+ "cert=[" + Hex.dumpHex(userCert.getEncoded()) + "], " + "encryptedkey=["
					+ Hex.dumpHex(privateKey_der) + "], privKeyPassword=["
					+ "******" + "], plainData=[" + Hex.dumpHex(plainData) + "], sigHashAlg=["
					+ sigHashAlg + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException("INICoreException : " + e.toString());
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "금결원 포맷의 전자서명 데이터 생성 중 오류가 발생했습니다."
					+ "cert=[" + Hex.dumpHex(userCert.getEncoded()) + "], " + "encryptedkey=["
					+ Hex.dumpHex(privateKey_der) + "], privKeyPassword=["
					+ "******" + "], plainData=[" + Hex.dumpHex(plainData) + "], sigHashAlg=["
					+ sigHashAlg + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception("Exception : " + e.toString());
		}
	}

	/**
	 * <br><br>return true in case of certificate-verifying signData
	 * @param pkcs7SignedData signData (without ContentInfo) to be verfied
	 * @return verification result of the certificate-verifying signData
	 */
	public boolean eb_verify(byte[] pkcs7SignedData) {
		try {
			boolean result = false;

			byte[] resultSignData = addContentType(pkcs7SignedData);
			ByteArrayInputStream bais = new ByteArrayInputStream(resultSignData);

			/* Decode the byte stream into PKCS #7 object. */
			BERDecoder dec = new BERDecoder(bais);

			ContentInfo contentInfo = new ContentInfo();
			contentInfo.decode(dec);

			PKCS7ManageCert mcert = new PKCS7ManageCert();
			PKCS7RSAKey rsakey = new PKCS7RSAKey();

			SignedData signedDataContent = (SignedData) contentInfo
					.getContent();

			// palm verify
			if(signedDataContent.getVersion() == 255){
				return verifyPalm(signedDataContent)?true:false;
			}
			VerifyingSigner[] signers = null;
			signers = signedDataContent.verify(rsakey);

			for (int ii = 0; ii < signers.length; ii++) {
				result = signers[ii].getVerifyResult();
				if (!result) {
					break;
				}
			}

			return result;
		} catch (ASN1Exception e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Contentinfo를 첨가후 반환.
	 *
	 * @param pkcs7Data
	 *            : ContentInfo가 없는 EnvelopedData
	 * @exception IOException
	 */
	public byte[] envelop_addContentType(byte[] pkcs7Data) throws IOException {

		byte[] envelopedDataByte = null;

		EnvelopedData evd = null;

		try {
			BERDecoder dec = new BERDecoder(pkcs7Data);

			evd = new EnvelopedData();
			evd.decode(dec);
		} catch (Exception e) {
			e.printStackTrace();
			INISAFECore.CoreLogger(1,
					"EnvelopedData 에 ContentInfo ContentType을 추가하는 중 오류가 발생했습니다."
							+ "envelopedData["
							+ Hex.dumpHex(pkcs7Data) + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new IllegalArgumentException(
					"Argument is not envelopedData : maybe ContentType is exist");
		}

		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			BEREncoder enc = new BEREncoder(baos);

			ContentInfo ci = new ContentInfo();
			ci.setContent(evd);
			ci.encode(enc);

			envelopedDataByte = baos.toByteArray();
		} finally {
			if (baos != null) {
				baos.close();
			}
		}
		return envelopedDataByte;
	}

	/**
	 * envelopedData를 복호화하여 데이터를 반환
	 *
	 * @param encData
	 *            : 복호화할 데이터
	 * @param certificatePath
	 *            : 인증서 파일 경로
	 * @param privKeyFile
	 *            : 개인키 파일 경로
	 * @param password
	 *            : 개인키 암호
	 * @param sigHashAlg
	 *            : 해쉬 알고리즘
	 * @return byte[] : 복호화된 데이터, 오류 시 입력 데이터
	 */
	public byte[] envelop_decrypt(byte[] encData, String certificatePath, String privKeyFile, String password, String sigHashAlg) {
		try {
			INISAFECore.CoreLogger(4, "encData: " + Hex.dumpHex(encData));
			INISAFECore.CoreLogger(4, "certificatePath: " + certificatePath);
			INISAFECore.CoreLogger(4, "privkateKeyPath: " + privKeyFile);
			INISAFECore.CoreLogger(4, "privateKeyPwd: " + "******");

			/* Decode the byte stream into PKCS #7 object. */
			BERDecoder dec = new BERDecoder(encData);

			ContentInfo contentInfo = new ContentInfo();
			contentInfo.decode(dec);

			String oidOfContentInfo = contentInfo.getContentType().getName();
			PKCS7RSAKey rsakey = new PKCS7RSAKey(privKeyFile, password, certificatePath);

			EnvelopedData evd = (EnvelopedData) contentInfo.getContent();
			evd.open(rsakey, sigHashAlg);

			if (!evd.getContentType().equals(PKCS7Factory.data)) {
				INISAFECore.CoreLogger(1, "Data ContentType error");

				throw new INICoreException("Data ContentType error");
			}

			Data data = (Data) evd.getContent();

			RecipientInfo ri = (RecipientInfo) evd.getRecipientInfos()
					.get(0);

			// :: set IV, SC
			String sym_alg_name = evd.getEncryptedContentInfo()
					.getContentEncryptionAlgorithm().getAlgName();
			byte[] iv = evd.getEncryptedContentInfo()
					.getContentEncryptionAlgorithm().getParameter();

			DERDecoder derDec = new DERDecoder(iv);
			byte[] ivData = derDec.decodeOctetString();
			envelopedIv = ivData;

			byte[] rawKeyData = ri.getRawKey();

			envelopedSecretKey = SecretKeyFactory.getInstance(sym_alg_name,
					"Lordara").generateSecret(
					new SecretKeySpec(rawKeyData, sym_alg_name));

			return data.getRawContent();
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "envelopedData 복호화 중 오류가 발생했습니다. ");
			INISAFECore.CoreLogger(1, "encData: " + Hex.dumpHex(encData));
			INISAFECore.CoreLogger(1, "certificatePath: " + certificatePath);
			INISAFECore.CoreLogger(1, "privkateKeyPath: " + privKeyFile);
			INISAFECore.CoreLogger(1, "privateKeyPwd: " + "******");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
		}

		return encData;
	}

	/**
	 * envelopedData를 복호화하여 데이터를 반환
	 *
	 * @param encData
	 *            : 복호화할 데이터
	 * @param userCert
	 *            : 사용자 인증서
	 * @param userPriKey
	 *            : 사용자 개인키
	 * @return byte[] : 복호화된 데이터, 오류 시 입력 데이터
	 */
	public byte[] envelop_decrypt(byte[] encData, X509Certificate userCert, PrivateKey userPriKey) {
		return envelop_decrypt(encData, userCert, userPriKey, "SHA1");
	}

	public byte[] envelop_decrypt(byte[] encData, X509Certificate userCert, PrivateKey userPriKey, String sigHashAlg) {
		try {
			INISAFECore.CoreLogger(4, "encData: " + Hex.dumpHex(encData));

			/* Decode the byte stream into PKCS #7 object. */
			BERDecoder dec = new BERDecoder(encData);

			ContentInfo contentInfo = new ContentInfo();
			contentInfo.decode(dec);

			String oidOfContentInfo = contentInfo.getContentType().getName();
			PKCS7RSAKey rsakey = new PKCS7RSAKey(userPriKey, userCert);

			EnvelopedData evd = (EnvelopedData) contentInfo.getContent();
			evd.open(rsakey, sigHashAlg);

			if (!evd.getContentType().equals(PKCS7Factory.data)) {
				INISAFECore.CoreLogger(1, "Data ContentType error");
				throw new INICoreException("Data ContentType error");
			}

			Data data = (Data) evd.getContent();

			RecipientInfo ri = (RecipientInfo) evd.getRecipientInfos()
					.get(0);

			// :: set IV, SC
			String sym_alg_name = evd.getEncryptedContentInfo()
					.getContentEncryptionAlgorithm().getAlgName();
			byte[] iv = evd.getEncryptedContentInfo()
					.getContentEncryptionAlgorithm().getParameter();

			DERDecoder derDec = new DERDecoder(iv);
			byte[] ivData = derDec.decodeOctetString();
			envelopedIv = ivData;

			byte[] rawKeyData = ri.getRawKey();

			envelopedSecretKey = SecretKeyFactory.getInstance(sym_alg_name,
					"Lordara").generateSecret(
					new SecretKeySpec(rawKeyData, sym_alg_name));

			return data.getRawContent();
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "envelopedData 복호화 중 오류가 발생했습니다. ");
			INISAFECore.CoreLogger(1, "encData: " + Hex.dumpHex(encData));
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
		}

		return encData;
	}

	/**
	 * 평문 값을 받아서 암호화된 데이터를 반환
	 *
	 * @param plainData
	 *            : 암호화할 평문 데이터
	 * @param userCert
	 *            : 사용자 인증서
	 * @param sigHashAlg
	 *            : 해쉬 알고리즘
	 * @param rsaPaddingMode
	 *            : RSA 패딩 모드
	 * @return byte[] : 암호화된 데이터
	 * @throws INICoreException
	 */
	public byte[] envelop_encrypt(byte[] plainData, X509Certificate userCert,
			String sigHashAlg, String rsaPaddingMode)
			throws INICoreException {
		return envelop_encrypt(plainData, userCert, null, null, sigHashAlg, rsaPaddingMode);
	}

	/**
	 * 평문 값, IV를 받아서 암호화된 데이터를 반환
	 *
	 * @param plainData
	 *            : 암호화할 평문 데이터
	 * @param userCert
	 *            : 사용자 인증서
	 * @param ivData
	 *            : iv 데이터
	 * @param sigHashAlg
	 *            : 해쉬 알고리즘
	 * @param rsaPaddingMode
	 *            : RSA 패딩 모드
	 * @return byte[] : 암호화된 데이터
	 * @throws INICoreException
	 */
	public byte[] envelop_encrypt(byte[] plainData, X509Certificate userCert,
			byte[] ivData, String sigHashAlg, String rsaPaddingMode) throws INICoreException {
		return envelop_encrypt(plainData, userCert, ivData, null, sigHashAlg, rsaPaddingMode);
	}

	/**
	 * 평문 값, IV를 받아서 암호화된 데이터를 반환
	 *
	 * @param plainData
	 *            : 암호화할 평문 데이터
	 * @param userCert
	 *            : 사용자 인증서
	 * @param ivData
	 *            : iv 데이터( 없을경우 null )
	 * @param skData
	 *            : skData ( 없을경우 null )
	 * @param sigHashAlg
	 *            : 해쉬 알고리즘
	 * @param rsaPaddingMode
	 *            : RSA 패딩 모드
	 * @return byte[] : 암호화된 데이터
	 * @throws INICoreException
	 */
	public byte[] envelop_encrypt(byte[] plainData, X509Certificate userCert, byte[] ivData, byte[] skData,
			String sigHashAlg, String rsaPaddingMode) throws INICoreException {

		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			String rsaAlg;

			rsaAlg = ( sigHashAlg.indexOf("OAEP") > 0 ? "1.2.840.113549.1.1.7" :"RSA" );

			AlgorithmID keyEncAlg = new AlgorithmID(rsaAlg);
			AlgorithmID contentEncAlg = new AlgorithmID("SEEDcbc");

			DEREncoder enc = new DEREncoder();
			if (ivData == null) {
				Random rnd = new SecureRandom();
				byte[] iv_temp = new byte[16];
				rnd.nextBytes(iv_temp);

				// ENCODE!!
				enc.encodeOctetString(iv_temp);
			} else {
				// ENCODE!!
				enc.encodeOctetString(ivData);
			}

			contentEncAlg.setParameter(enc.toByteArray());

			BEREncoder benc = new BEREncoder(baos);

			Data dataContent = new Data();
			dataContent.setContent(plainData);

			Sealer []seal = new Sealer[1];
			seal[0] = new Sealer();
			seal[0].setKeyEncryptionAlgorithm(keyEncAlg);
			seal[0].setCertificate(userCert);

			EnvelopedData evd = new EnvelopedData();
			evd.setContent(dataContent);
			if (skData != null) {
				INICipher cipher = new INICipher();

				evd.seal(contentEncAlg, ivData, cipher.Symmetric_makeSessionKey(skData, "SEED"), seal, sigHashAlg, rsaPaddingMode);
			} else {
				evd.seal(contentEncAlg, seal, sigHashAlg, rsaPaddingMode);
			}
			ContentInfo ci = new ContentInfo();
			ci.setContent(evd);
			ci.encode(benc);

			return baos.toByteArray();
		} catch (Exception e) {
			if (ivData != null) {
				INISAFECore.CoreLogger(4, "encData: " + Hex.dumpHex(ivData));
			}
			if (skData != null) {
				INISAFECore.CoreLogger(4, "encData: " + "******");
			}
			INISAFECore.CoreLogger(1, "envelopedData 암호화 중 오류가 발생했습니다. data=["
					+ Hex.dumpHex(plainData) + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new INICoreException(e);
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * EnvelopedData에서 ContentInfo의 Content Type을 제거하는 메소드.
	 *
	 * @param envelopedData
	 *            : ContentInfo를 포함한 EnvelopedData
	 * @return byte[] : ContentInfo가 제거된 EnvelopedData
	 */
	public byte[] envelop_removeContentType(byte[] envelopedData) {
		try {
			byte[] resultDataByte = null;

			EnvelopedData evd = null;

			// decode.
			BERDecoder dec = new BERDecoder(envelopedData);
			ContentInfo ci = new ContentInfo();
			ci.decode(dec);

			evd = (EnvelopedData) ci.getContent();

			DEREncoder enc = new DEREncoder();
			evd.encode(enc);
			resultDataByte = enc.toByteArray();

			return resultDataByte;
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "EnvelopedData 에서 ContentInfo의 Content Type을 제거하는 중 오류가 발생했습니다. "
					+ "envelopedData=["
					+ Hex.dumpHex(envelopedData) + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw e;
		}

	}

	/**
	 * SignedData 객체의 Content(Data)값을 문자열 패턴의 형태로 변환하여 반환한다.
	 *
	 * @return SignedData 객체의 Content(Data) 값을 문자열 패턴의 형태로 변환하여 반환
	 */
	public String getData() {
		Data data = (Data) this.signedDataContent.getContentInfo().getContent();

		return data.toString();
	}

	/**
	 * SignedData 객체의 Content(Data)값을 Data객체 형태로 반환한다.
	 *
	 * @return SignedData 객체의 Content(Data)값을 Data객체 형태로 반환
	 */
	public Data getDataObject() {
		return (Data) this.signedDataContent.getContentInfo().getContent();
	}

	/**
	 * SignedData 객체의 Content(Data)값을 Properties 객체 형태로 반환한다.
	 *
	 * @return SignedData 객체의 Content(Data)값을 Properties 객체 형태로 반환
	 */
	public Properties getDataProperties() {
		if(this.dataProperties == null){
			this.parseDataProperties();
		}
		return this.dataProperties;
	}

	/**
	 * PKCS7SignedData 를 Base64 인코딩된 byte 배열의 값을 이용하여 받아온다.
	 *
	 * @return Base64 인코딩된 byte 배열 값을 이용한 PKCS7SignedData
	 */
	public byte[] getPKCS7SignedData() {
		return this.pkcs7SignedData;
	}

	/**
	 * 평문문서에서 평문을 반환한다.
	 *
	 * @return 평문문서에서 평문
	 */
	public String getPlainTextinSignedData() {
		return this.plainTextInSignedData;
	}

	/**
	 * private Key의 값을 Base64 인코딩된 byte 배열을 받아온다.
	 *
	 * @return private Key 값을 Base64 인코딩된 값
	 */
	public byte[] getPrivatekeyR() {
		try {
			return Base64Util.encode(this.privateKeyValue);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return this.privateKeyValue;
	}

	/**
	 * 서명값을 반환한다.
	 *
	 * @return 서명값
	 */
	public byte[] getSignatureData() {
		if (this.signature == null) {
			return null;
		}

		return this.signature;
	}

	/**
	 * 서명 데이터 정보 리스트를 반환한다.
	 *
	 * @return 서명 데이터 정보 리스트
	 */
	public ArrayList getSignatureObject() {
		ArrayList returnRsaPubKeyList = new ArrayList();

		try {

			/* Decode the byte stream into PKCS #7 object. */
			ByteArrayInputStream bais = new ByteArrayInputStream(this.signedData);
			BERDecoder dec = new BERDecoder(bais);
			ContentInfo contentInfo = new ContentInfo();
			contentInfo.decode(dec);

			this.signedDataContent = (SignedData) contentInfo.getContent();

			// palm signature
			if(this.signedDataContent.getVersion() == 255){
				Object palmInfo [] = new Object[4];
				palmInfo[1] = ((Data)this.signedDataContent.getContent()).getRawContent();
				Enumeration signerInfos = this.signedDataContent.getSignerInfos();
				SignerInfo signerInfo = null;
				if (signerInfos.hasMoreElements()) {
					signerInfo = (SignerInfo) signerInfos.nextElement();
				}
				palmInfo[2] = signerInfo.getEncryptedDigest();
				palmInfo[3] = "SHA1withECDSA";

				X509Certificate certif = findSignerCertificate(this.signedDataContent.getCertificates(), signerInfo);
				palmInfo[0] = certif;
				returnRsaPubKeyList.add(palmInfo);
				return returnRsaPubKeyList;

			}
			else{
				// Content Encode to Get Hash
				DEREncoder derEncoder = new DEREncoder();
				this.signedDataContent.getContentInfo().getContent().encode(derEncoder);
				byte[] enc = derEncoder.toByteArray();
				int contInfo = 0;
				if (enc[1] != (byte) 0x80 && (enc[1] & (byte) 0x80) != 0) {
					contInfo = (enc[1] & (byte) 0x7f) + 2;
				} else {
					contInfo = 2;
				}

				// Get SignerInfo
				Enumeration signerInfos = this.signedDataContent.getSignerInfos();
				while (signerInfos.hasMoreElements()) {
					SignerInfo signerInfo = (SignerInfo) signerInfos.nextElement();
					// Get Digest by hash(plainText);
					byte[] content = new byte[enc.length - contInfo];
					System.arraycopy(enc, contInfo, content, 0, enc.length
						- contInfo);
					// Get Certif
					X509Certificate certif = findSignerCertificate(this.signedDataContent.getCertificates(), signerInfo);

					Object[] userCertPkInfo = new Object[4];

					if (signerInfo.getVersion() == 0) {

						userCertPkInfo[1] = content;

					} else if (signerInfo.hasAuthenticatedAttributes()
							== false) {

						userCertPkInfo[1] = content;

					} else {
						userCertPkInfo[1] = signerInfo.getDERAuthAttrs();
					}

					userCertPkInfo[2] = signerInfo.getEncryptedDigest();
					if (certif.getPublicKey().getAlgorithm().indexOf("KCDSA") >= 0) {

						userCertPkInfo[1] = content;
						userCertPkInfo[3] = signerInfo.getDigestAlgorithm().getAlgName()
								+ "withKCDSA";
					} else {

						userCertPkInfo[3] = signerInfo.getDigestAlgorithm().getAlgName();
					}

					userCertPkInfo[0] = certif;
					returnRsaPubKeyList.add(userCertPkInfo);

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return returnRsaPubKeyList;
	}

	/**
	 * SignedData 데이터값을 반환한다.
	 *
	 * @return SignedData 데이터값
	 */
	public byte[] getSignedData() {
		return this.signedData;
	}

	/**
	 * SignedData 객체를 반환한다.
	 *
	 * @return SignedData 객체
	 */
	public SignedData getSignedDataObject() {
		return this.signedDataContent;
	}

	/**
	 * SignedData에 사용된 인증서들의 열거형을 반환한다.
	 *
	 * @return SignedData에 사용된 인증서들의 열거형
	 */
	public Enumeration getSignedDataObjectCertificates() {
		return getSignedDataObject().getCertificates();
	}

	/**
	 * SignedData 객체의 버전을 반환한다.
	 *
	 * @return SignedData 객체의 버전
	 */
	public int getSignedDataObjectVersion() {
		return this.signedDataContent.getVersion();
	}

	/**
	 * getSignedDataToBase64
	 *
	 * @return Base64Util로 인코딩된 값이 return 됨
	 * @throws INICoreException
	 */
	public String getSignedDataToPem() throws INICoreException {
		String returnValue = null;
		try {
			returnValue = new String(Base64Util.encode(this.signedData));
		} catch (IOException e) {
			INISAFECore.CoreLogger(1, "서명데이터를 Base64인코딩 중 오류가 발생했습니다. signData=["
					+ Hex.dumpHex(this.signedData)
					+ "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			INICoreException coreEx = new INICoreException(
					"SignedData Base64 Encoding IOException");
			throw coreEx;
		}

		return returnValue;
	}

	/**
	 * 첫번째 SignerInfo에 포함된 서명 시간을 반환한다.
	 *
	 * @return 서명 시간(yyyy/MM/dd/HH:mm:ss), 없으면 null
	 */
	public String getSigningTime() {
		return getSigningTime(0);
	}

	/**
	 * 지정한 Signer에 포함된 서명 시간을 반환한다.
	 *
	 * @param index : signers의 index, 0부터
	 * @return 서명 시간(yyyy/MM/dd/HH:mm:ss), 없으면 null
	 */
	public String getSigningTime(int index) {
		List signingTimes = getSigningTimes();

		if (index < 0 || index >= signingTimes.size()) {
			return null;
		} else {
			return (String) signingTimes.get(index);
		}
	}

	public List getSigningTimes() {
		List signingTimes = new ArrayList();

		if (this.signedData == null) {
			return signingTimes;
		}

		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(this.signedData);
			BERDecoder dec = new BERDecoder(bais);
			ContentInfo contentInfo = new ContentInfo();
			contentInfo.decode(dec);

			PKCS7ManageCert mcert = new PKCS7ManageCert();
			PKCS7RSAKey rsakey = new PKCS7RSAKey();

			this.signedDataContent = (SignedData) contentInfo.getContent();

			// palm verify
			if (this.signedDataContent.getVersion() == 255) {
				if (verifyPalm(this.signedDataContent)) {
					INISAFECore.CoreLogger(4, "Palm(PDA) PKCS7 Verify OK!");
				} else {
					INISAFECore.CoreLogger(1, "Palm(PDA) PKCS7 Verify Failed!");
				}
			} else {
				VerifyingSigner[] signers = this.signedDataContent.verify(rsakey);

				INISAFECore.CoreLogger(4, "PKCS7 SignedData Count is [" + signers.length + "]");

				for (int ii = 0; ii < signers.length; ii++) {
					Date currentTime = signers[ii].getSigningTime();
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy/MM/dd/HH:mm:ss");

					if (currentTime != null) {
						signingTimes.add(formatter.format(currentTime));
					}
				}
			}
		} catch(ASN1Exception ae){
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ae);
			INICoreException coreEx = new INICoreException(ae);
			coreEx.setErrorCode("SE_1111");
			return signingTimes;
		} catch(INICoreException ie){
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ie);
			INICoreException coreEx = new INICoreException(ie);
			coreEx.setErrorCode("SE_1212");
			return signingTimes;
		} catch(Exception e){
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			INICoreException coreEx = new INICoreException(e);
			coreEx.setErrorCode("SE_1114");
			return signingTimes;
		}

		return signingTimes;
	}

	/**
	 * simpleSignatureData 반환
	 *
	 * @return simpleSignatureData
	 */
	public byte[] getSimpleSignatureData() {
		return this.simpleSignatureData;
	}

	/**
	 * 복호화된 Unauthenticated Attribute 값을 key, value 형태로 반환한다.
	 *
	 * @return key, value 맵
	 */
	public HashMap getUnauthenticateAttributeValue() {
		return this.unauthenticateAttributeValue;
	}

	public byte[] getUnauthenticateAttributes() {
		return this.unauthenticateAttributes;
	}

	/**
	 * SymmetricData의 IVdata
	 *
	 * @return IV 데이터
	 */
	public byte[] get_envelopedDataIVdata() {
		return envelopedIv;
	}

	/**
	 * SymmetricData의 SK
	 *
	 * @return 대칭키
	 */
	public javax.crypto.SecretKey get_envelopedDataSKdata() {

		return envelopedSecretKey;
	}

	/**
	 * SignedData 객체의 Content(Data)값을 byte[] 형태로 반환한다.
	 *
	 * @return SignedData 객체의 Content(Data)값을 byte[] 형태로 반환
	 */
	public byte[] getbyteData() {
		Data data = (Data) this.signedDataContent.getContentInfo().getContent();
		return data.getRawContent();
	}

	/**
	 * 전달받은 PKCS7 데이터에서 ContentInfo와 ContentType 구성요소를 삭제하는 메서드
	 *
	 * @param pkcs7SignedData
	 *            : ContentInfo와 ContentType을 삭제할 PKCS7 데이터
	 * @return 전달받은 PKCS7 데이터로부터 ContentInfo와 ContentType을 삭제한 데이터
	 */
	@SneakyThrows
	public String removeContentType(String pkcs7SignedData) {
		return new String(Base64Util.encode(removeContentType(Base64Util
				.decode(pkcs7SignedData.getBytes()))));
	}

	public byte[] removeContentType(byte[] pkcs7SignedData) {
		try {
			byte[] signedData = null;

			SignedData sd = null;

			// signedData에서 contentType을 지운다.
			byte[] tempByte = null;
			try {

				DERDecoder dec = new DERDecoder(
						pkcs7SignedData);

				// signedData에서 ASN1객체 추출
				ContentInfo ci = new ContentInfo();
				ci.decode(dec);
				sd = (SignedData) ci.getContent();

				DEREncoder enc = new DEREncoder();
				sd.encode(enc);
				tempByte = enc.toByteArray();

				signedData = tempByte;
			} catch (Exception e) {
				INISAFECore
						.CoreLogger(
								1,
								"PKCS7SignedData 에서 금결원 포맷으로 만들기 위해 ContentInfo의 Content Type을 제거하는 중 오류가 발생했습니다. signData=["
										+ Hex.dumpHex(pkcs7SignedData)
										+ "]");
				LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
				throw e;
			}

			return signedData;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Authentication Attribute 값을 세팅하는 메소드.
	 *
	 * @param plainData
	 * @param sigTime
	 * @param sigHashAlg
	 * @return DER 인코딩된 Authenticated Attributes, 오류 시 null
	 */
	public byte[] setAuthentedAttributes(byte[] plainData, String sigTime,
			String sigHashAlg) {
		SignerInfo signerInfo = new SignerInfo();
		INIMessageDigest md = new INIMessageDigest();
		try {
			byte[] tempMessageDigest = md.doDigest(plainData, sigHashAlg);
			signerInfo.setAttrMessageDigest(tempMessageDigest);
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "MessageDiget 속성 생성 중 오류가 발생했습니다. plainData=[" + Hex.dumpHex(plainData)
					+ "], hashAlg=["
					+ sigHashAlg + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
		}
		try {
			Date signingTime;
			if (sigTime != null && !sigTime.equals("")) {
				byte[] decodedSignTimeByte = Base64Util
						.decode(sigTime.getBytes());
				String decodedSignTimeStr = new String(decodedSignTimeByte);
				int signTimeInt = Integer.parseInt(decodedSignTimeStr);
				long signTimeLong = (long) signTimeInt * 1000;
				signingTime = new Date(signTimeLong);
			} else {
				signingTime = new Date();
			}
			signerInfo.setSigningTime(signingTime);
		} catch (NumberFormatException nfe) {
			INISAFECore.CoreLogger(1, "서명 시간 값 변환 중 오류가 발생했습니다. signTime=[" + sigTime
					+ "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, nfe);
		} catch (IOException ioe) {
			INISAFECore.CoreLogger(1, "서명 시간 값 변환 중 오류가 발생했습니다. signTime=[" + sigTime
					+ "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ioe);
		} catch (PKCS7Exception pe) {
			INISAFECore.CoreLogger(1, "signingTime 속성 생성 중 오류가 발생했습니다. signTime=[" + sigTime
					+ "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, pe);
		}

		try {
			signerInfo.setAttrContentType(new Data().getType());
		} catch (PKCS7Exception e1) {
			INISAFECore.CoreLogger(1, "Data ContentType 속성 생성 중 오류가 발생했습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e1);
		}

		byte[] tmpDERAuthAttrs = null;
		try {
			tmpDERAuthAttrs = signerInfo.getDERAuthAttrs();
		} catch (ASN1Exception e) {
			INISAFECore.CoreLogger(1, "SignerInfo의 AuthentedAttribute 속성 생성 중 오류가 발생했습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			tmpDERAuthAttrs = null;
		}
		return tmpDERAuthAttrs;
	}

	/**
	 * properties value 값을 set 한다.
	 *
	 * @param key
	 *            추가할 key
	 * @param val
	 *            추가할 value
	 */
	public void setProperty(String key, String val) {
		String property = key + "=" + val;

		if (this.propertyBuffer.length() > 0) {
			propertyBuffer.append("&");
		}

		this.propertyBuffer.append(property);
	}

	/**
	 * 값을 set한다.
	 *
	 * @param signedData
	 *            SignedData 데이터 값
	 */
	public void setSignedData(byte[] signedData) {
		this.signedData = signedData;
	}

	/**
	 * PKCS7 버전을 지정한다.(기본값은 1)
	 *
	 * @param version
	 */
	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * 서명 데이터에 원문과 사용자 인증서를 채워 Base64 문자열로 반환한다.
	 *
	 * @param useCert
	 *            : 사용자 인증서
	 * @param signData
	 *            : PKCS7 형식의 서명 데이터
	 * @param plainText
	 *            : 서명 데이터에 원문이 없을 때 넣을 원문
	 * @param stringHashType
	 *            : 사용하지 않음
	 * @param signerDataFormat
	 *            : 서명자 문자셋
	 * @param verifierDataFormat
	 *            : 검증자 문자셋
	 */
	public String sign(X509Certificate useCert, byte[] signData,
			String plainText, String stringHashType, String signerDataFormat,
			String verifierDataFormat) throws Exception {
		return sign(useCert, signData, plainText, stringHashType,
				signerDataFormat, verifierDataFormat, false);
	}

	public String sign(X509Certificate useCert, byte[] signData,
			String plainText, String stringHashType, String signerDataFormat,
			String verifierDataFormat, boolean removeContentType) throws Exception {
		Data contents = null;

		ContentInfo ci = null;
		SignedData sd = null;

		try {
			BERDecoder dec = new BERDecoder(signData);
			ci = new ContentInfo();
			ci.decode(dec);

			sd = (SignedData) ci.getContent();
		} catch (Exception e) {
			INISAFECore
					.CoreLogger(1,
							"PKCS#7 전자서명 데이터를 파싱하는 도중 오류가 발생했습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception(
					"an error occurred during parsing PKCS#7 digital signature data.");
		}

		/**
		 * plain text contentInfo 처리
		 */
		byte[] plainTextinSignedDataByte = null;
		try {
			contents = (Data) sd.getContent();
			if (contents != null) {
				plainTextinSignedDataByte = contents.getRawContent();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (plainTextinSignedDataByte != null
				&& plainTextinSignedDataByte.length != 0) {
			// has content; decode it with the proper charset.
			if (signerDataFormat != null && !signerDataFormat.equals("")
					&& (verifierDataFormat == null || !verifierDataFormat
					.equals(signerDataFormat))) {
				this.plainTextInSignedData = new String(plainTextinSignedDataByte, signerDataFormat);
			} else if (verifierDataFormat != null && !verifierDataFormat.equals("")) {
				this.plainTextInSignedData = new String(plainTextinSignedDataByte, verifierDataFormat);
			} else {
				this.plainTextInSignedData = new String(plainTextinSignedDataByte);
			}
		} else {
			byte[] sourceData = null;
			// don't has content; set the plain text as content.
			if (signerDataFormat != null && !signerDataFormat.equals("")) {
				sourceData = plainText.getBytes(signerDataFormat);
			} else {
				sourceData = plainText.getBytes();
			}

			if (sourceData == null) {
				sourceData = new byte[0];
			}

			contents = new Data();
			contents.setContent(sourceData);
			sd.setContent(contents);

		}
		byte[] rawPubKey = useCert.getPublicKey().getEncoded();
		byte pubKeyByte[] = (new PublicKeyInfo(rawPubKey))
				.getPublicKeyAsByteArray();
		String pubKeyString = new String(Base64Util.encode(pubKeyByte));

		// if certicates exist, skip.
		Vector certificates = sd.getCertificatesAsVector();
		if (certificates == null || certificates.size() == 0) {
			sd.addCertificate(useCert);
		}

		/*
		 * Encode the PKCS7 object and dump them into byte array.
		 */
		DEREncoder derEnc = new DEREncoder();
		ci.encode(derEnc);
		byte[] sigContent = derEnc.toByteArray();

		String signedData = null;

		if (removeContentType) {
			byte[] removedSignedData = this.removeContentType(sigContent);
			signedData = new String(Base64Util.encode(removedSignedData));
		} else {
			signedData = new String(Base64Util.encode(sigContent));
		}

		return signedData;
	}


	/**
	 * 인증서 파일을 읽고, 개인키 파일을 이용하여 SignedData를 생성하는 메소드
	 *
	 * @param pubKeyPath
	 *            : 인증서 파일
	 * @param privKeyPath
	 *            : 개인키 파일
	 * @param privKeyPassword
	 *            : 개인키 암호
	 * @param plainData
	 *            : 원문 데이터
	 * @param sigHashAlg
	 *            : 서명에 사용할 서명 알고리즘 지정 ( Signature Algorithm 참조 )
	 * @param encAlgType
	 *            : 서명 알고리즘 type
	 * @param signTime
	 *            : 서명시간
	 * @return 서명을 포함한 SignedData
	 */
	@SneakyThrows
	public byte[] sign(String pubKeyPath, String privKeyPath,
			String privKeyPassword, byte[] plainData, String sigHashAlg,
			String encAlgType, String signTime) {
		FileInputStream is = null;

		try {
			INISAFECore.CoreLogger(4, "Make SignData");
			INISAFECore.CoreLogger(4, "pubKeyPath: " + pubKeyPath);
			INISAFECore.CoreLogger(4, "privKeyPath: " + privKeyPath);
			INISAFECore.CoreLogger(4, "privKeyPassword: " + "******");
			INISAFECore.CoreLogger(4, "plainData: " + Hex.dumpHex(plainData));
			INISAFECore.CoreLogger(4, "sigHashAlg: " + sigHashAlg);

			File file = new File(pubKeyPath);
			if (!file.exists() || !file.canRead()) {
				INISAFECore.CoreLogger(1, "[" + pubKeyPath
						+ "]이 존재하지 않거나, 읽을 수 없습니다.");

				throw new INICoreException("[" + pubKeyPath
						+ "] does not exist or cannot read it.");
			}

			is = new FileInputStream(file);
			byte[] userCert_der = new byte[is.available()];
			if (userCert_der.length > Integer.MAX_VALUE
					|| userCert_der.length < Integer.MIN_VALUE) {
				throw new INICoreException("too a big file size.");
			}

			is.read(userCert_der);

			return sign(userCert_der, privKeyPath, privKeyPassword, plainData,
					sigHashAlg, encAlgType, signTime);
		} catch (FileNotFoundException e) {
			INISAFECore.CoreLogger(1, "공개키 파일이 존재하지 않습니다. public key=[" + pubKeyPath
					+ "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			INICoreException coreEx = new INICoreException(e);
			coreEx.setErrorCode("SE_1113");
			throw coreEx;
		} catch (IOException e) {
			INISAFECore.CoreLogger(1, "공개키 파일을 읽는 중 오류가 발생했습니다. public key=["
					+ pubKeyPath + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			INICoreException coreEx = new INICoreException(e);
			coreEx.setErrorCode("SE_1113");
			throw coreEx;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception ee) {
				}
			}

		}

	}

	/**
	 * 인증서와 개인키 파일을 이용하여 SignedData를 생성하는 메소드
	 *
	 * @param userCert
	 *            : 인증서
	 * @param privKeyPath
	 *            : 개인키 파일
	 * @param privKeyPassword
	 *            : 개인키 암호
	 * @param plainData
	 *            : 원문 데이터
	 * @param sigHashAlg
	 *            : 서명에 사용할 서명 알고리즘 지정 ( Signature Algorithm 참조 )
	 * @param encAlgType
	 *            : 서명 알고리즘 type
	 * @return 서명을 포함한 SignedData
	 */
	@SneakyThrows
	public byte[] sign(X509Certificate userCert, String privKeyPath,
			String privKeyPassword, byte[] plainData, String sigHashAlg,
			String encAlgType) {
		FileInputStream is = null;
		byte[] signedData = null;

		try {
			try {
				INISAFECore.CoreLogger(4, "userCert: " + userCert);
				INISAFECore.CoreLogger(4, "privKeyPath: " + privKeyPath);
				INISAFECore.CoreLogger(4, "privKeyPassword: " + "******");
				INISAFECore.CoreLogger(4, "plainData: " + Hex.dumpHex(plainData));
				INISAFECore.CoreLogger(4, "sigHashAlg: " + sigHashAlg);

				File file = new File(privKeyPath);
				if (!file.exists() || !file.canRead()) {
					INISAFECore.CoreLogger(1, "[" + privKeyPath
							+ "]이 존재하지 않거나 읽을 수 없습니다.");
					throw new INICoreException("[" + privKeyPath
							+ "] does not exist or cannot read it.");
				}

				is = new FileInputStream(file);
				byte[] privKey_der = new byte[is.available()];

				if (privKey_der.length > Integer.MAX_VALUE
						|| privKey_der.length < Integer.MIN_VALUE) {
					throw new INICoreException("too a big file.");
				}

				is.read(privKey_der);

				signedData = sign(userCert, privKey_der, privKeyPassword,
						plainData, sigHashAlg, encAlgType, "");
			} catch (FileNotFoundException e) {
				INISAFECore.CoreLogger(1, "개인키 파일이 존재하지 않습니다. Private Key=["
						+ privKeyPath + "]");
				LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
				INICoreException coreEx = new INICoreException(e);
				coreEx.setErrorCode("SE_1113");
				throw coreEx;
			} catch (IOException e) {
				INISAFECore.CoreLogger(1, "개인키 파일을 읽는 중 오류가 발생했습니다. Private Key=["
						+ privKeyPath + "]");
				LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
				INICoreException coreEx = new INICoreException(e);
				coreEx.setErrorCode("SE_1113");
				throw coreEx;
			} catch (Exception e) {
				LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
				throw e;
			}
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception ee) {
				}
			}
		}

		return signedData;
	}

	/**
	 * 서명 어댑터를 이용하여 SignedData를 생성하는 메소드
	 *
	 * @param userCert
	 *            : 인증서
	 * @param plainData
	 *            : 원문 데이터
	 * @param sigHashAlg
	 *            : 서명에 사용할 서명 알고리즘 지정 ( Signature Algorithm 참조 )
	 * @param encAlgType
	 *            : 사용하지 않음
	 * @param signTime
	 *            : 서명시간
	 * @param adapter
	 *            : 서명 어댑터
	 * @return 서명을 포함한 SignedData
	 */
	@SneakyThrows
	public byte[] sign(X509Certificate userCert, byte[] plainData, String sigHashAlg, String encAlgType,
			String signTime, PKCS7SignAdapter adapter) {
		try {
			AlgorithmID digestAlgoID = new AlgorithmID(sigHashAlg, null);

			/* Create data to be signed. */
			Data content = new Data();
			content.setContent(plainData);

			/* Create SignerInfo object. */
			SigningSigner signer = new SigningSigner();
			signer.setVersion(this.version);
			signer.setCertificate(userCert);
			signer.setDigestAlgorithm(digestAlgoID);

			Date signingTime;
			if (signTime != null && !signTime.equals("")) {
				byte[] decodedSignTimeByte = Base64Util
						.decode(signTime.getBytes());
				String decodedSignTimeStr = new String(decodedSignTimeByte);
				int signTimeInt = Integer.parseInt(decodedSignTimeStr);
				long signTimeLong = (long) signTimeInt * 1000;
				signingTime = new Date(signTimeLong);
			} else {
				signingTime = new Date();
			}
			signer.setSigningTime(signingTime);

			/* Put signer into an array. */
			SigningSigner[] signers = new SigningSigner[1];
			signers[0] = signer;

			/* Create SignedData */
			SignedData signedDatas = new SignedData();
			signedDatas.setVersion(this.version);
			signedDatas.addMessageDigestAlgorithm(digestAlgoID);
			signedDatas.setContent(content);

			/* Sign the data with the adapter. */
			signedDatas.sign(signers, adapter);

			ContentInfo contentInfo = new ContentInfo();
			contentInfo.setContent(signedDatas);

			/* Encode the PKCS7 object and dump them into byte array. */
			DEREncoder derEnc = new DEREncoder();
			contentInfo.encode(derEnc);
			byte[] sigContent = derEnc.toByteArray();

			this.setSignedData(sigContent);
			return sigContent;
		} catch (ASN1Exception e) {
			INISAFECore.CoreLogger(1, "ASN1Exception from jPKCS7 plainData=["
					+ Hex.dumpHex(plainData) + "], sigHashAlg=[" + sigHashAlg + "]");
			INICoreException coreEx = new INICoreException(e);
			coreEx.setErrorCode("SE_1111");
			throw coreEx;
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "PKCS7Signed Data 생성 중 오류가 발생했습니다. plainData=["
					+ Hex.dumpHex(plainData) + "], sigHashAlg=[" + sigHashAlg + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			INICoreException coreEx = new INICoreException(e);
			coreEx.setErrorCode("SE_1114");
			throw coreEx;
		}
	}

	/**
	 * 인증서와 암호화된 개인키를 이용하여 SignedData를 생성하는 메소드
	 *
	 * @param userCert
	 *            : 인증서
	 * @param privateKey_der
	 *            : 암호화된 개인키
	 * @param privateKeyPwd
	 *            : 개인키 암호
	 * @param plainData
	 *            : 원문 데이터
	 * @param sigHashAlg
	 *            : 서명에 사용할 서명 알고리즘 지정 ( Signature Algorithm 참조 )
	 * @param encAlgType
	 *            : 서명 알고리즘 type
	 * @param signTime
	 *            : 서명시간
	 */
	public byte[] sign(X509Certificate userCert, byte[] privateKey_der,
			String privateKeyPwd, byte[] plainData, String sigHashAlg,
			String encAlgType, String signTime) {
		return sign(userCert, privateKey_der, privateKeyPwd.toCharArray(), plainData, sigHashAlg, encAlgType, signTime);
	}

	public byte[] sign(X509Certificate userCert, byte[] plainData, byte[] authenticatedAttribute, byte[] pkcs1, String sigHashAlg,
					   String signTime) {

		return authSign(userCert, plainData, authenticatedAttribute, pkcs1, null, sigHashAlg, signTime);
	}

	/**
	 * 인증서와 암호화된 개인키를 이용하여 SignedData를 생성하는 메소드
	 *
	 * @param userCert
	 *            : 인증서(X509Certificate)
	 * @param privateKey_der
	 *            : 암호화된 개인키
	 * @param privateKeyPwd
	 *            : 개인키 암호
	 * @param plainData
	 *            : 원문 데이터
	 * @param sigHashAlg
	 *            : 서명에 사용할 서명 알고리즘 지정 ( Signature Algorithm 참조 )
	 * @param encAlgType
	 *            : 서명 알고리즘 type
	 * @param signTime
	 *            : 서명시간
	 * @return 서명을 포함한 SignedData
	 */
	@SneakyThrows
	public byte[] sign(X509Certificate userCert, byte[] privateKey_der, char[] privateKeyPwd, byte[] plainData,
			String sigHashAlg, String encAlgType, String signTime) {
		/* Create SignedData Object */
		ByteArrayOutputStream baos = null;
		byte[] signedData = null;

		try {
			/* Create data to be signed. */
			PrivateKey privatekey = INIHandlerKeyPair.loadPrivateKey(privateKey_der, privateKeyPwd);
			baos = new ByteArrayOutputStream();

			AlgorithmID digestAlgoID = null;

			digestAlgoID = new AlgorithmID(sigHashAlg, null);

			Data content = new Data();
			content.setContent(plainData);

			/* Create SignerInfo object. */
			SigningSigner signer = new SigningSigner();

			signer.setVersion(this.version);
			signer.setSigningKey(privatekey, userCert);
			signer.setDigestAlgorithm(digestAlgoID);

			Date signingTime;
			if (signTime != null && !signTime.equals("")) {
				byte[] decodedSignTimeByte = Base64Util
						.decode(signTime.getBytes());
				String decodedSignTimeStr = new String(decodedSignTimeByte);
				int signTimeInt = Integer.parseInt(decodedSignTimeStr);
				long signTimeLong = (long) signTimeInt * 1000;
				signingTime = new Date(signTimeLong);
			} else {
				signingTime = new Date();
			}
			signer.setSigningTime(signingTime);
			/* Put signer into an array. */
			SigningSigner[] signers = new SigningSigner[1];
			signers[0] = signer;

			/* Create SignedData */
			SignedData signedDatas = new SignedData();
			signedDatas.setVersion(this.version);
			signedDatas.addMessageDigestAlgorithm(digestAlgoID);
			signedDatas.setContent(content);

			/* Sign the data. */
			signedDatas.sign(signers, encAlgType);

			/*
			 * Create an empty ContentInfo structure and set the PKCS #7
			 * SignedData structure into it.
			 */
			ContentInfo contentInfo = new ContentInfo();
			contentInfo.setContent(signedDatas);

			/* Encode the PKCS7 object and dump them into byte array. */
			DEREncoder derEnc = new DEREncoder();
			contentInfo.encode(derEnc);
			signedData = derEnc.toByteArray();

			this.setSignedData(signedData);
		} catch (ASN1Exception e) {
			INISAFECore.CoreLogger(1, "ASN1Exception from jPKCS7 cert=["
					+ Hex.dumpHex(userCert.getEncoded()) + "], encryptedkey=["
					+ Hex.dumpHex(privateKey_der) + "], privKeyPassword="
					+ privateKeyPwd + "plainData=["
					+ Hex.dumpHex(plainData) + "], sigHashAlg=[" + sigHashAlg
					+ "]");
			INICoreException coreEx = new INICoreException(e);
			coreEx.setErrorCode("SE_1111");
			throw coreEx;
		} catch (Exception e) {
			INISAFECore
					.CoreLogger(
							1,
							"PKCS7Signed Data 생성 중 오류가 발생했습니다. cert=["
									+ Hex.dumpHex(userCert.getEncoded())
									+ "], encryptedkey=["
									+ Hex.dumpHex(privateKey_der)
									+ "], privKeyPassword=" + privateKeyPwd
									+ "plainData=["
									+ Hex.dumpHex(plainData)
									+ "], sigHashAlg=[" + sigHashAlg + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			INICoreException coreEx = new INICoreException(e);
			coreEx.setErrorCode("SE_1114");
			throw coreEx;

		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (Exception eee) {
				}
			}
		}

		return signedData;
	}

	/**
	 * DER 인코딩된 인증서와 개인키 파일을 이용하여 SignedData를 생성하는 메소드
	 *
	 * @param userCert_der
	 *            : X509Certificate를 DER인코딩한 값
	 * @param privKeyPath
	 *            : 개인키 파일
	 * @param privKeyPassword
	 *            : 개인키 암호
	 * @param plainData
	 *            : 원문 데이터
	 * @param sigHashAlg
	 *            : 서명에 사용할 서명 알고리즘 지정 ( Signature Algorithm 참조 )
	 * @param encAlgType
	 *            : 서명 알고리즘 type
	 * @param signTime
	 *            : 서명시간
	 * @return 서명을 포함한 SignedData
	 */
	@SneakyThrows
	public byte[] sign(byte[] userCert_der, String privKeyPath, String privKeyPassword, byte[] plainData,
			String sigHashAlg, String encAlgType, String signTime) {
		FileInputStream is = null;
		DataInputStream dis = null;

		try {
			INISAFECore.CoreLogger(4, "certDER: " + Hex.dumpHex(userCert_der));
			INISAFECore.CoreLogger(4, "privKeyPath: " + privKeyPath);
			INISAFECore.CoreLogger(4, "plainData: " + Hex.dumpHex(plainData));
			INISAFECore.CoreLogger(4, "sigHashAlg: " + sigHashAlg);

			File file = new File(privKeyPath);
			if (!file.exists() || !file.canRead()) {
				INISAFECore.CoreLogger(1, "[" + privKeyPath
						+ "]파일이 존재하지 않거나 읽을 수 없습니다.");
				throw new INICoreException("[" + privKeyPath
						+ "] does not exist or cannot read it.");
			}

			is = new FileInputStream(file);
			dis = new DataInputStream(is);
			byte[] privKey_der = new byte[dis.available()];
			if (privKey_der.length > Integer.MAX_VALUE
					|| privKey_der.length < Integer.MIN_VALUE) {
				throw new INICoreException("too a big file");
			}

			dis.readFully(privKey_der);

			return sign(userCert_der, privKey_der, privKeyPassword, plainData,
					sigHashAlg, encAlgType, signTime);
		} catch (FileNotFoundException e) {
			INISAFECore.CoreLogger(1, "개인키 파일이 존재하지 않습니다. private key=[" + privKeyPath
					+ "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			INICoreException coreEx = new INICoreException(e);
			coreEx.setErrorCode("SE_1113");
			throw coreEx;
		} catch (IOException e) {
			INISAFECore.CoreLogger(1, "개인키 파일을 읽는 중 오류가 발생했습니다. private key=["
					+ privKeyPath + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			INICoreException coreEx = new INICoreException(e);
			coreEx.setErrorCode("SE_1113");
			throw coreEx;
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (Exception ee) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (Exception ee) {
				}
			}
		}
	}

	/**
	 * DER 인코딩된 인증서와 암호화된 개인키를 이용하여 SignedData를 생성하는 메소드
	 *
	 * @param userCert_der
	 *            : X509Certificate를 DER인코딩한 값
	 * @param privKeyFile_der
	 *            : 암호화된 개인키
	 * @param privKeyPassword
	 *            : 개인키 암호
	 * @param plainData
	 *            : 원문 데이터
	 * @param sigHashAlg
	 *            : 서명에 사용할 서명 알고리즘 지정 ( Signature Algorithm 참조 )
	 * @param encAlgType
	 *            SEED/CBC/PKCS5Padding, 3DES/CBC/PKCS5Padding (KCDSA 인증서이면 KCDSA)
	 * @param signTime
	 *            : 서명시간
	 * @return 서명을 포함한 SignedData
	 */
	@SneakyThrows
	public byte[] sign(byte[] userCert_der, byte[] privKeyFile_der,
			String privKeyPassword, byte[] plainData, String sigHashAlg,
			String encAlgType, String signTime) {
		/* Create SignedData Object */
		byte[] signedData = null;

		try {
			X509Certificate userCert = x509CertificateInfo.loadCertificate(userCert_der);
			String alg = userCert.getPublicKey().getAlgorithm();

			encAlgType = ((alg.indexOf("KCDSA") >= 0) || (alg.indexOf("kcdsa") >= 0)) ? "KCDSA" : encAlgType;

			signedData = sign(userCert, privKeyFile_der, privKeyPassword, plainData, sigHashAlg,
					encAlgType, signTime);
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "PKCS7SignedData 생성 중 오류가 발생했습니다. cert=["
					+ Hex.dumpHex(userCert_der)
					+ "], encryptedkey=["
					+ Hex.dumpHex(privKeyFile_der)
					+ "], privKeyPassword=["
					+ "******" + "], plainData=["
					+ Hex.dumpHex(plainData) + "], sigHashAlg=["
					+ sigHashAlg + "]");
			INICoreException coreEx = new INICoreException(e);
			coreEx.setErrorCode("SE_1112");
			throw coreEx;
		}
		return signedData;
	}

	/**
	 * 인증서와 암호화된 개인키를 이용하여 plainData를 제거한 SignedData를 생성하는 메소드
	 *
	 * @param userCert
	 *            : 인증서(X509Certificate)
	 * @param privatekeyDer
	 *            : 암호화된 개인키
	 * @param password
	 *            : 개인키 암호
	 * @param plainData
	 *            : 원문 데이터
	 * @param sigHashAlg
	 *            : 서명에 사용할 서명 알고리즘 지정 ( Signature Algorithm 참조 )
	 * @param encAlgType
	 *            : 서명 알고리즘 type
	 * @param signTime
	 *            : 서명시간
	 * @return 서명을 포함한 SignedData
	 */
	public byte[] signAndRemovePlainData(X509Certificate userCert, byte[] privatekeyDer,
			char[] password, byte[] plainData, String sigHashAlg, String encAlgType, String signTime) {
		return signAndRemovePlainData(userCert, privatekeyDer, password, plainData, sigHashAlg, encAlgType, signTime, false);
	}

	/**
	 * 인증서와 암호화된 개인키를 이용하여 plainData를 제거한 SignedData를 생성하는 메소드
	 *
	 * @param userCert
	 *            : 인증서(X509Certificate)
	 * @param privatekeyDer
	 *            : 암호화된 개인키
	 * @param password
	 *            : 개인키 암호
	 * @param plainData
	 *            : 원문 데이터
	 * @param sigHashAlg
	 *            : 서명에 사용할 서명 알고리즘 지정 ( Signature Algorithm 참조 )
	 * @param encAlgType
	 *            : 서명 알고리즘 type
	 * @param signTime
	 *            : 서명시간
	 * @param rmContentInfo
	 *            : contentInfo 삭제여부
	 * @return 서명을 포함한 SignedData
	 *
	 * */
	@SneakyThrows
	public byte[] signAndRemovePlainData(X509Certificate userCert, byte[] privatekeyDer,
			char[] password, byte[] plainData, String sigHashAlg, String encAlgType, String signTime, boolean rmContentInfo) {
		/* Create SignedData Object */
		ByteArrayOutputStream baos = null;
		byte[] signedData = null;
		PBEKeySpec keyspec = null;

		try {
			/* Create data to be signed. */
			EncryptedPrivateKeyInfo encPrivKeyInfo = new EncryptedPrivateKeyInfo(privatekeyDer);
			keyspec = new PBEKeySpec(password);
			PrivateKey privateKey = encPrivKeyInfo.decrypt(keyspec);

			baos = new ByteArrayOutputStream();

			AlgorithmID digestAlgoID = new AlgorithmID(sigHashAlg, null);

			Data content = new Data();
			content.setContent(plainData);

			/* Create SignerInfo object. */
			SigningSigner signer = new SigningSigner();

			signer.setVersion(this.version);
			signer.setSigningKey(privateKey, userCert);
			signer.setDigestAlgorithm(digestAlgoID);

			Date signingTimeDate;
			if (signTime != null && !signTime.equals("")) {
				byte[] decodedSignTimeByte = Base64Util
						.decode(signTime.getBytes());
				String decodedSignTimeStr = new String(decodedSignTimeByte);
				int signTimeInt = Integer.parseInt(decodedSignTimeStr);
				long signTimeLong = (long) signTimeInt * 1000;

				signingTimeDate = new Date(signTimeLong);
			} else {
				signingTimeDate = new Date();
			}
			signer.setSigningTime(signingTimeDate);

			/* Put signer into an array. */
			SigningSigner[] signers = new SigningSigner[1];
			signers[0] = signer;

			/* Create SignedData */
			SignedData signedDatas = new SignedData();
			signedDatas.setVersion(this.version);
			signedDatas.addMessageDigestAlgorithm(digestAlgoID);
			signedDatas.setContent(content);
			signedDatas.sign(signers, encAlgType, rmContentInfo);

			signedDatas.setContent((PKCS7Type) null);

			/*
			 * Create an empty ContentInfo structure and set the PKCS #7
			 * SignedData structure into it.
			 */
			ContentInfo contentInfo = new ContentInfo();
			contentInfo.setContent(signedDatas);

			/* Encode the PKCS7 object and dump them into byte array. */
			DEREncoder derEnc = new DEREncoder();
			contentInfo.encode(derEnc);
			signedData = derEnc.toByteArray();

			this.setSignedData(signedData);
		} catch (ASN1Exception e) {
			INISAFECore.CoreLogger(1, "ASN1Exception from jPKCS7 cert=["
					+ Hex.dumpHex(userCert.getEncoded())
					+ "], MessageDigest=["
					+ Hex.dumpHex(plainData) + "], sigHashAlg=["
					+ sigHashAlg + "]");
			INICoreException coreEx = new INICoreException(e);
			coreEx.setErrorCode("SE_1111");
			throw coreEx;
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "PKCS7Signed Data 생성 중 오류가 발생했습니다. cert=["
					+ Hex.dumpHex(userCert.getEncoded())
					+ "], MessageDigest=["
					+ Hex.dumpHex(plainData) + "], sigHashAlg=["
					+ sigHashAlg + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			INICoreException coreEx = new INICoreException(e);
			coreEx.setErrorCode("SE_1114");
			throw coreEx;
		} finally {
			if (keyspec != null) {
				keyspec.clearPassword();
			}
			if (baos != null) {
				try {
					baos.close();
				} catch (Exception eee) {
				}
			}
		}

		return signedData;
	}

	/**
	 * SignedAndEnvelopedData에 인증서가 없으면 사용자 인증서를 추가하여 Base64 문자열로 반환한다.
	 *
	 * @param type
	 *            : "1"이면 ContentInfo 없는 SignedAndEnvelopedData, 그 외는 ContentInfo 포함
	 * @param signedData
	 *            : SignedAndEnvelopedData
	 * @param userCert
	 *            : 사용자 인증서(X509Certificate)
	 * @return Base64 인코딩된 결과값, 오류 시 null
	 */
	public String signedAndEnveloped_encrypt(String type, byte[] signedData,
			X509Certificate userCert) {
		byte[] signedAndEnveloped = null;
		try {
			/* Decode the byte stream into PKCS #7 object. */
			BERDecoder dec = new BERDecoder(signedData);

			SignedAndEnvelopedData sed = null;
			ContentInfo contentInfo = null;
			if ("1".equals(type)) {
				sed = new SignedAndEnvelopedData();
				sed.decode(dec);
			} else {
				contentInfo = new ContentInfo();
				contentInfo.decode(dec);
				sed = (SignedAndEnvelopedData) contentInfo
						.getContent();
			}

			Vector chkVector = sed.getCertificatesAsVector();
			if (chkVector == null || chkVector.size() == 0) {
				sed.addCertificate(userCert);
			}

			DEREncoder enc = new DEREncoder();
			if ("1".equals(type)) {
				sed.encode(enc);
			} else {
				contentInfo.encode(enc);
			}
			byte[] toBeCheckedData = enc.toByteArray();

			String toReturnData = new String(Base64Util.encode(toBeCheckedData));
			signedAndEnveloped = toReturnData.getBytes();

		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "SignedAndEnvelopedData 암호화 중 오류가 발생했습니다. signature=["
					+ Hex.dumpHex(signedData) + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			signedAndEnveloped = null;
		}
		return signedAndEnveloped == null ? null : new String(signedAndEnveloped);
	}

	/**
	 * 서명 데이터를 검증한다. 원시 바이트로 실패하면 Base64 디코딩 후 다시 검증한다.
	 *
	 * @param signData
	 *            : 서명 데이터(String)
	 * @return boolean : 검증 결과
	 * @throws INICoreException
	 */
	public boolean verify(String signData) throws INICoreException {
		Exception e = null;
		try {
			byte[] pkcs7SignedDataByte = signData.getBytes();
			if (verify(pkcs7SignedDataByte)) {
				return true;
			}
		} catch (Exception rawError) {
			e = rawError;
		}
		try {
			byte[] pkcs7SignedDataByte = Base64Util.decode(signData.getBytes());
			return verify(pkcs7SignedDataByte);
		} catch (Exception e1) {
			INISAFECore.CoreLogger(1, "서명데이터 검증 중 오류가 발생했습니다. signData=[" + signData
					+ "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e != null ? e : e1);
			throw new INICoreException(e1);
		}
	}

	/**
	 * PKCS#7 서명 데이터를 검증한다.
	 *
	 * @param pkcs7SignedData
	 *            : 서명 데이터(byte[], 원문 포함)
	 * @return boolean : 검증 결과
	 */
	public boolean verify(byte[] pkcs7SignedData) {
		return verify(pkcs7SignedData, false);
	}

	/**
	 * PKCS#7 서명 데이터를 검증한다.
	 *
	 * @param pkcs7SignedData
	 *            : 서명 데이터(byte[], 원문 포함)
	 * @param isCheckGarbage
	 *            : 하위 호환성을 위한 검증 옵션
	 * @return boolean : 검증 결과
	 */
	@SneakyThrows
	public boolean verify(byte[] pkcs7SignedData, String isCheckGarbage) {
		this.signedData = pkcs7SignedData;

		try {
			boolean result = false;

			/* Decode the byte stream into PKCS #7 object. */
			ByteArrayInputStream bais = new ByteArrayInputStream(
					pkcs7SignedData);
			BERDecoder dec = new BERDecoder(bais);

			ContentInfo contentInfo = new ContentInfo();
			contentInfo.decode(dec);

			PKCS7ManageCert mcert = new PKCS7ManageCert();
			PKCS7RSAKey rsakey = new PKCS7RSAKey();

			this.signedDataContent = (SignedData) contentInfo
					.getContent();

			VerifyingSigner[] signers;
			if(this.signedDataContent.getVersion() == 255){
				if(verifyPalm(this.signedDataContent)){
					INISAFECore.CoreLogger(4, "Palm(PDA) PKCS7 Verify OK!");
					return true;
				}
				else{

					INISAFECore.CoreLogger(1, "Palm(PDA) PKCS7 Verify Failed!");
					return false;
				}
			}
			signers = this.signedDataContent.verify(rsakey, isCheckGarbage);
			this.simpleSignatureData = signers[0].getSimpleSignatureData();
			INISAFECore.CoreLogger(4, "PKCS7 SignedData Count is [" + signers.length + "]");

			for (int ii = 0; ii < signers.length; ii++) {
				result = signers[ii].getVerifyResult();
				INISAFECore.CoreLogger(4, "PKCS7 SignedData[" + ii + "] = [" + result + "]");
				INISAFECore.CoreLogger(4, "PKCS7 SignedData[" + ii + "] SigningTime = ["
						+ signers[ii].getSigningTime() + "]");
				if (!result) {
					return result;
				}

				this.signature = signers[ii].getSignature();
			}

			INISAFECore.CoreLogger(4, "PKCS7 Verify OK!");

			return result;
		} catch (ASN1Exception e) {
			INISAFECore.CoreLogger(1, "서명데이터 검증 중 오류가 발생했습니다. signData=["
					+ Hex.dumpHex(pkcs7SignedData)
					+ "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			INICoreException coreEx = new INICoreException(e);
			coreEx.setErrorCode("SE_1111");
			throw coreEx;
		} catch (INICoreException e) {
			INISAFECore.CoreLogger(1, "서명데이터 검증 중 오류가 발생했습니다. signData=["
					+ Hex.dumpHex(pkcs7SignedData)
					+ "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			INICoreException coreEx = new INICoreException(e);
			coreEx.setErrorCode("SE_1212");
			throw coreEx;
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "서명데이터 검증 중 오류가 발생했습니다. signData=["
					+ Hex.dumpHex(pkcs7SignedData)
					+ "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			INICoreException coreEx = new INICoreException(e);
			coreEx.setErrorCode("SE_1114");
			throw coreEx;

		}
	}

	/**
	 * PKCS7 Signed Data Verify
	 *
	 * @param signedData
	 *            : 서명 데이터(byte[], 원문 포함)
	 * @param rmContentType
	 *            : true이면 추가 필드를 복호화하고 Base64 서명 데이터를 저장
	 * @return 서명 데이터 검증 결과, 오류 시 false
	 *
	 */
	public boolean verify(byte[] signedData, boolean rmContentType) {
		this.signedData = signedData;
		try {
			boolean result = false;

			/* Decode the byte stream into PKCS #7 object. */
			ByteArrayInputStream bais = new ByteArrayInputStream(signedData);
			BERDecoder dec = new BERDecoder(bais);
			ContentInfo contentInfo = new ContentInfo();
			contentInfo.decode(dec);

			PKCS7RSAKey rsakey = new PKCS7RSAKey();

			this.signedDataContent = (SignedData) contentInfo
					.getContent();

			// palm verify
			if(this.signedDataContent.getVersion() == 255){
				if(verifyPalm(this.signedDataContent)){
					INISAFECore.CoreLogger(4, "Palm(PDA) PKCS7 Verify OK!");
					return true;
				}
				else{

					INISAFECore.CoreLogger(1, "Palm(PDA) PKCS7 Verify Failed!");
					return false;
				}
			}

			VerifyingSigner[] signers;
			signers = this.signedDataContent.verify(rsakey);

			INISAFECore.CoreLogger(4, "PKCS7 SignedData Count is [" + signers.length + "]");

			for (int ii = 0; ii < signers.length; ii++) {
				result = signers[ii].getVerifyResult();
				INISAFECore.CoreLogger(4, "PKCS7 SignedData[" + ii + "] = [" + result + "]");
				INISAFECore.CoreLogger(4, "PKCS7 SignedData[" + ii + "] SigningTime = ["
						+ signers[ii].getSigningTime() + "]");
				if (!result) {
					return result;
				}

				this.signature = signers[ii].getSignature();
			}

			// set simple signature data
			this.simpleSignatureData = signers[0].getSimpleSignatureData();

			INISAFECore.CoreLogger(4, "PKCS7 Verify OK!");

			if (rmContentType) {
				extractSignerAttributes(signers);
				pkcs7SignedData = encodeContentInfoBase64(contentInfo);
			}

			return result;
		} catch (ASN1Exception e) {
			INISAFECore.CoreLogger(1, "서명데이터 검증 중 오류가 발생했습니다. signData=["
					+ Hex.dumpHex(signedData) + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			INICoreException coreEx = new INICoreException(e);
			coreEx.setErrorCode("SE_1111");
		} catch (INICoreException e) {
			INISAFECore.CoreLogger(1, "서명데이터 검증 중 오류가 발생했습니다. signData=["
					+ Hex.dumpHex(signedData) + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			INICoreException coreEx = new INICoreException(e);
			coreEx.setErrorCode("SE_1212");
		} catch (Exception e) {
			INISAFECore.CoreLogger(1, "서명데이터 검증 중 오류가 발생했습니다. signData=["
					+ Hex.dumpHex(signedData) + "]");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			INICoreException coreEx = new INICoreException(e);
			coreEx.setErrorCode("SE_1114");
		}

		return false;
	}


	/**
	 * Palm(PDA) Signed 데이터에 대한 검증을 수행하는 메소드
	 *
	 * @param signedDataContent
	 *            verify 대상이 되는 SignedData 인스턴스
	 *
	 * @return Palm 서명값에 대한 검증 결과(true/false)
	 *
	 * @exception Exception
	 *                Palm(PDA)에 대한 검증 중 오류 발생 시 예외 발생
	 *
	 */
	@SneakyThrows
	public boolean verifyPalm(SignedData signedDataContent) {
		try {
			/**
			 * verifying certifcate search
			 */
			Vector certVector = signedDataContent.getCertificatesAsVector();
			X509Certificate[] certs = new X509Certificate[certVector.size()];
			for (int ii = 0; ii < certVector.size(); ii++) {
				certs[ii] = (X509Certificate) certVector.elementAt(ii);
			}

			/*
			 * content(plain text in palm signed data)
			 */
			Data content = (Data) signedDataContent.getContent();

			// Get SignerInfo
			SignerInfo signerInfo = null;
			Enumeration signerInfos = signedDataContent.getSignerInfos();
			if (signerInfos.hasMoreElements()) {
				signerInfo = (SignerInfo) signerInfos.nextElement();
			}

			if (signerInfo == null) {
				throw new Exception("SignerInfo does not exist.");
			}

			/*
			 * signerInfo
			 */
			IssuerAndSerialNumber issuerAndSerialNumber = signerInfo
					.getIssuerAndSerialNumber();
			byte[] encryptedDigest = signerInfo.getEncryptedDigest();

			/*
			 * find certificate from the certificate list with issuer and serial number
			 */
			X509Certificate signerCert = findCertificateByIssuer(certs,
					issuerAndSerialNumber);

			// signerCertificate가 존재하는지 확인
			if (signerCert == null) {
				INISAFECore
						.CoreLogger(1,
								"Palm(PDA) PKCS #7 서명값을 검증할 인증서를 찾지 못했습니다.");
				throw new Exception(
						"cannot find certificate for the Palm(PDA) PKCS #7 signature verification.");
			}

			/**
			 * 서명 검증을 수행(signerInfo와 Signer Certificate)
			 */

			Signature sigEngine = Signature
					.getInstance("SHA1withECDSA");

			sigEngine.initVerify(signerCert.getPublicKey());
			sigEngine.update(content.getRawContent());
			return sigEngine.verify(encryptedDigest);

		} catch (Exception e) {
			INISAFECore
					.CoreLogger(1,
							"Palm(PDA) PKCS #7 서명 검증 도중 오류가 발생했습니다.");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception(
					"an error occurred during the Palm(PDA) PKCS #7 signature verification. : "
							+ e.toString());
		}

	}

}
