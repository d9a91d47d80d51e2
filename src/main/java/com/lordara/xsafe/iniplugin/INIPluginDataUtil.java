package com.lordara.xsafe.iniplugin;

import lombok.SneakyThrows;

import com.lordara.pki.util.Base64Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *<pre>
 * INIPluginDataUtil.java
 *
 * INIPlugin에서 사용되는 데이터 처리를 위한 함수들
 *  - base64encode, decode
 *  - byte to hex, and reverse
 *</pre>
 */

public class INIPluginDataUtil {


	/**
	 * base64Decode 처리함수
	 * @param value
	 * @return
	 */
	@SneakyThrows
	public byte[] base64Decode(byte[] value)
	{
		return Base64Util.decode(value);
	}

	/**
	 * base64encode 함수
	 * @param value
	 * @return
	 */
	@SneakyThrows
	public byte[] base64Encode(byte[] value)
	{
		return Base64Util.encode(value);
	}

	/**
	 *<pre>
	 * checkServerIP함수
	 * 서버 IP설정 체크하는 부분
	 *</pre>
	 * @param sIPs
	 * @return
	 */
	public String checkServerIP(String[] sIPs)
	{

		try{
			// Any local address equal to one of sIPs gives null; a lookup failure returns the
			// exception text; otherwise every entry is listed as "[a][b]", and an empty array
			// gives "".
			InetAddress[] addr = InetAddress.getAllByName( java.net.InetAddress.getLocalHost().getHostName() );

			for( int i = 0 ; i < addr.length ; i++ ){
				for( int j = 0 ; j < sIPs.length ; j++ ){
					String localIP = addr[i].getHostAddress();
					if( localIP.equals(sIPs[j]) ){
						return null;
					}
				}
			}
		}catch(Exception e){
			return e.toString();
		}

		String tmp ="";
		for( int i = 0 ; i < sIPs.length ; i++ ){
			tmp +="[" + sIPs[i] + "]";
		}
		return tmp;
	}


	/**
	 *<pre>
	 * convertHex함수
	 * byte[]를 각 비트 4개씩 끊어 내어 16진수 문자로 바꾼다.
	 *
	 * byte values : 0x00 0x01 0x0A 0x1F 이면
	 * ===>  '0' '0' '0' '1' '0' 'a' '1' 'f' 의 byte[] 로
	 * byte 의 한 개 값이 결과에서 두개 값이 되는 형식으로 변환
	 *
	 *</pre>
	 * @param bs
	 * @return
	 */
	public byte[] convertHex( byte[] bs )
	{
		char[] hexCodes = {
							'0','1','2','3','4','5','6','7',
						    '8','9','a','b','c','d','e','f'
						  };

		int len = bs.length;
		byte[] arrByte =  new byte[len << 1];

	    for( int i = 0, j = 0 ; i < len ; i++ ) {
	    	// ">>>" runs on the sign-extended int, so the mask is what keeps the index within 0 to
	    	// 15; 0xAB gives 'a' and 'b'.
	    	arrByte[j++] = (byte)hexCodes[(bs[i] >>> 4) & 0xf];
	    	arrByte[j++] = (byte)hexCodes[ bs[i]        & 0xf];
	    }

		return arrByte;
	}

	/**
	 * 8859_1 to KSC5601로  변환해주는 함수
	 * @param s
	 * @return
	 * @throws java.io.UnsupportedEncodingException
	 */
	public String etk(String s) throws java.io.UnsupportedEncodingException {
		// Takes the chars as raw bytes and reads them again as KSC5601; kte does the reverse.
		return new String(s.getBytes("8859_1"),"KSC5601");
	}

	/**
	 * InputStream으로부터 정보를 읽어서 문자열로 변환하는 부분
	 * @param in
	 * @return
	 * @throws java.io.IOException
	 */
	public String getInputString(InputStream in) throws java.io.IOException{
		StringBuffer sb = new StringBuffer();
		while(true){
			int r = in.read();
			if( r == -1 ) break;
			// Each byte becomes one char as is, so multibyte text is not decoded; the stream is
			// read to the end and left open.
			sb.append((char)r);
		}
		return sb.toString();
	}

