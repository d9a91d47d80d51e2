/*
 * Checks the password of the selected certificate before export. The password comes back from the
 * secure keypad in onActivityResult as encrypted text plus its plain length. The OK button runs
 * confirmPassword, which checks the password's complexity and then checks it against the
 * certificate. When both checks pass, confirmPassword opens CertExportActivity for DONE_EXPORT,
 * and any result other than cancel is passed back up and this screen closes. Failed certificate
 * checks use up a small retry budget; after that, the screen ends as cancelled.
 */
package com.lordara.moasign.client.page;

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
import com.lordara.moasign.client.component.IniSafeMoaSignSDKConstant;
import com.lordara.moasign.client.component.list.CertUserInfo;
import com.lordara.moasign.client.component.result.IResultInfo;
import com.lordara.moasign.client.plugin.NFilterKeyboard;
import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.exception.MoaSignClientSdkException;
import com.lordara.moasign.client.sdk.facade.CertItem;
import com.lordara.moasign.client.sdk.facade.CertSync;
import com.lordara.moasign.client.sdk.facade.MoaSignPasswordChecker;
import com.lordara.moasign.client.utils.AppUtil;
import com.lordara.moasign.client.utils.CertUtil;
import com.lordara.moasign.client.utils.PasswordCheckerUtil;
import com.lordara.xsafe.util.mlog.IniSafeLog;

