package com.priretec.ks;

import com.priretec.common.KSHex;
import com.priretec.common.KSUtil;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 인증서 데이터를 사용자가 편리하게 사용할 수 있도록 제공한다.<br>
 * X.509 인증서의 각 필드별 Get 함수들과 자주 사용하는 값들에 대한 변환 Get 함수들.
 *
 */
public class KSX509Util extends KSX509 {
  /**
   * Default charset used to decode CN and OU bytes when no charset argument is given. setEncode
   * replaces it for every later call.
   */
  public String encode = "utf-8";
  public KSX509Util() {
    super();
  }

  /**
   * DER 인코딩된 인증서로 클래스를 생성하는 생성자.
   */
  public KSX509Util(byte[] x509Der) throws KSException {
    super(x509Der);
  }

  /**
   * 이 함수는 getSubjectCn()함수를 사용하면 된다.
   */
  public String getCn(KSX501Name name, String encode) throws UnsupportedEncodingException {
    // Decodes with the charset passed in. getSubjectCn() passes the encode field, and
    // getSubjectCn(String) passes its own argument.
    byte[] cn = name.commonName;
    return new String(cn, encode);
  }

  /**
   * 인증서의 만료일을 type에 따른 형식으로 반환한다.
   * @throws ParseException
   */
  public String getDateAfter(int type) throws ParseException {
    String dateStr = "";
    // Type 0 returns the raw certificate time string unchanged. Types 1 to 3 are shifted and
    // reformatted. Any other type returns an empty string.
    if(type == 0) {
      dateStr = new String(notAfter);
    } else if(type == 1) {
      dateStr = getInnerDate(new String(notAfter), "yyyy.MM.dd");
    } else if(type == 2) {
      dateStr = getInnerDate(new String(notAfter), "yyyy.MMMMM.dd GGG hh:mm aaa");
    } else if(type == 3) {
      dateStr = getInnerDate(new String(notAfter), "yyyy.MM.dd HH:mm");
    }

    return dateStr;
  }

  /**
   * 인증서의 유효시작일을 type에 따른 형식으로 반환한다.
   * @throws ParseException
   */
  public String getDateBefore(int type) throws ParseException {
    String dateStr = "";
    // Same type rules as getDateAfter, applied to notBefore.
    if(type == 0) {
      dateStr = new String(notBefore);
    } else if(type == 1) {
      dateStr = getInnerDate(new String(notBefore), "yyyy.MM.dd");
    } else if(type == 2) {
      dateStr = getInnerDate(new String(notBefore), "yyyy.MMMMM.dd GGG hh:mm aaa");
    } else if(type == 3) {
      dateStr = getInnerDate(new String(notBefore), "yyyy.MM.dd HH:mm");
    }

    return dateStr;
  }

  /**
   * 이 함수는 getSubjectDn(), getIssuerDn()함수를 사용하면 된다.<br>
   * Issuer나 Subject의 CN, OU, O, C 값을 지정된 분리자로 연결하여 반환한다.
   */
  public String getDn(KSX501Name name, String encode, String delim) throws UnsupportedEncodingException {
    StringBuffer result = new StringBuffer();

    // CN은 인자로 받은 인코딩으로 변환한다.
    byte[] cn = name.commonName;
    // Each component except the last is followed by delim, so the result never ends with a
    // delimiter.
    result.append(new StringBuffer("cn=").append(new String(cn, encode)).append(delim).toString());

    int size = name.orgUnitCount;
    // OU entries are written from the last stored index down to 0, the reverse of their order in
    // the name.
    for (int i = size - 1; i >= 0; i--) {
      byte[] ou = name.orgUnits[i];
      result.append(new StringBuffer("ou=").append(new String(ou, encode)).append(delim).toString());
    }

    byte[] org = name.organization;
    // O and C are decoded with the platform default charset, not with encode.
    result.append(new StringBuffer("o=").append(new String(org)).append(delim).toString());

    byte[] country = name.country;
    result.append(new StringBuffer("c=").append(new String(country)).toString());

    return result.toString();
    }

