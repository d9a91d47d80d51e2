/*
 * Static helpers over raw byte arrays: readable size strings, exact and case-insensitive
 * comparison, forward and backward subsequence search, concatenation, slicing, and big-endian int
 * packing. The size formatters choose a unit by thresholds and truncate the decimal text instead
 * of rounding it. The ignore-case searches slide a window over src and reuse bytesCmpIgnoreCase.
 * errorMsg maps a two-byte status to Korean text.
 */
package com.priretec.common;

public class KSByteUtil {
	/**
	 * Below 1024 the raw count is printed; above 2^30 gigabytes are used, above 2^20 megabytes,
	 * otherwise kilobytes. The text is cut one digit after the point, so 1536 gives "1.5 K byte"
	 * and 1000000 gives "976.5 K byte", not 976.6. Exactly 1048576 falls to the kilobyte branch as
	 * "1024.0 K byte".
	 */
	public static String SizeReturn(long size)
	{
		String value;
		if (size < 1024)
			value = new StringBuffer(String.valueOf(size)).append(" byte").toString();
		else if (size > 1073741824)
		{
			String str = new StringBuffer(String.valueOf(size / 1073741824.0)).toString();
			value = new StringBuffer(String.valueOf(str.substring(0, str.indexOf(".") + 2))).append("G byte").toString();
		}
		else if (size > (1048576))
		{
			String str = new StringBuffer(String.valueOf(size / 1048576.0)).toString();
			value = new StringBuffer(String.valueOf(str.substring(0, str.indexOf(".") + 2))).append(" M byte").toString();
		}
		else
		{
			String str = new StringBuffer(String.valueOf(size / 1024.0)).toString();
			value = new StringBuffer(String.valueOf(str.substring(0, str.indexOf(".") + 2))).append(" K byte").toString();
		}
		return new String(value);
	}

	/**
	 * Uses the same thresholds and one-digit truncation, but each scaled value ends in strLastFix
	 * instead of a unit, so the caller's suffix must name the unit; counts below 1024 still end in
	 * " byte".
	 */
	public static String SizeReturn(long size, String strLastFix)
	{
		String value;
		if (size < 1024)
			value = new StringBuffer(String.valueOf(size)).append(" byte").toString();
		else if (size > 1073741824)
		{
			String str = new StringBuffer(String.valueOf(size / 1073741824.0)).toString();
			value = new StringBuffer(String.valueOf(str.substring(0, str.indexOf(".") + 2))).append("").append(strLastFix).toString();
		}
		else if (size > (1048576))
		{
			String str = new StringBuffer(String.valueOf(size / 1048576.0)).toString();
			value = new StringBuffer(String.valueOf(str.substring(0, str.indexOf(".") + 2))).append("").append(strLastFix).toString();
		}
		else
		{
			String str = new StringBuffer(String.valueOf(size / 1024.0)).toString();
			value = new StringBuffer(String.valueOf(str.substring(0, str.indexOf(".") + 2))).append("").append(strLastFix).toString();
		}
		return new String(value);
	}
	
	
	/**
	 * nPrecision is how many characters to keep starting at the decimal point: 1 keeps only the
	 * dot ("1."), 2 keeps one digit. Math.min stops the cut from running past the string, so 1536
	 * with 3 still gives "1.5". Counts below 1024 get strLastFix directly.
	 */
	public static String SizeReturn(long size, String strLastFix, int nPrecision)
	{
		String value;
		if (size < 1024)
			value = new StringBuffer(String.valueOf(size)).append(strLastFix).toString();
		else if (size > 1073741824)
		{
			String str = new StringBuffer(String.valueOf(size / 1073741824.0)).toString();
			value = new StringBuffer(String.valueOf(str.substring(0, Math.min(str.length(), str.indexOf(".") + nPrecision)))).append("").append(strLastFix).toString();
		}
		else if (size > (1048576))
		{
			String str = new StringBuffer(String.valueOf(size / 1048576.0)).toString();
			value = new StringBuffer(String.valueOf(str.substring(0, Math.min(str.length(), str.indexOf(".") + nPrecision)))).append("").append(strLastFix).toString();
		}
		else
		{
			String str = new StringBuffer(String.valueOf(size / 1024.0)).toString();
			value = new StringBuffer(String.valueOf(str.substring(0, Math.min(str.length(), str.indexOf(".") + nPrecision)))).append("").append(strLastFix).toString();
		}
		return new String(value);
	}
	
