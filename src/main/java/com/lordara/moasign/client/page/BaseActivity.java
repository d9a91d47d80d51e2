/*
 * Base screen that the app's activities extend to share setup, layout, language and orientation
 * handling, and access to the signing SDK facades. onCreate caches the Resources and the
 * MoaSignApplication, registers this activity as the listener of a fresh TaskHelper, then applies
 * the UI language and the orientation layout. The same language step runs again on every onResume
 * and onConfigurationChanged, so the locale follows the current caller each time the screen
 * returns. Subclasses decide the caller and the layout shape through the abstract hooks, and
 * receive background results through requestData and updateUI, branching on the request strings
 * declared here.
 */
package com.lordara.moasign.client.page;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordara.moasign.client.MoaSignApplication;
import com.lordara.moasign.client.R;
import com.lordara.moasign.client.component.DialogFactory;
import com.lordara.moasign.client.component.TaskHelper;
import com.lordara.moasign.client.component.TaskListener;
import com.lordara.moasign.client.component.result.IResultInfo;
import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.exception.MoaSignClientSdkException;
import com.lordara.moasign.client.sdk.facade.CertCenter;
import com.lordara.moasign.client.sdk.facade.CertSync;
import com.lordara.moasign.client.sdk.facade.Manage;
import com.lordara.moasign.client.utils.AppUtil;
import com.lordara.xsafe.cert.CertificateManager;
import com.lordara.xsafe.util.mlog.IniSafeLog;

/**
 * 공통 Activity 관련 상수와 메소드가 구현되는 Activity<br/>
 * 공통적으로 사용되는 상수와 변수를 정의하고 있다.
 */
public abstract class BaseActivity extends Activity implements TaskListener {

    /**
     * Activity result codes passed to setResult; -10 and -11 differ from the platform's RESULT_OK
     * (-1) and RESULT_CANCELED (0) and from the IResultInfo codes 0, -1 and -2.
     */
    public static final int PROCESS_RESULT_OK = -10;
    public static final int PROCESS_RESULT_CANCELD = -11;

    /**
     * Input length limits shared by the entry screens of the subclasses.
     */
    public static final int MAX_LENGTH_PIN = 8;
    public static final int MAX_LENGTH_PASSWORD = 64;
    public static final int MAX_LENGTH_NUMBER = 4;
    public static final int MAX_LENGTH_RESIDENT = 13;

    /**
     * Screen mode values; they are not contiguous, so compare them by name rather than by range.
     */
    public static final int MODE_VERSION = -1;
    public static final int MODE_LOGIN = 0;
    public static final int MODE_ISSUE = 1;
    public static final int MODE_UPDATE = 2;
    public static final int MODE_REVOKE = 3;
    public static final int MODE_EXPORT = 6;
    public static final int MODE_IMPORT = 7;
    public static final int MODE_QR_IMPORT = 9;
    public static final int MODE_MANAGE = 10;
    public static final int MODE_SIGN = 12;

    public static final int MODE_ID_PWD = 101;

    /**
     * Each REQUEST_ string identifies one background request; a subclass passes it to showLoading
     * or showNoLoading and compares it with IResultInfo.getRequest() in updateUI to pick the
     * branch.
     */
    public static final String TAG = "BaseActivity";

	/* 비동기 Task 요청 상수 */
    public static final String REQUEST_CERT_LOAD = "CERT_LOAD"; // 인증서 리스트
    public static final String REQUEST_CERT_LOGIN = "CERT_LOGIN"; // 인증서 로그인
    public static final String REQUEST_CERT_SIGN = "CERT_SIGN"; // 서명
    public static final String REQUEST_CERT_WAIT_EXPORT = "CERT_WAIT_EXPORT"; // 인증서 내보내기 대기
    public static final String REQUEST_CERT_ISSUE = "CERT_ISSUE"; // 인증서 발급
    public static final String REQUEST_CERT_UPDATE = "CERT_UPDATE"; // 인증서 갱신
    public static final String REQUEST_CERT_REVOKE = "CERT_REVOKE"; // 인증서 폐기
    public static final String REQUEST_CERT_IMPORT = "CERT_IMPORT"; // 인증서 가져오기
    public static final String REQUEST_CERT_IMPORT_V11 = "CERT_IMPORT_V11"; // 인증서 가져오기 v1.1
    public static final String REQUEST_CERT_IMPORT_V11_SAVE = "CERT_IMPORT_V11_SAVE"; // v1.1 인증서 저장
    public static final String REQUEST_CERT_QR_IMPORT = "CERT_QR_IMPORT"; // QR 인증서 가져오기
    public static final String REQUEST_CERT_EXPORT = "CERT_EXPORT"; // 인증서 내보내기
    public static final String REQUEST_COPY_CERT = "COPY_CERT"; // 인증서 복사
    public static final String REQUEST_PASSWORD_CHECK = "PASSWORD_CHECK"; // 비밀번호 확인
    public static final String REQUEST_VID_CHECK = "VID_CHECK"; // VID 확인
    public static final String REQUEST_ROOTING_PASS = "ROOTING_PASS";
    public static final String REQUEST_CALL_UPDATE = "CALL_UPDATE"; // 신규버전업데이트

