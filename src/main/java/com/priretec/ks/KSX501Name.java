package com.priretec.ks;

import java.util.ArrayList;
import java.util.List;

/**
 * X.501 Name (SEQUENCE OF RDN) 파싱. CN, O, C와 OU(나온 순서대로)의 값 바이트를 담는다. 없는 속성은 빈 배열.
 */
public class KSX501Name {
	private static final byte[] ATTR_PREFIX = { 0x55, 0x04 };
	private static final int CN = 3, C = 6, O = 10, OU = 11;

	public byte[] commonName = new byte[0];
	public byte[] organization = new byte[0];
	public byte[] country = new byte[0];
	public byte[][] orgUnits = new byte[0][];
	public int orgUnitCount = 0;

	private final KSDer der = new KSDer();
	private final int nameLen;

	public KSX501Name(byte[] source, int offset) throws KSException {
		KSDerType name;
		try {
			name = der.dSEQUENCE(source, offset);
		} catch (RuntimeException e) {
			throw new KSException("KSX501Name error : invalid name");
		}
		nameLen = name.ret + name.len;
		if (offset + nameLen > source.length)
			throw new KSException("KSX501Name error : name is truncated");
		List<byte[]> units = new ArrayList<byte[]>();
		int pos = offset + name.ret;
		try {
			while (pos < offset + nameLen) {
				KSDerType rdn = der.dSET(source, pos);
				int end = pos + rdn.ret + rdn.len;
				int p = pos + rdn.ret;
				while (p < end) {
					KSDerType atv = der.dSEQUENCE(source, p);
					KSDerType oid = der.dOBJECTIDENTIFIER(source, p + atv.ret);
					int valuePos = p + atv.ret + oid.ret;
					KSDerType value = der.getLen(source, valuePos + 1);
					byte[] bytes = new byte[value.len];
					System.arraycopy(source, valuePos + 1 + value.ret, bytes, 0, value.len);
					if (oid.dest.length == 3 && oid.dest[0] == ATTR_PREFIX[0] && oid.dest[1] == ATTR_PREFIX[1]) {
						switch (oid.dest[2]) {
						case CN: commonName = bytes; break;
						case O: organization = bytes; break;
						case C: country = bytes; break;
						case OU: units.add(bytes); break;
						default: break;
						}
					}
					p += atv.ret + atv.len;
				}
				pos = end;
			}
		} catch (RuntimeException e) {
			throw new KSException("KSX501Name error : invalid attribute");
		}
		orgUnits = units.toArray(new byte[0][]);
		orgUnitCount = orgUnits.length;
	}

	/** Name 전체(태그와 길이 포함)의 길이. */
	public int getNameLen() {
		return nameLen;
	}
}
