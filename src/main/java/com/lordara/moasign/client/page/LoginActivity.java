/*
 * Handles certificate login: onCreate reads the policy and selected certificate from the intent
 * extras and builds a Login before the base activity lays out a screen with the certificate's
 * details. Tapping the password button opens NFilterKeyboard, whose result (an encrypted string
 * plus its plaintext length) is stored and checked at once; the OK button runs the same check
 * again. verifyPassword acts only for SDCARD certificates: a password that passes the complexity
 * and certificate checks starts loading with the CERT_LOGIN tag, the same request requestData
 * handles by building and sending the login return value and posting a ResultBaseInfo to the
 * handler. updateUI finishes on success or shows the error, and repeated wrong passwords count
 * down remainingAttempts until the screen exits with an isExit flag.
 */
package com.lordara.moasign.client.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.lordara.moasign.client.plugin.Bradevan;
import com.lordara.moasign.client.plugin.NFilterKeyboard;
import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.exception.MoaSignClientSdkException;
import com.lordara.moasign.client.sdk.facade.CertItem;
import com.lordara.moasign.client.sdk.facade.Login;
import com.lordara.moasign.client.sdk.facade.MoaSignPasswordChecker;
import com.lordara.moasign.client.sdk.facade.MoaSignResponseHandler;
import com.lordara.moasign.client.utils.AppUtil;
import com.lordara.moasign.client.utils.CertUtil;
import com.lordara.moasign.client.utils.PasswordCheckerUtil;
import com.lordara.xsafe.util.mlog.IniSafeLog;