    public static final String REQUEST_SEND_ERROR = "SEND_ERROR";
    public static final String REQUEST_SEND_CANCEL = "SEND_CANCEL";
    public static final String REQUEST_SEND_SUCCESS = "SEND_SUCCESS";

    // 앱보호 요청
    public static final String REQUEST_APP_PROTECT = "APP_PROTECT";

    // 정책 로드
    public static final String REQUEST_LOAD_POLICY = "LOAD_POLICY";

    /**
     * Set in onCreate or initBase; applyCertUILanguage and setContentLayout dereference it, so
     * neither may run before one of those.
     */
    protected MoaSignApplication moaSignApplication;
    private TaskHelper taskHelper; // 비동기 작업 Helper
    /**
     * Only read in applyOrientation; when true, each orientation change pins the screen to the
     * orientation just entered.
     */
    private boolean orientationLocked = false; // 화면 회전 고정 여부

    protected Resources resources;
    /**
     * Kept so the next setContentLayout can drop its background drawable before the shared layout
     * is replaced.
     */
    private View sharedRootView;
    /**
     * Rebound by initLandscapeUI2 and initPortraitUI2, because the landscape and portrait layouts
     * carry different view ids.
     */
    protected ImageView backLeftImage;
    protected TextView titleText;
    protected TextView subjectContent;

    /**
     * 기기 회전에 따른 UI 변경 처리 메소드<br/>
     * 현재 회전 모드에 따라 UI 를 변경하고 화면 회전 여부를 처리한다.
     *
     * @param newConfig 변경된 설정 정보
     */
    private void applyOrientation(Configuration newConfig) {
        // Orientations other than landscape or portrait, such as undefined, only log and leave the
        // views unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                IniSafeLog.info("현재 화면은 가로입니다.");
                initLandscapeUI2();
                // Calling setRequestedOrientation with the current orientation stops later
                // rotation until the flag is cleared and the orientation is requested otherwise.
                if (orientationLocked) {
                    // 가로모드로 orientation 을 고정시킨다.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                IniSafeLog.info("현재 화면은 세로입니다.");
                initPortraitUI2();
                if (orientationLocked) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        } else {
            IniSafeLog.info("현재 화면 모드가 가로/세로가 아닙니다.");
        }
    }

    /**
     * True for screens whose layout has the subject views that the orientation handlers rebind.
     */
    protected abstract boolean hasSubjectLayout();

    /**
     * 호출 주체 여부에 따라 true 와 false 로 나뉜다.<br/>
     * 호출 주체가 web일 경우 true 이고, 로컬은 false로 결정된다.
     *
     * @return 호출 주체 여부
     */
    protected abstract boolean isCalledFromWeb();

    /**
     * 개인정보 취급 방침 웹 열기
     */
    private void openPrivacyPolicy() {
        // Hands the page to whatever app handles ACTION_VIEW for the URI.
        Intent i = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.company.example/html/sub/inve/pers_info.html"));
        startActivity(i);
    }

    /**
     * Any earlier helper is released first, so calling initBase after onCreate replaces the helper
     * instead of leaving two registered.
     */
    private void initTaskHelper() {
        if (taskHelper != null) {
            taskHelper.release();
            taskHelper = null;
        }
        taskHelper = new TaskHelper();
        // Registers this activity twice, presumably as both the host and the TaskListener whose
        // requestData and updateUI get called.
        taskHelper.setListener(this, this);
    }

