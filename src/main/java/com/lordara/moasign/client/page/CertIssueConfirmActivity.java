/*
 * Collects a new certificate password twice through a secure keypad, checks it against the
 * password policy handed over in the launching intent, then issues and stores a certificate and
 * reports the outcome to the server. onCreate reads the policy and builds the CertCenter, and
 * hasSubjectLayout builds the form plus a numbered policy guide. Keypad results arrive in
 * onActivityResult as encrypted text with a plain-text length. The OK button validates the pair
 * and calls showLoading with "CERT_ISSUE"; requestData and updateUI branch on that same request
 * key, and the summary dialog's confirm button starts "SEND_SUCCESS", after which the screen
 * finishes.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lordara.core.exception.IniSafeException;
import com.lordara.moasign.client.R;
import com.lordara.moasign.client.component.DialogFactory;
import com.lordara.moasign.client.component.result.IResultInfo;
import com.lordara.moasign.client.component.result.ResultBaseInfo;
import com.lordara.moasign.client.component.result.ResultCMPInfo;
import com.lordara.moasign.client.component.result.ResultMoaSignExceptionInfo;
import com.lordara.moasign.client.plugin.NFilterKeyboard;
import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.exception.MoaSignClientSdkException;
import com.lordara.moasign.client.sdk.facade.CertCenter;
import com.lordara.moasign.client.sdk.facade.ICertCenterResponseHandler;
import com.lordara.moasign.client.sdk.facade.MoaSignPasswordChecker;
import com.lordara.moasign.client.sdk.facade.MoaSignResponseHandler;
import com.lordara.moasign.client.utils.AppUtil;
import com.lordara.moasign.client.utils.CertUtil;
import com.lordara.moasign.client.utils.PasswordCheckerUtil;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.xsafe.iniplugin.CMPResult;
import com.lordara.xsafe.util.mlog.IniSafeLog;

import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class CertIssueConfirmActivity extends BaseActivity implements View.OnClickListener{
	public final static String TAG = "CertIssueConfirmActivity";
	/**
	 * Request codes passed to NFilterKeyboard.show, used by onActivityResult to tell which of the
	 * two fields a keypad result belongs to.
	 */
	public final static int INPUT_PASSWORD = 100;
	public final static int INPUT_PASSWORD_CONFIRM = 101;
	
	// 패스워드 정보
	private String inputPassword;
	/**
	 * Both fields hold the "aesencdata" string returned by the keypad, not plain text, so the
	 * match check in onClick compares these returned strings. They stay null until the keypad
	 * returns RESULT_OK.
	 */
	private String inputPasswordConfirm;
	/**
	 * Plain-text lengths reported by the keypad; they only drive the masked text shown on the two
	 * buttons and are 0 before any input.
	 */
	private int passwordLength = 0;
	private int passwordConfirmLength = 0;

	// 출력용
	private SimpleDateFormat	dateFormat		= new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
	
	/**
	 * Built from the policy in onCreate and used by requestData both to issue the certificate and
	 * to send the success result.
	 */
	private CertCenter certCenter;
	
	private Button passwordButton;
	private Button passwordConfirmButton;
	
	private MoaSignPolicy policy = null;
	
	/**
	 * Running number for the guide lines, reset to 1 in hasSubjectLayout so each rebuild of the
	 * guide starts from 1.
	 */
	int guideIndex = 1;
	/**
	 * Appends one numbered line for a policy key only when the checker returns a non-empty value
	 * for it. A missing key uses no number, so if only minlength and musttype are set the guide
	 * reads "1. …" then "2. …".
	 */
	private String appendPolicyGuide(MoaSignPasswordChecker checker, String pwdGuide, String key, int resourceId) {
		// 전송받은 패스워드 정책에서 해당 정책이 존재하는지 확인합니다.
		String policyValue = checker.getPasswordPolicyValue(key);	

		if(!"".equals(policyValue)) {
			
			// The musttype value is turned into readable text before formatting; the other keys
			// are inserted as given.
			if("musttype".equals(key)) {
				policyValue = PasswordCheckerUtil.getMustString(resources, policyValue);
			}
			
			// The resource string is a format pattern whose single argument is the policy value.
			String formatStr = resources.getString(resourceId, policyValue);
			
			pwdGuide += guideIndex + ". " + formatStr + "\n";
			guideIndex++;
		}
		
		return pwdGuide;
	}
	
	/**
	 * The dialog's only button starts the "SEND_SUCCESS" request, so the server is notified only
	 * after the user acknowledges the issued certificate.
	 */
	private AlertDialog.Builder createCompleteDialog(final String message) {
		
		return DialogFactory.createNoButton(this
				, R.string.str062		// title-암호결과
				, message)
				.setPositiveButton(R.string.str007
						, new DialogInterface.OnClickListener() {			
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String loadingMsg = resources.getString(R.string.str029);
								showLoading(null, loadingMsg, "SEND_SUCCESS");
							}
				});
	}
	
	@Override
	protected void initLandscapeUI2() {
		super.initLandscapeUI2();
		backLeftImage.setBackgroundResource(R.drawable.title_issue);
		titleText.setText(resources.getString(R.string.str519));
		subjectContent.setText(resources.getString(R.string.str520));
	}

	@Override
	protected void initPortraitUI2() {
		super.initPortraitUI2();

		titleText.setText(resources.getString(R.string.str519));
		subjectContent.setText(resources.getString(R.string.str520));
	}

	@Override
	protected boolean hasSubjectLayout() {
		// The content layout must be set before the findViewById calls below, which look up views
		// inside it.
		super.setContentLayout(R.layout.view_issue);
		
		passwordButton = (Button)findViewById(R.id.et_password);
		// Button text is rebuilt from the stored lengths, so a re-created layout keeps showing how
		// many characters were entered.
		passwordButton.setText(AppUtil.getPasswordTypeStr(this.passwordLength));
		passwordButton.setOnClickListener(this);
		passwordConfirmButton = (Button)findViewById(R.id.et_password_confirm);
		passwordConfirmButton.setText(AppUtil.getPasswordTypeStr(this.passwordConfirmLength));
		passwordConfirmButton.setOnClickListener(this);
		
		Button btn_ok = (Button)findViewById(R.id.btn_issue_ok);
		btn_ok.setOnClickListener(this);
	
		// 왼쪽이미지 버튼 invisible로 초기화
		Button mLeftImage = (Button) this.findViewById(R.id.title_btn);
		mLeftImage.setVisibility(View.GONE);
		
		TextView contentSpec = (TextView)findViewById(R.id.tv_issue_content); 
		
		MoaSignPasswordChecker passwordChecker = new MoaSignPasswordChecker(policy);
		String pwdGuide = resources.getString(R.string.str_pwd_guide);
		
		// Reset before the six appends so numbering does not continue from an earlier build of
		// this layout.
		guideIndex = 1;
		pwdGuide = appendPolicyGuide(passwordChecker, pwdGuide, "minlength", R.string.str_pwd_minlength);
		pwdGuide = appendPolicyGuide(passwordChecker, pwdGuide, "maxlength", R.string.str_pwd_maxlength);
		pwdGuide = appendPolicyGuide(passwordChecker, pwdGuide, "indecreasecount", R.string.str_pwd_indecreasecount);
		pwdGuide = appendPolicyGuide(passwordChecker, pwdGuide, "repeatcount", R.string.str_pwd_repeatcount);
		pwdGuide = appendPolicyGuide(passwordChecker, pwdGuide, "musttype", R.string.str_pwd_musttype);
		pwdGuide = appendPolicyGuide(passwordChecker, pwdGuide, "specialcharlist", R.string.str_pwd_specialcharlist);
		
		contentSpec.setText(pwdGuide);
		
		return true;
	}
	
	@Override
	protected boolean isCalledFromWeb() {
		// The policy comes from the launching intent, so its presence is the only signal used
		// here.
		return this.policy != null;
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		IniSafeLog.info("onActivity Result에 진입했습니다.");
		// Other request codes, and any result other than RESULT_OK such as a cancelled keypad,
		// leave the stored values and button text untouched.
		if (requestCode == INPUT_PASSWORD || requestCode == INPUT_PASSWORD_CONFIRM) {
			if (resultCode == RESULT_OK) {
				String inputData = data.getStringExtra("aesencdata");
				IniSafeLog.debug("암호화된 데이터는 :: " + inputData);
				
				int textLength = data.getIntExtra("plaintxtlength", 0);
				IniSafeLog.debug("실제 입력된 문자열의 길이는 :: " + textLength);
				
				if (requestCode == INPUT_PASSWORD) {
					this.inputPassword = inputData;
					this.passwordLength = textLength;
					passwordButton.setText(AppUtil.getPasswordTypeStr(this.passwordLength));
				} else {
					this.inputPasswordConfirm = inputData;
					this.passwordConfirmLength = textLength;
					passwordConfirmButton.setText(AppUtil.getPasswordTypeStr(this.passwordConfirmLength));
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_issue_ok: {
			// 패스워드 관련 설정
			int showStr = 0;
			
			MoaSignPasswordChecker passwordChecker = new MoaSignPasswordChecker(policy);
			
			// 새 패스워드를 체크
			if("".equals(inputPassword) || inputPassword == null){
				showStr = R.string.str224;
				DialogFactory.createOneButton(this, R.string.str170
						, showStr
						, R.string.str007).show();
			}else if("".equals(inputPasswordConfirm) || inputPasswordConfirm == null){
				showStr = R.string.str225;
				DialogFactory.createOneButton(this, R.string.str170
						, showStr
						, R.string.str007).show();
			}else if (!inputPassword.equals(inputPasswordConfirm)) {
				showStr = R.string.str226;
				DialogFactory.createOneButton(this, R.string.str170
						, showStr
						, R.string.str007).show();
			}else {
				// 이용자 DN 사용여부
				boolean isUserDNCheck = "INITECHCA".equalsIgnoreCase(policy.getString("CAName", ""))
						|| "LORDARA_CA".equals(policy.getString("Package", "")) ? false : true;
				
				try {
					// Issuing starts only on a true return; a rule violation arrives as the
					// exception handled below, and a false return without an exception leaves the
					// screen unchanged.
					if (passwordChecker.checkPasswordComplexity(inputPassword, "issue", isUserDNCheck, true)) {
						
						String loadingMsg = resources.getString(R.string.str061);
						showLoading(null, loadingMsg, "CERT_ISSUE");
						
					}
				} catch (MoaSignClientSdkException e) {
					
					int errCode = e.getErrorCode();
					String additionalGuide = e.getErrorMessage();
					// The SDK error code and its message are turned into localized guide text for
					// the dialog.
					String errorMsg = PasswordCheckerUtil.getCheckedGuideMessage(resources, errCode, additionalGuide);
					
					DialogFactory.createOneButton(this, R.string.str170
							, errorMsg
							, R.string.str007).show();
				}
			}
			return;
		}
		case R.id.et_password: {
			// Opens the secure keypad for the first field; its result comes back through
			// onActivityResult with INPUT_PASSWORD.
			NFilterKeyboard.show(this, passwordButton, 6868156910171058480L, 
								 resources.getString(R.string.str227), AppUtil.getISO3Locale(resources), MAX_LENGTH_PASSWORD, moaSignApplication.getTileLogo(), INPUT_PASSWORD);
			break;
		}
		case R.id.et_password_confirm: {
			// Same keypad for the confirmation field, returning with INPUT_PASSWORD_CONFIRM.
			NFilterKeyboard.show(this, passwordConfirmButton, 6868156910171058480L,
								 resources.getString(R.string.str228), AppUtil.getISO3Locale(resources), MAX_LENGTH_PASSWORD, moaSignApplication.getTileLogo(), INPUT_PASSWORD_CONFIRM);
			break;
		}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		IniSafeLog.info("onCreate()");
		
		// The launching intent must carry extras holding a "policy" parcelable; a missing policy
		// leaves it null, which isCalledFromWeb reports as false.
		Bundle bundle = getIntent().getExtras();
		this.policy = (MoaSignPolicy) bundle.getParcelable("policy");

		// Policy and CertCenter are set before super.onCreate, so anything the base class runs
		// during creation already sees them.
		certCenter = super.createCertCenter(policy);
		LordaraProvider.changeMode();
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is intercepted and consumed; the cancel dialog decides whether the screen closes.
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
			IniSafeLog.info("onKeyDown : KEYCODE_BACK 이벤트 발생");
			AlertDialog.Builder alert = createCancelDialog();
			alert.show();
			
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public IResultInfo requestData(final Handler handler, final String request) {
		IniSafeLog.info("dataRequest() 백그라운드 호출 " + request);
		
		// One Message is shared by every branch, and each path sends it once: from the issue
		// callback, from the send callbacks, or at the end for an issue exception or an unknown
		// request.
		final Message message = new Message();
		
		if("CERT_ISSUE".equals(request)) {
			try {
				certCenter.issueAndSaveCertificate(inputPassword, new ICertCenterResponseHandler() {
					
					@Override
					public void finish(CMPResult result) {
						
						message.obj = new ResultCMPInfo(IResultInfo.PROCESS_SUCCESS, request, result);
						handler.sendMessage(message);
					}
				}, true);
				
				// Returning null here because the result reaches updateUI through the handler when
				// the callback fires.
				return null;
				
			} catch (MoaSignClientSdkException e) {
				IniSafeLog.warn(e.getErrorMessage());
				// The message falls through to the send below, so an issue exception is delivered
				// as PROCESS_EXCEPTION.
				message.obj = new ResultMoaSignExceptionInfo(IResultInfo.PROCESS_EXCEPTION, request, e);
			} 
		} else if ("SEND_SUCCESS".equals(request)) {
			certCenter.sendSuccessResult("", new MoaSignResponseHandler() {
				
				@Override
				public void handleResponse(String response) {
					message.obj = new ResultBaseInfo(IResultInfo.PROCESS_SUCCESS, request, response);
					handler.sendMessage(message);
				}
				
				@Override
				public void handleError(String errorMessage) {
					message.obj = new ResultBaseInfo(IResultInfo.PROCESS_ERROR, request, errorMessage);
					handler.sendMessage(message);
				}
			});
			return null;
			
		} else {
			// An unknown request sends an empty message, which updateUI logs and ignores.
			message.obj = null;
		}
		
		handler.sendMessage(message);
		return null;
	}

	@Override
	public void updateUI(IResultInfo result) {
		
		IniSafeLog.info("updateUI() UI 업데이트 호출");
		if(result == null) {
			IniSafeLog.warn("updateUI() result 값이 Null 입니다.");
			return;
		}
			
		String request = result.getRequest();
		
		if ("CERT_ISSUE".equals(request)) {
			
			AlertDialog.Builder builder = null;
			
			// For "CERT_ISSUE", requestData only yields PROCESS_SUCCESS with ResultCMPInfo or
			// PROCESS_EXCEPTION with ResultMoaSignExceptionInfo, which is what the two casts here
			// rely on.
			if(result.getResultCode() == IResultInfo.PROCESS_SUCCESS) {
				
				CMPResult cmpResult = ((ResultCMPInfo) result).getResult();

				// The process can succeed while the CMP exchange itself fails; that case shows the
				// CMP error and stops before any certificate data is read.
				if(cmpResult.isSuccess() == false) {
					String errorMessage = cmpResult.getErrorMsg();
					
					builder = DialogFactory.createOneButton(this
							, R.string.str067
							, errorMessage
							, R.string.str007);
					
					builder.show();
					IniSafeLog.warn("인증서 발급/재발급 실패! : " + errorMessage);
					
					return;
				}
				
				IniSafeLog.info("인증서 발급/재발급 성공! : " + cmpResult.isSuccess());
				IniSafeLog.debug("발급 성공 결과 " + new String(cmpResult.getUserCert()));
				
				X509Certificate cert = cmpResult.getX509UserCert();
				
				String subjectDn = CertUtil.getSimpleSubjectCN(cert);
				String locale = AppUtil.getLocale(getResources());
				// Indexes 0, 1 and 2 are read below, so the returned array needs at least three
				// entries.
				String krPolicy[] = CertUtil.getKRPolicyStringArray(cert, getApplicationContext(), locale);
				String expireDate = dateFormat.format(cert.getNotAfter());
				
				IniSafeLog.info("subjectDn : " + subjectDn);
				IniSafeLog.info("krPolicy[0] : " + krPolicy[0]);
				IniSafeLog.info("krPolicy[1] : " + krPolicy[1]);
				IniSafeLog.info("krPolicy[2] : " + krPolicy[2]);
				IniSafeLog.info("만료기간은 : " + expireDate);
				
				Resources resources = getResources();
				// Builds a header, a blank line, then label : value lines for subject CN, policy
				// [0], policy [1] with [2] in brackets, and the expiry date formatted as
				// yyyy.MM.dd.
				String resultMessage = resources.getString(R.string.str063)
						+ "\n\n"									
						+ resources.getString(R.string.str064)
						+ " : "										
						+ subjectDn
						+ "\n"									
						+ resources.getString(R.string.str065)
						+ " : "										
						+ krPolicy[0]
						+ "\n"										
						+ resources.getString(R.string.str066)
						+ " : "										
						+ krPolicy[1]
						+ "["
						+ krPolicy[2]
						+ "]"									
						+ "\n"
						+ resources.getString(R.string.str102)
						+ " : "
						+ expireDate;
				
				builder = createCompleteDialog(resultMessage);
				
			} else {
				IniSafeException exceptionResult = ((ResultMoaSignExceptionInfo)result).getResult();
				
				IniSafeLog.warn("인증서 발급/재발급 실패! : " + exceptionResult.getErrorMessage());
				builder = DialogFactory.createOneButton(this
						, R.string.str067
						, exceptionResult.toString()
						, R.string.str007);
			}
			
			builder.show();
		} else if("SEND_SUCCESS".equals(request)) {
			// Whether the server answered with success or error, the screen sets PROCESS_RESULT_OK
			// and finishes.
			ResultBaseInfo resultInfo = (ResultBaseInfo)result;
			IniSafeLog.info("인증서 발급/재발급 결과 서버 전송 : " + resultInfo.getResult());
			resultInfo.getResultCode();
			setResult(PROCESS_RESULT_OK);
			finish();
		}
	}
}