	/**
	 * Compare two byte arrays. 원시 바이트 배열들의 길이와 원소를 비교한다. 
	 * 
	 * @param src The first byte array
	 * @param dst The second byte array
	 * @return 	  <code>true</code> if the two byte arrays are identical<br>
	 * 			  <code>false</code> otherwise
	 */			 
	public static boolean bytesCmp(byte[] src, byte[] dst)
	{
		int len = src.length;
		if (len != dst.length) return false;
		for (int i = 0; i < len; i++)
		{
			if (src[i] != dst[i]) return false;
		}
		return true;
	}
	
	/**
	 *  Compare two byte arrays ignoring case.<br>
	 *  바이트 배열들의 길이와 원소를 비교한다. 대소문자는 서로 다른 원소로 간주되지 않는다. 
	 * 
	 * @param src The first byte array
	 * @param dst The second byte array
	 * @return <code>true</code> if two byte arrays are equal<br>
	 * 			<code>false</code> otherwise 
	 */
	public static boolean bytesCmpIgnoreCase(byte[] src, byte[] dst)
	{
		int len = src.length;
		if (len != dst.length) return false;
		for (int i = 0; i < len; i++)
		{
			// Equal bytes pass at once; differing bytes match only when both are letters with the
			// same uppercase form, such as 0x61 'a' and 0x41 'A'.
			if (src[i] != dst[i])
			{
				if (!Character.isLetter((char) src[i])) return false;
				if (!Character.isLetter((char) dst[i])) return false;
				if (Character.toUpperCase((char) src[i]) != Character.toUpperCase((char) dst[i])) return false;
			}
		}
		return true;
	}
	
	/**
	 * Format error status code<br>SW1 SW2로 구성된 2바이트 에러상태 비트열을 해석하여 메시지를 리턴한다.
	 * 
	 * @param ret SW1 SW2 status code received from smart card
	 * @return the text message for the status code
	 */
	public static String errorMsg(byte[] ret)
	{
		// ret needs at least two bytes; they fill the low half of a zeroed four-byte buffer so
		// that the pair can be read as one int and compared with values like 0x6281.
		byte[] rst = {0, 0, 0, 0};
		System.arraycopy(ret, 0, rst, 2, 2);
		int rst_int = KSUtil.byteToInt(rst);

		
		if(rst_int == 0x6281)						return "";
		else if(rst_int == 0x6282)					return "Le 바이트 도달전에 수신한 EOF";
		else if(rst_int == 0x6284)					return "ISO 포맷이 아닙니다.";
		else if(rst_int == 0x63C0)					return "PIN 검증 실패. block 되었습니다.";
		else if(rst_int > 0x63C0 && rst_int < 0x63CA)	return "PIN 검증 실패. 앞으로 "+ (rst_int-0x63C0) +"";
		else if(rst_int == 0x6581)					return "Memory Failure(Updating 실패)";
		else if(rst_int == 0x6700)					return "";
		else if(rst_int == 0x6981)					return "파일 구조와 호환되지 않는 명령어.";
		else if(rst_int == 0x6982)					return "security status 불충족.";
		else if(rst_int == 0x6984)					return "PIN이 block 되었습니다.";
		else if(rst_int == 0x6985)					return "사용 조건을 만족하지 못함.";
		else if(rst_int == 0x6986)					return "허가되지 않은 명령어.";
		else if(rst_int == 0x6988)					return "";
		else if(rst_int == 0x6A81)					return "지원되지 않는 기능.";
		else if(rst_int == 0x6A82)					return "파일이 존재하지 않습니다.";
		else if(rst_int == 0x6A83)					return "발견되지 않는 레코드.";
		else if(rst_int == 0x6A86)					return "";
		else if(rst_int == 0x6A87)					return "";
		else if(rst_int > 0x6C00 && rst_int < 0x6D00)	return "길이 오류. 정확한 길이는 "+ (rst_int-0x6C00) +"";
		else if(rst_int == 0x6D00)					return "지원되지 않는 INS";
		else if(rst_int == 0x6E00)					return "지원되지 않는 CLA";
		else if(rst_int == 0x6F00)					return "정확한 오류 원인 없음";
		else										return "정의되지 않은 에러코드입니다.";
	}