/**
 * 인증서 로그인 관련 액티비티입니다.<br>
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "LoginActivity";

    /**
     * Request code for the NFilterKeyboard launch; onActivityResult reacts only to this code
     * together with RESULT_OK.
     */
    public static final int INPUT_PASSWORD = 100;

    /**
     * Certificate from the "selectedCert" extra; its storage type sets the password limit and
     * prompt and decides whether verifyPassword does anything.
     */
    private CertUserInfo certUser;

    private MoaSignPolicy policy;

    /**
     * Assigned in onCreate through createLogin and null if construction threw; used by
     * verifyPassword and requestData.
     */
    private Login login;

    private Button passwordButton;
    private Button okButton;


    /**
     * Holds the keyboard's encrypted output, not plain text; it stays null until the first
     * keyboard result, and verifyPassword treats null like empty.
     */
    private String password;
    /**
     * Warnings before the exit dialog: wrong passwords one to four show 4, 3, 2 and 1 and
     * decrement the count; the fifth finds 0 and shows the exit dialog instead.
     */
    private int remainingAttempts = 4;

    /**
     * Plaintext length reported by the keyboard, used only to draw the masked text on the password
     * button; 0 before any input.
     */
    private int passwordLength = 0;

    /**
     * Builds the Login from this.policy, the same object onCreate passes in, and sets the
     * character set. On an SDK error it logs the message and shows a dialog whose button sets
     * PROCESS_RESULT_CANCELD and finishes. It then returns null.
     */
    private Login createLogin(MoaSignPolicy policy, String charSet) {
        try {
            login = new Login(getApplicationContext(), this.policy);
            login.setCharSet(charSet);
        } catch (MoaSignClientSdkException mex) {
            IniSafeLog.warn(mex.getErrorMessage());
            DialogFactory.createNoButton(this, R.string.str248, mex.getErrorMessage())
                    .setPositiveButton(R.string.str007, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setResult(PROCESS_RESULT_CANCELD);
                            finish();
                        }
                    }).show();
            return null;
        }
        return login;
    }

    private void verifyPassword() {
        if ("SDCARD".equals(certUser.getStorageType())) {
            boolean checkCertPassword = false;
            AlertDialog.Builder builder = null;
            // Null and empty passwords get the enter-password dialog and use no attempt.
            if (password == null || "".equals(password)) {
                builder = DialogFactory.createOneButton(LoginActivity.this, R.string.str170, R.string.str231, R.string.str007);
                builder.show();
            } else {
                CertItem certItem = certUser.getCertItem();
                MoaSignPasswordChecker moaSignPasswordChecker = new MoaSignPasswordChecker(policy);
                // The complexity check receives the negation of this value, so private
                // certificates are checked with false in that position.
                boolean passwordCharacterType = CertUtil.isPrivateCert(certItem);
                try {
                    boolean isValidPassword = moaSignPasswordChecker.checkPasswordComplexity(password, "sign", !passwordCharacterType, true);
                    // A false result that throws nothing ends here with no dialog and no attempt
                    // used.
                    if (isValidPassword) {
                        checkCertPassword = login.checkSignCertPassword(certItem, password, true);
                        // A wrong certificate password shows the remaining count formatted into
                        // the message and then decrements it, so the number shown is the count
                        // before this failure.
                        if (!checkCertPassword || remainingAttempts < 0) {
                            if (remainingAttempts > 0) {
                                String resultMessage = resources.getString(R.string.str232);
                                String remainingMessage = String.format(resultMessage, remainingAttempts);
                                builder = DialogFactory.createOneButton(LoginActivity.this, R.string.str170, remainingMessage, R.string.str007);
                                remainingAttempts--;
                            } else {
                                builder = DialogFactory.createNoButton(LoginActivity.this, R.string.str170, R.string.str242)
                                        .setPositiveButton(R.string.str007, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                Intent returnIntent = new Intent();
                                                // Set only in this branch, so the caller can tell an
                                                // attempt-limit exit from other cancellations.
                                                returnIntent.putExtra("isExit", true);
                                                setResult(PROCESS_RESULT_CANCELD, returnIntent);
                                                LoginActivity.this.finish();
                                            }
                                        });
                            }

                            if(builder != null){
                                builder.show();
                            }

                        } else {
                            // Reached only when the certificate password opened; loading tagged
                            // CERT_LOGIN leads to requestData with that request.
                            super.showLoading(null, resources.getString(R.string.str233), "CERT_LOGIN");
                        }
                    }
                } catch (MoaSignClientSdkException mex) {
                    // Error code 2023 changes only the debug log text; the user sees the guide
                    // message PasswordCheckerUtil builds from code and message, and no attempt is
                    // used.
                    int errorCode = mex.getErrorCode();
                    String errorMessage = mex.getErrorMessage();
                    String guideMessage = PasswordCheckerUtil.getCheckedGuideMessage(resources, errorCode, errorMessage);
                    String debugMessage = "";
                    if (errorCode == 2023) {
                        debugMessage = "패스워드 체크 개인키 오류";
                    } else {
                        debugMessage = "패스워드 체크 ";
                    }

                    debugMessage += mex.getMessage();
                    IniSafeLog.debug(debugMessage);

                    builder = DialogFactory.createOneButton(LoginActivity.this, R.string.str170, guideMessage, R.string.str007);
                                                  builder.show();
                }
            }
        }
    }

    @Override
    protected void initLandscapeUI2() {
        super.initLandscapeUI2();

        // Only the landscape layout sets the back/left image; both orientations set the same title
        // and subject strings.
        this.backLeftImage.setBackgroundResource(R.drawable.title_issue);
        this.titleText.setText(this.resources.getString(R.string.str521));
        this.subjectContent.setText(this.resources.getString(R.string.str522));
    }

    @Override
    protected void initPortraitUI2() {
        super.initPortraitUI2();

        this.titleText.setText(this.resources.getString(R.string.str521));
        this.subjectContent.setText(this.resources.getString(R.string.str522));
    }

    @Override
    protected boolean hasSubjectLayout() {
        // Reads certUser, which onCreate assigns before calling super.onCreate.
        super.setContentLayout(R.layout.view_login);

        this.passwordButton = (Button) findViewById(R.id.et_login_password);
        this.passwordButton.setText(AppUtil.getPasswordTypeStr(passwordLength));
        this.passwordButton.setOnClickListener(this);

        this.okButton = (Button) findViewById(R.id.btn_login_ok);
        this.okButton.setOnClickListener(this);

        ImageView certImage = (ImageView) findViewById(R.id.img_cert);
        TextView userName = (TextView) findViewById(R.id.text_cert_username);
        TextView certUserType = (TextView) findViewById(R.id.text_cert_use);
        TextView certIssuer = (TextView) findViewById(R.id.text_cert_issuer);
        TextView certExpireDate = (TextView) findViewById(R.id.text_cert_expiredate);

        certImage.setBackgroundResource(this.certUser.getCertIcon());
        certImage.setContentDescription(this.certUser.getImageDescription());
        userName.setText(this.certUser.getUserName());
        certUserType.setText(this.certUser.getCertificateType());
        certIssuer.setText(this.certUser.getIssuerName());
        certExpireDate.setText(this.certUser.getExpireDate());

        TextView certExpireNotice = (TextView) findViewById(R.id.text_cert_expire_noti);

        // State 2 shows a fixed notice, state 1 a notice formatted with the expiry date, and any
        // other state hides the notice.
        if (this.certUser.getCertState() == 2) {
            certExpireNotice.setText(R.string.str525);
        } else if (this.certUser.getCertState() == 1) {
            String expiredMessage = String.format(this.resources.getString(R.string.str524), this.certUser.getExpireDate());
            certExpireNotice.setText(expiredMessage);
        } else {
            certExpireNotice.setVisibility(View.GONE);
        }

        return true;
    }

    @Override
    protected boolean isCalledFromWeb() {
        // True whenever the intent carried a policy extra.
        return this.policy != null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IniSafeLog.info("onActivity Result에 진입했습니다.");

        // Cancelled keyboard results and other request codes leave the stored password and button
        // text unchanged.
        if ((requestCode == INPUT_PASSWORD) && (resultCode == Activity.RESULT_OK)) {
            this.passwordLength = data.getIntExtra("plaintxtlength", 0);
            IniSafeLog.debug("실제 입력된 문자열의 길이는 :: " + passwordLength);

            String encData = data.getStringExtra("aesencdata");
            IniSafeLog.debug("암호화된 데이터의 길이는 :: " + (encData == null ? 0 : encData.length()));

            // The encrypted string is stored as the password and later passed to the checker and
            // to makeLoginReturnValue; because verification follows at once, each keyboard result
            // counts as an attempt just like pressing OK.
            password = encData;
            this.passwordButton.setText(AppUtil.getPasswordTypeStr(this.passwordLength));

            verifyPassword();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_login_password:
                String language = "KOR";

                language = AppUtil.getISO3Locale(resources);

                String passwordDesc = "";
                int passwordLimit = MAX_LENGTH_PIN;

                // SDCARD certificates allow up to MAX_LENGTH_PASSWORD characters with the
                // certificate password prompt; any other storage keeps the PIN limit and uses the
                // USIM prompt.
                if("SDCARD".equals(certUser.getStorageType())){
                    passwordDesc = resources.getString(R.string.str230);
                    passwordLimit = MAX_LENGTH_PASSWORD;
                }else{
                    passwordDesc = resources.getString(R.string.str_usim_password);
                }

                // The keyboard reports back to onActivityResult with request code INPUT_PASSWORD.
                NFilterKeyboard.show(this, this.passwordButton,
                        6868156910171058480L, passwordDesc, language,
                        passwordLimit, moaSignApplication.getTileLogo(), INPUT_PASSWORD);

                break;
            case R.id.btn_login_ok:
                // Re-checks the stored password; with nothing entered yet this shows the
                // empty-password dialog.
                verifyPassword();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        IniSafeLog.info("onCreate()");

        Intent intent = getIntent();
        // getExtras() must be non-null here; a missing policy leaves this.policy null, which makes
        // isCalledFromWeb return false.
        this.policy = ((MoaSignPolicy) intent.getExtras().getParcelable("policy"));
        this.certUser = ((CertUserInfo) intent.getExtras().getSerializable("selectedCert"));

        // Created before super.onCreate so the Login exists before the layout and click handlers
        // are set up.
        login = createLogin(this.policy, "UTF-8");

        super.onCreate(savedInstanceState);
    }

    @Override
    public IResultInfo requestData(final Handler handler, final String request) {
        IniSafeLog.info("dataRequest() 백그라운드 호출 " + request);

        // On the success path the method returns right after sendSuccessResult, and only the
        // response callback sends this Message; exceptions and unknown requests send it at the
        // end.
        final Message message = Message.obtain();

        if (("CERT_LOGIN".equals(request))) {
            try {
                // 백그라운드 스레드에 Looper가 없으면 준비
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }

                // Bradevan runs only when I3GUseOption is "1", and a missing option counts as
                // "0". A SUCCESS result must have elements 1 to 3. Any other result lets login
                // proceed without those values.
                if("1".equals(policy.getString("I3GUseOption", "0"))){
                    IniSafeLog.debug("인터리젠 동작 활성화!");

                    String[] I3GResult = Bradevan.start(this, this.policy);

                    if ("SUCCESS".equals(I3GResult[0])) {
                        login.setUserDefinedReturnValue("NATIP", I3GResult[1], false);
                        login.setUserDefinedReturnValue("W_DATA", I3GResult[2], false);
                        login.setUserDefinedReturnValue("MAC_HDD", I3GResult[3], false);
                    } else {
                        IniSafeLog.debug("인터리젠 결과값 얻어오기 실패");
                    }
                } else {
                    IniSafeLog.debug("인터리젠 동작 비활성화!");
                }

                CertItem certItem = this.certUser.getCertItem();
                String returnValue = login.makeLoginReturnValue(getApplication(), certItem, this.password, true);
                // Both callbacks wrap the outcome in a ResultBaseInfo tagged with the request,
                // PROCESS_SUCCESS carrying the response and PROCESS_ERROR the error message, so
                // updateUI can route it by request.
                login.sendSuccessResult(returnValue, new MoaSignResponseHandler() {
                    @Override
                    public void handleError(String errorMessage) {
                        message.obj = new ResultBaseInfo(IResultInfo.PROCESS_ERROR, request, errorMessage);
                        handler.sendMessage(message);
                    }

                    @Override
                    public void handleResponse(String response) {
                        message.obj = new ResultBaseInfo(IResultInfo.PROCESS_SUCCESS, request, response);
                        handler.sendMessage(message);
                    }
                });
                return null;
            } catch (MoaSignClientSdkException mex) {
                IniSafeLog.warn("로그인 실패 : " + mex.getErrorMessage());
                message.obj = new ResultBaseInfo(IResultInfo.PROCESS_ERROR, request, mex.getErrorMessage());
            } catch (Exception ex) {
                ex.printStackTrace();
                IniSafeLog.warn("로그인 실패 : " + ex.getMessage());
                message.obj = new ResultBaseInfo(IResultInfo.PROCESS_ERROR, request, ex.getMessage());
            }
        } else {
            // Unknown requests still send the Message, with a null obj.
            message.obj = null;
        }

        handler.sendMessage(message);
        return null;
    }

    @Override
    public void updateUI(IResultInfo result) {
        IniSafeLog.info("updateUI() UI 업데이트 호출");
        // A null result is only logged, and results for requests other than CERT_LOGIN are
        // ignored.
        if (result == null) {
            IniSafeLog.warn("updateUI() result 값이 Null 입니다.");
            return;
        }

        String request = result.getRequest();

        if ("CERT_LOGIN".equals(request)) {
            int resultCode = result.getResultCode();
            if (resultCode == IResultInfo.PROCESS_SUCCESS) {
                // Success returns PROCESS_RESULT_OK and closes; an error keeps the screen open
                // with the message, so the user can retry without changing remainingAttempts.
                setResult(PROCESS_RESULT_OK);
                finish();
            } else {
                DialogFactory.createOneButton(this, R.string.str234, ((ResultBaseInfo) result).getResult(), R.string.str007).show();
            }
        }
    }
}