  /**
   * 문자열 변환에 사용하는 인코딩을 반환한다.
   */
  public String getEncode() {
    return encode;
  }

  /**
   * 인증서의 날짜 문자열을 한국 시간으로 바꾸어 지정된 형식으로 변환한다.
   * @throws ParseException
   */
  public String getInnerDate(String dateStr, String type) throws ParseException {
    // Only the formatting locale comes from this Calendar. Its first setTime value is replaced at
    // the second one.
    Calendar nowCal = Calendar.getInstance(Locale.KOREA);
    int size = dateStr.length();
    // Drops the trailing character and prefixes "20", so every two-digit year is read as 20yy. For
    // example, "150301093000Z" becomes "20150301093000". An empty string throws
    // StringIndexOutOfBoundsException.
    dateStr = new StringBuffer("20").append(dateStr.substring(0, size - 1)).toString();
    // No time zone is set on this parser, so the JVM default zone is used. The fixed 9-hour shift
    // below is added on top of whatever zone that is.
    Date dateTime = new SimpleDateFormat("yyyyMMddHHmmss").parse(dateStr);

    nowCal.setTime(dateTime);
    dateTime.setTime(dateTime.getTime() + (1000 * 60 * 60 * 9)); // GMT에 9시간 추가(한국 시간)

    nowCal.setTime(dateTime);
    // The Korean locale controls month names, era and AM/PM text in pattern type 2.
    SimpleDateFormat formatter = new SimpleDateFormat(type, Locale.KOREA);
    String dateString = formatter.format(nowCal.getTime());

    return dateString;
  }

  /**
   * 발급자 이름의 DER 값을 반환한다.
   */
  public byte[] getIssuerDer() {
    // Returns the internal array itself, so changes by the caller affect this object.
    return issuerNameDer;
  }

  /**
   * 발급자의 CN, OU, O, C 값을 반환한다.
   */
  public String getIssuerDn() throws UnsupportedEncodingException {
    return getDn(issuerName, encode, ",");
  }

  /**
   * 발급자의 CN, OU, O, C 값을 반환한다.
   */
  public String getIssuerDn(String encode) throws UnsupportedEncodingException {
    return getDn(issuerName, encode, ",");
  }

  /**
   * 발급자의 CN, OU, O, C 값을 지정된 분리자와 인코딩으로 반환한다.
   */
  public String getIssuerDn(String delim, String encode) throws UnsupportedEncodingException {
    return getDn(issuerName, encode, delim);
  }

  /**
   * 발급자의 O 값을 반환한다.
   */
  public String getIssuerOrg() {
    return getOrg(issuerName);
  }

  /**
   * 인증서의 만료일을 반환한다.
   * @throws ParseException
   */
  public String getNotAfter() throws ParseException {
    return getDateAfter(0);
  }

  /**
   * 인증서의 만료일을 반환한다.
   * @throws ParseException
   */
  public String getNotAfter(int type) throws ParseException {
    return getDateAfter(type);
  }

  /**
   * 인증서의 유효시작일을 반환한다.
   * @throws ParseException
   */
  public String getNotBefore() throws ParseException {
    return getDateBefore(0);
  }

  /**
   * 인증서의 유효시작일을 반환한다.
   * @throws ParseException
   */
  public String getNotBefore(int type) throws ParseException {
    return getDateBefore(type);
  }

  /**
   * 이 함수는 getSubjectOrg(), getIssuerOrg()함수를 사용하면 된다.
   */
  public String getOrg(KSX501Name name) {
    byte[] org = name.organization;
    return new String(org);
  }

  /**
   * 이 함수는 getSubjectOu()함수를 사용하면 된다.
   */
  public String getOu(KSX501Name name, String encode, String delim) throws UnsupportedEncodingException {
    StringBuffer result = new StringBuffer();

    int size = name.orgUnitCount;
    // Every entry, including the last, is followed by delim, so a non-empty result always ends
    // with delim.
    for (int i = size - 1; i >= 0; i--) {
      byte[] ou = name.orgUnits[i];
      result.append(new StringBuffer("ou=").append(new String(ou, encode)).append(delim).toString());
    }

    return result.toString();
  }

