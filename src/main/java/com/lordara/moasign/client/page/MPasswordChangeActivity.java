/*
 * Changes the password of a selected certificate. Three keypad prompts each deliver an encrypted
 * value and its plain length into the fields through onActivityResult. The OK button validates
 * synchronously on the UI thread in a fixed order: all three entered, new equal to confirmation,
 * current password accepted, new password passing the policy complexity check, and new different
 * from current. Only then does it call manage.changePassword. Each failure ends in one dialog, and
 * the success dialog closes the screen. requestData and updateUI do no work here.
 */
package com.lordara.moasign.client.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordara.moasign.client.R;
import com.lordara.moasign.client.component.DialogFactory;
import com.lordara.moasign.client.component.list.CertUserInfo;
import com.lordara.moasign.client.component.result.IResultInfo;
import com.lordara.moasign.client.plugin.NFilterKeyboard;
import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.exception.MoaSignClientSdkException;
import com.lordara.moasign.client.sdk.facade.CertItem;
import com.lordara.moasign.client.sdk.facade.Manage;
import com.lordara.moasign.client.sdk.facade.MoaSignPasswordChecker;
import com.lordara.moasign.client.utils.AppUtil;
import com.lordara.moasign.client.utils.CertUtil;
import com.lordara.moasign.client.utils.PasswordCheckerUtil;
import com.lordara.xsafe.util.mlog.IniSafeLog;

