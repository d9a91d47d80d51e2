/*
 * Runs a local entry screen that sets the log level, reloads certificates and picks a Korean or
 * English character set from the application's default language before the base activity is
 * created. Once checkPermissions passes, either in onCreate or after any permission result, it
 * shows a dialog whose confirm button and cancel both schedule the opening of CertListActivity in
 * local-manage mode one second later on the main looper. Any result coming back from that activity
 * finishes this one. Key-down events are consumed and never reach the base class.
 */
package com.lordara.moasign.client.page;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.lordara.moasign.client.MoaSignApplication;
import com.lordara.moasign.client.R;
import com.lordara.moasign.client.component.DialogFactory;
import com.lordara.moasign.client.component.IniSafeMoaSignSDKConstant;
import com.lordara.moasign.client.component.result.IResultInfo;
import com.lordara.xsafe.cert.CertificateManager;
import com.lordara.xsafe.util.IniSafeBaseLog;
import com.lordara.xsafe.util.mlog.IniSafeLog;

/**
 * 로컬 실행을 위한 Main 액티비티입니다.<br>
 */
public class LocalMainActivity extends BaseActivity {
    public String TAG = "LocalMainActivity";

    /**
     * Intro background view, looked up in hasSubjectLayout; the two orientation callbacks swap its
     * drawable between the landscape and portrait backgrounds.
     */
    private View introImage;
    /**
     * Schedules the CertListActivity launch 1000 ms later on the main looper with request code 0;
     * onActivityResult finishes this activity whatever code comes back.
     */
    private void openPrivacyPolicy() {
        Handler openPrivacyPolicyHandler = new Handler(this.getMainLooper());
        final Context context = this;
        openPrivacyPolicyHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, CertListActivity.class);
                intent.putExtra("porpose_of_intent", IniSafeMoaSignSDKConstant.PURPOSE_OF_INTENT_CERT_LOCAL_MANAGE);
                startActivityForResult(intent, 0);
            }
        }, 1000L);
    }
    /**
     * Confirming and cancelling the dialog both call openPrivacyPolicy, so the certificate list
     * opens on either path.
     */
    private void initTaskHelper(){
        DialogFactory.createNoButton(this, R.string.str045, R.string.str046)
                .setPositiveButton(R.string.str007, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        openPrivacyPolicy();
                    }
                }).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        openPrivacyPolicy();
                    }
                }
        ).show();
    }

    @Override
    protected void initLandscapeUI2() {
        super.initLandscapeUI2();
        introImage.setBackgroundResource(R.drawable.bg_default_land);
    }

    @Override
    protected void initPortraitUI2() {
        super.initPortraitUI2();
        introImage.setBackgroundResource(R.drawable.bg_default);
    }

    @Override
    protected boolean hasSubjectLayout() {
        // Loads the main layout with setContentView directly and returns false, unlike the other
        // screens here, which use setContentLayout and return true.
        setOrientationFlag(true);
        setContentView(R.layout.activity_main);
        this.introImage = findViewById(R.id.img_local_intro);

        return false;
    }

    @Override
    protected boolean isCalledFromWeb() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores requestCode, resultCode and data, so returning from the certificate list always
        // closes this screen.
        IniSafeLog.info("onActivity Result에 진입했습니다.");
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String charSet;

        // Set before any other call here, so every log line below uses this level.
        IniSafeBaseLog.setLevel(6);
        CertificateManager.reloadCertificates();
        // Any value other than "kor", including null, selects ENG; the language is applied before
        // super.onCreate runs.
        if ("kor".equals(((MoaSignApplication)getApplication()).getDefaultLanguage())) {
            IniSafeLog.debug("로컬 한국 언어 설정");
            charSet = "KOR";
        } else {
            IniSafeLog.debug("로컬 영어 언어 설정");
            charSet = "ENG";
        }

        applyLanguage(charSet);
        super.onCreate(savedInstanceState);
        IniSafeLog.info("onCreate()");

        // When the check fails, the dialog is shown later by onRequestPermissionsResult, which
        // calls initTaskHelper for any grant outcome.
        if (checkPermissions()) {
            initTaskHelper();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Action 0 is KeyEvent.ACTION_DOWN; such events return true and are not passed on.
        if (event.getAction() == 0) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public IResultInfo requestData(Handler handler, String request) {
        return null;
    }

    @Override
    public void updateUI(IResultInfo result) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        initTaskHelper();
    }
}
