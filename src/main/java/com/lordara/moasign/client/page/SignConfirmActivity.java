/*
 * Shows a confirmation screen for signing with a certificate the caller already chose: it displays
 * the certificate details and the text to be signed, collects a password through a secure keypad,
 * verifies it locally, and then signs in a background request. Data come from the launching
 * intent: the selected CertUserInfo and a MoaSignPolicy that supplies the text ("param1"), the
 * display mode ("SelectCertUIMode") and options. The path runs from onClick to NFilterKeyboard,
 * then onActivityResult stores the encrypted password and calls initTaskHelper, which on success
 * queues "CERT_SIGN"; requestData signs and reports through the handler, and updateUI either
 * finishes with PROCESS_RESULT_OK or shows the error. The fields encryptedPassword and
 * remainingAttempts carry state between keypad rounds.
 */
package com.lordara.moasign.client.page;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lordara.moasign.client.R;
import com.lordara.moasign.client.component.DialogFactory;
import com.lordara.moasign.client.component.list.CertGridInfo;
import com.lordara.moasign.client.component.list.CertUserInfo;
import com.lordara.moasign.client.component.list.Sign2Adapter;
import com.lordara.moasign.client.component.result.IResultInfo;
import com.lordara.moasign.client.component.result.ResultBaseInfo;
import com.lordara.moasign.client.plugin.Bradevan;
import com.lordara.moasign.client.plugin.NFilterKeyboard;
import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.exception.MoaSignClientSdkException;
import com.lordara.moasign.client.sdk.facade.CertItem;
import com.lordara.moasign.client.sdk.facade.MoaSignPasswordChecker;
import com.lordara.moasign.client.sdk.facade.MoaSignResponseHandler;
import com.lordara.moasign.client.sdk.facade.Sign;
import com.lordara.moasign.client.utils.AppUtil;
import com.lordara.moasign.client.utils.CertUtil;
import com.lordara.moasign.client.utils.PasswordCheckerUtil;
import com.lordara.xsafe.util.mlog.IniSafeLog;

import java.util.ArrayList;

