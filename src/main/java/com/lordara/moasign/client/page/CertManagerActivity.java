/*
 * Shows one selected certificate (icon, user name, type, issuer, expiry) and offers actions on it:
 * detail view, delete, password change and export. Both the policy and the CertUserInfo arrive as
 * intent extras. When there is no policy the screen is read-only and hides export. Every child
 * screen is started with request code 8, and onActivityResult passes delete, copy or exit results
 * up so the calling list can react. Delete runs in place through a confirmation dialog that calls
 * Manage.deleteCertificate.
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
import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.exception.MoaSignClientSdkException;
import com.lordara.moasign.client.sdk.facade.CertItem;
import com.lordara.moasign.client.sdk.facade.Manage;
import com.lordara.xsafe.util.mlog.IniSafeLog;

public class CertManagerActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "CertManagerActivity";

	// policy and selected cert
	private MoaSignPolicy policy;
	/**
	 * Read in onCreate before super.onCreate, since hasSubjectLayout fills every detail field from
	 * it.
	 */
	private CertUserInfo selectedCert;

	// UI component
	private Button detailButton;
	private Button deleteButton;
	private Button changePasswordButton;
	private Button confirmSelfButton;
	private Button exportButton;

	// logic
	private Manage manage;
	/**
	 * Set in onCreate from whether a policy was supplied, and must be final before
	 * hasSubjectLayout decides whether export is wired or hidden.
	 */
	private boolean readOnly = false;

	@Override
	protected void initLandscapeUI2() {
		super.initLandscapeUI2();
		backLeftImage.setBackgroundResource(R.drawable.title_edit);
		titleText.setText(resources.getString(R.string.str546));
		subjectContent.setText(resources.getString(R.string.str554));
	}

	@Override
	protected void initPortraitUI2() {
		super.initPortraitUI2();
		titleText.setText(resources.getString(R.string.str546));
		subjectContent.setText(resources.getString(R.string.str554));
	}

	@Override
	protected boolean hasSubjectLayout() {
		// The layout must be in place before the button and text lookups below.
		this.setContentLayout(R.layout.view_manager);

		detailButton = (Button) findViewById(R.id.btn_detail_view);
		detailButton.setOnClickListener(this);

		deleteButton = (Button) findViewById(R.id.btn_delete_cert);
		deleteButton.setOnClickListener(this);

		changePasswordButton = (Button) findViewById(R.id.btn_change_password);
		changePasswordButton.setOnClickListener(this);

		confirmSelfButton = (Button) findViewById(R.id.btn_confirm_self);
		// The self-confirm button is hidden and gets no click listener here.
		confirmSelfButton.setVisibility(View.GONE);

		exportButton = (Button) findViewById(R.id.btn_export);
		if(readOnly) { // policy 없이 호출된 경우 내보내기 숨김
			exportButton.setVisibility(View.GONE);
		} else {
			exportButton.setOnClickListener(this);
		}

		ImageView imgCert = (ImageView) findViewById(R.id.img_cert);
		TextView textCertUserName = (TextView) findViewById(R.id.text_cert_username);
		TextView textCertUse = (TextView) findViewById(R.id.text_cert_use);
		TextView textCertIssuerName = (TextView) findViewById(R.id.text_cert_issuer);
		TextView textCertExpireDate = (TextView) findViewById(R.id.text_cert_expiredate);

		// Every detail view is filled from selectedCert, so a missing extra would stop the screen
		// from building.
		imgCert.setBackgroundResource(selectedCert.getCertIcon());
		imgCert.setContentDescription(selectedCert.getImageDescription());

		textCertUserName.setText(selectedCert.getUserName());
		textCertUse.setText(selectedCert.getCertificateType());
		textCertIssuerName.setText(selectedCert.getIssuerName());
		textCertExpireDate.setText(selectedCert.getExpireDate());
		return true;
	}

	@Override
	protected boolean isCalledFromWeb() {
		return policy != null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		IniSafeLog.info("onActivity Result\uc5d0 \uc9c4\uc785\ud588\uc2b5\ub2c8\ub2e4.");
		switch (requestCode) {
		// A non-cancel result is forwarded with its data and this screen finishes; a cancel keeps
		// the user here.
		case 6: //인증서 내보내기
			if (resultCode == RESULT_CANCELED) {
				return;
			}
			setResult(resultCode, data);
			finish();
			break;

		// Delete and copy results are passed up unchanged, so CertListActivity reloads its list;
		// the data is not forwarded.
		case 8:
			if (resultCode == IniSafeMoaSignSDKConstant.RESULT_DEL_OK) {
				setResult(IniSafeMoaSignSDKConstant.RESULT_DEL_OK);
			} else if (resultCode == IniSafeMoaSignSDKConstant.RESULT_COPY_OK) {
				setResult(IniSafeMoaSignSDKConstant.RESULT_COPY_OK);
			} else if (resultCode == PROCESS_RESULT_CANCELD && data != null) {
				if (data.getBooleanExtra("isExit", false)) {
					setResult(PROCESS_RESULT_CANCELD, data);
				} else {
					return;
				}
			} else {
				return;
			}
			finish();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Intent nextIntent = null;
		// The storage type is read once, but only the password branch uses it.
		String storageType = selectedCert.getStorageType();

		switch (v.getId()) {
		case R.id.btn_detail_view:
			nextIntent = new Intent(CertManagerActivity.this, MCertDetailViewActivity.class);

			break;
		case R.id.btn_delete_cert:
			// Delete runs in this screen through a dialog and starts no activity, so it returns
			// before the shared intent code below.
			AlertDialog.Builder builder = openPrivacyPolicy();
			builder.show();
			return;

		case R.id.btn_change_password:
			// The password screen opens only for "SDCARD" storage; for any other value the tap
			// does nothing.
			if ("SDCARD".equals(storageType)) {
				nextIntent = new Intent(CertManagerActivity.this, MPasswordChangeActivity.class);
			} else {
				return;
			}
			break;
		case R.id.btn_confirm_self:
			if (selectedCert.isPrivateCert()) {
				DialogFactory.createOneButton(CertManagerActivity.this, 
						R.string.str247, R.string.str044, R.string.str007).show();
				return;
			}
			nextIntent = new Intent(CertManagerActivity.this, MConfirmSelfActivity.class);

			break;
		case R.id.btn_export:
			nextIntent = new Intent(CertManagerActivity.this, CertExportGuideActivity.class);
			// The export guide gets the local-manage purpose explicitly, since it is not inherited
			// from this screen's intent.
			nextIntent.putExtra("porpose_of_intent", IniSafeMoaSignSDKConstant.PURPOSE_OF_INTENT_CERT_LOCAL_MANAGE);
			break;
		default:
			return;
		}

		nextIntent.putExtra("policy", policy);
		nextIntent.putExtra("selectedCert", selectedCert);

		// Every child gets policy and selectedCert and uses request code 8, so all their results
		// come back through case 8.
		startActivityForResult(nextIntent, 8);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		IniSafeLog.info("onCreate()");
		Intent intent = getIntent();
		// Both extras are read before super.onCreate, so the overrides the base class may call
		// already have them.
		policy = (MoaSignPolicy) intent.getExtras().getParcelable("policy");
		selectedCert = (CertUserInfo) intent.getExtras().getSerializable("selectedCert");

		try {
			// The policy constructor can throw, while the no-policy one yields the read-only mode.
			if (policy != null) {
				manage = new Manage(getApplicationContext(), policy);
				readOnly = false;
			} else {
				manage = new Manage();
				readOnly = true;
			}
		} catch (MoaSignClientSdkException e) {
			// On failure, manage stays null and the user is offered only a dialog that cancels and
			// closes this screen.
			IniSafeLog.warn(e.getErrorMessage());
			DialogFactory.createNoButton(CertManagerActivity.this, R.string.str248, e.getErrorMessage())
			.setPositiveButton(R.string.str007, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					CertManagerActivity.this.setResult(PROCESS_RESULT_CANCELD);
					finish();
				}
			}).show();
		}

		super.onCreate(savedInstanceState);
	}	

	@Override
	public IResultInfo requestData(Handler callbackHandler, String request) {
		// This screen loads nothing in the background, so there is nothing to fetch and updateUI
		// has nothing to show.
		return null;
	}

	@Override
	public void updateUI(IResultInfo result) { }

	// 인증서 삭제 확인 다이얼로그
	private AlertDialog.Builder openPrivacyPolicy() {
		// Builds the delete confirmation; the deletion runs only when the positive button is
		// pressed.
		return DialogFactory.createNoButton(CertManagerActivity.this,R.string.str073,
				R.string.str105).
				setPositiveButton(R.string.str007, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						CertItem certItem = selectedCert.getCertItem();
						// Deletion uses the manage instance from onCreate, which carries the
						// policy when one was given.
						boolean isSuccess = manage.deleteCertificate(certItem) ;
						AlertDialog.Builder builder = null;
						// On success, OK returns RESULT_DEL_OK and closes, which makes
						// CertListActivity reload. On failure, an error dialog is shown and the
						// screen stays open.
						if(isSuccess) {
							builder	= DialogFactory.createNoButton(CertManagerActivity.this, 
									R.string.str106, R.string.str110)
									.setPositiveButton(
											R.string.str007, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
													setResult(IniSafeMoaSignSDKConstant.RESULT_DEL_OK);
													finish();
												}
											});
						}else{
							builder = DialogFactory.createOneButton(CertManagerActivity.this, R.string.str073,R.string.str250,R.string.str007);
						}
						
						builder.show();
					}
				}).setNegativeButton(R.string.str008, new DialogInterface.OnClickListener() {
					// Choosing the negative button, or cancelling the dialog, leaves the
					// certificate and this screen unchanged.
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).setCancelable(true);
	}
}
