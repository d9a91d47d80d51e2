/*
 * Renews a selected certificate. The user enters the current password, a new password and its
 * confirmation through a secure keyboard, and CertCenter issues and saves the renewed certificate.
 * onCreate reads the policy and the selected certificate from the intent extras and builds
 * CertCenter and CertSync before the base class lays out the form. Each keyboard returns an
 * encrypted value and its plain length to onActivityResult, which stores them by request code. The
 * confirm button checks those fields, verifies the old password with CertSync and the new one
 * against the policy, then starts "CERT_UPDATE". A success dialog in updateUI leads to
 * "SEND_SUCCESS" and then a finish with PROCESS_RESULT_OK.
 */
package com.lordara.moasign.client.page;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordara.core.exception.IniSafeException;
import com.lordara.moasign.client.R;
import com.lordara.moasign.client.component.DialogFactory;
import com.lordara.moasign.client.component.list.CertUserInfo;
import com.lordara.moasign.client.component.result.IResultInfo;
import com.lordara.moasign.client.component.result.ResultBaseInfo;
import com.lordara.moasign.client.component.result.ResultCMPInfo;
import com.lordara.moasign.client.component.result.ResultMoaSignExceptionInfo;
import com.lordara.moasign.client.plugin.NFilterKeyboard;
import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.exception.MoaSignClientSdkException;
import com.lordara.moasign.client.sdk.facade.CertCenter;
import com.lordara.moasign.client.sdk.facade.CertItem;
import com.lordara.moasign.client.sdk.facade.CertSync;
import com.lordara.moasign.client.sdk.facade.ICertCenterResponseHandler;
import com.lordara.moasign.client.sdk.facade.MoaSignPasswordChecker;
import com.lordara.moasign.client.sdk.facade.MoaSignResponseHandler;
import com.lordara.moasign.client.utils.AppUtil;
import com.lordara.moasign.client.utils.CertUtil;
import com.lordara.moasign.client.utils.PasswordCheckerUtil;
import com.lordara.xsafe.iniplugin.CMPResult;
import com.lordara.xsafe.util.mlog.IniSafeLog;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 인증서 갱신창
 * 
 */
public class CertUpdateActivity extends BaseActivity implements View.OnClickListener
{
	public static final String		TAG						= "CertUpdateActivity";

	private MoaSignPolicy			policy;
	private CertSync				certSync;
	private CertCenter				certCenter;

	/**
	 * Set from the "selectedCert" extra in onCreate before super.onCreate, because both
	 * hasSubjectLayout and the renewal request read it.
	 */
	private CertUserInfo			selectedCert;

	private Button					issueButton;
	private Button					passwordButton;
	private Button					newPasswordButton;
	private Button					confirmPasswordButton;

	/**
	 * These are the plain-text lengths reported by the keyboard. They only set the masked text
	 * shown on each button, and 0 stands for an empty field.
	 */
	private int						passwordLength			= 0;
	private int						newPasswordLength		= 0;
	private int						confirmPasswordLength	= 0;

	// NFilter Intent 요청코드
	public static final int			INPUT_PASSWORD			= 100;
	public static final int			INPUT_NEW_PASSWORD		= 101;
	public static final int			INPUT_NEW_PASSWORD_CHANGE=102;

	// 갱신에 필요한 값들
	private String					password;
	/**
	 * These hold the encrypted strings returned by the keyboard, not plain text. null means the
	 * field was never filled, and openPrivacyPolicy checks that first.
	 */
	private String					newPassword;
	private String					confirmPassword;
	/**
	 * Counts wrong old-password attempts. Each miss shows str232 with the current count and then
	 * decrements it, so the user sees 4, 3, 2, 1. On the fifth miss the count is 0, and the exit
	 * dialog finishes the activity with isExit set to true.
	 */
	private int						remainingAttempts		= 4;

