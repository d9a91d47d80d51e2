package com.lordara.moasign.client.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lordara.moasign.client.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.melvivio.droidx3.engine.ScanResult;
import net.melvivio.droidx3.manager.DroidXCallbackListenerV2;
import net.melvivio.droidx3.manager.library.DroidXLibraryManager;

/**
 * Algorithm API 콜백 Class
 * 
 */
public class DroidXServiceListener implements DroidXCallbackListenerV2 {

	/**
	 * Constructor
	 * @param droidXProgressBar
	 * @param droidXStatus
	 * @param imgUpdate
	 * @param imgRoot
	 * @param imgVirus
	 * @param activity
	 * @param handler
	 */
	public DroidXServiceListener(ProgressBar droidXProgressBar, TextView droidXStatus, ImageView imgUpdate, ImageView imgRoot, ImageView imgVirus, Activity activity, Handler handler) {
		this.progressBar	= droidXProgressBar;
		this.statusText		= droidXStatus;
		this.updateIcon		= imgUpdate;
		this.rootingIcon	= imgRoot;
		this.malwareIcon	= imgVirus;
		this.activity		= activity;
		// Wraps the given handler, so every view and activity update below is posted as a message
		// rather than applied directly.
		this.handler		= new DroidXServiceHandler(handler);
	}
	
