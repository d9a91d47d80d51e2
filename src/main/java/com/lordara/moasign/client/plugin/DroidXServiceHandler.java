package com.lordara.moasign.client.plugin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * DroidX 콜백(엔진 스레드)의 메시지를 메인 스레드에서 처리한다.<br>
 * what 1: 상태 TextView 에 진행률, 2: ProgressBar 진행률, 3: ImageView 에 이미지 리소스,<br>
 * 32/33/34: 초기화/루팅/악성코드 결과를 DroidXResult 로 만들어 대상 Handler 에 넘긴다.
 */
public class DroidXServiceHandler extends Handler {

	public static final int WHAT_STATUS_TEXT = 1;
	public static final int WHAT_PROGRESS = 2;
	public static final int WHAT_IMAGE = 3;
	public static final int WHAT_RESULT_INIT = 32;
	public static final int WHAT_RESULT_ROOT = 33;
	public static final int WHAT_RESULT_MALWARE = 34;

	private final Handler target;

	public DroidXServiceHandler(Handler target) {
		super(Looper.getMainLooper());
		this.target = target;
	}

	/**
	 * @param obj 메시지를 받을 View 또는 Activity
	 * @param what 메시지 종류
	 * @param arg 진행률, 리소스 id 또는 결과 코드
	 */
	public static Message generateMessage(Object obj, int what, int arg) {
		Message msg = Message.obtain();
		msg.obj = obj;
		msg.what = what;
		msg.arg1 = arg;
		return msg;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case WHAT_STATUS_TEXT:
			((TextView) msg.obj).setText(msg.arg1 + "%");
			break;
		case WHAT_PROGRESS:
			((ProgressBar) msg.obj).setProgress(msg.arg1);
			break;
		case WHAT_IMAGE:
			((ImageView) msg.obj).setImageResource(msg.arg1);
			break;
		case WHAT_RESULT_INIT:
			sendResult(DroidXResult.ACTION_INIT, msg.arg1);
			break;
		case WHAT_RESULT_ROOT:
			sendResult(DroidXResult.ACTION_ROOT, msg.arg1);
			break;
		case WHAT_RESULT_MALWARE:
			sendResult(DroidXResult.ACTION_MALWARE, msg.arg1);
			break;
		}
	}

	private void sendResult(int action, int code) {
		if (target != null)
			target.sendMessage(target.obtainMessage(0, new DroidXResult(action, code)));
	}
}