	/**
	 *KSC5601에서 8859_1으로 변환함.
	 * @param s
	 * @return
	 * @throws java.io.UnsupportedEncodingException
	 */
	public String kte(String s) throws java.io.UnsupportedEncodingException {
		return new String(s.getBytes("KSC5601"),"8859_1");
	}

	/**
	 * 주어진 객체의 클래스 기준으로 리소스를 InputStream으로 로딩한다.
	 *
	 */
	public InputStream loadInputStream(Object o, String resourceName) throws Exception
	{
		// A name without a leading "/" is resolved relative to the package of o's class.
		InputStream is = o.getClass().getResourceAsStream(resourceName);
		if( is == null )
			throw new Exception("fail to load InputStream");
		return is;
	}

	/**
	 * 이 클래스 기준으로 리소스를 InputStream으로 로딩한다.
	 * @param resourceName
	 * @return
	 * @throws java.lang.Exception
	 */
	public InputStream loadInputStream(String resourceName) throws Exception
	{
		return loadInputStream( this, resourceName );
	}

	/**
	 * 지정한 경로의 속성 파일을 읽어 Properties 객체로 만든다.
	 *
	 * <br>파일이 없으면 IllegalArgumentException을 던진다.
	 *
	 * @param file
	 * @return
	 * @throws java.io.IOException
	 */
	public Properties loadProperties(String file) throws IOException{

		Properties p = null;
		File f = new File( file );
		if( f.exists() == false )
			throw new IllegalArgumentException(file + " file not found");

		FileInputStream s = null;
		BufferedInputStream bs = null;

		try{
			p = new Properties();
			s = new FileInputStream(f);

			bs = new BufferedInputStream(s);
			p.load( bs );
		}finally{
			// The empty catches also cover the case where opening failed and bs or s is still
			// null.
			try{bs.close();}catch(Exception e){}
			try{s.close();}catch(Exception e){}
		}

		return p;
	}

	/**
	 *<pre>
	 * 5 비트 단위로 16진수로 표현하는 부분
	 *
	 * 5 bytes -> 5bit 값 8개
	 * 길이가 5의 배수가 아니면 0x00으로 채운 뒤 처리한다.
	 *</pre>
	 * @param data
	 * @return
	 */
	public String make5BitToString( byte[] data )
	{

		int len = data.length;
		int qm = len / 5;
		int remain = len % 5;
		StringBuffer sb = new StringBuffer();
		int outLen = 0;

		byte[] temp = null;
		if( remain == 0 ){
			outLen = qm << 3;  // 2^3 multiple, * 8
			temp = data;
		}
		else {
			// Rounds up to whole blocks; the padded tail is zero, so the last values carry zero
			// bits.
			qm++;
			outLen = qm * 5;
			temp = new byte[outLen];

			System.arraycopy( data,0,temp,0, len );
			for( int i = len ; i < outLen ; i++ ) temp[i] = 0x00;
			outLen = qm << 3;
		}

		byte[] byteArr = new byte[outLen];
		int k = 0; int u = 0;
		while( k < outLen )
		{
			// Each 5-byte block yields eight 5-bit values, e.g. 7 bytes pad to 10 and give 16
			// values; each block reads temp[u] through temp[u+4], so temp must be a whole number
			// of blocks.
			byteArr[k++] = (byte)((temp[u]   & 0xf8)>>>3);
			byteArr[k++] = (byte)((((temp[u]   & 0x07)<<2 )|((temp[u+1] &0xc0)>>>6)));
			byteArr[k++] = (byte)((temp[u+1] & 0x3e)>>1);
			byteArr[k++] = (byte)((((temp[u+1] & 0x01)<<4 )|((temp[u+2] &0xf0)>>>4)));
			byteArr[k++] = (byte)((((temp[u+2] & 0x0f)<<1 )|((temp[u+3] &0x80)>>>7)));
			byteArr[k++] = (byte)((temp[u+3] & 0x7C)>>2);
			byteArr[k++] = (byte)((((temp[u+3] & 0x03)<<3 )|((temp[u+4] &0xe0)>>>5)));
			byteArr[k++] = (byte)((temp[u+4] & 0x1F));
			// next integral block
			u = u + 5;
		}

		for( int i = 0 ; i < outLen ; i++ )
		{
			// Values run 0 to 31, so values below 16 print as one hex digit and the rest as two;
			// the string length is therefore not fixed and cannot be split back into values.
			sb.append(Integer.toString( byteArr[i],16));
		}

		return sb.toString();
	}