    /**
     * CertCenter 객제 생성
     *
     * @param moaSignPolicy 정책객체
     * @return CertCenter 객체, 생성 실패 시 {@code null}
     */
    protected CertCenter createCertCenter(MoaSignPolicy moaSignPolicy) {
        // A null return means creation failed: the dialog is only shown here and its button later
        // cancels and finishes, so callers must check for null and stop at once.
        try {
			/* CertCenter 객제 생성 */
            return new CertCenter(getApplicationContext(), moaSignPolicy);
        } catch (MoaSignClientSdkException e) {
            // Same failure handling as createManage and createCertSync: log, then an alert whose
            // only button sets PROCESS_RESULT_CANCELD and closes the screen.
            IniSafeLog.warn(e.getErrorMessage());
            AlertDialog.Builder alert = DialogFactory.createNoButton(BaseActivity.this,
                    R.string.str248, e.getErrorMessage());
            alert.setPositiveButton(R.string.str007,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setResult(PROCESS_RESULT_CANCELD);
                            BaseActivity.this.finish();
                        }
                    });
            alert.show();
        }
        return null;
    }

    /**
     * 설정된 값에 따라 Locale을 변경한다.<br/>
     * 호출 주체가 Web일 경우 서버 설정값을 사용하고, 로컬일 경우 로컬 설정값을 따라간다.
     */
    protected void applyCertUILanguage() {
        // The web path uses the server value as stored; the local path maps the device locale, for
        // example "kor" gives "KOR" and anything else gives "ENG".
        String language = "";

		/* 서버 설정/로컬 설정에 따른 Locale 설정 */
        if (isCalledFromWeb()) {
            IniSafeLog.info("웹에서 호출되었습니다.");

			/* Server Setting */
            language = moaSignApplication.getCertUILanguage();
        } else {
            IniSafeLog.info("로컬에서 호출되었습니다.");

			/* Local Setting */
            String defaultLocale = AppUtil.getDefaultLocale();
            // Stores the raw device locale in the application before it is reduced to the two
            // codes.
            moaSignApplication.setDefaultLanguage(defaultLocale);
            language = "kor".equals(defaultLocale) ? "KOR" : "ENG";
        }

		/* 로컬/서버 설정값 적용 */
        applyLanguage(language);
    }

    protected void setContentLayout(int layoutResId) {
        // Every screen body is inflated into custom_root_layout inside the shared activity_shared
        // frame, so the title area and privacy button come from the shared layout.
        IniSafeLog.debug("화면 전환 시 언어 : " + AppUtil.getISO3Locale(resources));

        // Clearing the old background before setContentView releases its drawable rather than
        // keeping it attached to the replaced view tree.
        if (sharedRootView != null)
            sharedRootView.setBackgroundDrawable(null);
        setContentView(R.layout.activity_shared);

        View.inflate(this, layoutResId,
                (ViewGroup) findViewById(R.id.custom_root_layout));
        sharedRootView = findViewById(R.id.shared_root);

        ImageView title_logo = (ImageView) findViewById(R.id.title_logo);

        // From the web, a supplied logo wins over the title text; if both are absent or the text
        // is empty, the layout's default title state is kept.
        if (isCalledFromWeb()) {
            Drawable drawable = moaSignApplication.getTitleLogo();
            String text = moaSignApplication.getTitleMessage();

            if (drawable != null) {
                title_logo.setImageDrawable(drawable);
            } else if (text != null && !"".equals(text)) {
                title_logo.setVisibility(View.GONE);

                TextView title_text = (TextView) findViewById(R.id.title_text);
                title_text.setVisibility(View.VISIBLE);
                title_text.setText(text);
            }
        } else {
            // Local callers always get the fixed title string resource instead of a logo.
            title_logo.setVisibility(View.GONE);

            TextView title_text = (TextView) findViewById(R.id.title_text);
            title_text.setVisibility(View.VISIBLE);
            title_text.setText(R.string.str546);
        }

        // Checked for null because a layout variant may lack the privacy button.
        Button privacyPolicy = (Button) findViewById(R.id.privacy_policy);
        if (privacyPolicy != null) {
            privacyPolicy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPrivacyPolicy();
                }
            });
        }
    }

    /**
     * Performs the same first steps as onCreate without the language and orientation steps, and it
     * calls the platform onCreate itself, so a subclass uses it instead of super.onCreate, not in
     * addition.
     */
    protected void initBase(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resources = getResources();
        moaSignApplication = (MoaSignApplication) getApplication();

		/* TaskHelper 객체 생성 */
        initTaskHelper();
    }

    /**
     * Only "KOR" or "ENG" (any case) force a language; null or any other value falls back to the
     * current locale, for example "JPN" on a device in "kor" gives "ko" and otherwise "en".
     */
    protected void applyLanguage(String language) {
        String currentLocale = AppUtil.getISO3Locale(getResources());

        if (language == null || !language.equalsIgnoreCase("KOR")) {
            if (language != null && language.equalsIgnoreCase("ENG")) {
                IniSafeLog.debug("언어변경 : 서버 설정 ENG");
                {
                    // The app resources and the certificate manager are switched together so both
                    // show the same language.
                    AppUtil.setLocale(this, "en");
                    CertificateManager.setLocale("en");
                }
            } else {
                if ("kor".equals(currentLocale)) {
                    IniSafeLog.debug("언어변경 : 로컬 설정 KOR");
                    {
                        AppUtil.setLocale(this, "ko");
                        CertificateManager.setLocale("ko");
                    }
                } else {
                    IniSafeLog.debug("언어변경 : 로컬 설정 ENG");
                    {
                        AppUtil.setLocale(this, "en");
                        CertificateManager.setLocale("en");
                    }
                }
            }
        } else {
            IniSafeLog.debug("언어변경 : 서버 설정 KOR");
            {
                AppUtil.setLocale(this, "ko");
                CertificateManager.setLocale("ko");
            }
        }
    }

    /**
     * 응답을 기다리고 있을 때 로딩창을 표시하는 데이터 요청
     */
    protected void showLoading(String groupId, String taskId, String requestId) {
        // Delegates to the helper, which must exist; it is created in onCreate or initBase.
        taskHelper.showLoadingForDataRequest(groupId, taskId, requestId);
    }

    /**
     * 화면 회전 고정 여부 설정
     *
     * @param lock 회전 고정 여부
     */
    protected void setOrientationFlag(boolean lock) {
        this.orientationLocked = lock;
    }

    /**
     * 경고문이 출력되는 대화상자 Dialog 객체 생성
     *
     * @return AlertDialog.Builder
     */
    protected AlertDialog.Builder createCancelDialog() {
        // A confirmation alert: the positive button cancels and finishes with
        // PROCESS_RESULT_CANCELD, and the negative button just dismisses it.
        AlertDialog.Builder resPassAlert = DialogFactory.createNoButton(this, R.string.str118, R.string.str119);
        resPassAlert.setPositiveButton(R.string.str007, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(PROCESS_RESULT_CANCELD);
                finish();
            }
        });
        resPassAlert.setNegativeButton(R.string.str008, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });

        return resPassAlert;
    }

    /**
     * Manage 객제 생성
     *
     * @param moaSignPolicy 정책객체({@code null}이면 기본 Manage 객체를 생성한다.)
     * @return Manage 객체, 생성 실패 시 {@code null}
     */
    protected Manage createManage(MoaSignPolicy moaSignPolicy) {
        // A null policy selects the no-argument Manage, which does not take the application
        // context.
        try {
			/* Manage 객제 생성 */
            if (moaSignPolicy != null)
                return new Manage(getApplicationContext(), moaSignPolicy);
            else
                return new Manage();
        } catch (MoaSignClientSdkException e) {
            IniSafeLog.warn(e.getErrorMessage());
            AlertDialog.Builder alert = DialogFactory.createNoButton(BaseActivity.this,
                    R.string.str248, e.getErrorMessage());
            alert.setPositiveButton(R.string.str007,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setResult(PROCESS_RESULT_CANCELD);
                            BaseActivity.this.finish();
                        }
                    });
            alert.show();
        }
        return null;
    }

    /**
     * Title 에 보여질 Text 설정<br/>
     * 저장된 타이틀 메시지가 없으면 전달받은 리소스의 문자열로 설정한다.
     *
     * @param resourceId 타이틀 문자열 리소스 id
     */
    protected void setTitleFromResource(int resourceId) {
        // Only fills an empty title, so a title already stored, such as one set by a web caller,
        // is never overwritten.
        String title = moaSignApplication.getTitleMessage();
        if (title == null || "".equals(title)) {
            moaSignApplication.setTitleMessage(resources.getString(resourceId));
        }
    }

    /**
     * 응답을 기다리고 있을 때 로딩창을 사용하지 않는 데이터 요청
     */
    protected void showNoLoading(String requestId) {
        // Same delegation as showLoading but without a progress indicator; only the request id is
        // passed.
        taskHelper.showNoLoadingForDataRequest(requestId);
    }

    /**
     * CertSync 객제 생성
     *
     * @param moaSignPolicy 정책객체
     * @return CertSync 객체, 생성 실패 시 {@code null}
     */
    protected CertSync createCertSync(MoaSignPolicy moaSignPolicy) {
        try {
			/* CertSync 객제 생성 */
            return new CertSync(getApplicationContext(), moaSignPolicy);
        } catch (MoaSignClientSdkException e) {
            IniSafeLog.warn(e.getErrorMessage());
            AlertDialog.Builder alert = DialogFactory.createNoButton(BaseActivity.this,
                    R.string.str248, e.getErrorMessage());
            alert.setPositiveButton(R.string.str007,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setResult(PROCESS_RESULT_CANCELD);
                            BaseActivity.this.finish();
                        }
                    });
            alert.show();
        }
        return null;
    }

    /**
     * Returns true only when all four permissions are already held; otherwise it starts the system
     * request with request code 1 and returns false, and the answer arrives later in
     * onRequestPermissionsResult.
     */
    protected boolean checkPermissions() {
        // Android 6.0 미만은 런타임 권한 요청이 필요 없다
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            return true;
        } else {
            //권한확인
            int permissionWriteExStorage = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int permissionCamera = checkSelfPermission(Manifest.permission.CAMERA);
            int permissionsReadPhoneState = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            int permissionACCESS_FINE_LOCATION = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);

            // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the bitwise OR is 0 only if
            // every check is 0; one denial, say camera at -1, makes the sum -1.
            int permissionResultsCheck = permissionWriteExStorage | permissionCamera | permissionsReadPhoneState | permissionACCESS_FINE_LOCATION;

            if (permissionResultsCheck == 0) {
                return true;
            } else {
                // All four permissions are asked for again, including any already granted, and the
                // system prompts only for the missing ones.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION},
                        1);
                return false;
            }
        }
    }

    /**
     * Landscape uses back_left_text as the title view and also binds the back image.
     */
    protected void initLandscapeUI2() {
        IniSafeLog.info("initLandscapeUI() 호출");
        // subject layout 이 있는 화면이면 가로 레이아웃의 뷰를 다시 연결한다
        if (hasSubjectLayout()) {
            backLeftImage = (ImageView) findViewById(R.id.back_left_img);
            titleText = (TextView) findViewById(R.id.back_left_text);
            subjectContent = (TextView) findViewById(R.id.subject_content);
        }
    }

    /**
     * Portrait takes the title from subject_text and leaves backLeftImage as the last landscape
     * binding, possibly null.
     */
    protected void initPortraitUI2() {
        IniSafeLog.info("initPortraitUI() 호출");
        // subject layout 이 있는 화면이면 세로 레이아웃의 뷰를 다시 연결한다
        if (hasSubjectLayout()) {
            titleText = (TextView) findViewById(R.id.subject_text);
            subjectContent = (TextView) findViewById(R.id.subject_content);
        }
    }

    /**************************************************
     * TaskListener Implements
     **************************************************/
    @Override
    public abstract IResultInfo requestData(Handler handler, String requestId);

    /**
     * Subclasses receive background results here and branch on getRequest() and getResultCode().
     */
    @Override
    public abstract void updateUI(IResultInfo resultInfo);

    /**
     * 기기 회전 발생 메소드<br/>
     * 기기 회전을 감지하면 동작하며 현재 화면 회전 모드 값을 로그에 남기고, 언어 설정과 UI 변경을 처리한다.
     *
     * @param newConfig 설정 정보
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Language is re-applied before orientation, so the views that applyOrientation rebinds
        // belong to a screen whose locale is already set.
        super.onConfigurationChanged(newConfig);

        IniSafeLog.info("현재 화면의 모드는 " + newConfig.orientation);
        applyCertUILanguage();
        applyOrientation(newConfig);
    }

    /**
     * 기본 Activity 화면 생성 작업 Helper 설정 및 기본 리소스 설정
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The resources and application fields must be set before initTaskHelper and
        // applyCertUILanguage, which depend on them.
        super.onCreate(savedInstanceState);

        resources = getResources();
        moaSignApplication = (MoaSignApplication) getApplication();

		/* TaskHelper 객체 생성 */
        initTaskHelper();

        // Uses the current configuration so the first layout matches how the device is held at
        // launch.
        Configuration newConfig = resources.getConfiguration();
        applyCertUILanguage();
        applyOrientation(newConfig);
    }

    /**
     * Activity 화면 제거 동작<br/>
     * 작업 Helper 해제
     */
    @Override
    protected void onDestroy() {
        // The helper is released but kept non-null here; the instance is not used again after
        // destruction.
        super.onDestroy();

        if (taskHelper != null) {
            taskHelper.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applied on every resume because a web call can change the server language while the
        // screen sits in the background.
        applyCertUILanguage();
    }

}
