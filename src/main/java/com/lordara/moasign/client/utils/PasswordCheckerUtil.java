package com.lordara.moasign.client.utils;

import android.content.res.Resources;

import com.lordara.moasign.client.R;

/**
 * 비밀번호 검사 오류 코드를 사용자 안내 문구로 바꾼다.
 */
public class PasswordCheckerUtil {

	/**
	 * @param code MoaSignClientSdkException 오류 코드 (3001~3007, 1208, 2022, 2023)
	 * @param msg 오류와 함께 온 값 (길이 제한, 허용 특수문자, musttype 목록 등)
	 * @return 안내 문구, 모르는 코드는 msg 그대로
	 */
	public static String getCheckedGuideMessage(Resources res, int code, String msg) {
		switch (code) {
		case 3001:
			return res.getString(R.string.app_pwd_3001, msg);
		case 3002:
			return res.getString(R.string.app_pwd_3002, msg);
		case 3003:
			return res.getString(R.string.app_pwd_3003, msg);
		case 3004:
			return res.getString(R.string.app_pwd_3004, msg);
		case 3005:
			return res.getString(R.string.app_pwd_3005, getMustString(res, msg));
		case 3006:
			return res.getString(R.string.app_pwd_3006, msg);
		case 3007:
			return res.getString(R.string.app_pwd_3007);
		case 1208:
			return res.getString(R.string.app_pwd_1208);
		case 2022:
			return res.getString(R.string.app_pwd_2022);
		case 2023:
			return res.getString(R.string.app_pwd_2023);
		default:
			return msg;
		}
	}

	/**
	 * musttype 목록을 문구로 바꾼다. 예) "ANS,AN" -> "letters+digits+special characters or letters+digits"
	 * (A 영문, N 숫자, S 특수문자)
	 */
	public static String getMustString(Resources res, String mustType) {
		if (mustType == null)
			return "";
		StringBuilder result = new StringBuilder();
		for (String type : mustType.split(",")) {
			type = type.trim();
			if (type.length() == 0)
				continue;
			if (result.length() > 0)
				result.append(res.getString(R.string.app_must_or));
			for (int i = 0; i < type.length(); i++) {
				if (i > 0)
					result.append('+');
				char c = type.charAt(i);
				if (c == 'A')
					result.append(res.getString(R.string.app_must_a));
				else if (c == 'N')
					result.append(res.getString(R.string.app_must_n));
				else if (c == 'S')
					result.append(res.getString(R.string.app_must_s));
				else
					result.append(c);
			}
		}
		return result.toString();
	}
}