public class SignConfirmActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "SignConfirmActivity";

	public final static int INPUT_PASSWORD = 100;

	private MoaSignPolicy policy;

	private CertUserInfo selectedCert;
	
	/**
	 * Stays null until the keypad returns; it holds the keypad's encrypted output, never plain
	 * text, and is passed as-is to the checker and the signer.
	 */
	private String encryptedPassword;

	/**
	 * Only the length of the typed password, used to draw the masked text on the password button.
	 */
	private int passwordLength = 0;

	/**
	 * Wrong-password dialogs count down from this value; see initTaskHelper for the full sequence.
	 */
	private int remainingAttempts =  4;

	private Button okButton;
	
	private Button passwordButton;

	private Sign signer;
	
	private TextView signTextView;

	private ListView certList;
	
	private String signText = "";
	
	private String selectMode;
	
	private String signatureAlert;
	
	/**
	 * Filled once by openPrivacyPolicy; entries are appended, not cleared, so a second fill would
	 * duplicate the rows.
	 */
	ArrayList<CertGridInfo> certGridInfos = new ArrayList<CertGridInfo>();

	@Override
	protected boolean isCalledFromWeb() {
		return policy != null;
	}
	
	/**
	 * Builds the subtitle that both orientation layouts show under the title, based on the
	 * policy's "SignatureAlert" value.
	 */
	private String getSignatureAlertMessage(MoaSignPolicy policy) {
		String signatureAlertType = policy.getString("SignatureAlert", "");
		String signatureAlert = getResources().getString(R.string.str548);

		if ("2".equals(signatureAlertType)) {
			signatureAlert = getResources().getString(R.string.str548);
		}
		return signatureAlert;
	}
	
	/**
	 * Fills the sign-text views after super.onCreate has created them. In mode "1" the text is
	 * split on "&" into one row per piece, so "a=1&b=2" gives two rows, and an empty text sets no
	 * adapter. Mode "2" shows the whole text at once, and any other mode hides the dotted divider.
	 */
	private void openPrivacyPolicy() {
		if ("1".equals(selectMode)) {
			if (!"".equals(signText) ) {
				String[] signValues = signText.split("&");
				for (String line : signValues) {
					certGridInfos.add(new CertGridInfo(line));
					IniSafeLog.info(line);
				}
				Sign2Adapter adpater = new Sign2Adapter(this,
						R.layout.row_sign2, certGridInfos);
				certList.setAdapter(adpater);
			}
			
		} else if ("2".equals(selectMode)) {
			signTextView.setText(signText);
			IniSafeLog.info(signText);
		} else {
			findViewById(R.id.img_line_dot_up).setVisibility(View.GONE);
		}
		
	
	}
	

	@Override
	protected void initLandscapeUI2() {

		super.initLandscapeUI2();

		backLeftImage.setBackgroundResource(R.drawable.title_sign);
		titleText.setText(resources.getString(R.string.str547));
		subjectContent.setText(signatureAlert);
	}

	@Override
	protected void initPortraitUI2() {

		super.initPortraitUI2();

		titleText.setText(resources.getString(R.string.str547));
		subjectContent.setText(signatureAlert);
		
	}

	@Override
	protected boolean hasSubjectLayout() {

		super.setContentLayout(R.layout.view_sign);

		passwordButton = (Button) findViewById(R.id.et_sign_password);
		passwordButton.setOnClickListener(this);
		passwordButton.setText(AppUtil.getPasswordTypeStr(passwordLength));

		okButton = (Button) findViewById(R.id.btn_sign_ok);
		okButton.setOnClickListener(this);
		
		// The sign text sits in its own scrolling view inside this outer scroll view, so each
		// inner view's touch listener asks the outer one not to intercept, and returns false so
		// the inner view still scrolls itself.
		final ScrollView scrollView = (ScrollView)findViewById(R.id.parent_scroll);
		if ("1".equals(selectMode)) {
			// 전자서명형태1. 서명값을 구분해서 보여준다.
			IniSafeLog.info("전자서명1 화면 초기화");
			certList = (ListView)findViewById(R.id.list_sign2);
			certList.setVisibility(View.VISIBLE);
			certList.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					scrollView.requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});
			
			// On first creation this list is still empty, because openPrivacyPolicy fills it only
			// after super.onCreate returns; this adapter covers the case where it is already
			// filled when the layout is built.
			if (certGridInfos != null && certGridInfos.size() > 0) {
				Sign2Adapter adapter = new Sign2Adapter(this, R.layout.row_sign2, certGridInfos);
				certList.setAdapter(adapter);
			}
			
		} else if ("2".equals(selectMode)) {
			// 전자서명형태2. 서명값을 한꺼번에 보여준다.
			IniSafeLog.info("전자서명2 화면 초기화");
			findViewById(R.id.scroll_sign1).setVisibility(View.VISIBLE);
			signTextView = (TextView)findViewById(R.id.text_sign1);
			signTextView.setText(signText);
			
			ScrollView scroll = (ScrollView)findViewById(R.id.scroll_sign1);
			scroll.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					scrollView.requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});
		} 

		ImageView img = (ImageView) findViewById(R.id.img_cert);
		TextView username = (TextView) findViewById(R.id.text_cert_username);
		TextView certUse = (TextView) findViewById(R.id.text_cert_use);
		TextView certIssuer = (TextView) findViewById(R.id.text_cert_issuer);
		TextView certExpireDate = (TextView) findViewById(R.id.text_cert_expiredate);

		img.setBackgroundResource(selectedCert.getCertIcon());
		img.setContentDescription(selectedCert.getImageDescription());
		username.setText(selectedCert.getUserName());
		certUse.setText(selectedCert.getCertificateType());
		certIssuer.setText(selectedCert.getIssuerName());
		certExpireDate.setText(selectedCert.getExpireDate());

		TextView certExpireNoti = (TextView) findViewById(R.id.text_cert_expire_noti);
		// State 2 shows a fixed notice, state 1 shows a notice with the expiry date filled in, and
		// any other state hides the notice.
		if (selectedCert.getCertState() == 2) {
			certExpireNoti.setText(R.string.str525);
		} else if (selectedCert.getCertState() == 1) {
			certExpireNoti
					.setText(String.format(resources.getString(R.string.str524),
							selectedCert.getExpireDate()));
		} else {
			certExpireNoti.setVisibility(View.GONE);
		}

		return true;
	}

	private void initTaskHelper() {

		// Only certificates with the "SDCARD" storage type are checked and signed here; for any
		// other storage type this method does nothing.
		if ("SDCARD".equals(selectedCert.getStorageType())) {
			AlertDialog.Builder alert = null;

			// The empty-string test comes first but is safe on null, because "".equals(null) is
			// false; the null check then rejects the missing-password case.
			if (!"".equals(encryptedPassword) && encryptedPassword != null) {
				CertItem item = selectedCert.getCertItem();

				MoaSignPasswordChecker pwchecker = new MoaSignPasswordChecker(
						policy);
				boolean isRasCert = CertUtil.isPrivateCert(item);

				try {
					// The complexity check uses the "sign" purpose, and the third argument is the
					// negation of CertUtil.isPrivateCert; a failed rule throws
					// MoaSignClientSdkException, which is turned into a guide message below.
					boolean result = pwchecker.checkPasswordComplexity(
							encryptedPassword, "sign",
							!isRasCert, true);
					if (result) {
						// A correct password queues the "CERT_SIGN" background request and returns
						// at once, so no dialog is shown.
						if (signer.checkSignCertPassword(item, encryptedPassword, true)) {
							if (remainingAttempts >= 0) {
								String title = resources.getString(R.string.str236);
								showLoading(null, title, "CERT_SIGN");
								return;
							}
						}
						
						// Each wrong password shows the current count and then lowers it: 4, 3, 2
						// and 1 are shown. The fifth wrong password reaches zero and shows the
						// exit dialog, which cancels with "isExit" set to true.
						if (remainingAttempts > 0) {
							String msg = String.format(resources.getString(R.string.str232),
									remainingAttempts);
							alert = DialogFactory.createOneButton(this, R.string.str170, msg,
									R.string.str007);
							remainingAttempts--;
					
						} else {	
							alert = DialogFactory.createNoButton(this, R.string.str170,
									R.string.str242).setPositiveButton(R.string.str007,
											new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface dialog, int which) {
													
													Intent intent = new Intent();
													intent.putExtra("isExit", true);
													setResult(PROCESS_RESULT_CANCELD, intent);
													
													finish();
												}
											});
						}
						alert.show();
					}
				} catch (MoaSignClientSdkException e) {
					int errorCode = e.getErrorCode();
					String msg = PasswordCheckerUtil.getCheckedGuideMessage(
							resources, errorCode, e.getErrorMessage());
					alert = DialogFactory.createOneButton(this, R.string.str170,
							msg, R.string.str007);
					alert.show();
				}
			} else {
				alert = DialogFactory.createOneButton(this, R.string.str170,
						R.string.str231, R.string.str007);
				alert.show();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		IniSafeLog.info("onActivity Result에 진입했습니다.");
		// The keypad returns the typed length as "plaintxtlength" and the encrypted text as
		// "aesencdata"; verification then runs at once, so confirming on the keypad submits
		// without a second tap on OK.
		if (requestCode == INPUT_PASSWORD && resultCode == RESULT_OK) {
			passwordLength = data
					.getIntExtra("plaintxtlength", 0);
			IniSafeLog.debug("실제 입력된 문자열의 길이는 :: "
					+ passwordLength);
			String aesData = data.getStringExtra("aesencdata");
			IniSafeLog.debug("암호화된 데이터를 받았습니다.");
			encryptedPassword = aesData;
		
			passwordButton.setText(AppUtil.getPasswordTypeStr(passwordLength));
			initTaskHelper();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_sign_ok:
			initTaskHelper();
			break;

		case R.id.et_sign_password:
			// Both keypads report back through INPUT_PASSWORD; they differ only in prompt and
			// maximum length, with a password limit for "SDCARD" storage and a PIN limit for all
			// other storage.
			if ("SDCARD".equals(selectedCert.getStorageType())) {
				NFilterKeyboard.show(this,
						passwordButton, 6868156910171058480L,
						resources.getString(R.string.str230),
						AppUtil.getISO3Locale(resources),
						MAX_LENGTH_PASSWORD, moaSignApplication.getTileLogo(), INPUT_PASSWORD);
			} else {
				NFilterKeyboard.show(this,
						passwordButton, 6868156910171058480L,
						resources.getString(R.string.str_usim_password),
						AppUtil.getISO3Locale(resources),
						MAX_LENGTH_PIN, moaSignApplication.getTileLogo(), INPUT_PASSWORD);
			}
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		IniSafeLog.info("onCreate()");

		// All fields are read before super.onCreate because hasSubjectLayout and the orientation
		// hooks use selectedCert, selectMode and signatureAlert.
		Bundle extras = getIntent().getExtras();
		selectedCert = (CertUserInfo) extras.getSerializable("selectedCert");
		policy = (MoaSignPolicy) extras.getParcelable("policy");

		signer = new Sign(getApplicationContext(), policy);
		// The charset is set on the signer here, before any signing request can run.
		signer.setCharSet("UTF-8");

		signText = policy.getString("param1", "");
		selectMode = policy.getString("SelectCertUIMode", "");
		signatureAlert = getSignatureAlertMessage(policy);

		super.onCreate(savedInstanceState);

		openPrivacyPolicy();
	}

	@Override
	public IResultInfo requestData(final Handler handler, String request) {

		IniSafeLog.info("dataRequest() 백그라운드 호출 " + request);
		
		final Message message = new Message();

		if ("CERT_SIGN".equals(request)) {
			try {
				
				// The check is needed because Looper.prepare throws if the worker thread already
				// has a looper; without a looper, any Handler created on this thread during
				// signing would fail.
				if (Looper.myLooper() == null) {
				    Looper.prepare();
				}
				
				// When "I3GUseOption" is "1" and Bradevan.start reports "SUCCESS" in slot 0, slots
				// 1 to 3 are attached to the signature as extra return values; a failed collection
				// only logs and signing continues without them.
				if ("1".equals(policy.getString("I3GUseOption", "0"))) {
					IniSafeLog.debug("인터리젼 동작 활성화!");
					String[] i3resultValue = Bradevan.start(this, policy);
					if ("SUCCESS".equals(i3resultValue[0])) {
						signer.setUserDefinedReturnValue("NATIP", i3resultValue[1], false);
						signer.setUserDefinedReturnValue("W_DATA", i3resultValue[2], false);
						signer.setUserDefinedReturnValue("MAC_HDD", i3resultValue[3], false);
					} else {
						IniSafeLog.debug("인터리젼 결과값 얻어오기 실패");
					}
				} else {
					IniSafeLog.debug("인터리젼 동작 비활성화!");
				}
				
				CertItem certItem = selectedCert.getCertItem();
				
				String enveloped = signer.makeSignReturnValue(getApplication(), certItem, encryptedPassword, true);
				
				// The response callbacks send the message themselves, so the early return below
				// skips the shared send at the end; without it the same Message would be
				// dispatched twice.
				signer.sendSuccessResult(enveloped, new MoaSignResponseHandler() {
					
					public void handleResponse(String responseData) {
						message.obj = new ResultBaseInfo( IResultInfo.PROCESS_SUCCESS, request,  responseData);
						handler.sendMessage(message);
					}
					
					public void handleError(String errorMessage) {
						message.obj = new ResultBaseInfo(IResultInfo.PROCESS_ERROR, request, errorMessage); 
						handler.sendMessage(message);
					}
				});
				
				return null;
			} catch(MoaSignClientSdkException moase) {
				IniSafeLog.warn("전자 서명 실패 : " + moase.getErrorMessage());
				// Both failure paths fall through to the send below with the exception text as the
				// result, and updateUI shows that text.
				message.obj = new ResultBaseInfo(IResultInfo.PROCESS_ERROR, request, moase.getErrorMessage()); 
				
			}catch (Exception e) {
				IniSafeLog.warn("라온 서명 실패(Exception) : " + e.getMessage());
				message.obj = new ResultBaseInfo(IResultInfo.PROCESS_ERROR, request, e.getMessage());
			}
		} else
			message.obj = null;
		
		handler.sendMessage(message);
		return null;
	}

	
	@Override
	public void updateUI(IResultInfo ro) {
		IniSafeLog.info("updateUI() UI 업데이트 호출");

		if (ro == null) {
			IniSafeLog.warn("updateUI() result 값이 Null 입니다.");
			return;
		}
 
		if ("CERT_SIGN".equals(ro.getRequest())) {
			
			// On failure the dialog shows the error text and the activity stays open, so the user
			// can fix the password and sign again.
			if (ro.getResultCode() == IResultInfo.PROCESS_SUCCESS) {
				setResult(PROCESS_RESULT_OK);
				finish();
			} else {
				DialogFactory.createOneButton(this, R.string.str573, ((ResultBaseInfo)ro).getResult(),
						R.string.str007).show();
			}
		}
	}
}