public class CertExportConfirmActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "CertExportConfirmActivity";
	/**
	 * Request code for the keypad activity; onActivityResult matches on it to receive the entered
	 * password.
	 */
	public static final int INPUT_PASSWORD = 100;
	
	private Button passwordButton = null;
	private Button okButton = null;
	
	private CertUserInfo selectedCert;
	
	private MoaSignPolicy policy = null;
	private CertSync certSync = null;
	
	private String password = null;
	/**
	 * Holds the plain length of the entered password, not a type code; it is passed to
	 * AppUtil.getPasswordTypeStr to label the button.
	 */
	private int passwordType = 0;
	
	/**
	 * Example: the first four wrong passwords show counts 4, 3, 2 and 1. The fifth shows the final
	 * dialog, which cancels the screen.
	 */
	private int remainingAttempts = 4;
	
	@Override
	protected void initLandscapeUI2() {
		super.initLandscapeUI2();
		backLeftImage.setBackgroundResource(R.drawable.title_psw);
		titleText.setText(resources.getString(R.string.str535));
		subjectContent.setText(resources.getString(R.string.str536));
	}

	@Override
	protected void initPortraitUI2() {
		super.initPortraitUI2();
		titleText.setText(resources.getString(R.string.str535));
		subjectContent.setText(resources.getString(R.string.str536));
	}
	
	
	@Override
	protected boolean hasSubjectLayout() {
		super.setContentLayout(R.layout.view_login);
		
		//패스워드
		passwordButton = (Button) findViewById(R.id.et_login_password);
		// Keeps the label for an already entered password when the layout is built again.
		if (password != null  && !"".equals(password)) {
			passwordButton.setText(AppUtil.getPasswordTypeStr(passwordType));
		}
		passwordButton.setOnClickListener(this);
		
		okButton = (Button) findViewById(R.id.btn_login_ok);
		okButton.setOnClickListener(this);
		
		ImageView certImageView = (ImageView) findViewById(R.id.img_cert);
		TextView userNameTextView = (TextView) findViewById(R.id.text_cert_username);
		TextView certUseTextView = (TextView) findViewById(R.id.text_cert_use);
		TextView certIssuerTextView = (TextView) findViewById(R.id.text_cert_issuer);
		TextView certExpireDate = (TextView) findViewById(R.id.text_cert_expiredate);
		certImageView.setBackgroundResource(selectedCert.getCertIcon());
		certImageView.setContentDescription(selectedCert.getImageDescription());
		userNameTextView.setText(selectedCert.getUserName());
		certUseTextView.setText(selectedCert.getCertificateType());
		certIssuerTextView.setText(selectedCert.getIssuerName());
		certExpireDate.setText(selectedCert.getExpireDate());

		TextView expireNoti = (TextView) findViewById(R.id.text_cert_expire_noti);
		// State 2 shows a fixed notice, state 1 shows a notice with the expiry date, and any other
		// state hides the notice.
		if(selectedCert.getCertState() == 2) {
			expireNoti.setText(R.string.str525);
		} else if(selectedCert.getCertState() == 1) {
			String expStr = resources.getString(R.string.str524);
			expStr = String.format(expStr, selectedCert.getExpireDate());
			expireNoti.setText(expStr);
		} else {
			expireNoti.setVisibility(View.GONE);
		}
		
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
		String result = null;
		int len = 0;
		if (requestCode == IniSafeMoaSignSDKConstant.DONE_EXPORT) {
			
			// A cancelled export returns to this screen so the user can try again; any other
			// result is passed to the caller unchanged.
			if (resultCode == RESULT_CANCELED) {
				return;
			} else {
				setResult(resultCode, data);
				finish();
				return;
			}  
		}
		if (requestCode == INPUT_PASSWORD) {
			// Only a RESULT_OK return changes the stored password; cancelling the keypad keeps the
			// earlier input.
			if (resultCode == RESULT_OK) {
				// aesencdata : 보안 키패드가 암호화하여 돌려준 입력값
				result = data.getStringExtra("aesencdata");
				IniSafeLog.debug("암호화된 데이터를 받았습니다.");
				
				// 실제 입력된 문자열의 길이 
				len = data.getIntExtra("plaintxtlength", 0);
				IniSafeLog.debug("실제 입력된 문자열의 길이는 :: "+len);
				
				// The stored password is the keypad's encrypted output, and it is passed in that
				// form to the checker, the SDK and CertExportActivity.
				password = result;
				passwordType = len;
				passwordButton.setText(AppUtil.getPasswordTypeStr(passwordType));
			}
		}
	}

	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.et_login_password:
			String prompt = AppUtil.getISO3Locale(resources);
			String contentDesc = resources.getString(R.string.str230);
			// The keypad result returns through onActivityResult with the INPUT_PASSWORD request
			// code.
			NFilterKeyboard.show(this, passwordButton, 6868156910171058480L,
					contentDesc, prompt, MAX_LENGTH_PASSWORD,
					moaSignApplication.getTileLogo(), INPUT_PASSWORD);
			break;
		case R.id.btn_login_ok:
			confirmPassword();
			break;
		}
	}

	private void confirmPassword() {
		// Both the empty-string and null cases only show a notice; no SDK check is run.
		if ("".equals(password) || password == null) {
			AlertDialog.Builder builder = DialogFactory.createOneButton(this, R.string.str170, R.string.str231, R.string.str007);
			builder.show();
			return;
		}
		
		CertItem certItem = selectedCert.getCertItem();
		MoaSignPasswordChecker passwordChecker = new MoaSignPasswordChecker(policy);
		// The result is inverted when passed to checkPasswordComplexity, so the flag depends on
		// the certificate kind.
		boolean rsa = CertUtil.isPrivateCert(certItem);
		
		try {
			boolean passed = passwordChecker.checkPasswordComplexity(password, "export",!rsa, true);
			if (passed) {
				// Reached only when the complexity rules pass; the SDK then checks the password
				// against the certificate itself.
				passed = certSync.checkPassword(certItem, password, true);
				if (passed) {
					//다음 단계로 넘어감
					Intent intent = new Intent(this, CertExportActivity.class);
					intent.putExtra("policy", policy);
					intent.putExtra("selectedCert", selectedCert);
					intent.putExtra("password", password);
					// Its result comes back through onActivityResult under DONE_EXPORT.
					startActivityForResult(intent, IniSafeMoaSignSDKConstant.DONE_EXPORT);
				} else {
					AlertDialog.Builder builder = null;
					if (remainingAttempts > 0) {
						String message = resources.getString(R.string.str232);
						// The count is formatted before it is decremented, so the message shows
						// the attempts left including the current one.
						message = String.format(message, remainingAttempts);
						remainingAttempts--;
						builder = DialogFactory.createOneButton(this, R.string.str170, message, R.string.str007);
					} else {
						builder = DialogFactory.createNoButton(this, R.string.str170, R.string.str242)
						 .setPositiveButton(R.string.str007, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								setResult(PROCESS_RESULT_CANCELD);
								finish();
							}
						 });
					}
					builder.show();
					return;
				}
			}
		} catch (MoaSignClientSdkException e) {
			// Complexity or SDK errors show a guide message built from the error code and text;
			// they do not use up an attempt.
			int errorCode = e.getErrorCode();
			String errorMessage = e.getErrorMessage();
			String guideMessage = PasswordCheckerUtil.getCheckedGuideMessage(resources, errorCode, errorMessage);
			AlertDialog.Builder builder = DialogFactory.createOneButton(this, R.string.str170, guideMessage, R.string.str007);
			builder.show();
			return;
		}
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		IniSafeLog.info("onCreate()");
		Intent intent = getIntent();
		// No password extra is read here; the password is always entered on this screen.
		policy = intent.getExtras().getParcelable("policy");
		selectedCert = (CertUserInfo)intent.getExtras().getSerializable("selectedCert");
		certSync = super.createCertSync(policy);
		super.onCreate(savedInstanceState);
	}



	@Override
	public IResultInfo requestData(Handler handler, String request) {
		return null;
	}

	@Override
	public void updateUI(IResultInfo result) {
	}
}