	/**
	 * 바이트 배열의 각 바이트를 상위/하위 4비트로 나누어 16진수 문자열로 반환
	 * @param data
	 * @return
	 */
	public String makeByteToHexa( byte[] data )
	{
		int len = data.length;
		int valueLen = len << 1;  // 2^1 multiple, * 2

		StringBuffer sb = new StringBuffer();
		int k = 0; int u = 0;
		byte[] byteArr = new byte[valueLen];

		while( k < valueLen )
		{
			// Each nibble is 0 to 15 and prints as one digit, so the output is exactly twice the
			// input length.
			byteArr[k++] = (byte)((data[u]   & 0xf0)>>>4);
			byteArr[k++] = (byte)(( data[u]  & 0x0f));
			u++;
		}

		for( int i = 0 ; i < valueLen ; i++ ){
			sb.append(Integer.toString(byteArr[i],16));
		}

		return sb.toString();
	}

	/**
	 * file에서의 property 값을 querystring format으로 변환하는 것임.
	 *
	 * @param prop
	 * @return
	 */
	public String makeFileToFormData( String prop )
	{
		String  key=null;
		String  value=null;
		int k;

		String lineSep = System.getProperty("line.separator");
		// Every character of the separator is a delimiter, so "\r\n" splits on either and blank
		// lines are skipped.
		StringTokenizer st = new StringTokenizer( prop, lineSep );
		StringBuffer sb= new StringBuffer();

		while(st.hasMoreElements())
		{
			key = st.nextToken();
			k   = key.indexOf("=");
			// A line without "=" becomes "key="; only the value is URL-encoded, never the key.
			if( k == -1 ) value = "";
			else          {
				value = URLEncoder.encode(key.substring(k+1));
				key   = key.substring(0,k);
		    }

		    sb.append(key); sb.append("="); sb.append(value); sb.append("&");
		 }

		//마지막자리에 &
		String ret = sb.toString();
		int len = ret.length();

		//http 요청의 query string 형식으로 만드는 것임
		if( len > 1 ) return ret.substring( 0, len-1 );

		return ret;
	}

	/**
	 * js 파일을 불러오는 script 태그를 포함하여 스크립트 문자열을 만든다.
	 * @param filename
	 * @param key
	 * @param method
	 * @return
	 */
	public String makeJavaScript(String filename, String key, String method){
		return makeJavaScript( filename, key, method, true );
	}

	/**
	 *
	 * <pre>
	 * filename 문자열을 method 구분자로 나누어 변수 s에 이어 붙이고
	 * Idecrypt(s) 결과를 출력하는 스크립트를 만든다.
	 * addScriptPara가 true이면 key 경로의 js 파일을 불러오는 태그를 앞에 붙인다.
	 *</pre>
	 *
	 * @param filename
	 * @param key
	 * @param method
	 * @param addScriptPara
	 * @return
	 */
	public String makeJavaScript( String filename, String key, String method, boolean addScriptPara )
	{
	    StringBuffer sb = new StringBuffer();
	    // Every character of method is a separate delimiter and empty pieces are skipped.
	    StringTokenizer st = new StringTokenizer( filename, method );

		if( addScriptPara )
		{
			sb.append("<script language=javascript ");
			sb.append("src=\"");
			sb.append(key);
			sb.append("\"></script>\n");
		}

		String scriptHead = "<script language=\"javascript\">\nvar s=\"\";\n";
		String lineStart = "s +=\"";

		String xnl = "\\n\";\n";

		String piece="";

		sb.append(scriptHead);
		while(st.hasMoreTokens()){
			piece = st.nextToken();
			sb.append(lineStart);
			// Each piece goes into a JavaScript string literal as is, followed by a "\n" escape.
			sb.append(piece);
			sb.append(xnl);
		}

		sb.append("document.write(Idecrypt(s));\n</script>");

		return sb.toString();
	}