	/**
	 * Searches only inside the window from srcStartPos to srcStartPos+srcLength, and returns -1
	 * when the window is shorter than sig or lies outside src. sig must be non-empty because
	 * sig[0] is read. A candidate near the window end stops at the bound with j below sig.length,
	 * so it is rejected. For src {1,2,3,2,3} and sig {2,3} the result is 1.
	 */
	public static int indexOf(byte[] src, int srcStartPos, int srcLength, byte[] sig)
	{
		if (srcLength < sig.length) return -1;
		if ( srcStartPos < 0 || srcStartPos >= src.length) return -1;
		if ((srcStartPos + srcLength) > src.length) return -1;
		int nSrcEndPos = srcStartPos + srcLength;
		for (int i = srcStartPos; i < nSrcEndPos; i++)
		{
			if (src[i] == sig[0])
			{
				int j = 1;
				while (j < sig.length)
				{
					if (i + j >= nSrcEndPos) break;
					if (src[i + j] != sig[j]) break;
					j++;
				}
				if (j == sig.length) return i;
			}
			
		}
		return -1;
	}
	
	public static int indexOf(byte[] src, byte[] dst)
	{
		return indexOf(src, 0, src.length, dst);
	}
	
	/**
	 * The window runs from nStartPos to the end of pinData.
	 */
	public static int indexOf(byte[] pinData, byte[] oid, int nStartPos)
	{
		return indexOf(pinData, nStartPos, pinData.length - nStartPos, oid);
	}
	
	public static int indexOfIgnoreCase(byte[] src, byte[] dst)
	{
		return indexOfIgnoreCase(src, dst, 0);
	}
	
	/**
	 * A start past src.length - dst.length returns -1 at once; otherwise each dst-sized slice is
	 * copied into one reused buffer and compared.
	 */
	public static int indexOfIgnoreCase(byte[] src, byte[] dst, int nSrcStartPos)
	{
		if (src.length < dst.length) return -1;
		if (nSrcStartPos < 0 || nSrcStartPos > src.length - dst.length) return -1;
		
		int i = nSrcStartPos;
		byte [] srcBuf = new byte[dst.length];
		while ( i <= src.length - dst.length )
		{
			System.arraycopy(src, i, srcBuf, 0, dst.length);
			if (bytesCmpIgnoreCase(srcBuf, dst)) return i;
			else i++;
		}
		return -1;
	}
	
	/**
	 * Start positions are scanned backward from the window end, so the last full match wins: for
	 * src {1,2,3,2,3} and sig {2,3} the result is 3. Starts too close to the end fail the i + j
	 * bound check.
	 */
	public static int lastIndexOf(byte[] src, int srcStartPos, int srcLength, byte[] sig)
	{
		if (srcLength < sig.length) return -1;
		if ( srcStartPos < 0 || srcStartPos >= src.length) return -1;
		if ((srcStartPos + srcLength) > src.length) return -1;
		int nSrcEndPos = srcStartPos + srcLength;
		for (int i = nSrcEndPos - 1; i >= srcStartPos; i--)
		{
			if (src[i] == sig[0])
			{
				int j = 1;
				while (j < sig.length)
				{
					if (i + j >= nSrcEndPos) break;
					if (src[i + j] != sig[j]) break;
					j++;
				}
				if (j == sig.length) return i;
			}
			
		}
		return -1;
	}
	
