/*
 * Runs a certificate import from a scanned QR code: a button starts the QR scanner, the scan
 * result is handed to QRRelay in a background request that fetches certificate and private-key
 * bytes and stores them, and updateUI turns the outcome into a dialog. The flow is button, then
 * onActivityResult with request code 50, then requestData "CERT_QR_IMPORT", then updateUI, and on
 * success a second request "SEND_SUCCESS" reports back through CertSync. The scanIntent field
 * carries the scanner's result from onActivityResult to the background request. The activity
 * always ends with a result code: PROCESS_RESULT_OK, PROCESS_RESULT_CANCELD, or a failure code
 * from 991 to 995.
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
import com.lordara.moasign.client.component.result.IResultInfo;
import com.lordara.moasign.client.component.result.ResultBaseInfo;
import com.lordara.moasign.client.plugin.QRCodeFacade;
import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.facade.CertSync;
import com.lordara.moasign.client.sdk.facade.MoaSignResponseHandler;
import com.lordara.moasign.client.utils.CertUtil;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.x509.X509CertImpl;
import com.lordara.xsafe.cert.CertificateManager;
import com.lordara.xsafe.util.mlog.IniSafeLog;
import com.selvetra.qrrelay.QRRelay;
import com.selvetra.qrrelay.QRRelayException;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class QRImportActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "QRImportActivity";

	private MoaSignPolicy policy;

	private Intent scanIntent;

	/**
	 * Read from the "porpose_of_intent" extra, defaulting to -1; only the value -3 changes
	 * behaviour, in onKeyDown.
	 */
	private int purposeOfIntent;

	private Button importButton;

	private CertSync certSync;

	/**
	 * Passed unchanged to CertUtil.storeX509EntrySet; defaults to "0" when the policy lacks
	 * "StoreOption".
	 */
	private String storeOption;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		IniSafeLog.info("onCreate()");

		// All fields are filled before super.onCreate because hasSubjectLayout reads policy, so
		// the policy must already be set when that hook runs.
		Intent intent = getIntent();
		policy = intent.getExtras().getParcelable("policy");

		purposeOfIntent = intent.getIntExtra("porpose_of_intent", -1);

		certSync = createCertSync(policy);

		storeOption = policy.getString("StoreOption", "0");

		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				IniSafeLog.info("onKeyDown : KEYCODE_BACK 이벤트 발생");

				// With -3 the back key keeps its default behaviour; any other purpose shows a
				// cancel dialog and consumes the event.
				if (purposeOfIntent != -3)
					createCancelDialog().show();
				else
					return super.onKeyDown(keyCode, event);

				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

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
	protected boolean hasSubjectLayout() {
		setContentLayout(R.layout.view_qr_import);

		// The import URL is formatted into the instruction text; with no "QRCertImportInfoURL"
		// entry an empty string is inserted.
		String importURL = policy.getString("QRCertImportInfoURL", "");
		String strMsg = String.format(resources.getString(R.string.str532),
				importURL);
		TextView tv = (TextView) findViewById(R.id.tv_cert_import);
		tv.setText(strMsg);


		importButton = (Button) findViewById(R.id.btn_qr_import);
		importButton.setOnClickListener(this);

		return true;
	}

	@Override
	public IResultInfo requestData(Handler handler, String request) {

		IniSafeLog.info("dataRequest() 백그라운드 호출 " + request);
		Message msg = new Message();
		if ("CERT_QR_IMPORT".equals(request)) {
			try {
				ResultBaseInfo baseInfo;
				try {
					// scanIntent was stored by onActivityResult before this request was queued, so
					// it holds the scanner's "SCAN_RESULT".
					String strQRCode = scanIntent.getStringExtra("SCAN_RESULT");
					QRRelay qrRelay = new QRRelay(strQRCode, "shinhan.bks",
							this);
					byte[] cert = qrRelay.getCertByte();
					byte[] prikey = qrRelay.getKeyByte();

					CertUtil.storeX509EntrySet(new X509CertImpl(cert),
							new EncryptedPrivateKeyInfo(prikey), storeOption);

					msg.obj = new ResultBaseInfo(IResultInfo.PROCESS_SUCCESS, request, "");
					// Returns early after setting a success message; the finally block below still
					// sends it to the handler.
					return null;
				} catch (ClientProtocolException e) {
					IniSafeLog.warn(e.getMessage());

					baseInfo = new ResultBaseInfo(IResultInfo.PROCESS_ERROR, request, "991");
				} catch (QRRelayException e) {
					IniSafeLog.warn(e.getMessage());

					// A relay failure whose message is exactly "-3113" reports 992; every other
					// relay failure reports 993.
					if (String.valueOf(-3113).equals(e.getMessage()))
						baseInfo = new ResultBaseInfo(IResultInfo.PROCESS_ERROR, request, "992");
					else
						baseInfo = new ResultBaseInfo(IResultInfo.PROCESS_ERROR, request, "993");
				} catch (IOException e) {
					IniSafeLog.warn(e.getMessage());
					baseInfo = new ResultBaseInfo(IResultInfo.PROCESS_ERROR, request, "994");
				} catch (Exception e) {
					IniSafeLog.warn(e.getMessage());
					baseInfo = new ResultBaseInfo(IResultInfo.PROCESS_ERROR, request, "995");
				}
				msg.obj = baseInfo;
			} finally {
				// Runs on every path, so the handler receives exactly one message per import
				// attempt, success or failure.
				handler.sendMessage(msg);
			}

		} else if ("SEND_SUCCESS".equals(request)) {
			// Reloads certificates so the newly stored one is visible before success is reported;
			// this branch sends no handler message, and both callbacks below end the activity with
			// PROCESS_RESULT_OK even if reporting fails.
			CertificateManager.reloadCertificates();
			certSync.sendSuccessResult("", new MoaSignResponseHandler() {

				@Override
				public void handleResponse(String responseData) {
					setResult(PROCESS_RESULT_OK);
					finish();
				}

				@Override
				public void handleError(String errorMessage) {
					setResult(PROCESS_RESULT_OK);
					finish();
				}
			});
		}

		return null;
	}

	@Override
	public void updateUI(IResultInfo ro) {
		IniSafeLog.info("updateUI() UI 업데이트 호출");

		if (ro == null) {
			IniSafeLog.warn("updateUI() result 값이 Null 입니다.");
			return;
		}

		if ("CERT_QR_IMPORT".equals(ro.getRequest())) {
			AlertDialog.Builder dialog = null;
			if (ro.getResultCode() == IResultInfo.PROCESS_SUCCESS) {
				IniSafeLog.info("QR인증서 저장에 성공하였습니다.");
				dialog = openPrivacyPolicy();
			} else {

				// On failure the result string is one of the numeric codes set in requestData,
				// such as "994", so it parses as an int and becomes the activity result when the
				// dialog is confirmed.
				final int code = Integer.valueOf(((ResultBaseInfo) ro)
						.getResult());
				IniSafeLog.warn("QR인증서 저장에 실패하였습니다.");
				dialog = DialogFactory.createNoButton(this, R.string.str017,
						R.string.str510).setPositiveButton(R.string.str007,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								setResult(code);
								finish();

							}
						});

			}

			dialog.show();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_qr_import:
			initTaskHelper();
			break;
		}
	}

	private void initTaskHelper() {
		// Launches the scanner only if the QR library initialises; otherwise the user can only
		// acknowledge an error and the activity closes as cancelled.
		if (QRCodeFacade.initLibrary(this)) {
			startActivityForResult(QRCodeFacade.getScanIntent(this), 50);
		} else {
			DialogFactory
					.createNoButton(this, R.string.str017, R.string.str254)
					.setPositiveButton(R.string.str007,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									setResult(PROCESS_RESULT_CANCELD);
									finish();
								}
							}).show();
		}
	}

	@Override
	protected boolean isCalledFromWeb() {
		return policy != null;
	}

	/**
	 * Builds, but does not show, the success dialog; its button starts the "SEND_SUCCESS"
	 * background request.
	 */
	private AlertDialog.Builder openPrivacyPolicy() {
		return DialogFactory.createNoButton(this, R.string.str048,
				R.string.str241).setPositiveButton(R.string.str007,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String msg = resources.getString(R.string.str029);
						showLoading(null, msg, "SEND_SUCCESS");
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		IniSafeLog.info("onActivity Result에 진입했습니다.");

		// A null data intent, such as from a cancelled scan, starts no import and leaves the
		// screen as it was.
		if (requestCode == 50 && data != null) {
			scanIntent = data;

			String msg = resources.getString(R.string.str029);
			showLoading(null, msg, "CERT_QR_IMPORT");
		}
	}
}
