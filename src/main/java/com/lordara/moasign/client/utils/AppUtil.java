/*
 * Static helpers for an Android client: date arithmetic and formatting on yyyyMMdd strings, a date
 * read from an HTTPS response header, locale lookup and switching, reformatting of error,
 * auth-code and password strings, saving a Bitmap as PNG, and a per-key date string kept in
 * private SharedPreferences. The methods share no state except the preferences file named by
 * INTRO_IMAGE, which saveDateTimeOfBank writes and loadDateTimeOfBank reads. Calls can be made in
 * any order.
 */
package com.lordara.moasign.client.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.lordara.pki.util.Base64Util;
import com.lordara.xsafe.util.mlog.IniSafeLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

public class AppUtil {

	/**
	 * Name of the SharedPreferences file used by both loadDateTimeOfBank and saveDateTimeOfBank,
	 * so they see the same keys.
	 */
	public static final String INTRO_IMAGE = "Intro_Image";
	
	public static long diffOfDate(String begin, String end) throws ParseException {
        
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		
		Date beginDate = format.parse(begin);
		Date endDate = format.parse(end);

        // Integer division truncates to whole days, so an end one day after begin gives 1, and an
        // end before begin gives a negative count.
        long diff = endDate.getTime() - beginDate.getTime();  
        long diffDays = diff / (24 * 60 * 60 * 1000);
      
        return diffDays;
    }
	
	public static String getDateTime() {
		
	    URL url;
	    HttpsURLConnection con = null;
	    // Returned unchanged whenever the connection or header read fails, because the catch block
	    // swallows every exception.
	    String date = "20130101";
	    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
	    
	    try {
	    	
	        url = new URL("https://www.google.co.kr");
	        con = (HttpsURLConnection)url.openConnection();
	        
	        if (con != null) {
	            con.setConnectTimeout(5 * 1000);
	            con.setUseCaches(false);
	            // getDate() makes the request and reads the response Date header, so the result is
	            // that server's clock rather than the device's.
	            date = formatter.format(new Date(con.getDate()));
	        }
	    }
	    catch (Exception e) {
	    }
	    finally {
	        if (con != null) {
	            con.disconnect();
	        }
	    }
	    
	    return date;
	}
	
	/**
     * 현재앱의 디폴트 언어를 반환 3 letter ISO 639-2 abbreviation (eng, kor, etc…) 예)
     * "kor", "eng", "jpn", "deu", "fra", "ita", "rus", "por", "spa"
     */
    public static String getDefaultLocale() {

        // Reads the JVM default locale, which can differ from the Resources configuration read by
        // getISO3Locale and getLocale.
        Locale locale = Locale.getDefault();
      
        IniSafeLog.debug("현재 디폴트 언어 설정은 : " + locale.getISO3Language());
      
        return locale.getISO3Language();
    }

    /**
     * String 텍스트에서 에러코드($) 앞부분을 추출한다.
     * 
     * @return 추출된 에러코드(error), 추출에 실패하면 "0" 반환
     */
    public static String getErrorCode(String str) {

        String error;
      
        try {
      
            // $ 기호를 기준으로 앞부분만을 뜬다.
            error = str.substring(0, str.indexOf("$"));
        } catch (Exception e) {
      
            IniSafeLog.warn("Util", e.getMessage());
            error = "0";
        }
        return error;
      
    }
    
	/**
	 * 시스템에 등록된 언어를 ISO3 표준으로 반환한다. ex) "kor", "eng", "jpn", "deu", "fra",
	 * "ita", "rus", "por", "spa"
	 * 
	 * @param res
	 *            Resources 객체(Context.getResources())
	 */
	public static String getISO3Locale(Resources res) {
		String language = res.getConfiguration().locale.getISO3Language();

		IniSafeLog.info("Util", "현재 시스템의 언어는 IOS3 " + language);

		return language;
	}

	/**
	 * 시스템에 등록된 언어를 반환한다. ex) "ko", "en", "ja", "zh", "de", "fr","it", "ru",
	 * "pt", "es"
	 * 
	 * @param res
	 *            Resources 객체(Context.getResources())
	 */
	public static String getLocale(Resources res) {
		String language = res.getConfiguration().locale.getLanguage();

		IniSafeLog.info("Util", "현재 시스템의 언어는 " + language);

		return language;
	}

	public static String getOrganizedAuthCode(String str) {

        String result = "";

        try {
            // Null or empty input skips the loop and returns "" unchanged.
            if (str != null && !"".equals(str)) {
                int total = str.length();
                
                // Only lengths divisible by four are grouped, so "ABCDEFGH" becomes "ABCD EFGH"
                // and a 7-character code returns the marker text instead.
                if(total % 4 > 0) {
                    return "Wrong Auth Code";
                } else {
                    int num = total / 4;
                
                    for (int i = 0; i < num; i++) {
                        result += str.substring(i * 4, (i+1) * 4) + " ";
                    }
                }

                // result 에 공백이 들어가있으므로 맨뒤 공백을 떼어낸다.
                result = result.substring(0, result.length() - 1);
            }
        } catch (IndexOutOfBoundsException e) {

            IniSafeLog.info("Util", "인증코드 문자열 subString() 실패 :\n" + e.getMessage());
            return "";
        }

        return result;
    }