	public static int lastIndexOf(byte[] src, byte[] dst)
	{
		return lastIndexOf(src, 0, src.length, dst);
	}
	
	/**
	 * Here the window runs from nSrcStartPos to the end; in lastIndexOfIgnoreCase, nSrcStartPos is
	 * instead the highest start checked.
	 */
	public static int lastIndexOf(byte[] src, byte[] dst, int nSrcStartPos)
	{
		return lastIndexOf(src, nSrcStartPos, src.length - nSrcStartPos, dst);
	}
	
	public static int lastIndexOfIgnoreCase(byte[] src, byte[] dst)
	{
		return lastIndexOfIgnoreCase(src, dst, src.length - 1);
	}
	
	/**
	 * Walks back from nSrcStartPos. Starts too close to the end for a full dst window are only
	 * decremented, so a start beyond src.length steps down to the last valid one.
	 */
	public static int lastIndexOfIgnoreCase(byte[] src, byte[] dst, int nSrcStartPos)
	{
		if (src.length < dst.length) return -1;
		if (nSrcStartPos < 0) return -1;
		
		int i = nSrcStartPos;
		byte [] srcBuf = new byte[dst.length];
		while ( i >= 0 )
		{
			if (i > src.length - dst.length)
				i--;
			else 
			{
				System.arraycopy(src, i, srcBuf, 0, dst.length);
				if (bytesCmpIgnoreCase(srcBuf, dst)) return i;
				else i--;
			}
		}
		return -1;
	}
	
	/**
	 * When one argument is null the other is returned itself, not a copy; with both present, a new
	 * array holds src followed by dst.
	 */
	public static byte[] plus(byte[] src, byte[] dst)
	{
		if (src == null && dst == null) return null;
		if (src == null) return dst;
		if (dst == null) return src;

		byte[] target = new byte[src.length + dst.length];
		System.arraycopy(src, 0, target, 0, src.length);
		System.arraycopy(dst, 0, target, src.length, dst.length);

		return target;
	}
	
	/**
	 * nEnd is src.length, so the copy runs from nBegin to the end.
	 */
	public static byte[] subBytes(byte src[], int nBegin)
	{
		return subBytes(src, nBegin, src.length);
	}
	
	public static byte[] subBytes(byte src[], int nBegin, int nEnd)
	{
		// Returns null instead of throwing for a negative begin, an end past src.length, or a
		// begin after the end; equal begin and end give an empty array.
		if (nBegin < 0 || nEnd - nBegin > src.length || nEnd > src.length || nEnd < 0 || nBegin > nEnd) return null;
		
		byte b[] = new byte[nEnd - nBegin];
		System.arraycopy(src, nBegin, b, 0, nEnd-nBegin);
		return b;
	}
	
	/**
	 * Big-endian: the most significant byte comes first, so 0x01020304 gives {1,2,3,4}; each cast
	 * keeps the low 8 bits of the shifted value.
	 */
	public static byte[] toBytes(int iSource)
	{
		byte[] baBuffer = new byte[4];
		for(int i = baBuffer.length-1,j=0; i >= 0; i--,j++) { baBuffer[j] = (byte)(iSource >>> (i * 8)); }
		return baBuffer;
	}
	
	/**
	 * Packs up to four bytes big-endian, masking each with 0xff so negative bytes add 0 to 255:
	 * {0x01,0x00} gives 256, and an empty array gives 0. Longer arrays return -1, the same value
	 * that {0xFF,0xFF,0xFF,0xFF} produces.
	 */
	public static int toInt(byte[] baSource)
	{
		if (baSource.length > 4) return -1;
		int nValue=0;
		for (int i=0;i<baSource.length;i++) { nValue = (nValue<<8) + (baSource[i]&0xff); }
		return nValue;
	}
	
}
