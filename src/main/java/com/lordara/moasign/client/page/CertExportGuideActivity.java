/*
 * Shows the export guidance text and a button that starts the export flow. The button opens the
 * certificate list when no certificate was passed in, or the password confirm screen when one was.
 * Either way, the purpose and policy are forwarded under request code DONE_EXPORT. Results other
 * than cancel are passed up and this screen closes. The back key shows a cancel dialog unless the
 * purpose is local certificate management.
 */
package com.lordara.moasign.client.page;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lordara.moasign.client.R;
import com.lordara.moasign.client.component.IniSafeMoaSignSDKConstant;
import com.lordara.moasign.client.component.list.CertUserInfo;
import com.lordara.moasign.client.component.result.IResultInfo;
import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.xsafe.util.mlog.IniSafeLog;

public class CertExportGuideActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "CertExportGuideActivity";
	/**
	 * Read with a default of -1 when the extra is absent, so the back key then shows the cancel
	 * dialog.
	 */
	private int purpose;
	
	
	private Button exportButton = null;
	
	private CertUserInfo selectedCert;
	
	private MoaSignPolicy policy = null;
	
	@Override
	protected void initLandscapeUI2() {
		super.initLandscapeUI2();
		backLeftImage.setBackgroundResource(R.drawable.title_edit);
		titleText.setText(resources.getString(R.string.str540));
		subjectContent.setText(resources.getString(R.string.str541));
	}
	
	@Override
	protected void initPortraitUI2() {
		super.initPortraitUI2();
		titleText.setText(resources.getString(R.string.str540));
		subjectContent.setText(resources.getString(R.string.str541));
	}
	
	
	@Override
	protected boolean hasSubjectLayout() {
		super.setContentLayout(R.layout.view_export_guide);
		
		//내보내기 안내 문구
		String message = resources.getString(R.string.str542);
		// An absent CertExportTime is shown as "1", matching the default that CertExportActivity
		// uses for its timeout.
		String exportURL = policy.getString("CertExportInfoURL", ""); 
		String exportTime = policy.getString("CertExportTime", "1"); 
		message = String.format(message, exportURL, exportTime);
		((TextView)findViewById(R.id.tv_cert_export)).setText(message);
		
		
		exportButton = (Button)findViewById(R.id.btn_export_ok);
		exportButton.setOnClickListener(this);
		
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
		if (requestCode == IniSafeMoaSignSDKConstant.DONE_EXPORT) {
			
			// A cancelled child screen returns here so the user can start again; other results
			// close this screen with the same code and data.
			if (resultCode == RESULT_CANCELED) {
				return;
			} else {
				setResult(resultCode, data);
				finish();
				return;
			}  
		} 
	}

	
	@Override
	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
		case R.id.btn_export_ok:
			if(selectedCert == null){
				intent =new Intent(this,CertListActivity.class);
			}else{
				intent = new Intent(this,CertExportConfirmActivity.class);
				intent.putExtra("selectedCert", selectedCert);
			}
			// The extra key is spelled "porpose_of_intent", the same key onCreate reads, so any
			// screen reading it must use that spelling.
			intent.putExtra("porpose_of_intent", purpose);
			intent.putExtra("policy", policy);
			startActivityForResult(intent, IniSafeMoaSignSDKConstant.DONE_EXPORT);
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		IniSafeLog.info("onCreate()");
		Intent intent = getIntent();
		// Read before super.onCreate so that policy is set when base setup builds the layout,
		// which dereferences it.
		purpose= intent.getIntExtra("porpose_of_intent", -1);
		policy = intent.getExtras().getParcelable("policy");
		selectedCert = (CertUserInfo)intent.getExtras().getSerializable("selectedCert");
		super.onCreate(savedInstanceState);
	}



	@Override
	public IResultInfo requestData(Handler handler, String request) {
		return null;
	}

	@Override
	public void updateUI(IResultInfo result) {
	}
	
	
	/**
	 * Back키를 눌렀을 때 이벤트
	 * @param keyCode : 이벤트 발생 키코드 정보
	 * @param event : 이벤트 정보
	 * @return 이벤트를 처리했으면 true
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			IniSafeLog.info("onKeyDown : KEYCODE_BACK 이벤트 발생");
			
			// For local certificate management, the key falls through to the default back handling
			// instead of the cancel dialog.
			if( purpose != IniSafeMoaSignSDKConstant.PURPOSE_OF_INTENT_CERT_LOCAL_MANAGE){
				createCancelDialog().show();
				return true;
			}
		} 
		return super.onKeyDown(keyCode, event);
	}
}