	/* Field */
	private ProgressBar progressBar 	= null;
	private TextView statusText 		= null;
	private ImageView updateIcon 		= null;
	private ImageView rootingIcon 		= null;
	private ImageView malwareIcon 		= null;
	private Activity activity 			= null;
	private DroidXServiceHandler handler= null;
	/**
	 * Reused for every message; each assignment replaces the previous one after it has been sent.
	 */
	private Message msg					= null;
	
	
	/**
	 * 에러 다이얼로그 노출
	 * @param errMsg 다이얼로그 메시지
	 */
	private void showErrorDialog(String errMsg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		builder.setTitle(R.string.dx_title_alert);
		builder.setMessage(errMsg);
		builder.setPositiveButton(R.string.dx_btn_service_stop, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Stops the service, sends the task to the back, finishes the activity, then kills
				// the whole process, so nothing runs after this click.
				DroidXLibraryManager.getInstance().stopService();

				DroidXServiceListener.this.activity.moveTaskToBack(true);
				DroidXServiceListener.this.activity.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		// The only button is the stop button, so confirming any error shown here ends the app.
		builder.show();
	}
	
	/**
	 * 초기화 모드 유/무 확인 - init시 업데이트도 같이 호출시 <code>true</code>, 그렇지 않으면 <code>false</code>
	 */
	public static boolean modeIntro = true;

	/**
	 * 루팅 모드 구분 - <code>modeIntro</code>가 <code>false</code>이면서 <code>modeRootingScan</code>가 <code>true</code>일 때는 루팅체크 결과에 0x2400 비트 마스크를 적용하여 노출한다.
	 */
	public static boolean modeRootingScan = false;
	
	/**
	 * Algorithm API 실행 상태 - <code>true</code>면 실행 중, <code>false</code>면 종료
	 */
	public static boolean isAPIRunning = false;
	

	/* DroidXService code */
	/**
	 * <P>초기화된 엔진의 버전 및 최신 버전 콜백
	 * @param localVer 설치된 엔진 버전
	 * @param latestVer 최신 엔진 버전
	 */
	@Override
	public void callbackEngineVersion(String[] localVer, String[] latestVer) {
		isAPIRunning = false;
	}

	/** 
	 * <P>악성코드 상세 정보 콜백 (처리 없음)
	 * @param size
	 */
	@Override
	public void callbackDetailMalware(int size) {
		
	}

	/**
	 * <P>초기화 콜백
	 * @param errCode 초기화 오류 코드
	 */
	@Override
	public void callbackInit(int errCode) {
		if(errCode == 0) {
			// In intro mode a successful init starts a chain: update, then callbackUpdate starts
			// the rooting check, then callbackRoot starts the malware scan.
			if (modeIntro) {
				DroidXLibraryManager.getInstance().runUpdate();
			}
		}else {
			// The failure code is passed to the handler 400 ms later instead of being handled
			// here.
			msg = DroidXServiceHandler.generateMessage(activity, DroidXServiceHandler.WHAT_RESULT_INIT, errCode);
			handler.sendMessageDelayed(msg, 400);
		}
		
		isAPIRunning = false;
	}

	/**
	 * <P>악성코드 탐지 콜백
	 * @param errCode 악성코드 탐지 진행 상황 코드
	 */
	@Override
	public void callbackMalware(int errCode) {
		// Negative codes are errors and go to the stop dialog, returning early.
		if (errCode < 0) {
			showErrorDialog("검사 진행 중 오류가 발생 하였습니다.\n\n코드 : "+errCode);
			return;
		} else {
			msg = DroidXServiceHandler.generateMessage(malwareIcon, DroidXServiceHandler.WHAT_IMAGE, R.drawable.dx_check);
			handler.sendMessage(msg);
			
			msg = DroidXServiceHandler.generateMessage(activity, DroidXServiceHandler.WHAT_RESULT_MALWARE, errCode);
			handler.sendMessageDelayed(msg,400);
		} 
		
		isAPIRunning = false;
	}

	/**
	 * <P>악성코드 조회 콜백
	 * @param errCode
	 * @param completedCnt 검사 결과 코드 (음수면 오류, 그 외에는 전체 개수)
	 * @param malwares 악성코드가 탐지된 패키지 리스트
	 */
	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void callbackMalwareResult(int errCode, int completedCnt, Map malwares) {
		// A negative completedCnt is an error; otherwise it is passed on as DX_TotalSize.
		if (completedCnt < 0) {
			showErrorDialog("검사 진행 중 오류가 발생 하였습니다.\n\n코드 : "+completedCnt);
			return;
		}

		if (malwares.size() > 0) {
			Bundle bandle = new Bundle();
			// malwares must be non-null and a HashMap whose values are ScanResult, or the size
			// check and casts throw.
			Set<Map.Entry<String, Object>> entrySet = ((HashMap) malwares).entrySet();
			for (Map.Entry<String, Object> entry : entrySet) {
				ScanResult sr = (ScanResult) entry.getValue();
				bandle.putSerializable(entry.getKey(), sr);
				Log.d("NSHC_Listener","-callbackMalwareResult : "+sr.getTargetPath()+" | "+sr.getPackageName()+" | "+sr.getResultCode());
			}
			
			Intent intent = new Intent(activity.getApplicationContext(), DroidXServiceListDel.class);
			intent.putExtra("DX_TotalSize", completedCnt);
			intent.putExtra("DX_Malwares",bandle);
			// The list screen is started from the application context, which has no task of its
			// own, so FLAG_ACTIVITY_NEW_TASK is required.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.getApplicationContext().startActivity(intent);			
			
			msg = DroidXServiceHandler.generateMessage(malwareIcon, DroidXServiceHandler.WHAT_IMAGE, R.drawable.dx_check);
			handler.sendMessage(msg);
			
			// This activity closes once the list screen takes over. When nothing is found it stays
			// open.
			activity.finish();
		} else {
			msg = DroidXServiceHandler.generateMessage(activity, DroidXServiceHandler.WHAT_RESULT_MALWARE, 0);
			handler.sendMessageDelayed(msg, 400);
			Toast.makeText(this.activity.getApplicationContext(), "검사결과 발견된 악성코드가 없습니다.(안전합니다.)", Toast.LENGTH_LONG).show();
		}
		
		isAPIRunning = false;
	}

	/**
	 * <P>실시간 악성코드 검사 콜백
	 * @param errCode
	 */
	@Override
	public void callbackRealTimeMalware(int errCode) {
		isAPIRunning = false;
	}

	/**
	 * <P>루팅 검사 결과 콜백
	 * @param result 루팅 결과 값 (음수: 오류, 0: 루팅아님)
	 */
	@Override
	public void callbackRoot(int result) {
		if (result < 0) {
			showErrorDialog("검사 진행 중 오류가 발생 하였습니다.\n\n코드 : " + result);
			return;
		} else {
			if (modeIntro) {
				// Only a result of 0 continues to the malware scan. Any other value stops the
				// chain and is reported through the handler.
				if (result == 0) {
					DroidXLibraryManager.getInstance().runMalwareScan();
					msg = DroidXServiceHandler.generateMessage(rootingIcon, DroidXServiceHandler.WHAT_IMAGE, R.drawable.dx_check);
					handler.sendMessage(msg);
				} else {
					msg = DroidXServiceHandler.generateMessage(activity, DroidXServiceHandler.WHAT_RESULT_ROOT, result);
					handler.sendMessageDelayed(msg, 400);
				}
			} else {
				// With modeRootingScan set, only the 0x2400 bits are shown. For example, a result
				// of 0x2401 shows 9216.
				if (modeRootingScan) 
					Toast.makeText(this.activity.getApplicationContext(),"루팅 탐지결과:" + (result & 0x2400), Toast.LENGTH_SHORT).show();
				else 
					Toast.makeText(this.activity.getApplicationContext(),"루팅 탐지결과:"+result, Toast.LENGTH_SHORT).show();
			}
		}
		
		isAPIRunning = false;
	}
	@Override
	public void callbackRoot(boolean result) {}

	/**
	 * <P>엔진 업데이트 콜백
	 * @param errCode 엔진 업데이트 상태 코드
	 */
	@Override
	public void callbackUpdate(int errCode) {
		// In intro mode the rooting check always follows, whatever errCode is.
		if (modeIntro) {
			DroidXLibraryManager.getInstance().runRootingCheck();

			msg = DroidXServiceHandler.generateMessage(updateIcon, DroidXServiceHandler.WHAT_IMAGE, R.drawable.dx_check);
			handler.sendMessage(msg);
		} else {
			Toast.makeText(activity, "Update code: " + errCode, Toast.LENGTH_LONG).show();
		}
		
		isAPIRunning = false;
	}

	/**
	 * <P>엔진 업데이트 확인 콜백 (처리 없음)
	 * @param services
	 */
	@Override
	public void measureUpdateEngine(String services) {
		
	}
	
	/**
	 * <P>상태 텍스트와 프로그레스바에 현재 진행률을 표시함
	 * @param progress 진행률
	 * @param statusText 글로 표현된 현재 진행상태
	 */
	@Override
	public void updateProgress(int progress, String statusText) {
		// The text view and the progress bar both receive the same progress value.
		msg = DroidXServiceHandler.generateMessage(this.statusText, DroidXServiceHandler.WHAT_STATUS_TEXT, progress);
		handler.sendMessage(msg);
		
		msg = DroidXServiceHandler.generateMessage(progressBar, DroidXServiceHandler.WHAT_PROGRESS, progress);
		handler.sendMessage(msg);
	}

}
