/*
 * Lists the device's certificates and opens the next screen for the picked one, based on the
 * integer purpose passed in the intent. onCreate reads the purpose and policy, then starts a load
 * under the "CERT_LOAD" key. requestData runs loadCerts, which fetches CertItems through Manage
 * when there is no policy and through Login when there is one, wraps each as a CertUserInfo and
 * posts the result through the handler. updateUI then binds the list, shows an empty-list text, or
 * shows an error dialog. Child screens report back through onActivityResult, which either passes
 * the result up and finishes or reloads the list after a delete or copy.
 */
package com.lordara.moasign.client.page;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lordara.moasign.client.R;
import com.lordara.moasign.client.component.DialogFactory;
import com.lordara.moasign.client.component.IniSafeMoaSignSDKConstant;
import com.lordara.moasign.client.component.list.CertAdapter;
import com.lordara.moasign.client.component.list.CertUserInfo;
import com.lordara.moasign.client.component.result.IResultInfo;
import com.lordara.moasign.client.component.result.ResultBaseInfo;
import com.lordara.moasign.client.component.result.ResultMoaSignExceptionInfo;
import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.exception.MoaSignClientSdkException;
import com.lordara.moasign.client.sdk.facade.CertItem;
import com.lordara.moasign.client.sdk.facade.Login;
import com.lordara.moasign.client.sdk.facade.Manage;
import com.lordara.moasign.client.utils.AppUtil;
import com.lordara.xsafe.util.mlog.IniSafeLog;

import java.util.ArrayList;

public class CertListActivity extends BaseActivity {
	public static final String TAG = "CertListActivity";

	/**
	 * Defaults to -1 when the intent has no extra, which matches no case in handleCertSelection
	 * and keeps the title button hidden.
	 */
	private int purpose = -1;
	private MoaSignPolicy policy;

	//views
	private ListView certListView;
	private CertAdapter certAdapter;
	private TextView noListText;

	//logic
	private ArrayList<CertItem> certItems;
	/**
	 * Stays null until requestData runs, is replaced on each load, and is the list the adapter
	 * shows, so a row position indexes it directly.
	 */
	private ArrayList<CertUserInfo> certUserInfos;
	
	private Intent intent;
	
	@Override
	protected void initLandscapeUI2() {
		super.initLandscapeUI2();
		
		backLeftImage.setBackgroundResource(R.drawable.title_select);
		titleText.setText(resources.getString(R.string.str512));
		subjectContent.setText(resources.getString(R.string.str513));
	}
	
	@Override
	protected void initPortraitUI2() {
		super.initPortraitUI2();
		titleText.setText(resources.getString(R.string.str512));
		subjectContent.setText(resources.getString(R.string.str513));
	}

