/*
 * Shows the certificate that the policy marks for revocation, asks the user to confirm, revokes it
 * through CertCenter and then sends a success notice before closing. onCreate reads the policy and
 * builds the CertCenter before the base class lays out the screen, because hasSubjectLayout reads
 * it. When the policy's DeleteAlert is not "1", the screen is skipped and revocation starts at
 * once. Work is named by request strings: "CERT_REVOKE" and "SEND_SUCCESS" run in requestData,
 * which posts a Message to the handler, and updateUI branches on the same strings. A successful
 * revocation opens a dialog whose button starts "SEND_SUCCESS", after which the activity finishes
 * with PROCESS_RESULT_OK.
 */
package com.lordara.moasign.client.page;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordara.core.exception.IniSafeException;
import com.lordara.moasign.client.R;
import com.lordara.moasign.client.component.DialogFactory;
import com.lordara.moasign.client.component.list.CertUserInfo;
import com.lordara.moasign.client.component.result.IResultInfo;
import com.lordara.moasign.client.component.result.ResultBaseInfo;
import com.lordara.moasign.client.component.result.ResultCMPInfo;
import com.lordara.moasign.client.component.result.ResultMoaSignExceptionInfo;
import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.exception.MoaSignClientSdkException;
import com.lordara.moasign.client.sdk.facade.CertCenter;
import com.lordara.moasign.client.sdk.facade.CertItem;
import com.lordara.moasign.client.sdk.facade.ICertCenterResponseHandler;
import com.lordara.moasign.client.sdk.facade.MoaSignResponseHandler;
import com.lordara.moasign.client.utils.AppUtil;
import com.lordara.xsafe.iniplugin.CMPResult;
import com.lordara.xsafe.util.mlog.IniSafeLog;

/**
 * 인증서 폐기 화면
 * 
 */
public class CertRevokeActivity extends BaseActivity implements View.OnClickListener
{
	public static final String		TAG	= "CertRevokeActivity";

	private MoaSignPolicy			policy;
	private CertCenter				certCenter;

