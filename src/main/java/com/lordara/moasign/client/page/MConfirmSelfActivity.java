/*
 * Lets the user prove ownership of a selected certificate by entering a resident number and the
 * certificate password on a secure keypad, then checking both against the certificate. onCreate
 * reads the certificate and an optional policy from the intent extras and builds the Manage facade
 * before the base class runs. Each keypad result comes back through onActivityResult as an
 * encrypted string plus its plain length. The confirm button either checks an SDCARD password on
 * the UI thread first or goes straight to a loading job. The "VID_CHECK" job is what requestData
 * turns into a ResultBaseInfo through checkVid and what updateUI turns into a dialog.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.lordara.moasign.client.R;
import com.lordara.moasign.client.component.DialogFactory;
import com.lordara.moasign.client.component.list.CertUserInfo;
import com.lordara.moasign.client.component.result.IResultInfo;
import com.lordara.moasign.client.component.result.ResultBaseInfo;
import com.lordara.moasign.client.plugin.NFilterKeyboard;
import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.exception.MoaSignClientSdkException;
import com.lordara.moasign.client.sdk.facade.CertItem;
import com.lordara.moasign.client.sdk.facade.Manage;
import com.lordara.moasign.client.utils.AppUtil;
import com.lordara.moasign.client.utils.PasswordCheckerUtil;
import com.lordara.xsafe.cert.INIXSAFEException;
import com.lordara.xsafe.util.mlog.IniSafeLog;

public class MConfirmSelfActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "CertExportConfirmActivity";

	public static final int INPUT_CERT_PASSWORD = 101;
	public static final int INPUT_RESIDENT_NUMBER = 100;
	/**
	 * Sentinel that checkVid returns on success. Every other return value is a localized error
	 * message, so callers compare against this constant rather than testing for null.
	 */
	public static final String CHECK_VID_SUCCESS = "SUCCESS";

	/**
	 * Both hold the encrypted "aesencdata" string from the keypad, not plaintext, and stay null
	 * until the user completes that prompt with RESULT_OK.
	 */
	private String residentNumber;
	private String certPassword;
	
	private Button residentNumberButton;
	private Button certPasswordButton;
	private Button confirmButton;

	/**
	 * Plain-text lengths reported by the keypad, used only to draw the masked text on the buttons.
	 * They start at 0 before any input.
	 */
	private int residentNumberLength = 0;
	private int certPasswordLength = 0;

	private CertUserInfo certInfo;

	/**
	 * Counts down on each wrong SDCARD password. The wrong tries show 4, 3, 2 and 1 in turn,
	 * decrementing after each message, so the fifth wrong try (count 0) shows the exit dialog
	 * instead.
	 */
	private int remainingAttempts = 4;

	private MoaSignPolicy policy;
	private Manage manage;

	/**
	 * Runs for the "VID_CHECK" job and returns either CHECK_VID_SUCCESS or a message to display. A
	 * missing resident number is reported before a missing password. An INIXSAFEException is
	 * caught and leaves isCheckVid false, so a library failure produces the same str043 message as
	 * a mismatch.
	 */
	private String checkVid() {

		String message = null;

		if (residentNumber == null) {
			message = resources.getString(R.string.str154);
			return message;
		}

		if (certPassword == null) {
			message = resources.getString(R.string.str006);
			return message;
		}

		boolean isCheckVid = false;

		try {
			isCheckVid = this.manage.checkVID(this.certInfo.getCertItem(), this.residentNumber, this.certPassword);
		} catch (INIXSAFEException e) {
			e.printStackTrace();
		}

		if (isCheckVid) {
			return CHECK_VID_SUCCESS;
		} else {
			return resources.getString(R.string.str043);
		}
	}

	/**
	 * The landscape layout also sets the title icon. The portrait variant below sets only the two
	 * texts.
	 */
	@Override
	protected void initLandscapeUI2() {
		super.initLandscapeUI2();

		backLeftImage.setBackgroundResource(R.drawable.title_self);
		titleText.setText(this.resources.getString(R.string.str557));
		subjectContent.setText(this.resources.getString(R.string.str558));
	}

	@Override
	protected void initPortraitUI2() {
		super.initPortraitUI2();

		titleText.setText(this.resources.getString(R.string.str557));
		subjectContent.setText(this.resources.getString(R.string.str558));
	}

	/**
	 * Inflates view_confirm_self, wires all three buttons to onClick and fills the certificate
	 * summary from certInfo, so certInfo must already be set. The input buttons show masked text
	 * built from the stored lengths, which are 0 on first display.
	 */
	@Override
	protected boolean hasSubjectLayout() {
		super.setContentLayout(R.layout.view_confirm_self);

		this.residentNumberButton = (Button) findViewById(R.id.et_resident_number);
		this.residentNumberButton.setOnClickListener(this);
		this.residentNumberButton.setText(AppUtil.getPasswordTypeStr(residentNumberLength));

		this.certPasswordButton = (Button) findViewById(R.id.et_cert_password);
		this.certPasswordButton.setOnClickListener(this);
		this.certPasswordButton.setText(AppUtil.getPasswordTypeStr(certPasswordLength));

		this.confirmButton = (Button) findViewById(R.id.btn_confirm_self);
		this.confirmButton.setOnClickListener(this);

		ImageView certImage = (ImageView) findViewById(R.id.img_cert);
		TextView userName = (TextView) findViewById(R.id.text_cert_username);
		TextView certType = (TextView) findViewById(R.id.text_cert_use);
		TextView issuer = (TextView) findViewById(R.id.text_cert_issuer);
		TextView expireDate = (TextView) findViewById(R.id.text_cert_expiredate);

		certImage.setBackgroundResource(this.certInfo.getCertIcon());

		userName.setText(this.certInfo.getUserName());
		certType.setText(this.certInfo.getCertificateType());
		issuer.setText(this.certInfo.getIssuerName());
		expireDate.setText(this.certInfo.getExpireDate());

		return true;
	}

	@Override
	protected boolean isCalledFromWeb() {
		// True exactly when a "policy" extra was passed to this activity.
		if (policy != null)
			return true;

		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		IniSafeLog.info("onActivity Result에 진입했습니다.");

		// The request codes match those given to NFilterKeyboard.show in onClick. A result other
		// than RESULT_OK leaves the earlier value and label untouched. A missing length extra
		// falls back to 0.
		switch (requestCode) {
			case INPUT_RESIDENT_NUMBER: {
				if (resultCode == Activity.RESULT_OK) {
					String encryptedString = intent.getStringExtra("aesencdata");
					IniSafeLog.debug("암호화된 데이터를 수신했습니다.");

					int plainTxtLenth = intent.getIntExtra("plaintxtlength", 0);
					IniSafeLog.debug("실제 입력된 문자열의 길이는 :: " + plainTxtLenth);

					// Replaces any earlier entry, so only the last completed keypad input is
					// checked.
					residentNumber = encryptedString;

					residentNumberLength = plainTxtLenth;
					residentNumberButton.setText(AppUtil.getPasswordTypeStr(residentNumberLength));

				}
				break;
			}

			case INPUT_CERT_PASSWORD: {
				if (resultCode == Activity.RESULT_OK) {

					String encryptedString = intent.getStringExtra("aesencdata");
					IniSafeLog.debug("암호화된 데이터를 수신했습니다.");

					int plainTxtLenth = intent.getIntExtra("plaintxtlength", 0);
					IniSafeLog.debug("실제 입력된 문자열의 길이는 :: " + plainTxtLenth);

					certPassword = encryptedString;
					certPasswordLength = plainTxtLenth;
					certPasswordButton.setText(AppUtil.getPasswordTypeStr(certPasswordLength));

				}
				break;
			}

			default: {

				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
			case R.id.et_resident_number: {

				String language = AppUtil.getISO3Locale(resources);

				String title = resources.getString(R.string.str555);

				// Opens the secure keypad capped at MAX_LENGTH_RESIDENT. Its result returns under
				// INPUT_RESIDENT_NUMBER.
				NFilterKeyboard.show(MConfirmSelfActivity.this, residentNumberButton, -2516352365369848050L, title, language,
						MAX_LENGTH_RESIDENT, moaSignApplication.getTileLogo(), INPUT_RESIDENT_NUMBER);
				break;
			}

			case R.id.et_cert_password: {

				String language = AppUtil.getISO3Locale(resources);

				String title;
				int maxLength;

				// Certificates stored on "SDCARD" use the certificate password prompt with
				// MAX_LENGTH_PASSWORD. Any other storage uses the USIM password prompt with MAX_LENGTH_PIN.
				if ("SDCARD".equals(this.certInfo.getStorageType())) {
					title = resources.getString(R.string.str230);
					maxLength = MAX_LENGTH_PASSWORD;
				} else {
					title = resources.getString(R.string.str_usim_password);
					maxLength = MAX_LENGTH_PIN;
				}

				NFilterKeyboard.show(MConfirmSelfActivity.this, certPasswordButton, 6868156910171058480L, title, language, maxLength, moaSignApplication.getTileLogo(),
						INPUT_CERT_PASSWORD);
				break;
			}

			case R.id.btn_confirm_self: {
				// The password is captured once here and used for the SDCARD check below. The
				// background checkVid reads the field again.
				final String userCertPassword = this.certPassword;
				AlertDialog.Builder builder = null;

				if ("SDCARD".equals(this.certInfo.getStorageType())) {
					CertItem certItem = this.certInfo.getCertItem();
					try {
						// Only SDCARD certificates get this local password check. When it passes,
						// the loading screen starts with the job tag "VID_CHECK", the tag that
						// requestData and updateUI test for.
						if (this.manage.checkPassword(certItem, userCertPassword, true) && remainingAttempts >= 0) {
							showLoading(null, resources.getString(R.string.str589), "VID_CHECK");
						} else {
							if (remainingAttempts > 0) {
								// The count is formatted into the message before the decrement.
								// With 4 remaining, the user sees 4 and the field becomes 3.
								String guideMessage = String.format(resources.getString(R.string.str232), remainingAttempts);
								remainingAttempts -= 1;
								builder = DialogFactory.createOneButton(this, R.string.str170, guideMessage, R.string.str007);
							} else {
								builder = DialogFactory.createNoButton(this, R.string.str170, R.string.str242);
								builder.setPositiveButton(R.string.str007, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {

										// The exit path returns PROCESS_RESULT_CANCELD with
										// "isExit" set to true, then closes this screen.
										Intent intent = new Intent();
										intent.putExtra("isExit", true);
										setResult(PROCESS_RESULT_CANCELD, intent);
										finish();
									}
								});
							}

							builder.show();

						}
					} catch (MoaSignClientSdkException e) {
						// An SDK exception is turned into a guide message by PasswordCheckerUtil
						// from its code and text. This path does not decrement remainingAttempts.
						IniSafeLog.debug(e.getErrorMessage());

						int errorCode = e.getErrorCode();
						String errorMessage = e.getErrorMessage();
						String checkedGuideMessage = PasswordCheckerUtil.getCheckedGuideMessage(resources, errorCode, errorMessage);

						DialogFactory.createOneButton(this, R.string.str170, checkedGuideMessage, R.string.str007).show();
					}

				} else {
					// Other storage types skip the local check and start the job tag
					// "PASSWORD_CHECK". requestData builds a result only for "VID_CHECK", so for
					// this tag it sends the message with no result object.
					showLoading(null, resources.getString(R.string.str590), "PASSWORD_CHECK");
				}

				break;
			}

			default: {

				break;
			}

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		IniSafeLog.info("onCreate()");

		// The extras are read and manage is built before super.onCreate, so they are set before
		// any base-class setup runs. A missing "policy" extra leaves policy null, which makes
		// isCalledFromWeb return false.
		this.certInfo = (CertUserInfo) getIntent().getExtras().getSerializable("selectedCert");
		this.policy = (MoaSignPolicy) this.getIntent().getExtras().getParcelable("policy");

		manage = super.createManage(policy);
		this.certInfo.getStorageType();

		super.onCreate(savedInstanceState);
	}

	@Override
	public IResultInfo requestData(Handler handler, String strJob) {
		IniSafeLog.info("dataRequest() 백그라운드 호출 " + strJob);

		Message message = Message.obtain();

		if ("VID_CHECK".equals(strJob)) {

			String resultJob = this.checkVid();

			if (CHECK_VID_SUCCESS.equals(resultJob)) {

				ResultBaseInfo result = new ResultBaseInfo(IResultInfo.PROCESS_SUCCESS, strJob, resultJob);
				message.obj = result;

			} else {

				ResultBaseInfo result = new ResultBaseInfo(IResultInfo.PROCESS_ERROR, strJob, resultJob);
				message.obj = result;

			}

		}

		handler.sendMessage(message);

		return null;
	}

	/**
	 * A null result is only logged. A successful "VID_CHECK" shows a dialog whose button finishes
	 * the activity. A failed one shows the message text from checkVid. Any other request shows its
	 * result text under the USIM password title.
	 */
	@Override
	public void updateUI(IResultInfo resultObject) {

		IniSafeLog.info("updateUI() UI 업데이트 호출");

		if (resultObject == null) {
			IniSafeLog.warn("updateUI() result 값이 Null 입니다.");
		} else {
			AlertDialog.Builder builder = null;
			if ("VID_CHECK".equals(resultObject.getRequest())) {

				ResultBaseInfo result = (ResultBaseInfo) resultObject;
				if (CHECK_VID_SUCCESS.equals(result.getResult())) {

					builder = DialogFactory.createNoButton(this, R.string.str247, R.string.str042);

					builder.setPositiveButton(R.string.str007, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							finish();
						}
					});

				} else {

					builder = DialogFactory.createOneButton(this, R.string.str247, result.getResult(), R.string.str007);

				}

			} else {

				ResultBaseInfo result = (ResultBaseInfo) resultObject;

				result.getResultCode();

				builder = DialogFactory.createOneButton(this, R.string.str_usim_password_title1, result.getResult(), R.string.str007);

			}

			builder.show();
		}
	}
}