	@Override
	protected boolean hasSubjectLayout() {
		// The layout must be set first, because every findViewById below looks in it.
		super.setContentLayout(R.layout.view_certlist);

		final ScrollView parentScroll = (ScrollView)findViewById(R.id.parent_scroll);

		certListView = (ListView) findViewById(R.id.list_cert);
		certListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Disallow the touch request for parent scroll on touch of child view
				parentScroll.requestDisallowInterceptTouchEvent(true);
				// Returning false leaves the event unconsumed, so the ListView still scrolls and
				// gets item clicks while the parent ScrollView stops intercepting.
				return false;
			}
		});
		
		noListText = (TextView) findViewById(R.id.text_no_list);
		
		// A null list means no load has finished yet, so neither view is changed; an empty but
		// loaded list shows the no-list text instead.
		if (certUserInfos != null && certUserInfos.size() > 0) {
			noListText.setVisibility(View.GONE);
			bindListView(certListView, certAdapter);
		} else if (certUserInfos != null) {
			noListText.setVisibility(View.VISIBLE);
		}
		
		IniSafeLog.info("\uc778\uc99d\uc11c \uac00\uc838\uc624\uae30 \ubc84\ud2bc \ud65c\uc131\ud654 \uc804 mPurpose\uc758 \uac12\uc740 : " + purpose);

		Button titleButton = (Button) findViewById(R.id.title_btn);
		
		// The import button is shown only for purpose values 0, 1, 2 and 6; for any other value it
		// keeps its layout visibility and gets no listener.
		if (purpose == 2 
				|| purpose == 0 
				|| purpose == 1
				|| purpose == 6 ) {
			IniSafeLog.info("\uc778\uc99d\uc11c \uac00\uc838\uc624\uae30 \ubc84\ud2bc \ud65c\uc131\ud654");
			titleButton.setVisibility(View.VISIBLE);
			titleButton.setText(resources.getString(R.string.str514));
			titleButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setTitleFromResource(R.string.str578);
					
					// Only this one customCode value gets a choice dialog; every other policy goes
					// straight to the import screen for its protocol version.
					if("acmebank".equals(policy.getString("customCode"))) {
						createImportDialog(policy).show();
					} else {
						String protocolVersion = policy.getString("ProtocolVersion");
						Class<?> targetActivityClass = getImportActivityClass(protocolVersion);
						startNextActivity(targetActivityClass, IniSafeMoaSignSDKConstant.PURPOSE_OF_INTENT_CERT_LIST_IMPORT, policy);
					}
				}
			});
		}

		return true;
	}
	
	@Override
	protected boolean isCalledFromWeb() {
		// A policy extra marks the call as coming from the web; without one the list is loaded
		// with no policy.
		return policy != null;
	}

	private void bindListView(ListView listview, ListAdapter listAdapter) {
		// The adapter is built from certUserInfos, so the click position maps one to one onto that
		// list.
		listview.setAdapter(listAdapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CertUserInfo userInfo = certUserInfos.get(position);
				handleCertSelection(userInfo);
			}
		});
	}

	/**
	 * Switches on the purpose field, passes the policy and selected certificate to the matching
	 * screen, and picks a DONE_* request code that onActivityResult groups. A purpose with no
	 * case, such as the default -1, does nothing.
	 */
	private void handleCertSelection(CertUserInfo selectedCert) {
		// 목적에 따라 선택된 인증서를 가지고 다음 화면으로 이동.
		switch (purpose) {
		case IniSafeMoaSignSDKConstant.PURPOSE_OF_INTENT_CERT_LOCAL_MANAGE: //관리자
			//관리자 페이지로 이동
			Intent manageIntent = new Intent(CertListActivity.this,
					CertManagerActivity.class);
			manageIntent.putExtra("policy", policy);
			manageIntent.putExtra("selectedCert", selectedCert);
			// The key is spelled "porpose_of_intent" on every put and get in these screens, so a
			// change must be made everywhere at once.
			manageIntent.putExtra("porpose_of_intent", purpose);
			startActivityForResult(manageIntent, IniSafeMoaSignSDKConstant.DONE_MANAGER);
			break;
			
		case 0: //로그인
			// 로그인 페이지로 이동
			Intent loginIntent = new Intent(CertListActivity.this,
					LoginActivity.class);
			loginIntent.putExtra("porpose_of_intent", purpose);
			loginIntent.putExtra("policy", policy);
			loginIntent.putExtra("selectedCert", selectedCert);
			startActivityForResult(loginIntent, IniSafeMoaSignSDKConstant.DONE_LOGIN);
			break;
			
		case 1: //서명
			// The sign, update and export screens get no purpose extra; only the manager and login
			// screens receive it.
			Intent signIntent = new Intent(CertListActivity.this,
					SignConfirmActivity.class);
			signIntent.putExtra("policy", policy);
			signIntent.putExtra("selectedCert", selectedCert);
			startActivityForResult(signIntent, IniSafeMoaSignSDKConstant.DONE_SIGN);
			break;
			
		case IniSafeMoaSignSDKConstant.PURPOSE_OF_INTENT_CERT_UPDATE: //인증서 갱신
			Intent update = new Intent(CertListActivity.this,
					CertUpdateActivity.class);
			update.putExtra("policy", policy);
			update.putExtra("selectedCert", selectedCert);
			startActivityForResult(update, IniSafeMoaSignSDKConstant.DONE_UPDATE);
			break;
			
		case IniSafeMoaSignSDKConstant.PURPOSE_OF_INTENT_CERT_EXPORT: //인증서 내보내기
			Intent exportIntent = new Intent(CertListActivity.this,
					CertExportConfirmActivity.class);
			exportIntent.putExtra("policy", policy);
			exportIntent.putExtra("selectedCert", selectedCert);
			startActivityForResult(exportIntent, IniSafeMoaSignSDKConstant.DONE_EXPORT);
			break;
			
		case IniSafeMoaSignSDKConstant.PURPOSE_OF_INTENT_CERT_MANAGE:
			Intent regiNext  = new Intent(CertListActivity.this, CertManagerActivity.class);
			regiNext.putExtra("policy", policy);
			regiNext.putExtra("selectedCert", selectedCert);
			regiNext.putExtra("porpose_of_intent", purpose);
			startActivityForResult(regiNext, IniSafeMoaSignSDKConstant.DONE_MANAGER);
			break;
		}
	}

	/**
	 * Every import path uses DONE_IMPORT, so any non-cancel import result is passed up by
	 * onActivityResult and this screen finishes. The purpose parameter hides the field of the same
	 * name.
	 */
	private void startNextActivity(Class<?> activityClass, int purpose, MoaSignPolicy policy) {
		Intent nextIntent = new Intent(CertListActivity.this, activityClass);
		nextIntent.putExtra("porpose_of_intent", purpose);
		nextIntent.putExtra("policy", policy);
		startActivityForResult(nextIntent, IniSafeMoaSignSDKConstant.DONE_IMPORT);
	}

	private void showCertList(ArrayList<CertUserInfo> userInfos) {
		// A new adapter is built on each call, so a reload after initTaskHelper shows the freshly
		// filled list.
		certAdapter = new CertAdapter(getApplicationContext(),
				R.layout.row_cert, userInfos);
		bindListView(certListView, certAdapter);
	}
	
	private Class<?> getImportActivityClass(String protocolVersion) {
		Class<?> targetActivityClass;
		// Only the exact string "1.1" selects the 1.1 importer; "1.2", any other value or null all
		// fall through to CertImport12Activity.
		if("1.1".equals(protocolVersion)) {
			targetActivityClass = CertImport11Activity.class;
		} else {
			targetActivityClass = CertImport12Activity.class;
		}
		return targetActivityClass;
	}
	
	private AlertDialog.Builder createImportDialog(final MoaSignPolicy policy) {
		// The positive button runs the same version-based import as the title button, and the
		// negative button opens QR import. Both use DONE_IMPORT.
		return DialogFactory.createNoButton(CertListActivity.this,
				R.string.str048, R.string.str049, true)
				.setPositiveButton(R.string.str048, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						
						String protocolVersion = policy.getString("ProtocolVersion");
						Class<?> targetActivityClass = getImportActivityClass(protocolVersion);
						startNextActivity(targetActivityClass, IniSafeMoaSignSDKConstant.PURPOSE_OF_INTENT_CERT_LIST_IMPORT, policy);
					}
				}).setNegativeButton(R.string.str050, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						startNextActivity(QRImportActivity.class, IniSafeMoaSignSDKConstant.PURPOSE_OF_INTENT_CERT_LIST_IMPORT, policy);
					}
				});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		IniSafeLog.info("onActivityResult()  requestCode: " + requestCode);
		IniSafeLog.info("onActivityResult() resultCode: " + resultCode);

		// This first switch decides whether to pass the child's result up and close; the second
		// switch below runs regardless and may reload the list.
		switch (requestCode) {
		case IniSafeMoaSignSDKConstant.DONE_EXPORT: //내보내기 요청
		case IniSafeMoaSignSDKConstant.DONE_IMPORT:
				// Anything but RESULT_CANCELED, including an error code, is forwarded with its
				// data; a cancel leaves the user on the list.
				if (resultCode != RESULT_CANCELED) {
					setResult(resultCode, data);
					finish();
				}
				break;
		case IniSafeMoaSignSDKConstant.DONE_UPDATE: //갱신 요청
		case IniSafeMoaSignSDKConstant.DONE_SIGN:
		case IniSafeMoaSignSDKConstant.DONE_MANAGER:
		case IniSafeMoaSignSDKConstant.DONE_LOGIN:
				// A cancel closes this screen only when the child set isExit to true; a plain
				// cancel, or any other code, returns the user to the list.
				if (resultCode == PROCESS_RESULT_OK) {
					setResult(resultCode);
					finish();
				} else if (resultCode == PROCESS_RESULT_CANCELD && data != null) {
					if (data.getBooleanExtra("isExit", false)) {
						setResult(PROCESS_RESULT_CANCELD);
						finish();
					}
				}
				break;
		}

		// 인증서 목록이 바뀌어 돌아온 경우 목록을 다시 불러온다.
		switch (resultCode) {
		// After a delete in the manager screen, CertManagerActivity returns RESULT_DEL_OK under
		// DONE_MANAGER. That code is neither OK nor cancel, so the first switch keeps this screen
		// open and this switch reloads the list.
		case IniSafeMoaSignSDKConstant.RESULT_DEL_OK:
		case IniSafeMoaSignSDKConstant.RESULT_COPY_OK:
			initTaskHelper();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		IniSafeLog.info("onCreate()");
		
		intent = getIntent();
		
		// Purpose and policy are read before super.onCreate, so any override called from the base
		// class's onCreate already sees them.
		purpose = intent.getIntExtra("porpose_of_intent", -1);
		policy = (MoaSignPolicy) intent.getExtras().getParcelable("policy");		
		
		super.onCreate(savedInstanceState);	
		// The "CERT_LOAD" key passed here is the one requestData tests, loadCerts stores in its
		// result and updateUI matches.
		showLoading(null, getResources().getString(R.string.str229), "CERT_LOAD");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				IniSafeLog.info("onKeyDown : KEYCODE_BACK \uc774\ubca4\ud2b8 \ubc1c\uc0dd");
				// For every purpose except 8, Back is consumed and a cancel dialog is shown;
				// purpose 8 keeps the default Back behaviour.
				if(purpose != 8) {
					createCancelDialog().show();
					return true;
				} else {
					return super.onKeyDown(keyCode, event);
				}				
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public IResultInfo requestData(Handler callbackHandler, String request) {
		IniSafeLog.info("dataRequest() \ubc31\uadf8\ub77c\uc6b4\ub4dc \ud638\ucd9c " + request);
		Message msg = Message.obtain();

		// The result goes out as the message sent to callbackHandler, not as the return value,
		// which is always null.
		if ("CERT_LOAD".equals(request)) {
			String loginPolicy = "";
			if (policy != null) {
				loginPolicy = policy.getString("LoginPolicy", "");
			}
			
			String language = AppUtil.getISO3Locale(resources);

			// A new list is created before loadCerts, which adds to it and expects it to be
			// non-null.
			certUserInfos = new ArrayList<CertUserInfo>();

			if (purpose == 1) {

			} else if (purpose == 0) {
				if ("Revoke".equalsIgnoreCase(loginPolicy)) {
				}
			}
			
			callbackHandler.sendMessage(loadCerts(language, request));
		} else {
			// An unknown request key still posts a message with a null obj, so the handler always
			// gets a reply.
			msg.obj = null;
			callbackHandler.sendMessage(msg);
		}

		return null;
	}

	private Message loadCerts(String language, String taskHelperCertList) {
		Message msg = Message.obtain();
		IResultInfo result = null;

		try {
			// With no policy, certificates come from Manage's no-policy list; with a policy, Login
			// filters them by that policy. Each item is wrapped with the ISO3 language for
			// display.
			if (policy == null) {
				certItems = new Manage().getCertListNoPolicy();
				for (CertItem certItem:certItems) {
					IniSafeLog.debug("\ud604\uc7ac \uc778\uc99d\uc11c\uc758 \uacbd\ub85c\ub294 : " + certItem.certPath);
					CertUserInfo user = new CertUserInfo(certItem, language);
					certUserInfos.add(user);
				}
			} else {
				certItems = new Login(getApplicationContext(), policy).getCertListWithPolicy();
				for (CertItem certItem:certItems) {
					IniSafeLog.debug("\ud604\uc7ac \uc778\uc99d\uc11c\uc758 \uacbd\ub85c\ub294 : " + certItem.certPath);
					CertUserInfo user = new CertUserInfo(certItem, language);
					certUserInfos.add(user);
				}
				// The 500 ms pause happens only on the policy path, and only when updateUI is
				// about to auto-select the single certificate.
				if (openPrivacyPolicy()) {
					Thread.sleep(500);
				}
			}

			result = new ResultBaseInfo(IResultInfo.PROCESS_SUCCESS, taskHelperCertList, "");
		} catch (MoaSignClientSdkException e) {
			IniSafeLog.warn("\uc778\uc99d\uc11c \ub85c\ub4dc \uc2e4\ud328(MoaException) : " + e.getErrorMessage());
			result = new ResultMoaSignExceptionInfo(IResultInfo.PROCESS_EXCEPTION, taskHelperCertList, e);
		} catch (Exception e) {
			IniSafeLog.warn("\uc778\uc99d\uc11c \ub85c\ub4dc \uc2e4\ud328(Exception) : " + e.getMessage());
			result = new ResultBaseInfo(IResultInfo.PROCESS_ERROR, taskHelperCertList, e.getMessage());
		}

		msg.obj = result;
		return msg;
	}

	@Override
	public void updateUI(IResultInfo result) {
		IniSafeLog.info("updateUI() UI \uc5c5\ub370\uc774\ud2b8 \ud638\ucd9c");

		// The list and empty text are left unchanged on a null result.
		if (result == null) {
			IniSafeLog.warn("updateUI() result \uac12\uc774 Null \uc785\ub2c8\ub2e4.");
			return;

		} else if ("CERT_LOAD".equals(result.getRequest())) {
			if (result.getResultCode() == IResultInfo.PROCESS_SUCCESS) {

				if (certUserInfos.size() > 0) {
					noListText.setVisibility(View.GONE);
					showCertList(certUserInfos);
					// With exactly one certificate and purpose 1 or 5, the next screen opens
					// without waiting for a tap on the only row.
					if (openPrivacyPolicy()) {
						handleCertSelection(certUserInfos.get(0));
					}
				} else {
					noListText.setVisibility(View.VISIBLE);
				}
				
			} else if (-1 == result.getResultCode()) {
				ResultBaseInfo baseInfo = (ResultBaseInfo) result;
				DialogFactory.createNoButton(this, R.string.str017, baseInfo.getResult())
						.setPositiveButton(R.string.str007, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								setResult(PROCESS_RESULT_CANCELD);
								finish();
							}
						}).show();

				IniSafeLog.warn("\uc778\uc99d\uc11c \ub9ac\uc2a4\ud2b8 \ub85c\ub529 \uc2e4\ud328 : " + baseInfo.getResult());
			} else {
				// Any other failure code is read as a ResultMoaSignExceptionInfo, and the caller
				// receives the SDK error code as its result.
				ResultMoaSignExceptionInfo exceptionInfo = (ResultMoaSignExceptionInfo) result;
				final MoaSignClientSdkException moaSignExcption = exceptionInfo.getResult();
				DialogFactory.createNoButton(this, R.string.str017, moaSignExcption.getErrorMessage())
						.setPositiveButton(R.string.str007, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								setResult(moaSignExcption.getErrorCode());
								finish();
							}
						}).show();

				IniSafeLog.warn("\uc778\uc99d\uc11c \ub9ac\uc2a4\ud2b8 \ub85c\ub529 \uc2e4\ud328 : " + exceptionInfo.getResult());
			}
		}
	}

	// 인증서가 하나뿐이고 서명 또는 갱신 목적이면 자동으로 선택한다.
	private boolean openPrivacyPolicy() {
		// Two certificates, or one certificate with purpose 0, gives false; a null list also gives
		// false.
		boolean isOpen = (certUserInfos != null && certUserInfos.size() == 1)
				  			&& ((purpose == 1) || (purpose == 5));
		return isOpen;
	}
	
	private void initTaskHelper() {
		// Clears the loaded data and detaches the adapter so stale rows vanish, then starts the
		// same "CERT_LOAD" request again. It relies on a previous load having set certItems.
		certItems.clear();
		certUserInfos.clear();
		certListView.setAdapter(null);
		showLoading(null, getResources().getString(R.string.str229), "CERT_LOAD");
	}
}
