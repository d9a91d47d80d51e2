/*
 * Runs the certificate export step: it builds a PKCS#12 package from the selected certificate,
 * asks the server for an authorization code, shows that code, and then polls the export status
 * until it completes, fails or times out. onCreate starts the "CERT_EXPORT" request; requestData
 * does the SDK work and posts its result, and updateUI reacts to it. On success, updateUI stores
 * the token, starts the timers and starts the "CERT_WAIT_EXPORT" polling loop. The volatile
 * finished flag is shared by the loop, the status callbacks, the timer and onDestroy; setting it
 * stops both polling and the timer ticks.
 */
package com.lordara.moasign.client.page;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.lordara.moasign.client.R;
import com.lordara.moasign.client.component.DialogFactory;
import com.lordara.moasign.client.component.list.CertUserInfo;
import com.lordara.moasign.client.component.result.IResultInfo;
import com.lordara.moasign.client.component.result.ResultBaseInfo;
import com.lordara.moasign.client.component.result.ResultMoaSignExceptionInfo;
import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.exception.MoaSignClientSdkException;
import com.lordara.moasign.client.sdk.facade.CertItem;
import com.lordara.moasign.client.sdk.facade.CertSync;
import com.lordara.moasign.client.sdk.facade.MoaSignResponseHandler;
import com.lordara.moasign.client.utils.AppUtil;
import com.lordara.xsafe.util.mlog.IniSafeLog;

import java.lang.ref.WeakReference;

public class CertExportActivity extends BaseActivity{
	public static final String TAG = "CertExportActivity";
	
	private CertUserInfo selectedCert;
	
	/**
	 * Its presence alone makes isCalledFromWeb return true; it also supplies the export info URL
	 * and the timeout in minutes.
	 */
	private MoaSignPolicy policy = null;
	private CertSync certSync = null;
	
	private String password = null;
	/**
	 * Server token from the "CERT_EXPORT" response; used to format the shown code and as the key
	 * for every status poll.
	 */
	private String exportToken = null;
	
	private TextView confirmNumberView = null;
	private TextView waitingTimeView = null;
	
	private String confirmNumber = null;
	
	private long startTime = 0;
	/**
	 * Written only by TimerHandler on each tick, so the countdown shown can lag the real elapsed
	 * time by up to one 500 ms tick.
	 */
	private long elapsedMillis = 0;
	/**
	 * CertExportTime minutes converted to milliseconds in onCreate.
	 */
	private long timeoutMillis;
	
	private AlertDialog successDialog = null;
	private AlertDialog failureDialog = null;
	private AlertDialog timeoutDialog = null;
	
	private ProgressDialog progressDialog = null;
	
	/**
	 * 내보내기가 완료되었는지 여부
	 */
	private volatile boolean finished = false;
	
	/**
	 * 타이머로 처리될 Handler
	 */
	private TimerHandler timerHandler = null;
	/**
	 * Created in startTimers, so it exists only after the auth code has arrived; the status
	 * callbacks that use it are started only after that call.
	 */
	private CountdownHandler countdownHandler;
	
	/**
	 * 타이머를 시작합니다.
	 */
	private void startTimers() {
		// Removes a pending tick from any earlier timer so two timers never reschedule themselves
		// side by side.
		if (timerHandler != null) {
			timerHandler.removeMessages(0);
			timerHandler = null;
		}
		// Must be reset before the new timer's first tick, because TimerHandler stops rescheduling
		// once finished is true.
		finished = false;
		timerHandler = new TimerHandler(this);
		timerHandler.sendEmptyMessage(0);
		
		elapsedMillis = 0;
		startTime = System.currentTimeMillis();
		
		// A Handler binds to the looper of the thread that creates it, so countdown updates run on
		// the thread that called updateUI.
		countdownHandler = new CountdownHandler(this);
	}
	@Override
	protected void initLandscapeUI2() {
		super.initLandscapeUI2();
		backLeftImage.setBackgroundResource(R.drawable.title_edit);
		titleText.setText(resources.getString(R.string.str540));
		subjectContent.setText(resources.getString(R.string.str541));
	}
	