  /**
   * 인증서 내의 공개키를 KSPkcs1PublicKey로 반환한다.
   */
  public KSPkcs1PublicKey getPkcs1PublicKey() throws KSException {
    return new KSPkcs1PublicKey(subjectPublicKey);
  }

  /**
   * 인증서의 정책을 반환한다.
   */
  public String getPolicy() {
    byte[] extBytes = extension.certificatePolicies.policyIdBytes;

    // Each branch compares the policy OID bytes for equality. Different issuers' OIDs can map to
    // the same label. Any OID that matches no branch gets the last, generic label.
    if(KSDer.byteCompare(extBytes, KSOid.PolicyYessignPersonal) == 0) {
      return new String("범용개인");
    } else if(KSDer.byteCompare(extBytes, KSOid.PolicyYessignBankInsur) == 0) {
      return new String("은행개인");
    } else if(KSDer.byteCompare(extBytes, KSOid.PolicyYessignLimitedUsage) == 0) {
      return new String("용도제한용");
    } else if(KSDer.byteCompare(extBytes, KSOid.PolicyYessignCreditCard) == 0) {
      return new String("신용카드");

    } else if(KSDer.byteCompare(extBytes, KSOid.PolicySignkoreaSpecialPerson) == 0) {
      return new String("스페셜 개인");
    } else if(KSDer.byteCompare(extBytes, KSOid.PolicySignkoreaPubPerson) == 0) {
      return new String("범용개인");
    } else if(KSDer.byteCompare(extBytes, KSOid.PolicySignkoreaPubBiz) == 0) {
      return new String("범용기업");
    } else if(KSDer.byteCompare(extBytes, KSOid.PolicySignkoreaBankInsur) == 0) {
      return new String("증권/보험용");
    } else if(KSDer.byteCompare(extBytes, KSOid.PolicySignkoreaCreditCard) == 0) {
      return new String("신용카드");
    } else if(KSDer.byteCompare(extBytes, KSOid.PolicySignkoreaSilverPerson) == 0) {
      return new String("실버 개인");

    } else if(KSDer.byteCompare(extBytes, KSOid.PolicySigngatePubBiz) == 0) {
      return new String("범용기업");
    } else if(KSDer.byteCompare(extBytes, KSOid.PolicySigngatePubPerson) == 0) {
      return new String("범용개인");
    } else if(KSDer.byteCompare(extBytes, KSOid.PolicySigngateBankPerson) == 0) {
      return new String("은행개인");
    } else if(KSDer.byteCompare(extBytes, KSOid.PolicySigngateBankLow) == 0) {
      return new String("은행법인");
    } else if(KSDer.byteCompare(extBytes, KSOid.PolicySigngateCreditCard) == 0) {
      return new String("신용카드");

    } else {
      return new String("일반인증");
    }
  }

  /**
   * 인증서 정책 값을 16진수 문자열로 반환한다.
   */
  public String getPolicyCode() {
    return KSHex.encodeLowerSpace(extension.certificatePolicies.policyIdBytes);
  }

  /**
   * 현재 시각(UTC)과 인증서 만료일의 차이를 반환한다.
   */
  public int getRemain() {
    SimpleDateFormat now = new SimpleDateFormat("yyMMddHHmmss'Z'");
    now.setTimeZone(TimeZone.getTimeZone("UTC"));
    return KSUtil.diffTime(now.format(new Date()).getBytes(), notAfter);
  }

  /**
   * 인증서 시리얼번호의 DER 값을 반환한다.
   */
  public byte[] getSerialNumberDer() {
    return serialNumberDer;
  }

  /**
   * 인증서의 시리얼번호를 16진수로 반환한다.
   */
  public String getSerialNumberHex() {
    return KSHex.encodeLowerSpace(serialNumberByte);
  }

  /**
   * 인증서의 시리얼번호를 그대로 반환한다.
   */
  public String getSerialNumberInt() {
    return new StringBuffer().append(this.serialNumber).toString();
  }

  /**
   * 인증서의 서명알고리즘을 반환한다.
   */
  public String getSignatureAlgorithm() {
    return signatureAlgorithm;
  }

