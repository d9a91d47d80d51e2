/*
 * Takes certificate data and an auth code from the previous screen and collects a password through
 * the NFilterKeyboard keypad. It checks the password against the policy's complexity rules and
 * saves the certificate with it via CertSync.saveEncCertData. The keypad returns only an encrypted
 * password and its length through onActivityResult, and onClick and requestData then use that
 * value. Save results flow from requestData to updateUI under CERT_IMPORT; each failure uses up
 * one of remainingRetries, and once none remain only cancellation is offered. On success the
 * dialog's button runs SEND_SUCCESS, which reports COMPLETE to the policy's RoamingURL and
 * finishes with PROCESS_RESULT_OK.
 */
package com.lordara.moasign.client.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.lordara.moasign.client.R;
import com.lordara.moasign.client.component.DialogFactory;
import com.lordara.moasign.client.component.result.IResultInfo;
import com.lordara.moasign.client.component.result.ResultBaseInfo;
import com.lordara.moasign.client.plugin.NFilterKeyboard;
import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.exception.MoaSignClientSdkException;
import com.lordara.moasign.client.sdk.facade.CertSync;
import com.lordara.moasign.client.sdk.facade.MoaSignPasswordChecker;
import com.lordara.moasign.client.utils.AppUtil;
import com.lordara.moasign.client.utils.PasswordCheckerUtil;
import com.lordara.xsafe.util.mlog.IniSafeLog;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Activity class for entering the password to save an imported certificate
 */