	@Override
	protected void initPortraitUI2() {
		super.initPortraitUI2();
		titleText.setText(resources.getString(R.string.str540));
		subjectContent.setText(resources.getString(R.string.str541));
	}
	
	@Override
	protected boolean hasSubjectLayout() {
		
		// The message is formatted with the info URL and the timeout in minutes; a missing
		// CertExportTime falls back to "1", the same default onCreate uses.
		super.setContentLayout(R.layout.view_export);
		
		//내보내기 안내 문구
		String message = resources.getString(R.string.str542);
		String exportURL = policy.getString("CertExportInfoURL", ""); 
		String exportTime = policy.getString("CertExportTime", "1"); 
		message = String.format(message, exportURL, exportTime);
		((TextView)findViewById(R.id.tv_cert_export)).setText(message);
		
		//내보내기 인증번호
		confirmNumberView = (TextView)findViewById(R.id.tv_confirm_number);
		// If the layout is built again after the code arrived, the stored confirmation text is
		// shown again instead of a blank field.
		if (confirmNumber != null) {
			confirmNumberView.setText(confirmNumber);
		}
		
		//내보내기 대기 시간
		waitingTimeView = (TextView)findViewById(R.id.tv_watting_time);
		
		return true;
	}
	

	
	
	
	@Override
	protected boolean isCalledFromWeb() {
		if (policy != null) {
			return true;
		}
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		IniSafeLog.info("onActivity Result에 진입했습니다.");
		// Any result for request code 6 is passed unchanged to this activity's caller.
		if (requestCode == 6) {
			setResult(resultCode, data);
			finish();
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		IniSafeLog.info("onCreate()");
		Intent intent = getIntent();
		// These extras are read before super.onCreate, so they are already set if base setup calls
		// hasSubjectLayout, which dereferences policy.
		policy = intent.getExtras().getParcelable("policy");
		password = intent.getExtras().getString("password");
		selectedCert = (CertUserInfo)intent.getExtras().getSerializable("selectedCert");
		certSync = super.createCertSync(policy);

		// Example: CertExportTime "3" gives 3 * 60 * 1000 = 180000 ms. A missing key gives 60000
		// ms, and a non-numeric value makes Integer.valueOf throw.
		timeoutMillis = Integer.valueOf(policy.getString("CertExportTime", "1")) * 60 * 1000;
		
		super.onCreate(savedInstanceState);
		
		// Starts the first background request, whose outcome reaches updateUI under the
		// "CERT_EXPORT" tag.
		showLoading(null, resources.getString(R.string.str249), "CERT_EXPORT");
	}
	
	
	@Override
	protected void onDestroy() {
		
		// Ends the polling loop and stops the timer from rescheduling, so neither keeps running
		// after the activity is gone.
		finished = true;
		
		if (successDialog != null) {
			successDialog.dismiss();
		}
		
		if (failureDialog != null) {
			failureDialog.dismiss();
		}
		
		if (timeoutDialog != null) {
			timeoutDialog.dismiss();
		}
		
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		
		super.onDestroy();
	}

	
	@Override
	public IResultInfo requestData(final Handler handler, final String request) {
		IniSafeLog.info("dataRequest() 백그라운드 호출 " + request);
		// A single Message is shared by every branch. The success path returns early and lets the
		// SDK callback send it, while the exception and unknown-request paths send it at the end.
		final Message msg = new Message();
		if ("CERT_EXPORT".equals(request)) {
			try {
				CertItem cert = selectedCert.getCertItem();
				
				// The PKCS#12 data is built with the password passed in the intent, which the
				// confirm screen has already checked.
				String certData =  certSync.generatePkcs12Data(cert, password, true);
				
				certSync.getAuthCode_v12(certData, new MoaSignResponseHandler() {
					
					@Override
					public void handleResponse(String response) {
						msg.obj = new ResultBaseInfo(IResultInfo.PROCESS_SUCCESS, request, response);
			   			handler.sendMessage(msg);
					}
					
					@Override
					public void handleError(String errorMsg) {
						msg.obj = new ResultBaseInfo(IResultInfo.PROCESS_ERROR, request, errorMsg);
			   			handler.sendMessage(msg);
					}
				});
				return null;
			} catch (MoaSignClientSdkException e) {
				msg.obj = new ResultMoaSignExceptionInfo(IResultInfo.PROCESS_EXCEPTION, request, e);
			}
		} else if ("CERT_WAIT_EXPORT".equals(request)) {
			
			// Polls every 500 ms until finished is set by a terminal status, an error, the timeout
			// or onDestroy. Each pass starts a new getStatus call, so several may be outstanding
			// at once.
			while (!finished) {
				certSync.getStatus(exportToken, new MoaSignResponseHandler() {
					
					@Override
					public void handleResponse(String response) {
						// Responses that arrive after the export has ended are ignored, so only
						// one terminal result is ever posted.
						if (finished == false) {
							IniSafeLog.info("내보내기 상태 : " +  response);
							if ("SEND".equals(response)) {
								// "SEND" opens or refreshes the progress dialog (what == 1), while
								// "RECEIVE" only updates the remaining-time text (what == 0).
								countdownHandler.sendEmptyMessage(1);
							} else if ("RECEIVE".equals(response)) {
								countdownHandler.sendEmptyMessage(0);
							} else if ("COMPLETE".equals(response)) {
								finished = true;
								if (progressDialog != null) {
									progressDialog.dismiss();
								}								
								Message msg = new Message();
								msg.obj = new ResultBaseInfo(IResultInfo.PROCESS_SUCCESS, request, response);
								handler.sendMessage(msg);
							} else {
								// Any status other than the three known ones ends the export as
								// cancelled without showing a dialog.
								finished = true;
								setResult(PROCESS_RESULT_CANCELD);
							    finish();
							}
						}
					}
					
					@Override
					public void handleError(String errorMsg) {
						if (finished == false) {
							IniSafeLog.warn("내보내기 오류 : " + errorMsg);
							finished = true;
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							
							Message msg = new Message();
							msg.obj = new ResultBaseInfo(IResultInfo.PROCESS_ERROR, request, errorMsg);
							handler.sendMessage(msg);
						}
					}
				});
				
				try {
					Thread.sleep(500L);
				} catch (InterruptedException e) {
				}
			}//END WHILE
			
			return null;
		} else if ("SEND_SUCCESS".equals(request)) {
			// The activity finishes with PROCESS_RESULT_OK whether the report succeeds or fails.
			certSync.sendSuccessResult("", new MoaSignResponseHandler() {
				@Override
				public void handleResponse(String response) {
					setResult(PROCESS_RESULT_OK);
					finish();
				}
				
				@Override
				public void handleError(String errorMsg) {
					setResult(PROCESS_RESULT_OK);
					finish();
				}
			});
			
			return null;
		} else {
			// A null result makes updateUI log a warning and return.
			msg.obj = null;
		}
		handler.sendMessage(msg);
		return null;
	}
	
	
	
	@Override
	public void updateUI(IResultInfo result) {
		IniSafeLog.info("updateUI() UI 업데이트 호출");
		
		if (result == null) {
			IniSafeLog.warn("updateUI() result 값이 Null 입니다.");
			return;
		}
		
		if("CERT_EXPORT".equals(result.getRequest())) {
			if (result.getResultCode() == IResultInfo.PROCESS_SUCCESS) {
				//인증번호 생성됨
				exportToken = ((ResultBaseInfo)result).getResult();
				
				String authCode = AppUtil.getOrganizedAuthCode(exportToken); 
				confirmNumber = String.format(resources.getString(R.string.str543), authCode);
				confirmNumberView.setText(confirmNumber);
				
				//이제 카운트 시작한다.
				startTimers();
					
				showNoLoading("CERT_WAIT_EXPORT");
			} else {
				AlertDialog.Builder builder = null;
				// A code of -1 is handled as a text error from the SDK callback; any other failing
				// code is read as a ResultMoaSignExceptionInfo, whose error code becomes the
				// activity result.
				if(-1 == result.getResultCode()) {
					builder = DialogFactory.createNoButton(this, R.string.str017, ((ResultBaseInfo)result).getResult())
						 .setPositiveButton(R.string.str007, new DialogInterface.OnClickListener() {				

							@Override
							public void onClick(DialogInterface dialog, int which) {
								setResult(PROCESS_RESULT_CANCELD);
								finish();
							}
						 });
				} else {
					final MoaSignClientSdkException exception = ((ResultMoaSignExceptionInfo)result).getResult();
					builder = DialogFactory.createNoButton(this, R.string.str017,exception.getErrorMessage())
					 .setPositiveButton(R.string.str007, new DialogInterface.OnClickListener() {				 
						 @Override
						 public void onClick(DialogInterface dialog, int which) {
							setResult(exception.getErrorCode());
							finish();
						 }
					 });
				}
				builder.show();
			}
		} else if("CERT_WAIT_EXPORT".equals(result.getRequest())) {
			if (result.getResultCode() == IResultInfo.PROCESS_SUCCESS) {
				//내보내기 성공함
				IniSafeLog.info("내보내기 성공");
				AlertDialog.Builder builder = DialogFactory.createNoButton(this, R.string.str237, R.string.str238)
					.setPositiveButton(R.string.str007, new DialogInterface.OnClickListener() {	
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String message = resources.getString(R.string.str029);
							// Confirming the success dialog starts the "SEND_SUCCESS" request,
							// which ends the activity.
							showLoading(null, message, "SEND_SUCCESS");
						}
					});
					
					// Kept in a field so onDestroy can dismiss it.
					successDialog = builder.show();
				
			} else {
				failureDialog = DialogFactory.createNoButton(this, R.string.str237, ((ResultBaseInfo)result).getResult())
					.setPositiveButton(R.string.str007, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							setResult(PROCESS_RESULT_CANCELD);
							finish();
						}
					}).show();
			}
		}
	}

	
	
	
	
	/**
	 * 카운트용 타이머
	 */
	private class TimerHandler extends Handler {
		/**
		 * Only checked for null; the handler reads and writes the enclosing activity's fields
		 * directly.
		 */
		private final WeakReference<CertExportActivity> activityRef;
		
		public TimerHandler(CertExportActivity activity) {
			activityRef = new WeakReference<CertExportActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			CertExportActivity activity = activityRef.get();
			if (activity != null) {
				long now = System.currentTimeMillis();
				elapsedMillis = now - startTime;
				IniSafeLog.info("TimerHandler가 호출되었습니다. " + elapsedMillis);
				
				// Example: with timeoutMillis 60000, the tick at elapsed 60100 ms times out.
				// Setting finished here also stops the polling loop.
				if (elapsedMillis >= timeoutMillis && finished == false) {
					
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					
					finished = true;
					
					timeoutDialog = DialogFactory.createNoButton(CertExportActivity.this, R.string.str237, R.string.str239)
						.setPositiveButton(R.string.str007, new DialogInterface.OnClickListener() {	
					 		 @Override
							 public void onClick(DialogInterface dialog, int which) {
								 setResult(Integer.valueOf("900"));
								 finish();
							 }
						 }).show();
				} else if (finished == false) {
					// Reschedules itself every 500 ms while the export is still running; once
					// finished is set, no further tick is queued.
					sendEmptyMessageDelayed(0, 500); 
				}
			}
		}
	}
	
	private class CountdownHandler extends Handler {
		private final WeakReference<CertExportActivity> activityRef;
		
		public CountdownHandler(CertExportActivity activity) {
			activityRef = new WeakReference<CertExportActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			CertExportActivity activity = activityRef.get();
			if (activity != null) {
				// Example: timeoutMillis 180000 and elapsedMillis 65300 leave 114700 ms, which
				// gives minutes 1 and sec 54. If the elapsed time goes past the limit, both values
				// become negative.
				long minutes = (timeoutMillis - elapsedMillis) / 1000 / 60;
				long sec = (timeoutMillis - elapsedMillis) / 1000 % 60;
				
				String timeLeftStr = String.format(resources.getString(R.string.str252), minutes, sec);
				waitingTimeView.setText(timeLeftStr);
				
				if (msg.what == 1) {
					String message = String.format(resources.getString(R.string.str253), minutes, sec);
					// The first "SEND" status creates the dialog, and later ones only update its
					// message.
					if (progressDialog == null) {
						progressDialog = ProgressDialog.show(CertExportActivity.this, null, message);
					} else {
						progressDialog.setMessage(message);
					}
				}
			}
		}
	}

}