  /**
   * 인증서 확장 필드의 SubjectAltName 값을 반환한다.
   */
  public byte[] getSubjectAltName() {
    return extension.subjectAltName;
  }

  /**
   * 소유자의 CN 값을 반환한다.
   */
  public String getSubjectCn() throws UnsupportedEncodingException {
    return getCn(subjectName, encode);
  }

  /**
   * 소유자의 CN 값을 반환한다.
   */
  public String getSubjectCn(String encode) throws UnsupportedEncodingException {
    return getCn(subjectName, encode);
  }

  /**
   * 소유자 이름의 DER 값을 반환한다.
   */
  public byte[] getSubjectDer() {
    return subjectNameDer;
  }

  /**
   * 소유자의 CN, OU, O, C 값을 반환한다.
   */
  public String getSubjectDn() throws UnsupportedEncodingException {
    return getDn(subjectName, encode, ",");
  }

  /**
   * 소유자의 CN, OU, O, C 값을 반환한다.
   */
  public String getSubjectDn(String encode) throws UnsupportedEncodingException {
    return getDn(subjectName, encode, ",");
  }

  /**
   * 소유자의 CN, OU, O, C 값을 반환한다.
   */
  public String getSubjectDn(String encode, String delim) throws UnsupportedEncodingException {
    return getDn(subjectName, encode, delim);
  }

  /**
   * 소유자의 CN부분(이름)만을 반환한다.
   */
  public String getSubjectNameOnly() {
    byte[] cn = subjectName.commonName;
    // Always decodes as UTF-8 through utf8_2_uni, whatever encode is set to.
    String cnText = new String(KSUtil.utf8_2_uni(cn, cn.length));

    // Keeps only the text before the first "(". For example, "ABC(123)" gives "ABC". With no "(",
    // the whole CN is returned.
    int pos = cnText.indexOf(("("));

    if(pos < 0)
      return cnText.substring(0);
    else
      return cnText.substring(0, pos);
  }

  /**
   * 소유자의 O 값을 반환한다.
   */
  public String getSubjectOrg() {
    return getOrg(subjectName);
  }

  /**
   * 소유자의 OU 값을 반환한다.
   */
  public String getSubjectOu() throws UnsupportedEncodingException {
    String ou = getOu(subjectName, encode, ",");
    // Removes the trailing delimiter that getOu always leaves. With no OU entries the string is
    // empty, and this throws StringIndexOutOfBoundsException. The other two overloads keep the
    // trailing delimiter.
    return ou.substring(0, ou.length() - 1);
  }

  /**
   * 소유자의 OU 값을 반환한다.
   */
  public String getSubjectOu(String encode) throws UnsupportedEncodingException {
    return getOu(subjectName, encode, ",");
  }

  /**
   * 소유자의 OU 값을 반환한다.
   */
  public String getSubjectOu(String encode, String delim) throws UnsupportedEncodingException {
    return getOu(subjectName, encode, delim);
  }

  /**
   * 소유자의 공개키를 반환한다.
   */
  public String getSubjectPublicKey() {
    return KSHex.encodeLowerSpace(subjectPublicKey);
  }

  /**
   * 소유자의 공개키 부분을 반환한다.
   */
  public byte[] getSubjectPublicKeyDer() {
    return subjectPublicKey;
  }

  /**
   * 인증서의 버전을 반환한다.
   */
  public String getVersion() {
    return new String(new StringBuffer("V").append(version).toString());
  }

  /**
   * SubjectAltName의 마지막 20 bytes(VID 값)를 반환한다.
   */
  public byte[] getVidMsg() {
    // SubjectAltName must be at least 20 bytes long, or arraycopy throws. The returned array is a
    // new copy.
    byte[] subjectAltName = getSubjectAltName();
    byte[] vidHash = new byte[20];

    System.arraycopy(subjectAltName, subjectAltName.length - 20, vidHash, 0, 20);

    return vidHash;
  }

  /**
   * 문자열 변환에 사용하는 인코딩 방식을 결정한다.
   */
  public void setEncode(String encode) {
    this.encode = encode;
  }
}