public class CertImport12ConfirmActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "CertImportConfirmActivity";
	/**
	 * Request code for the keypad, matched in onActivityResult.
	 */
	public static final int INPUT_PASSWORD = 100;

	// used to display na_keypad
	private Button passwordButton;
	private Button okButton;
	private MoaSignPolicy policy;

	private CertSync certSync;
	private String pkcs12Data;
	private String encryptedPassword;
	private String authCode;

	/**
	 * Length of the entered password; only this drives the masked text on passwordButton.
	 */
	private int passwordLength = 0;
	/**
	 * Failures 1 to 4 show a message with 4, 3, 2, then 1 before decrementing; the fifth failure
	 * finds 0 and shows the final cancel dialog.
	 */
	private int remainingRetries = 4;

	/**
	 * instantiates policy
	 */
	@Override
	protected void onCreate(Bundle sis) {
		IniSafeLog.info(TAG, "onCreate()");
		Intent intent = getIntent();
		policy = intent.getExtras().getParcelable("policy");
		// Both extras come from CertImport12Activity: the server response and the joined auth
		// number.
		pkcs12Data = intent.getStringExtra("pkcs12");
		authCode = intent.getStringExtra("authCode");

		certSync = super.createCertSync(policy);
		super.onCreate(sis);
	}

	/**
	 * 시작부분
	 */
	@Override
	protected void initPortraitUI2() {
		super.initPortraitUI2();
		titleText.setText(resources.getString(R.string.str535));
		subjectContent.setText(resources.getString(R.string.str536));
	}

	@Override
	protected void initLandscapeUI2() {
		super.initLandscapeUI2();
		backLeftImage.setBackgroundResource(R.drawable.title_psw);
		titleText.setText(resources.getString(R.string.str535));
		subjectContent.setText(resources.getString(R.string.str536));
	}

	@Override
	protected boolean isCalledFromWeb() {
		return policy != null;
	}

	/**
	 * Inflates layout from inflator
	 */
	@Override
	protected boolean hasSubjectLayout() {
		setContentLayout(R.layout.view_import12_confirm);
		passwordButton = (Button) findViewById(R.id.et_login_password);
		// With passwordLength still 0, the button shows the empty-password form until the keypad
		// returns.
		passwordButton.setText(AppUtil.getPasswordTypeStr(passwordLength));
		passwordButton.setOnClickListener(this);

		okButton = (Button) findViewById(R.id.btn_login_ok);
		okButton.setOnClickListener(this);

		return true;
	}

	/**
	 * handles onActivityResult
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		IniSafeLog.info("onActivity Result에 진입했습니다.");

		if (requestCode == INPUT_PASSWORD) {
			// Only RESULT_OK replaces the stored password, so cancelling the keypad keeps any
			// earlier entry.
			if (resultCode == Activity.RESULT_OK) {
				String aesencdata = data.getStringExtra("aesencdata");
				passwordLength = data.getIntExtra("plaintxtlength", 0);
				IniSafeLog.debug("실제 입력된 문자열의 길이는 :: " + passwordLength);
				encryptedPassword = aesencdata;
				passwordButton.setText(AppUtil.getPasswordTypeStr(passwordLength));
			}
		}
	}

	/**
	 * Handles clicks on the password field and the OK button
	 */
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.et_login_password:
			String locale = AppUtil.getISO3Locale(resources);
			String title = resources.getString(R.string.str230);
			long g_lNumKey = 6868156910171058480L;
			int maxLength = MAX_LENGTH_PASSWORD;
			// The entered value comes back to onActivityResult with request code INPUT_PASSWORD.
			NFilterKeyboard.show(this, passwordButton, g_lNumKey, title, locale, maxLength,
					moaSignApplication.getTileLogo(), INPUT_PASSWORD);
			break;
		case R.id.btn_login_ok:
			AlertDialog.Builder builder = null;
			// A null or empty encrypted password means nothing was entered, so only a prompt
			// dialog is shown.
			if ("".equals(encryptedPassword) || encryptedPassword == null) {
				builder = DialogFactory.createOneButton(this, R.string.str170, R.string.str240,
						R.string.str007);
			}
			else {
				MoaSignPasswordChecker moaSignPasswordChecker = new MoaSignPasswordChecker(policy);
				try {
					// Only a true result starts the save; rule violations arrive as
					// MoaSignClientSdkException and become a guide message below.
					boolean checkPasswordComplexity = moaSignPasswordChecker
							.checkPasswordComplexity(encryptedPassword, "import",
									true, true);
					if (checkPasswordComplexity) {
						// Starts CERT_IMPORT without a progress message; requestData and updateUI
						// handle the key.
						showNoLoading( CERT_IMPORT);
					}
				}
				// password validation
				catch (MoaSignClientSdkException errCheckPassword) {
					int errorCode = errCheckPassword.getErrorCode();
					String errorMessage = errCheckPassword.getErrorMessage();
					String dialogMessage = PasswordCheckerUtil.getCheckedGuideMessage(resources, errorCode,
							errorMessage);
					builder = DialogFactory.createOneButton(this, R.string.str170, dialogMessage,
							R.string.str007);
				}
			}

			// builder stays null when the check passed, so no dialog covers the save in progress.
			if (builder != null) {
				builder.show();
			}
			break;
		}
	}

	/**
	 * handle server request
	 */
	public IResultInfo requestData(final Handler h, final String request) {
		IniSafeLog.info(TAG, "dataRequest() 백그라운드 호출 " + request);
		final Message msg = new Message();

		if (CERT_IMPORT.equals(request)) {
			try {
				// The boolean from saveEncCertData decides the result code; a thrown exception is
				// logged and reported as an error, and either way exactly one message reaches h.
				boolean importResult = certSync.saveEncCertData(pkcs12Data, encryptedPassword, true);
				msg.obj = new ResultBaseInfo(IResultInfo.PROCESS_SUCCESS, request, "");
				if (importResult == true) {
					msg.obj = new ResultBaseInfo(IResultInfo.PROCESS_SUCCESS, request, "");
				}
				else {
					msg.obj = new ResultBaseInfo(IResultInfo.PROCESS_ERROR, request, "");
				}
				h.sendMessage(msg);
			}
			catch (MoaSignClientSdkException errSaveCert) {
				IniSafeLog.warn(TAG, errSaveCert.getErrorMessage());
				msg.obj = new ResultBaseInfo(IResultInfo.PROCESS_ERROR, request, "");
				h.sendMessage(msg);
			}
		}
		else if (SEND_SUCCESS.equals(request)) {
			// reportRoamingStatus does its HTTPS request synchronously, so finish runs only after
			// it returns or fails.
			reportRoamingStatus("COMPLETE");
			setResult(PROCESS_RESULT_OK);
			finish();
		}
		else if (SEND_ERROR.equals(request)) {
			reportRoamingStatus("CANCEL");
			setResult(Integer.valueOf("966"));
			finish();
		}
		else if (SEND_CANCEL.equals(request)) {
			// Cancelling sends no status report, unlike the other two finish paths.
			setResult(PROCESS_RESULT_CANCELD);
			finish();
		}
		else {
			// Unknown keys post a null obj, which updateUI ignores.
			msg.obj = null;
			h.sendMessage(msg);
		}
		return null;
	}

	/**
	 * Handls UI
	 */
	public void updateUI(IResultInfo result) {
		IniSafeLog.info(TAG, "updateUI() UI 업데이트 호출");

		if (result == null) {
			IniSafeLog.warn(TAG, "updateUI() result 값이 Null 입니다.");
			return;
		}

		if (CERT_IMPORT.equals(result.getRequest())) {
			AlertDialog dialog;
			if (result.getResultCode() == IResultInfo.PROCESS_SUCCESS) {
				// Success needs one more tap: the dialog's button runs SEND_SUCCESS.
				dialog = openPrivacyPolicy().create();
			}
			else {
				if (remainingRetries > 0) {
					// The message is formatted before the decrement, so it shows the count as it
					// stood before this failure.
					String message = String.format(getResources().getString(R.string.str232),
							remainingRetries);
					dialog = DialogFactory.createOneButton(this, R.string.str170, message,
							R.string.str007).create();
					remainingRetries--;
				}
				else {
					dialog = DialogFactory.createNoButton(this, R.string.str170, R.string.str242)
							.setPositiveButton(R.string.str007, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									String msg = resources.getString(R.string.str029);
									// Out of retries: confirming runs SEND_CANCEL, which finishes
									// with PROCESS_RESULT_CANCELD.
									showLoading(null, msg,  SEND_CANCEL);
								}
							}).create();
				}
			}
			dialog.show();
		}
	}

	private static final String CERT_IMPORT = "CERT_IMPORT";
	private static final String SEND_SUCCESS = "SEND_SUCCESS";
	private static final String SEND_ERROR = "SEND_ERROR";
	private static final String SEND_CANCEL = "SEND_CANCEL";

	/**
	 * Best-effort status report: appends the query to RoamingURL and sends one request, e.g. base
	 * + "?Action=SET_STATUS&SVer=1.2&AuthNum=12345678&Status=COMPLETE".
	 */
	private void reportRoamingStatus(String mode) {
		HttpsURLConnection conn = null;
		try {
			String roamingURL = policy.getString("RoamingURL", "");
			roamingURL = roamingURL + "?Action=SET_STATUS&SVer=1.2" + "&AuthNum=" + authCode + "&Status="
					+ mode;
			IniSafeLog.debug("가져오기 완료 상태 서버에 전송 : " + mode);

			URL url = new URL(roamingURL);
			// A URL whose connection is not HTTPS fails this cast with ClassCastException, which
			// the catch below absorbs.
			conn = (HttpsURLConnection) url.openConnection();
			if (conn != null) {
				conn.setConnectTimeout(5000); // 5초 Timeout 설정
				conn.setUseCaches(false);
				// getResponseCode sends the request and waits for the reply; the code itself is
				// not used.
				conn.getResponseCode();
			}
		}
		catch (Exception e) {
			// Every failure is only logged, so the caller always goes on to setResult and finish.
			IniSafeLog.debug(e.getMessage());
		}
		finally {
			// The connection is released whether or not the request succeeded.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Returns the success dialog's builder without showing it; updateUI creates and shows it.
	 */
	private AlertDialog.Builder openPrivacyPolicy() {

				final AlertDialog.Builder builder = DialogFactory.createNoButton(this, R.string.str048,
						R.string.str241).setPositiveButton(R.string.str007,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								String msg = resources.getString(R.string.str029);
								showLoading(null, msg,  SEND_SUCCESS);
							}
						});

				return builder;
	}
}