	/**
	 * <pre>
	 * 주어진 문자열을 지정한 변수에 할당하는 스크립트 문자열로 변환하는 부분
	 * 블록 길이는 64.
	 * </pre>
	 *
	 * @param source
	 * @param var
	 * @return
	 */
	public String makeScriptString( String source, String var )
	{
		return makeScriptString( source, var, 64 );
	}

	/**
	 * <pre>
	 * 주어진 문자열을 blockLen 단위로 나누어 javascript 변수에 이어 붙이는 문장으로 변환한다.
	 * </pre>
	 * @param source
	 * @param var
	 * @param blockLen
	 * @return
	 */
	public String makeScriptString( String source, String var, int blockLen )
	{
		int len = source.length();
		int qm  = len / blockLen;
		int remain = len % blockLen;
		StringBuffer sb = new StringBuffer();

		sb.append(var); sb.append("=\"\";\n");

		int k = 0;
		int i = 0;
		for( i = 0 ; i < qm ; i++ )
		{
			sb.append(var);
			// For 150 characters with blockLen 64 this writes two 64-character pieces, then the
			// last 22 from offset 128.
			sb.append("+=\"" + source.substring( k, k+=blockLen ) + "\";\n");
		}

		if( remain != 0 ){
			sb.append(var);
			sb.append("+=\"" + source.substring(i*blockLen) + "\";\n");
		}

		return sb.toString();
	}

 	/**
 	 * 파일 정보 문자열(cnt, en, fn, fd, fs)을 Properties로 파싱한다.
 	 * @param buffer
 	 * @param urlenc
 	 * @param valueDelim
 	 * @param nameDelim
 	 * @return
 	 */

 	public Properties parseFileToken( String buffer, boolean urlenc, String valueDelim, String nameDelim )
	{
		Properties prop = new Properties();
		String tmp = "cnt=";

		int startIndex = buffer.indexOf( tmp );
		int endIndex  = buffer.indexOf( valueDelim, startIndex );

		// The 4 skips "cnt=".
		tmp  = buffer.substring( startIndex + 4, endIndex );
		prop.put("cnt",tmp);

		//-- 파일의 전체 갯수
		int fileCount = Integer.parseInt(tmp);
		int nextIndex   = endIndex + 1;//-- 다음 파일 정보를 찾기 시작할 위치
		int k = 0;
		String tempKey = null; int tempFirstIndex = 0; int tempLastIndex = 0;

		//-- make Tag key
		while(k < fileCount )
		{
			k++;
			tempKey = "en"+k;

			// Fields are taken by position, not by name: each value starts after the next
			// nameDelim and ends at valueDelim, always in the order en, fn, fd, fs. For
			// "cnt=1&en1=a&fn1=b&fd1=c&fs1=10" with "&" and "=" this gives a, b, c and 10.
			tempFirstIndex = buffer.indexOf(nameDelim,nextIndex)+1;
			tempLastIndex  = buffer.indexOf( valueDelim, tempFirstIndex);
			tmp = buffer.substring( tempFirstIndex, tempLastIndex );
			prop.put( tempKey, tmp);

			tempKey = "fn"+k;
			tempFirstIndex = buffer.indexOf(nameDelim,tempFirstIndex)+1;
			tempLastIndex  = buffer.indexOf( valueDelim, tempFirstIndex);
			tmp = buffer.substring( tempFirstIndex, tempLastIndex );
			prop.put( tempKey, tmp);

			tempKey = "fd"+k;
			tempFirstIndex = buffer.indexOf(nameDelim,tempFirstIndex)+1;
			tempLastIndex  = buffer.indexOf( valueDelim, tempFirstIndex);
			tmp = buffer.substring( tempFirstIndex, tempLastIndex );
			prop.put( tempKey, tmp);

			tempKey = "fs"+k;
			tempFirstIndex = buffer.indexOf(nameDelim,tempFirstIndex)+1;
			// The next file's search starts inside this fs value, which still reaches its
			// nameDelim before the next en.
			nextIndex = tempFirstIndex;
			tempLastIndex  = buffer.indexOf( valueDelim,tempFirstIndex);

			//-- 마지막 파일인경우 원래의 문자열 길이가 마지막 인덱스가 됨.
			if(tempLastIndex == -1 ) tempLastIndex = buffer.length();

			tmp = buffer.substring( tempFirstIndex, tempLastIndex );
			prop.put( tempKey, tmp);

        }

		return prop;
	}

