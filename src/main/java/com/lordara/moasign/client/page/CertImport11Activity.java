/*
 * Runs a two-step certificate import through CertSync. On creation it fetches an auth code from
 * the server and shows it; when the import button is pressed it downloads the certificate for that
 * code and saves it. Each step is keyed by a request string (CERT_IMPORT_V11,
 * CERT_IMPORT_V11_SAVE, SEND_SUCCESS) handed to showLoading. requestData and updateUI branch on
 * that same string: requestData makes the CertSync call and posts a ResultBaseInfo to the Handler,
 * and updateUI reacts to it. The authCode field is written by the first step's response and read
 * by the display and the save step, so saving depends on the first step having succeeded.
 */
package com.lordara.moasign.client.page;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lordara.moasign.client.R;
import com.lordara.moasign.client.component.DialogFactory;
import com.lordara.moasign.client.component.IniSafeMoaSignSDKConstant;
import com.lordara.moasign.client.component.result.IResultInfo;
import com.lordara.moasign.client.component.result.ResultBaseInfo;
import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.facade.CertSync;
import com.lordara.moasign.client.sdk.facade.MoaSignResponseHandler;
import com.lordara.moasign.client.utils.AppUtil;
import com.lordara.xsafe.util.mlog.IniSafeLog;

public class CertImport11Activity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "CertImport11Activity";

	private MoaSignPolicy policy;

	private TextView confirmText;
	/**
	 * Starts empty so hasSubjectLayout can format it before the server's code has arrived.
	 */
	private String authCode = "";
	/**
	 * Launch purpose from the intent, -1 when absent; it only decides how the back key behaves.
	 */
	private int purpose;
	private Button importButton;
	private CertSync certSync;

	/**
	 * instantiates policy
	 */
	@Override
	protected void onCreate(Bundle sis) {
		IniSafeLog.info("onCreate()");
		Intent intent = getIntent();
		// The launching intent must carry extras, and hasSubjectLayout dereferences policy, so a
		// "policy" parcelable is required in practice.
		policy = intent.getExtras().getParcelable("policy");
		purpose = intent.getIntExtra("porpose_of_intent", -1);
		// policy and certSync are assigned before super.onCreate, so any overridden hook reached
		// from it, such as hasSubjectLayout, sees them set.
		certSync = super.createCertSync(policy);
		super.onCreate(sis);

		// Starts the first step right away: the CERT_IMPORT_V11 key makes requestData fetch the
		// auth code.
		showLoading(null, getResources().getString(R.string.str249),  CERT_IMPORT_V11);
	}

	/**
	 * 시작부분
	 */
	@Override
	protected void initPortraitUI2() {
		super.initPortraitUI2();
		titleText.setText(resources.getString(R.string.str514));
		subjectContent.setText(resources.getString(R.string.str530));
	}

	@Override
	protected void initLandscapeUI2() {
		super.initLandscapeUI2();
		backLeftImage.setBackgroundResource(R.drawable.title_edit);
		titleText.setText(resources.getString(R.string.str514));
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
		setContentLayout(R.layout.view_import11);
		confirmText = (TextView) findViewById(R.id.tv_import_confirm);
		// At this point authCode is normally still empty; updateUI refreshes this text once
		// CERT_IMPORT_V11 succeeds.
		confirmText.setText(AppUtil.getOrganizedAuthCode(authCode));

		// The policy's import info address, or an empty string if unset, is inserted into the
		// str538 template below.
		String certImportInfoUrl = policy.getString("CertImportInfoURL", "");

		importButton = (Button) findViewById(R.id.btn_import);
		importButton.setOnClickListener(this);
		String msg = resources.getString(R.string.str538);
		msg = String.format(msg, certImportInfoUrl);
		((TextView) findViewById(R.id.tv_cert_import)).setText(msg);
		return true;
	}

	/**
	 * Starts downloading and saving the certificate
	 */
	public void onClick(View view) {
		if (view.getId() == R.id.btn_import) {
			// Second step: the CERT_IMPORT_V11_SAVE key makes requestData download and store the
			// certificate for the current authCode.
			showLoading(null, getResources().getString(R.string.str251),  CERT_IMPORT_V11_SAVE);
		}
	}

	public void updateUI(IResultInfo result) {
		IniSafeLog.info("updateUI() UI 업데이트 호출");
		// A null result is what requestData posts for an unrecognised request key.
		if (result == null) {
			IniSafeLog.warn("updateUI() result 값이 Null 입니다.");
			return;
		}

		if (CERT_IMPORT_V11.equals(result.getRequest())) {
			// The cast holds because requestData only ever posts ResultBaseInfo objects or null.
			ResultBaseInfo resultBaseInfo = (ResultBaseInfo) result;
			int resultCode = result.getResultCode();
			if (resultCode == IResultInfo.PROCESS_SUCCESS) {
				// handleResponse has already stored the new code in authCode, so only the display
				// needs updating.
				confirmText.setText(AppUtil.getOrganizedAuthCode(authCode));
			}
			else {
				IniSafeLog.warn("인증서 가져오기 V1.1 : 인증서 번호를 얻는데 실패 했습니다.");
				// Failure to get a code ends the screen: confirming the dialog sets
				// PROCESS_RESULT_CANCELD and finishes.
				AlertDialog resultDialog = DialogFactory.createNoButton(this, R.string.str048, resultBaseInfo.getResult())
					.setPositiveButton(R.string.str007, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							setResult(PROCESS_RESULT_CANCELD);
							finish();
						}
					}).create();
				resultDialog.show();
			}
		}
		else if (CERT_IMPORT_V11_SAVE.equals(result.getRequest())) {
			ResultBaseInfo resultBaseInfo = (ResultBaseInfo) result;
			AlertDialog resultDialog;
			if (result.getResultCode() == IResultInfo.PROCESS_SUCCESS) {
				// On success the user is shown a dialog whose button runs SEND_SUCCESS, which
				// finishes the activity.
				resultDialog = openPrivacyPolicy().create();
			}
			else {
				IniSafeLog.warn("인증서 가져오기 V1.1 : 인증서 저장 실패 " + resultBaseInfo.getResult());
				resultDialog = DialogFactory.createNoButton(this, R.string.str048, resultBaseInfo.getResult())
					.setPositiveButton(R.string.str007, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							setResult(PROCESS_RESULT_CANCELD);
							finish();
						}
					}).create();
			}
			resultDialog.show();
		}
	}

	/**
	 * handles server requests
	 */
	public IResultInfo requestData(final Handler h, final String request) {
		IniSafeLog.info("dataRequest() 백그라운드 호출 " + request);
		// One Message per call; whichever callback fires fills obj and sends it once to h, where
		// updateUI picks it up by request key.
		final Message msg = new Message();
		if (CERT_IMPORT_V11.equals(request)) {
			certSync.getAuthCode_v11(new MoaSignResponseHandler() {
				public void handleError(String errorMessage) {
					msg.obj = new ResultBaseInfo(IResultInfo.PROCESS_ERROR, request, errorMessage);
					h.sendMessage(msg);
				}

				public void handleResponse(String result) {
					// Stores the server's code for the save step and for updateUI to display.
					authCode = result;
					msg.obj = new ResultBaseInfo(IResultInfo.PROCESS_SUCCESS, request, "");
					h.sendMessage(msg);
				}
			});
		}
		else if (CERT_IMPORT_V11_SAVE.equals(request)) {
			certSync.getCertificateFromServer(authCode, new MoaSignResponseHandler() {
				public void handleError(String errorMessage) {
					msg.obj = new ResultBaseInfo(IResultInfo.PROCESS_ERROR, request, errorMessage);
					h.sendMessage(msg);
				}

				public void handleResponse(String result) {
					// The download alone is not success; the outcome is decided by whether
					// saveCertificate stores the data under authCode.
					if (certSync.saveCertificate(result, authCode)) {
						msg.obj = new ResultBaseInfo(IResultInfo.PROCESS_SUCCESS, request, "");
					}
					else {
						msg.obj = new ResultBaseInfo(IResultInfo.PROCESS_ERROR, request, "");
					}
					h.sendMessage(msg);
				}
			});
		}
		else if (SEND_SUCCESS.equals(request)) {
			// No message goes to h for SEND_SUCCESS. Both callbacks finish with PROCESS_RESULT_OK,
			// so the activity ends whether or not the server accepts the report.
			certSync.sendSuccessResult("", new MoaSignResponseHandler() {
				public void handleError(String error) {
					setResult(PROCESS_RESULT_OK);
					finish();
					return;
				}

				public void handleResponse(String response) {
					setResult(PROCESS_RESULT_OK);
					finish();
					return;
				}
			});
		}
		else {
			// Unknown keys post a null obj, which updateUI ignores after logging.
			msg.obj = null;
			h.sendMessage(msg);
		}
		// Always null; results reach the UI only through the Handler message.
		return null;
	}

	/**
	 * handles onKeyDown
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (msg.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				IniSafeLog.info("onKeyDown : KEYCODE_BACK 이벤트 발생");
				// The back key opens the cancel dialog unless the screen was launched for
				// cert-list import. A missing purpose (-1) is also intercepted; other keys get
				// default handling.
				if (purpose != IniSafeMoaSignSDKConstant.PURPOSE_OF_INTENT_CERT_LIST_IMPORT) {
					createCancelDialog().show();
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, msg);
	}


	/**
	 * Request keys shared by showLoading, requestData and updateUI; each key must match in all
	 * three.
	 */
	private static final String CERT_IMPORT_V11 = "CERT_IMPORT_V11";
	private static final String CERT_IMPORT_V11_SAVE = "CERT_IMPORT_V11_SAVE";
	private static final String SEND_SUCCESS = "SEND_SUCCESS";


	/**
	 * Returns a builder without showing it; updateUI creates and shows the dialog.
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
