package com.lordara.moasign.client.utils;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 이미지 다운로드 결과를 받는 콜백 (메인 스레드에서 호출된다)
 */
public interface ImageUpdater {

	/**
	 * @param bmp 받은 이미지, 실패 시 {@code null}
	 * @param requestId 요청 번호
	 * @param view 요청과 함께 넘긴 View, 없으면 {@code null}
	 */
	void updateImage(Bitmap bmp, int requestId, View view);
}
