/*
 * Takes an auth number typed into two fields and asks the server, through
 * CertSync.importCertificate, for the matching certificate data. It then hands that data to
 * CertImport12ConfirmActivity for the password step. onClick checks that both halves are non-empty
 * and starts the CERT_IMPORT request via showLoading. requestData joins the halves into authCode
 * and posts a ResultBaseInfo carrying the server response to the Handler. On success updateUI
 * launches the confirm screen with policy, the response as "pkcs12" and authCode. Its result is
 * passed back to this activity's caller unless it was RESULT_CANCELED.
 */
package com.lordara.moasign.client.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lordara.moasign.client.R;
import com.lordara.moasign.client.component.DialogFactory;
import com.lordara.moasign.client.component.IniSafeMoaSignSDKConstant;
import com.lordara.moasign.client.component.result.IResultInfo;
import com.lordara.moasign.client.component.result.ResultBaseInfo;
import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.facade.CertSync;
import com.lordara.moasign.client.sdk.facade.MoaSignResponseHandler;
import com.lordara.xsafe.util.mlog.IniSafeLog;

/**
 * Activity class for cert import v1.2
 */
public class CertImport12Activity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "CertImport12Activity";
	public static final int INPUT_CONFIRM_NUMBER1 = 100;
	public static final int INPUT_CONFIRM_NUMBER2 = 101;

	private EditText confirmNumber1Edit;
	private EditText confirmNumber2Edit;
	/**
	 * Captured from the fields on each import click and read later by requestData, so the request
	 * always uses the values from the latest click.
	 */
	private String confirmNumberPart1 = "";
	private String confirmNumberPart2 = "";

	private MoaSignPolicy policy;
	private CertSync certSync;

	// to be passed on to next activity
	private String authCode;

	// purpose of intent
	private int purpose;

	/**
	 * instantiates policy
	 */
	@Override
	protected void onCreate(Bundle sis) {
		IniSafeLog.info("onCreate()");

		Intent intent = getIntent();
		policy = intent.getExtras().getParcelable("policy");
		// -1 when the extra is absent; it only decides how the back key behaves.
		purpose = intent.getIntExtra("porpose_of_intent", -1);

		// Set before super.onCreate so hasSubjectLayout, which reads policy, finds it assigned if
		// reached from there.
		certSync = super.createCertSync(policy);
		super.onCreate(sis);
	}

	/**
	 * 시작부분
	 */
	@Override
	protected void initPortraitUI2() {
		super.initPortraitUI2();
		titleText.setText(resources.getString(R.string.str529));
		subjectContent.setText(resources.getString(R.string.str530));
	}

	@Override
	protected void initLandscapeUI2() {
		super.initLandscapeUI2();
		backLeftImage.setBackgroundResource(R.drawable.title_edit);
		titleText.setText(resources.getString(R.string.str529));
		subjectContent.setText(resources.getString(R.string.str530));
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
		setContentLayout(R.layout.view_import);
		String certImportInfoUrl = policy.getString("CertImportInfoURL", "");
		String msg = resources.getString(R.string.str534);
		// The policy's import info address, or an empty string if unset, is formatted into the
		// str534 template.
		msg = String.format(msg, certImportInfoUrl);
		((TextView) findViewById(R.id.tv_cert_import)).setText(msg);

		confirmNumber1Edit = (EditText) findViewById(R.id.et_confirm_number1);
		confirmNumber1Edit.setText("");

		// Gives screen readers a spoken label for each input field.
		confirmNumber1Edit.setContentDescription("인증번호 앞 네자리 입력");

		confirmNumber2Edit = (EditText) findViewById(R.id.et_confirm_number2);
		confirmNumber2Edit.setText("");

		confirmNumber2Edit.setContentDescription("인증번호 뒤 네자리 입력");

		(findViewById(R.id.btn_import)).setOnClickListener(this);

		return true;
	}

	/**
	 * Listens for a click event
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.btn_import) {
			confirmNumberPart1 = confirmNumber1Edit.getText().toString();
			confirmNumberPart2 = confirmNumber2Edit.getText().toString();

			// If either half is empty an error dialog is shown and no request starts; for example
			// "1234" with "" stops here.
			if ((confirmNumberPart1 == null) || confirmNumberPart1.length() == 0
					|| (confirmNumberPart2 == null) || confirmNumberPart2.length() == 0) {
				DialogFactory.createOneButton(this, R.string.str048, R.string.str240,
						R.string.str007).show();
			}
			else {
				// The CERT_IMPORT key is what requestData and updateUI branch on.
				showLoading(null, getResources().getString(R.string.str251),  CERT_IMPORT);
			}
		}
	}

	/**
	 * handles server requests
	 */
	public IResultInfo requestData(final Handler h, final String request) {
		IniSafeLog.info("dataRequest() 백그라운드 호출 " + request);
		final Message msg = new Message();
		if (CERT_IMPORT.equals(request)) {
			// Halves are joined with no separator or length check, e.g. "1234" + "5678" gives
			// "12345678".
			authCode = confirmNumberPart1 + confirmNumberPart2;
			certSync.importCertificate(authCode, new MoaSignResponseHandler() {
				public void handleError(String error) {
					msg.obj = new ResultBaseInfo(IResultInfo.PROCESS_ERROR, request, error);
					h.sendMessage(msg);
				}

				public void handleResponse(String response) {
					// The server's response string becomes the "pkcs12" extra handed to the
					// confirm screen.
					msg.obj = new ResultBaseInfo(IResultInfo.PROCESS_SUCCESS, request, response);
					h.sendMessage(msg);
				}
			});
		}
		else {
			// Unknown keys post a null obj, which updateUI ignores.
			msg.obj = null;
			h.sendMessage(msg);
		}
		return null;
	}

	public void updateUI(IResultInfo result) {
		IniSafeLog.info("updateUI() UI 업데이트 호출");

		if (result == null) {
			IniSafeLog.warn("updateUI() result 값이 Null 입니다.");
			return;
		}
		if (CERT_IMPORT.equals(result.getRequest())) {
			ResultBaseInfo resultBaseInfo = (ResultBaseInfo) result;
			if (result.getResultCode() == IResultInfo.PROCESS_SUCCESS) {
				// Launched for a result so onActivityResult can pass the final outcome back up.
				Intent intent = new Intent(this, CertImport12ConfirmActivity.class);
				intent.putExtra("policy", policy);
				intent.putExtra("pkcs12", resultBaseInfo.getResult());
				intent.putExtra("authCode", authCode);
				startActivityForResult(intent, IniSafeMoaSignSDKConstant.DONE_IMPORT);
			}
			else {
				// On failure the activity stays open, so the user can correct the number and press
				// import again.
				DialogFactory.createOneButton(this, R.string.str017, R.string.str031,
						R.string.str007).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		IniSafeLog.info("onActivity Result에 진입했습니다.");
		if (requestCode == IniSafeMoaSignSDKConstant.DONE_IMPORT) {
			// RESULT_CANCELED from the confirm screen leaves this screen open for another try. Any
			// other code is passed up with its data and this screen finishes too.
			if (resultCode != Activity.RESULT_CANCELED) {
				setResult(resultCode, data);
				finish();
			}
		}
	}

	/**
	 * handles onKeyDown
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (msg.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				IniSafeLog.info("onKeyDown : KEYCODE_BACK 이벤트 발생");
				// The back key shows the cancel dialog unless the purpose is cert-list import; a
				// missing purpose (-1) is intercepted as well.
				if (purpose != IniSafeMoaSignSDKConstant.PURPOSE_OF_INTENT_CERT_LIST_IMPORT) {
					createCancelDialog().show();
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, msg);
	}

	private static final String CERT_IMPORT = "CERT_IMPORT";
}