public class MPasswordChangeActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "CertExportConfirmActivity";

	/**
	 * Request codes passed to NFilterKeyboard.show and routed back by onActivityResult, one per
	 * input field.
	 */
	public static final int INPUT_PASSWORD = 100;
	public static final int INPUT_NEW_PASSWORD = 101;
	public static final int INPUT_NEW_PASSWORD_CHANGE = 102;

	/**
	 * Encrypted "aesencdata" strings from the keypad. Each stays null until its prompt returns
	 * RESULT_OK.
	 */
	private String currentPassword;
	private String newPassword;
	private String newPasswordConfirm;
	private Button currentPasswordButton;
	private Button newPasswordButton;
	private Button newPasswordConfirmButton;
	private Button issueOkButton;

	/**
	 * Plain-text lengths reported by the keypad, used only for the masked button labels.
	 */
	private int currentPasswordLength = 0;
	private int newPasswordLength = 0;
	private int newPasswordConfirmLength = 0;

	private CertUserInfo certInfo;

	private int remainingAttempts = 4;

	private MoaSignPolicy policy;
	private Manage manage;

	/**
	 * Landscape also sets the title icon. Portrait sets only the texts.
	 */
	@Override
	protected void initLandscapeUI2() {
		super.initLandscapeUI2();

		backLeftImage.setBackgroundResource(R.drawable.title_issue);
		titleText.setText(this.resources.getString(R.string.str126));
		subjectContent.setText(this.resources.getString(R.string.str561));
	}

	@Override
	protected void initPortraitUI2() {
		super.initPortraitUI2();

		titleText.setText(this.resources.getString(R.string.str126));
		subjectContent.setText(this.resources.getString(R.string.str561));
	}

	/**
	 * Inflates view_password_change, wires the three input buttons and the OK button, and fills
	 * the certificate summary. It also sets the image content description from certInfo, so
	 * certInfo must already be set.
	 */
	@Override
	protected boolean hasSubjectLayout() {
		super.setContentLayout(R.layout.view_password_change);

		this.currentPasswordButton = (Button) findViewById(R.id.et_password);
		this.currentPasswordButton.setOnClickListener(this);
		this.currentPasswordButton.setText(AppUtil.getPasswordTypeStr(currentPasswordLength));

		this.newPasswordButton = (Button) findViewById(R.id.et_new_password);
		this.newPasswordButton.setOnClickListener(this);
		this.newPasswordButton.setText(AppUtil.getPasswordTypeStr(newPasswordLength));

		this.newPasswordConfirmButton = (Button) findViewById(R.id.et_new_password_confirm);
		this.newPasswordConfirmButton.setOnClickListener(this);
		this.newPasswordConfirmButton.setText(AppUtil.getPasswordTypeStr(newPasswordConfirmLength));

		this.issueOkButton = (Button) findViewById(R.id.btn_issue_ok);
		this.issueOkButton.setOnClickListener(this);

		ImageView certImage = (ImageView) findViewById(R.id.img_cert);
		TextView userName = (TextView) findViewById(R.id.text_cert_username);
		TextView certType = (TextView) findViewById(R.id.text_cert_use);
		TextView issuer = (TextView) findViewById(R.id.text_cert_issuer);
		TextView expireDate = (TextView) findViewById(R.id.text_cert_expiredate);

		certImage.setBackgroundResource(this.certInfo.getCertIcon());
		certImage.setContentDescription(this.certInfo.getImageDescription());

		userName.setText(this.certInfo.getUserName());
		certType.setText(this.certInfo.getCertificateType());
		issuer.setText(this.certInfo.getIssuerName());
		expireDate.setText(this.certInfo.getExpireDate());

		return true;
	}

	@Override
	protected boolean isCalledFromWeb() {
		// True exactly when a "policy" extra was supplied.
		if (policy != null)
			return true;

		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		IniSafeLog.info("onActivity Result에 진입했습니다.");

		// All three codes share one branch. The code then picks which field, length and button to
		// update. A canceled keypad leaves the previous value in place.
		switch (requestCode) {
			case INPUT_PASSWORD:
			case INPUT_NEW_PASSWORD:
			case INPUT_NEW_PASSWORD_CHANGE: {

				if (resultCode == Activity.RESULT_OK) {
					String encryptedString = intent.getStringExtra("aesencdata");
					IniSafeLog.debug("암호화된 데이터를 수신했습니다.");

					int plainTxtLenth = intent.getIntExtra("plaintxtlength", 0);
					IniSafeLog.debug("실제 입력된 문자열의 길이는 :: " + plainTxtLenth);

					Button passwordButton = null;

					if (requestCode == INPUT_PASSWORD) {
						currentPassword = encryptedString;
						currentPasswordLength = plainTxtLenth;
						passwordButton = currentPasswordButton;
						plainTxtLenth = currentPasswordLength;

					} else if (requestCode == INPUT_NEW_PASSWORD) {
						newPassword = encryptedString;
						newPasswordLength = plainTxtLenth;
						passwordButton = newPasswordButton;
						plainTxtLenth = newPasswordLength;

					} else {
						newPasswordConfirm = encryptedString;
						newPasswordConfirmLength = plainTxtLenth;
						passwordButton = newPasswordConfirmButton;
						plainTxtLenth = newPasswordConfirmLength;

					}

					// Relabels only the button that matches the request code, using the reported
					// length.
					passwordButton.setText(AppUtil.getPasswordTypeStr(plainTxtLenth));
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
			case R.id.et_password: {

				String language = AppUtil.getISO3Locale(resources);
				String title = resources.getString(R.string.str230);
				// All three fields use MAX_LENGTH_PASSWORD and the same key argument. Only the title
				// and the request code differ.
				int maxLength = MAX_LENGTH_PASSWORD;

				// Opens the secure keypad for the current password. Its result returns under
				// INPUT_PASSWORD.
				NFilterKeyboard.show(MPasswordChangeActivity.this, currentPasswordButton, 6868156910171058480L, title, language, maxLength, moaSignApplication.getTileLogo(),
						INPUT_PASSWORD);

				break;
			}

			case R.id.et_new_password: {

				String language = AppUtil.getISO3Locale(resources);
				String title = resources.getString(R.string.str227);
				int maxLength = MAX_LENGTH_PASSWORD;

				NFilterKeyboard.show(MPasswordChangeActivity.this, newPasswordButton, 6868156910171058480L, title, language, maxLength, moaSignApplication.getTileLogo(),
						INPUT_NEW_PASSWORD);

				break;
			}

			case R.id.et_new_password_confirm: {

				String language = AppUtil.getISO3Locale(resources);
				String title = resources.getString(R.string.str228);
				int maxLength = MAX_LENGTH_PASSWORD;

				NFilterKeyboard.show(MPasswordChangeActivity.this, newPasswordConfirmButton, 6868156910171058480L, title, language, maxLength, moaSignApplication.getTileLogo(),
						INPUT_NEW_PASSWORD_CHANGE);

				break;
			}

			case R.id.btn_issue_ok: {

				AlertDialog.Builder builder = null;

				// Missing inputs are reported in field order: current, then new, then
				// confirmation. Only the first missing one is shown.
				if (this.currentPassword == null) {
					builder = DialogFactory.createOneButton(this, R.string.str243, R.string.str244, R.string.str007);
					builder.show();
				} else if (this.newPassword == null) {
					builder = DialogFactory.createOneButton(this, R.string.str243, R.string.str245, R.string.str007);
					builder.show();
				} else if (this.newPasswordConfirm == null) {
					builder = DialogFactory.createOneButton(this, R.string.str243, R.string.str246, R.string.str007);
					builder.show();
				} else {

					// The comparison is made on the stored encrypted strings as received from the
					// keypad.
					if (this.newPassword.equals(this.newPasswordConfirm)) {

						CertItem certItem = this.certInfo.getCertItem();

						try {
							// The current password must pass checkPassword before the new one is
							// examined. A rejection shows str035.
							if (this.manage.checkPassword(certItem, this.currentPassword, true) && remainingAttempts >= 0) {

								// The negated isPrivateCert result is passed to
								// checkPasswordComplexity together with the policy from onCreate
								// and the job name "chgpwd". A false return shows str574, the same
								// message used when changePassword itself returns false.
								boolean isSecondPassword = CertUtil.isPrivateCert(certItem);

								MoaSignPasswordChecker checker = new MoaSignPasswordChecker(this.policy);

								boolean isRightFormat = checker.checkPasswordComplexity(this.newPassword, "chgpwd", !isSecondPassword, true);

								if (!isRightFormat) {
									IniSafeLog.warn("패스워드 변경에 실패하였습니다.");
									builder = DialogFactory.createOneButton(this, R.string.str243, R.string.str574, R.string.str007);
								} else {

									// A new password equal to the current one is rejected before
									// changePassword is called.
									if (this.currentPassword.equals(this.newPassword)) {
										builder = DialogFactory.createOneButton(this, R.string.str243, R.string.str584, R.string.str007);
									} else {

										// The third-party change runs only after every earlier
										// check has passed. On success, the dialog's button
										// finishes the activity.
										boolean isChangeSuccess = this.manage.changePassword(certItem, this.currentPassword, this.newPassword, true);

										if (isChangeSuccess) {
											IniSafeLog.info("패스워드 변경에 성공하였습니다.");
											builder = DialogFactory.createNoButton(this, R.string.str243, R.string.str036);
											builder.setPositiveButton(R.string.str007, new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {

													finish();
												}
											});

										} else {
											IniSafeLog.warn("패스워드 변경에 실패하였습니다.");
											builder = DialogFactory.createOneButton(this, R.string.str243, R.string.str574, R.string.str007);
										}
									}

								}

							} else {
								IniSafeLog.warn("기존 인증서 암호가 맞지 않습니다.");
								builder = DialogFactory.createOneButton(this, R.string.str243, R.string.str035, R.string.str007);
							}

							builder.show();

						} catch (MoaSignClientSdkException e) {
							// SDK exceptions from checkPassword, the complexity check or
							// changePassword all end here. Code 2023 changes only the log text.
							// The dialog always shows the guide message built by
							// PasswordCheckerUtil.
							int errorCode = e.getErrorCode();
							String errorMessage = e.getErrorMessage();
							String checkedGuideMessage = PasswordCheckerUtil.getCheckedGuideMessage(resources, errorCode, errorMessage);
							if (errorCode == 2023) {
								IniSafeLog.debug("패스워드 체크 개인키 오류" + e.getMessage());
							} else {
								IniSafeLog.debug("패스워드 체크 " + e.getMessage());
							}

							builder = DialogFactory.createOneButton(this, R.string.str243, checkedGuideMessage, R.string.str007);
							builder.show();

						}

					} else {
						builder = DialogFactory.createOneButton(this, R.string.str243, R.string.str226, R.string.str007);
						builder.show();
					}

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
		// any base-class setup runs.
		this.certInfo = (CertUserInfo) getIntent().getExtras().getSerializable("selectedCert");
		this.policy = (MoaSignPolicy) this.getIntent().getExtras().getParcelable("policy");

		manage = super.createManage(policy);

		super.onCreate(savedInstanceState);
	}

	@Override
	public IResultInfo requestData(Handler handler, String strJob) {
		return null;
	}

	@Override
	public void updateUI(IResultInfo resultObject) {
		// 백그라운드 작업이 완료되면 호출되는 메소드
	}
}
