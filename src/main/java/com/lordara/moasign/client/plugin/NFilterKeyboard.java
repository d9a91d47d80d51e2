package com.lordara.moasign.client.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.lordara.xsafe.util.NFilterXSafePublicKey;
import com.melvivio.nfilter.NFilter;

/** NFilter 보안키패드 */
public class NFilterKeyboard {
	
	/**
	 * NFilter 보안키패드 창 출력
	 * @param context
	 * @param targetEditText
	 * @param keyPadTopBackGroundColor
	 * @param keyPadTopTitle
	 * @param keyPadTopTitleNewColor
	 * @param maxLength
	 * @param logoBitmap
	 * @param osType
	 */
	public static void show(Context context, 
			View targetEditText, 
			long keyPadTopBackGroundColor, 
			String keyPadTopTitle, 
			String keyPadTopTitleNewColor, 
			int maxLength,
			Bitmap logoBitmap,
			int osType){
		
		// A new keypad is built on every call, so no settings carry over between calls.
		NFilter nFilter = new NFilter(context);
		// 음성인식시 tts를 speaker로 출력할지 여부
		nFilter.setUseTalkbackViaSpeaker(true);
		// 문자 키보드 모드
		nFilter.setCharKeyMode(0);
		
		// 웹데몬 팩키징용 공개키
		nFilter.setPublicKey( "MDIwGhMABBYDANxV4UGSCyLQ47g+XplAMbzb7qvqBBTrRc/v7ZNI0PlgMhxyJmKn/VlvbA==");
		// The same key is also given to NFilterXSafePublicKey. Both values must be changed
		// together.
		NFilterXSafePublicKey.setPublicKey( "MDIwGhMABBYDANxV4UGSCyLQ47g+XplAMbzb7qvqBBTrRc/v7ZNI0PlgMhxyJmKn/VlvbA==" );
		// 평문 모드
		nFilter.setPlainDataEnable( true );
		// 패딩 미사용
		nFilter.setNoPadding( true );
		// 상단 Title
		nFilter.setDesc(keyPadTopTitle);
		// 패스워드 최대 길이
		nFilter.setMaxLength(maxLength);
		
		// 동적 로고 레이아웃 추가
		if( logoBitmap != null ){
			// The dynamic logo layout is only enabled when a bitmap is given. Otherwise the keypad
			// keeps its default layout.
			nFilter.setDynamicCustomLogoLayout(true);
			nFilter.setNfLogo(logoBitmap);
		}
		
		// keyPad 출력
		nFilter.onNFilter(targetEditText, keyPadTopBackGroundColor, osType);
	}
}