	/**
	 * Formats the renewed certificate's expiry for the success text as a four-digit year, month
	 * and day separated by dots, using the device's default locale.
	 */
	private SimpleDateFormat		dateFormat				= new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());

	/**
	 * Builds the renewal success dialog around the given text. Its button starts "SEND_SUCCESS"
	 * with a progress message, so the activity finishes only after that result reaches updateUI.
	 */
	private AlertDialog.Builder buildMessageDialog(String infoMsg)
	{
		return DialogFactory.createNoButton(this, R.string.str217, infoMsg)
				.setPositiveButton(R.string.str007, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						String progressMessage = resources.getString(R.string.str029);
						showLoading(null, progressMessage, "SEND_SUCCESS");
					}
				});
	}

	/**
	 * Despite its name, this checks the form when confirm is pressed. The first empty field
	 * produces an error dialog, or a new/confirm mismatch does, comparing the encrypted strings
	 * from the keyboard. Otherwise it moves on to the password checks.
	 */
	private void openPrivacyPolicy()
	{
		// 패스워드를 입력하지 않으면
		AlertDialog.Builder dialog = null;
		int messageId = 0;
		if (password == null)
		{
			messageId = R.string.str244;
			dialog = DialogFactory.createOneButton(this, R.string.str243, messageId, R.string.str007);
		}
		else if (newPassword == null)
		{
			// 새 암호를 입력하지 않거나
			messageId = R.string.str245;
			dialog = DialogFactory.createOneButton(this, R.string.str243, messageId, R.string.str007);
		}
		else if (confirmPassword == null)
		{
			// 새 암호 확인을 입력하지 않으면
			messageId = R.string.str246;
			dialog = DialogFactory.createOneButton(this, R.string.str243, messageId, R.string.str007);
		}
		// 인증서 암호 & 확인 암호가 일치하지 않으면
		else if (!newPassword.equals(confirmPassword))
		{
			messageId = R.string.str226;
			dialog = DialogFactory.createOneButton(this, R.string.str243, messageId, R.string.str007);
		}
		else
		{
			// 입력한 패스워드 유효성 검사
			boolean isSuccess = false;
			CertItem certItem = selectedCert.getCertItem();
			String oldPwd = password;
			try {
				// The old password is checked with CertSync. Both a false result and a thrown
				// exception keep the user on the form with an explanatory dialog.
				isSuccess = certSync.checkPassword(certItem, oldPwd, true);
				if (!isSuccess || remainingAttempts < 0) {
					String message = null;
					if (remainingAttempts > 0) {
						message = String.format(resources.getString(R.string.str232), remainingAttempts);
						remainingAttempts--;
						dialog = DialogFactory
								.createOneButton(this, R.string.str243, message, R.string.str007);
					}
					else {
						dialog = DialogFactory
								.createNoButton(this, R.string.str243, R.string.str242)
								.setPositiveButton(R.string.str007,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												Intent data = new Intent();
												data.putExtra("isExit", true);
												setResult(PROCESS_RESULT_CANCELD, data);
												finish();
											}
										});
					}
				} else {
					// Holds the inverse of CertUtil.isPrivateCert for this certificate and is
					// passed unchanged to the complexity check.
					boolean isPrivateCert = !CertUtil.isPrivateCert(certItem);
					// 새로운 비밀번호 유효성 검증.
					MoaSignPasswordChecker passwordChecker = new MoaSignPasswordChecker(policy);
					// When the new password passes the policy check, renewal starts with a
					// progress dialog. On a false result this method shows nothing. The return is
					// needed because dialog is still null on this path.
					if (passwordChecker.checkPasswordComplexity(newPassword, "update", isPrivateCert, true)) {
						String infoMessage = getResources().getString(R.string.str100);
						showLoading(null, infoMessage, "CERT_UPDATE");
					}
					return;
				}
			} catch (MoaSignClientSdkException e) {
				// Exceptions from either check become a user guide message, built by
				// PasswordCheckerUtil from the error code and text. Error code 2023 only changes
				// the log wording to mention the private key.
				int errorCode = e.getErrorCode();
				String errorMessage = e.getErrorMessage();
				String message = PasswordCheckerUtil.getCheckedGuideMessage(resources,
						errorCode, errorMessage);

				IniSafeLog.debug("패스워드 체크 " + e.getMessage());
				String formatString = "패스워드 체크 %s";
				if (errorCode == 2023) {
					formatString = "패스워드 체크 개인키 오류%s";
				}
				IniSafeLog.debug(String.format(formatString, e.getMessage()));
				dialog = DialogFactory.createOneButton(this, R.string.str243, message,
						R.string.str007);
			}
		}

		dialog.show();
	}

	@Override
	protected void initLandscapeUI2()
	{
		super.initLandscapeUI2();
		backLeftImage.setBackgroundResource(R.drawable.title_renew);
		titleText.setText(resources.getString(R.string.str544));
		subjectContent.setText(resources.getString(R.string.str545));
	}

	@Override
	protected void initPortraitUI2()
	{
		super.initPortraitUI2();
		titleText.setText(resources.getString(R.string.str544));
		subjectContent.setText(resources.getString(R.string.str545));
	}

	@Override
	protected boolean hasSubjectLayout()
	{
		// The button texts come from the stored lengths, so a rebuilt layout still shows how many
		// characters were entered in each field.
		super.setContentLayout(R.layout.view_cert_update);
		passwordButton = (Button) findViewById(R.id.et_password);
		passwordButton.setOnClickListener(this);
		passwordButton.setText(AppUtil.getPasswordTypeStr(passwordLength));

		newPasswordButton = (Button) findViewById(R.id.et_new_password);
		newPasswordButton.setOnClickListener(this);
		newPasswordButton.setText(AppUtil.getPasswordTypeStr(newPasswordLength));

		confirmPasswordButton = (Button) findViewById(R.id.et_new_password_confirm);
		confirmPasswordButton.setOnClickListener(this);
		confirmPasswordButton.setText(AppUtil.getPasswordTypeStr(confirmPasswordLength));

		issueButton = (Button) findViewById(R.id.btn_issue_ok);
		issueButton.setOnClickListener(this);

		ImageView certImageView = (ImageView) findViewById(R.id.img_cert);
		TextView certUserNameTextView = (TextView) findViewById(R.id.text_cert_username);
		TextView certUseTextView = (TextView) findViewById(R.id.text_cert_use);
		TextView certProviderTextView = (TextView) findViewById(R.id.text_cert_issuer);
		TextView certExpireDateTextView = (TextView) findViewById(R.id.text_cert_expiredate);
		certImageView.setBackgroundResource(selectedCert.getCertIcon());
		certImageView.setContentDescription(selectedCert.getImageDescription());
		certUserNameTextView.setText(selectedCert.getUserName());
		certUseTextView.setText(selectedCert.getCertificateType());
		certProviderTextView.setText(selectedCert.getIssuerName());
		certExpireDateTextView.setText(selectedCert.getExpireDate());

		// 갱신 안내 메시지 출력
		TextView cert_expire_noti = (TextView) findViewById(R.id.text_cert_expire_noti);
		// A certState of 2 shows the expired notice, 1 shows the renewal notice with the expiry
		// date filled in, and any other state hides the notice line.
		if (selectedCert.getCertState() == 2)
		{
			// 만료
			cert_expire_noti.setText(R.string.str525);
		}
		else if (selectedCert.getCertState() == 1)
		{
			// 갱신
			cert_expire_noti.setText(String.format(resources.getString(R.string.str524), selectedCert.getExpireDate()));
		}
		else
		{
			cert_expire_noti.setVisibility(View.GONE);
		}

		return true;
	}

	@Override
	protected boolean isCalledFromWeb()
	{
		return (policy != null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		IniSafeLog.info("onActivity Result에 진입했습니다.");
		// Only RESULT_OK changes anything; a cancelled keyboard leaves the stored value and its
		// button unchanged.
		if (resultCode == RESULT_OK)
		{
			// 암호화된 인증서 비밀번호
			String aesencdata = data.getStringExtra("aesencdata");
			IniSafeLog.debug("암호화된 데이터는 :: " + (aesencdata == null ? "null" : "****"));
			// 실제로 입력된 문자열의 길이
			int plaintxtlength = data.getIntExtra("plaintxtlength", 0);
			IniSafeLog.debug("실제 입력된 문자열의 길이는 :: " + plaintxtlength);

			Button targetButton;
			int targetLength;
			// Any request code other than INPUT_PASSWORD and INPUT_NEW_PASSWORD is routed to the
			// confirmation field.
			if (requestCode == INPUT_PASSWORD) {
				password = aesencdata;
				passwordLength = plaintxtlength;
				targetButton = passwordButton;
				targetLength = passwordLength;
			} else if(requestCode == INPUT_NEW_PASSWORD){
				newPassword = aesencdata;
				newPasswordLength = plaintxtlength;
				targetButton = newPasswordButton;
				targetLength = newPasswordLength;
			} else {
				confirmPassword = aesencdata;
				confirmPasswordLength = plaintxtlength;
				targetButton = confirmPasswordButton;
				targetLength = confirmPasswordLength;
			}
			targetButton.setText(AppUtil.getPasswordTypeStr(targetLength));
		}
	}

	/**
	 * Each password button opens NFilterKeyboard with its own prompt string, passes the ISO3
	 * locale as the argument named title, and sends the request code that onActivityResult uses to
	 * route the result back. The confirm button runs the checks in openPrivacyPolicy.
	 */
	public void onClick(View v)
	{
		Bitmap tileLogo = null;
		String title;
		String tag;
		Button target;
		int requestCode;
		switch (v.getId())
		{
			case R.id.et_password:
				title = AppUtil.getISO3Locale(getResources());
				tag = getResources().getString(R.string.str230);
				target = passwordButton;
				tileLogo = moaSignApplication.getTileLogo();
				requestCode = INPUT_PASSWORD;
				NFilterKeyboard.show(this, target, 6868156910171058480L, tag, title, MAX_LENGTH_PASSWORD, tileLogo, requestCode);
				break;
			case R.id.et_new_password:
				title = AppUtil.getISO3Locale(getResources());
				tag = getResources().getString(R.string.str227);
				target = newPasswordButton;
				tileLogo = moaSignApplication.getTileLogo();
				requestCode = INPUT_NEW_PASSWORD;
				NFilterKeyboard.show(this, target, 6868156910171058480L, tag, title, MAX_LENGTH_PASSWORD, tileLogo, requestCode);
				break;
			case R.id.et_new_password_confirm:
				title = AppUtil.getISO3Locale(getResources());
				tag = getResources().getString(R.string.str228);
				target = confirmPasswordButton;
				tileLogo = moaSignApplication.getTileLogo();
				requestCode = INPUT_NEW_PASSWORD_CHANGE;
				NFilterKeyboard.show(this, target, 6868156910171058480L, tag, title, MAX_LENGTH_PASSWORD, tileLogo, requestCode);
				break;
			case R.id.btn_issue_ok:
				openPrivacyPolicy();
				break;
		}
	}

	/*****************************
	 * Activity
	 *****************************/

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		IniSafeLog.info("onCreate()");

		// Intent 확인 정보 확인
		Bundle b = this.getIntent().getExtras();
		// The extras are read before super.onCreate because the layout callbacks use policy and
		// selectedCert right away.
		policy = (MoaSignPolicy) b.getParcelable("policy");
		selectedCert = (CertUserInfo) b.getSerializable("selectedCert");

		// If building CertCenter or CertSync fails, a dialog lets the user only cancel and close.
		// super.onCreate still runs afterwards, so the form is built anyway.
		try {
			certCenter = new CertCenter(this.getApplicationContext(), policy);
			certSync = new CertSync(this.getApplicationContext(), policy);
		} catch (MoaSignClientSdkException e) {
			IniSafeLog.warn(e.getErrorMessage());
			DialogFactory.createNoButton(this, R.string.str248, e.getErrorMessage())
					.setPositiveButton(R.string.str007, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							setResult(PROCESS_RESULT_CANCELD);
							finish();
						}
					}).show();
		}

		super.onCreate(savedInstanceState);
	}

	/*****************************
	 * Connect
	 *****************************/

	@Override
	public IResultInfo requestData(final Handler handler, final String request)
	{
		// Results reach the UI only as Message.obj posted to the handler, and the method always
		// returns null. An unknown request posts a null obj, which updateUI logs and ignores.
		IniSafeLog.info("dataRequest() 백그라운드 호출 " + request);
		// 서버 호출 결과를 확인하여 UI Thread에 전송
		final Message message = new Message();

		if ("CERT_UPDATE".equals(request))
		{
			try {
				CertItem certItem = selectedCert.getCertItem();
				// The old and new passwords are passed as the encrypted strings held in the
				// fields. A completed CMP call is tagged PROCESS_SUCCESS, and updateUI still
				// checks cmpResult.isSuccess().
				certCenter.renewAndSaveCertificate(certItem, password, newPassword,
						new ICertCenterResponseHandler() {
							@Override
							public void finish(CMPResult result) {
								message.obj = new ResultCMPInfo(IResultInfo.PROCESS_SUCCESS, request, result);
								handler.sendMessage(message);
							}
						}, true);
			} catch (MoaSignClientSdkException e) {
				IniSafeLog.warn(e.getErrorMessage());
				message.obj = new ResultMoaSignExceptionInfo(IResultInfo.PROCESS_EXCEPTION, request, e);
				handler.sendMessage(message);
			}
		}
		else if ("SEND_SUCCESS".equals(request))
		{
			// Sends the success notice with an empty payload. Errors and responses are wrapped
			// alike in ResultBaseInfo under the same request name.
			certCenter.sendSuccessResult("", new MoaSignResponseHandler()
			{
				@Override
				public void handleError(String errorMsg)
				{
					message.obj = new ResultBaseInfo(IResultInfo.PROCESS_ERROR, request, errorMsg);
					handler.sendMessage(message);
				}

				@Override
				public void handleResponse(String response)
				{
					message.obj = new ResultBaseInfo(IResultInfo.PROCESS_SUCCESS, request, response);
					handler.sendMessage(message);
				}
			});
		}
		else
		{
			message.obj = null;
			handler.sendMessage(message);
		}

		return null;
	}

	public void updateUI(IResultInfo result)
	{
		IniSafeLog.info("updateUI() UI 업데이트 호출");
		if (result == null)
		{
			IniSafeLog.warn("updateUI() result 값이 Null 입니다.");
			return;
		}

		if ("CERT_UPDATE".equals(result.getRequest()))
		{
			AlertDialog.Builder dialog = null;
			// The cast relies on requestData pairing PROCESS_SUCCESS with ResultCMPInfo; any other
			// code is handled as the exception result from the catch branch.
			if (result.getResultCode() == IResultInfo.PROCESS_SUCCESS)
			{
				ResultCMPInfo resultInfo = (ResultCMPInfo) result;
				CMPResult cmpResult = resultInfo.getResult();
				// A CMP failure shows its own dialog and returns early, so the form stays open for
				// another try.
				if (!cmpResult.isSuccess())
				{
					DialogFactory.createOneButton(this, R.string.str104, cmpResult.getErrorMsg(), R.string.str007).show();
					IniSafeLog.warn("인증서 갱신 실패! : " + cmpResult.getErrorMsg());
					return;
				}
				else
				{
					IniSafeLog.info("인증서 갱신 성공! : " + cmpResult.isSuccess());
					IniSafeLog.debug("인증서 갱신 성공 결과 " + new String(cmpResult.getUserCert()));
					// The success text reads the renewed X.509 certificate: the subject's CN, the
					// first three entries of the policy string array, and notAfter formatted with
					// dateFormat. The array must therefore hold at least three entries.
					String subjectDn = CertUtil.getSimpleSubjectCN(cmpResult.getX509UserCert());
					String locale = AppUtil.getLocale(getResources());
					String[] krPolicy = CertUtil.getKRPolicyStringArray(cmpResult.getX509UserCert(), this.getApplicationContext(), locale);
					String expireDate = dateFormat.format(cmpResult.getX509UserCert().getNotAfter());

					IniSafeLog.info("subjectDn : " + subjectDn);
					IniSafeLog.info("krPolicy[0] : " + krPolicy[0]);
					IniSafeLog.info("krPolicy[1] : " + krPolicy[1]);
					IniSafeLog.info("krPolicy[2] : " + krPolicy[2]);
					IniSafeLog.info("만료기간은 : " + expireDate);

					Resources r = getResources();
					// The text is a header, a blank line, and then "label : value" lines for the
					// CN, krPolicy[0], krPolicy[1] followed by krPolicy[2] in brackets, and the
					// expiry date.
					StringBuffer issueInfo = new StringBuffer();
					issueInfo.append(r.getString(R.string.str101));
					issueInfo.append("\n\n");
					issueInfo.append(r.getString(R.string.str064));
					issueInfo.append(" : ");
					issueInfo.append(subjectDn);
					issueInfo.append("\n");
					issueInfo.append(r.getString(R.string.str065));
					issueInfo.append(" : ");
					issueInfo.append(krPolicy[0]);
					issueInfo.append("\n");
					issueInfo.append(r.getString(R.string.str066));
					issueInfo.append(" : ");
					issueInfo.append(krPolicy[1]);
					issueInfo.append("[");
					issueInfo.append(krPolicy[2]);
					issueInfo.append("]\n");
					issueInfo.append(r.getString(R.string.str102));
					issueInfo.append(" : ");
					issueInfo.append(expireDate);

					String infoMsg = issueInfo.toString();
					dialog = buildMessageDialog(infoMsg);
				}
			}
			else
			{
				// 오류처리
				ResultMoaSignExceptionInfo resultInfo = (ResultMoaSignExceptionInfo) result;
				IniSafeException ex = resultInfo.getResult();
				IniSafeLog.warn("인증서 갱신 실패! : " + ex.getErrorMessage());
				dialog = DialogFactory.createOneButton(this, R.string.str104, ex.toString(), R.string.str007);
			}
			
			dialog.show();

		}
		else if ("SEND_SUCCESS".equals(result.getRequest()))
		{
			// The activity finishes with PROCESS_RESULT_OK whether the server accepted or rejected
			// the notice, because the renewal has already been saved by this point.
			ResultBaseInfo resultInfo = (ResultBaseInfo) result;
			IniSafeLog.info("인증서 갱신 결과 서버 전송 : " + resultInfo.getResult());
			resultInfo.getResultCode();
			setResult(PROCESS_RESULT_OK);
			finish();
		}

	}

}