	/**
	 *
	 * <br>=== parsing method ===
	 * <br>
	 * <br>1. parsing parameters, divided by ampSep
	 * <br>2. parsing parameter value, splitted by eqSep (param=value)
	 * <br>같은 이름이 여러 번 나오면 값들을 Vector로 모은다.
	 */
    public Properties parseToken( String data, String ampSep, String eqSep )
  	{
  		return parseToken( data, false, ampSep, eqSep );
  	}

  	/**
  	 * urlcode 값이 복호화 되어야 할때는 urlenc를 true로 넣어주면 된다.
  	 * @param data
  	 * @param urlenc
  	 * @param ampSep
  	 * @param eqSep
  	 * @return
  	 */
  	public Properties parseToken( String data, boolean urlenc, String ampSep, String eqSep )
  	{
  		Properties p = new Properties();

  		StringTokenizer st = new StringTokenizer(data, ampSep);

  		String head=null; String value=null;

  		while(st.hasMoreTokens())
  		{
  			StringTokenizer eqSt = new StringTokenizer(st.nextToken(),eqSep);
  			head = eqSt.nextToken();

  			// Only the text up to the next eqSep is kept, so "a=b=c" gives "b"; a token made only
  			// of eqSep characters has no head and nextToken throws.
  			if( eqSt.hasMoreTokens() ) value = eqSt.nextToken();
  			else value = "";

  			if(urlenc) value = URLDecoder.decode(value);

  			// A repeated name turns the String into a Vector holding every value in order, so
  			// callers must handle both types.
  			Object oldValue = p.get(head);
  			if( oldValue == null) {
  				p.put( head, value );
  			} else {
  				if(oldValue instanceof String){
  					Vector v = new Vector();
  					v.addElement(oldValue);
  					v.addElement(value);
  					p.put(head, v);
  				} else {
  					((Vector)oldValue).addElement(value);
  					p.put(head, oldValue);
  				}
  			}
		}
  		return p;
	}

  	/**
  	 * <pre>
  	 * hex 값으로 바이트 배열을 출력함..
  	 * </pre>
  	 * @param b
  	 */
  	public void printHex( byte[] b )
  	{
  		for( int i = 0 ; i < b.length ;i++)
  			System.out.print("0x" + Integer.toHexString(b[i]& 0xff )+",");
  		System.out.println();
 	}

  	/**
  	 * 16진수 문자 배열을 바이트 배열로 되돌린다.
  	 *
  	 * "1F" -> (byte) 0x1F
  	 *
  	 * convertHex의 역변환
  	 *
  	 */
  	public byte[] reconvertHex( byte[] bs )
	{
		byte high=0x00; byte low=0x00;

		int len = bs.length;
		// With an odd length the last character is ignored.
		byte[] arrByte =  new byte[len / 2];

		int i = 0, k = 0;
	    while( i < arrByte.length )
	    {
			high = (byte)Character.digit((char)bs[k++],16);
			arrByte[i]  = (byte)(high << 4 & 0xf0);
			low = (byte)Character.digit((char)bs[k++],16);
			arrByte[i] |= (byte)(low & 0x0f);
			i++;
	    }

		return arrByte;
	}

  	/**
     * 문자열을 대체한다.
     * @param src
     * @param target
     * @param replace
     * @return
     */

    public String replaceString(String src, String target, String replace)
	{
		int len = target.length();
		StringBuffer sb = new StringBuffer();
		int v = 0;
		int i = 0;

		while(true)
		{
			v = src.indexOf(target,i);
			if( v == -1 ) break;
			sb.append(src.substring(i,v));
			sb.append(replace);
			// Matches are replaced left to right without overlap, so "aaa" with "aa" gives one
			// replacement.
			i = v + len;
		}

		sb.append(src.substring(i));

		return sb.toString();
	}
}