	/**
	 * Despite its name, this builds the success dialog shown after a revocation. Its button starts
	 * "SEND_SUCCESS" with a progress message, so the activity finishes only after that request's
	 * result returns to updateUI.
	 */
	private AlertDialog.Builder		openPrivacyPolicy()
	{
		return DialogFactory.createNoButton(this, R.string.str098, R.string.str099)
				.setPositiveButton(R.string.str007, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						String progressMessage = resources.getString(R.string.str029);
						showLoading(null, progressMessage, "SEND_SUCCESS");
					}
				});
	}

	@Override
	protected void initLandscapeUI2()
	{
		super.initLandscapeUI2();
		backLeftImage.setBackgroundResource(R.drawable.title_delete);
		titleText.setText(resources.getString(R.string.str526));
		subjectContent.setText(resources.getString(R.string.str527));
	}

	@Override
	protected void initPortraitUI2()
	{
		super.initPortraitUI2();
		titleText.setText(resources.getString(R.string.str526));
		subjectContent.setText(resources.getString(R.string.str527));
	}

	/**
	 * The base class calls this to fill the content area with the revoke layout, the confirm
	 * button and the certificate card. It returns true even when loading the certificate fails; in
	 * that case the error dialog's only button cancels and closes the activity.
	 */
	@Override
	protected boolean hasSubjectLayout()
	{
		super.setContentLayout(R.layout.view_cert_revoke);
		Button revoke_ok = (Button) findViewById(R.id.btn_revoke_ok);
		revoke_ok.setOnClickListener(this);
		/* 인증서 정보 세팅 */
		CertUserInfo selectedCertUserInfo = null;
		String locale = AppUtil.getISO3Locale(resources);
		try {
			// certCenter must already have been set by onCreate before the base class triggers
			// this method, or this call has no object to run on.
			CertItem certItem = certCenter.getRevokedCertWithPolicy();
			selectedCertUserInfo = new CertUserInfo(certItem, locale);

			ImageView certImageView = (ImageView) findViewById(R.id.img_cert);
			TextView certUserNameTextView = (TextView) findViewById(R.id.text_cert_username);
			TextView certUseTextView = (TextView) findViewById(R.id.text_cert_use);
			TextView certProviderTextView = (TextView) findViewById(R.id.text_cert_issuer);
			TextView certExpireDateTextView = (TextView) findViewById(R.id.text_cert_expiredate);
			certImageView.setBackgroundResource(selectedCertUserInfo.getCertIcon());
			certImageView.setContentDescription(selectedCertUserInfo.getImageDescription());
			certUserNameTextView.setText(selectedCertUserInfo.getUserName());
			certUseTextView.setText(selectedCertUserInfo.getCertificateType());
			certProviderTextView.setText(selectedCertUserInfo.getIssuerName());
			certExpireDateTextView.setText(selectedCertUserInfo.getExpireDate());
		}
		catch (MoaSignClientSdkException e)
		{
			IniSafeLog.info("폐기할 인증서 가져오기 실패 : " + e.getMessage());
			DialogFactory.createNoButton(this, R.string.str528, e.getErrorMessage())
					.setPositiveButton(R.string.str007, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							setResult(PROCESS_RESULT_CANCELD);
							finish();
						}
					}).show();
		}

		return true;
	}

	/**
	 * A non-null policy is what marks the call as coming from the web; onCreate sets it from the
	 * intent extras.
	 */
	@Override
	protected boolean isCalledFromWeb()
	{
		return (policy != null);
	}

	/**
	 * Only the revoke confirm button is handled; clicks from any other view id fall through the
	 * switch and do nothing.
	 */
	public void onClick(View v)
	{

		switch (v.getId())
		{
			// Starts the revocation without a progress dialog; the outcome comes back through
			// requestData and then updateUI.
			case R.id.btn_revoke_ok:
				// 확인 버튼 클릭했을 때
				showNoLoading("CERT_REVOKE");
				break;

		}
	}

	/*****************************
	 * Activity
	 *****************************/

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		IniSafeLog.info("onCreate()");
		// The policy is read before super.onCreate because createCertCenter and the layout
		// callbacks need it. DeleteAlert defaults to "0", so a policy without that key skips the
		// confirmation screen.
		Bundle b = this.getIntent().getExtras();
		policy = b.getParcelable("policy");
		String deleteAlert = policy.getString("DeleteAlert", "0");
		certCenter = super.createCertCenter(policy);

		// "1" builds the full screen through super.onCreate. Any other value runs only initBase
		// and then starts "CERT_REVOKE" directly, so hasSubjectLayout and the certificate card are
		// never built.
		if ("1".equals(deleteAlert))
		{
			// 폐기창을 표시한다.
			super.onCreate(savedInstanceState);
		}
		else
		{
			// 폐기창을 띄우지 않는다.
			super.initBase(savedInstanceState);
			showNoLoading("CERT_REVOKE");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is caught on key-down and opens the base class's cancel dialog instead of closing
		// the activity directly; all other keys go to the base class.
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK))
		{
			IniSafeLog.info("onKeyDown : KEYCODE_BACK 이벤트 발생");
			AlertDialog.Builder dialog = createCancelDialog();
			dialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/*****************************
	 * Connect
	 *****************************/

	@Override
	public IResultInfo requestData(final Handler handler, final String request)
	{
		// Results reach the UI only as Message.obj posted to the handler; the return value is
		// always null. An unknown request posts a null obj, which updateUI logs and ignores.
		IniSafeLog.info("dataRequest() 백그라운드 호출 " + request);
		// 서버 호출 결과를 확인하여 UI Thread에 전송
		final Message message = new Message();

		if ("CERT_REVOKE".equals(request))
		{
			try
			{
				// revoke reports the CMP outcome inside CMPResult through its callback, so
				// PROCESS_SUCCESS here only means the call completed; updateUI still checks
				// isSuccess(). Failures thrown before any result exists are tagged
				// PROCESS_EXCEPTION instead.
				certCenter.revoke(new ICertCenterResponseHandler()
				{
					@Override
					public void finish(CMPResult result)
					{
						message.obj = new ResultCMPInfo(IResultInfo.PROCESS_SUCCESS, request, result);
						handler.sendMessage(message);
					}
				});
			}
			catch (MoaSignClientSdkException e)
			{
				IniSafeLog.warn("인증서 폐기 실패 " + e.getErrorMessage());
				message.obj = new ResultMoaSignExceptionInfo(IResultInfo.PROCESS_EXCEPTION, request, e);
				handler.sendMessage(message);
			}
		}
		else if ("SEND_SUCCESS".equals(request))
		{
			// Sends the success notice with an empty payload. Both the error and the response are
			// wrapped in ResultBaseInfo under the same request name, and updateUI treats them the
			// same way.
			certCenter.sendSuccessResult("", new MoaSignResponseHandler()
			{
				@Override
				public void handleError(String errorMsg)
				{
					message.obj = new ResultBaseInfo(IResultInfo.PROCESS_ERROR, request, errorMsg);
					handler.sendMessage(message);
				}

				@Override
				public void handleResponse(String response)
				{
					message.obj = new ResultBaseInfo(IResultInfo.PROCESS_SUCCESS, request, response);
					handler.sendMessage(message);
				}
			});
		}
		else
		{
			message.obj = null;
			handler.sendMessage(message);
		}

		return null;
	}

	@Override
	public void updateUI(IResultInfo result)
	{
		IniSafeLog.info("updateUI() UI 업데이트 호출");
		if (result == null)
		{
			IniSafeLog.warn("updateUI() result 값이 Null 입니다.");
			return;
		}

		if ("CERT_REVOKE".equals(result.getRequest()))
		{
			AlertDialog.Builder dialog = null;
			// The cast relies on requestData pairing PROCESS_SUCCESS with ResultCMPInfo for this
			// request; any other code is handled as the ResultMoaSignExceptionInfo that the catch
			// branch produces.
			if (result.getResultCode() == IResultInfo.PROCESS_SUCCESS)
			{
				ResultCMPInfo resultInfo = (ResultCMPInfo) result;
				CMPResult cmpResult = resultInfo.getResult();
				// A CMP failure shows its own dialog and returns early, so the user stays on this
				// screen and can press confirm again.
				if (!cmpResult.isSuccess())
				{
					DialogFactory.createOneButton(this, R.string.str075, cmpResult.getErrorMsg(), R.string.str007).show();
					IniSafeLog.warn("인증서 폐기 실패! : " + cmpResult.getErrorMsg());
					return;
				}
				else
				{
					IniSafeLog.info("인증서 폐기 성공! : " + cmpResult.isSuccess());
					dialog = openPrivacyPolicy();
				}
			}
			else
			{
				// 오류처리
				ResultMoaSignExceptionInfo resultInfo = (ResultMoaSignExceptionInfo) result;
				IniSafeException ex = resultInfo.getResult();
				IniSafeLog.warn("인증서 폐기 실패! : " + ex.getErrorMessage());
				dialog = DialogFactory.createOneButton(this, R.string.str075, ex.toString(), R.string.str007);
			}
			dialog.show();

		}
		else if ("SEND_SUCCESS".equals(result.getRequest()))
		{
			// The activity finishes with PROCESS_RESULT_OK whether the server accepted or rejected
			// the notice, because the revocation itself has already succeeded by this point.
			ResultBaseInfo resultInfo = (ResultBaseInfo) result;
			IniSafeLog.info("인증서 폐기 결과 서버 전송 : " + resultInfo.getResult());
			resultInfo.getResultCode();
			setResult(PROCESS_RESULT_OK);
			finish();
		}

	}

}
