/*
 * Shows a certificate's details as a labelled list: onCreate reads the selected certificate and
 * policy from the intent, creates a Manage through the base class and loads the details before
 * super.onCreate builds the layout. SDCARD certificates are looked up by their CertItem and all
 * others by their X509Certificate, and the returned map becomes ten rows in a fixed order. If
 * loading fails the list stays null and hasSubjectLayout sets no adapter. No background requests
 * are made.
 */
package com.lordara.moasign.client.page;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import com.lordara.moasign.client.R;
import com.lordara.moasign.client.component.list.CertDetailAdapter;
import com.lordara.moasign.client.component.list.CertGridInfo;
import com.lordara.moasign.client.component.list.CertUserInfo;
import com.lordara.moasign.client.component.result.IResultInfo;
import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.exception.MoaSignClientSdkException;
import com.lordara.moasign.client.sdk.facade.Manage;
import com.lordara.moasign.client.utils.CertUtil;
import com.lordara.xsafe.util.mlog.IniSafeLog;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 인증서 상세 정보를 보여주는 액티비티입니다.<br>
 * 인증서 저장 매체 유형에 따라 다른 SDK API를 호출합니다.<br>
 */
public class MCertDetailViewActivity extends BaseActivity {

    public static final String TAG = "MCertDetailViewActivity";

    private MoaSignPolicy policy;

    private Manage manage;

    private CertUserInfo certUser;

    private ListView certListView;

    private ArrayList<CertGridInfo> certGridInfos;
    /**
     * Returns null after logging when the SDK throws; the storage test reads this.certUser while
     * the lookup uses the parameter, which onCreate sets to the same object.
     */
    private ArrayList<CertGridInfo> loadCertDetails(Manage manage, CertUserInfo certUserInfo) {
        HashMap<String, String> certDetails = null;

        try {
            if ("SDCARD".equals(this.certUser.getStorageType())) {
                certDetails = manage.getCertDetailInfo(certUserInfo.getCertItem());
            } else {
                certDetails = manage.getCertDetailInfo(certUserInfo.getX509Certificate());
            }

            return parseCertDetails(certDetails);
        } catch (MoaSignClientSdkException mex) {
            IniSafeLog.info(mex.getMessage());
        }

        return null;
    }
    /**
     * Requires "version" and "serial" in decimal form; the other keys are read with get and passed
     * on as null if absent.
     */
    private ArrayList<CertGridInfo> parseCertDetails(HashMap<String, String> certDetails) {
        ArrayList<CertGridInfo> certGridInfos = new ArrayList();

        String certVersion = certDetails.get("version");

        Resources res = getResources();

        // The map's version string is parsed to an int before CertUtil formats it.
        certGridInfos.add(new CertGridInfo(res.getString(R.string.str563), CertUtil.getCertVersion(Integer.valueOf(certVersion).intValue())));
        String serial = certDetails.get("serial");
        // The serial is shown in decimal followed by its lowercase hex form, e.g. "255" becomes
        // "255 (0xff)".
        BigInteger bi = new BigInteger(serial);
        certGridInfos.add(new CertGridInfo(res.getString(R.string.str564), serial + " (0x" + bi.toString(16) + ")"));

        certGridInfos.add(new CertGridInfo(res.getString(R.string.str565), certDetails.get("sigAlg")));
        certGridInfos.add(new CertGridInfo(res.getString(R.string.str566), certDetails.get("subjectDN")));
        certGridInfos.add(new CertGridInfo(res.getString(R.string.str567), certDetails.get("issuerDN")));
        certGridInfos.add(new CertGridInfo(res.getString(R.string.str568), certDetails.get("gubun")));
        certGridInfos.add(new CertGridInfo(res.getString(R.string.str569), certDetails.get("notAfter")));
        certGridInfos.add(new CertGridInfo(res.getString(R.string.str570), certDetails.get("thumbPrintAlg")));
        certGridInfos.add(new CertGridInfo(res.getString(R.string.str571), certDetails.get("thumbPrint")));
        certGridInfos.add(new CertGridInfo(res.getString(R.string.str572), certDetails.get("policy")));

        return certGridInfos;
    }

    @Override
    protected void initLandscapeUI2() {
        super.initLandscapeUI2();
        this.backLeftImage.setBackgroundResource(R.drawable.title_detail);
        this.titleText.setText(this.resources.getString(R.string.str549));
        this.subjectContent.setText(this.resources.getString(R.string.str562));
    }

    @Override
    protected void initPortraitUI2() {
        super.initPortraitUI2();
        this.titleText.setText(this.resources.getString(R.string.str549));
        this.subjectContent.setText(this.resources.getString(R.string.str562));
    }

    @Override
    protected boolean hasSubjectLayout() {
        super.setContentLayout(R.layout.view_cert_detail);

        this.certListView = (ListView) findViewById(R.id.list_cert_detail);
        final ScrollView parentScroll = (ScrollView) findViewById(R.id.parent_scroll);

        // Stops the enclosing ScrollView from intercepting touches that start on the list, so the
        // nested list can scroll; returning false still lets the ListView handle the event.
        this.certListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                parentScroll.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // The adapter is set only for a non-null, non-empty list; otherwise the list stays empty.
        if (this.certGridInfos != null) {
            if (this.certGridInfos.size() > 0) {
                CertDetailAdapter certDetailAdapter = new CertDetailAdapter(this, R.layout.row_cert_detail, this.certGridInfos);
                this.certListView.setAdapter(certDetailAdapter);
            }
        }

        return true;
    }

    @Override
    protected boolean isCalledFromWeb() {
        return this.policy != null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        IniSafeLog.info("onCreate()");

        this.certUser = ((CertUserInfo) getIntent().getExtras().getSerializable("selectedCert"));
        this.policy = ((MoaSignPolicy) getIntent().getExtras().getParcelable("policy"));
        // Details load before super.onCreate so that hasSubjectLayout finds certGridInfos already
        // filled.
        this.manage = super.createManage(this.policy);
        this.certGridInfos = loadCertDetails(this.manage, this.certUser);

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