	/**
	 * 현재 패키지 설치 정보를 가져온다.
	 * 
	 * @param context
	 *            Context
	 * 
	 * @return PackageInofo on success, null otherwise.
	 */
	public static PackageInfo getPackageInfo(Context context) {
	    
		PackageInfo packageInfo;
		PackageManager packageManager = context.getPackageManager();

		try {
		    
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		    
			packageInfo = null;
		}

		return packageInfo;
	}

	/**
     * 비밀번호 유형의 텍스트를 *으로 변환한다.
     * 
     * @param len
     *            변환할 텍스트의 길이
     */
    public static String getPasswordTypeStr(int len) {
        
        String result = "";
        
        // A zero or negative len skips the loop and returns "".
        for (int i = 0; i < len; i++) {
            result += "*";
        }
        
        return result;
    }
	
    /**
     * 비밀번호 유형의 텍스트를 *으로 변환한다.
     * 
     * @param str
     *            변환할 텍스트
     */
    public static String getPasswordTypeStr(String str) {
         
        try {
            // The regex "." matches any character except line terminators, so those stay as they
            // are; a null str is caught and gives "".
            str = str.replaceAll(".", "*");
            return str;
            
        } catch (NullPointerException e) {
            
            return "";
        }
    }
    
    /** Base64 로 인코딩된 초 단위 서버시간을 Base64 로 인코딩된 yyyyMMddHHmmss 형식으로 변환 (값이 없으면 현재시간) */
	public static String getTimeToYYYYMMDDHHMMSS(String times) throws IOException {

		Date date = null;
		// Null or empty input formats the device's current time instead of decoding anything.
		if(times == null || times.equals("")) {
			date = new Date();
		} else {
			// The decoded text must be a decimal seconds count that fits in an int, otherwise
			// NumberFormatException propagates; multiplying by 1000L widens to long before the
			// product can overflow.
			long milis = Integer.parseInt(new String(Base64Util.decode(times.getBytes()))) * 1000L;
			date = new Date(milis);
		}
		
		SimpleDateFormat DateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		
		return new String(Base64Util.encode(DateFormat.format(date).getBytes(), false));
	}
	
	public static boolean isOverDate(String loadDate, String nowDate) {
		
		// Lexical comparison, which matches chronological order only when both strings use the
		// same fixed-width format such as yyyyMMdd; equal dates give false.
		int compare = loadDate.compareTo(nowDate);
		
		return compare > 0 ? true : false;
	}	
	
	public static String loadDateTimeOfBank(Context context, String key) {

		SharedPreferences preferences = context.getSharedPreferences(INTRO_IMAGE, Context.MODE_PRIVATE);
		
		// A key never saved reads as "0".
		String date = preferences.getString(key, "0");
		
		return date;					
	}

	public static boolean saveBitmap(String path, Bitmap bitmap) {

		OutputStream outStream = null;
			
		File file = new File(path);

		try {
			
			file.createNewFile();
			outStream = new FileOutputStream(file);
			
			// PNG is lossless, so the quality argument 100 does not change the output.
			if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream)) {
				
				IniSafeLog.info("Util", "비트맵 저장 성공! -> " + path);
				
				// A failed close in the finally block returns false, and that return replaces this
				// true.
				return true;
			}
			
		} catch (Exception e) {
		
			IniSafeLog.warn("Util", e.getMessage());

		} finally {

			try {
				if (outStream != null) {
					outStream.close();
				}

			} catch (IOException e) {

				IniSafeLog.warn("Util", e.getMessage());
				return false;
			}
		}
		
		return false;
    }
	
	public static void saveDateTimeOfBank(Context context, String key, String date) {
		
		SharedPreferences preferences = context.getSharedPreferences(INTRO_IMAGE, Context.MODE_PRIVATE);		
		SharedPreferences.Editor editor = preferences.edit();
		
		editor.putString(key, date);
		// commit() writes synchronously, so a following loadDateTimeOfBank sees the new value.
		editor.commit();
	}
	
	/** 지정한 언어 코드로 앱의 로케일을 설정한다.
	 * 
	 * @param kit3Locale 예) "ko", "en", ... 등
	 */
	public static void setLocale(Context context, String kit3Locale) {
		
		Locale locale = new Locale(kit3Locale);
		// A fresh Configuration carries only the locale, and updateConfiguration applies it to
		// this context's Resources.
		Configuration config = new Configuration();
		config.locale = locale;
		
		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
	}
}
