/*
 * Runs a web-launched signing session, driven by the URI in the launching intent. loadPolicy2
 * builds the SDK client from that URI. It checks the app version against the policy's minimum,
 * applies the UI language and picks an intro background. The intro step ends by starting the
 * DroidX checks and issuing LOAD_POLICY, the same request strings that requestData and updateUI
 * branch on. After the policy loads, the activity either reports the app version or sets the title
 * logo and starts StatusPollHandler. That handler polls authStatus, which DroidXResultHandler
 * sets, and on SUCCESS opens the activity for the policy's Mode. Failure alerts send a cancel
 * result to the server and then finish.
 */
package com.lordara.moasign.client.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lordara.moasign.client.R;
import com.lordara.moasign.client.component.DialogFactory;
import com.lordara.moasign.client.component.IniSafeMoaSignSDKConstant;
import com.lordara.moasign.client.component.result.IResultInfo;
import com.lordara.moasign.client.component.result.ResultAppProtectInfo;
import com.lordara.moasign.client.component.result.ResultMoaSignExceptionInfo;
import com.lordara.moasign.client.component.result.ResultMoaSignPolicyInfo;
import com.lordara.moasign.client.plugin.DroidX;
import com.lordara.moasign.client.plugin.DroidXResult;
import com.lordara.moasign.client.sdk.MoaSignClientSdk;
import com.lordara.moasign.client.sdk.biz.MoaSignPolicyLoader;
import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.exception.MoaSignClientSdkException;
import com.lordara.moasign.client.sdk.facade.IMoaSignLoadPolicy;
import com.lordara.moasign.client.sdk.facade.Login;
import com.lordara.moasign.client.sdk.facade.MoaSignResponseHandler;
import com.lordara.moasign.client.utils.AppUtil;
import com.lordara.moasign.client.utils.ImageDownloader;
import com.lordara.moasign.client.utils.ImageUpdater;
import com.lordara.xsafe.cert.CertificateManager;
import com.lordara.xsafe.util.IniSafeBaseLog;
import com.lordara.xsafe.util.mlog.IniSafeLog;

import java.io.File;
import java.lang.ref.WeakReference;

public class WebMainActivity extends BaseActivity {
	public static final String TAG = "WebMainActivity";

	/**
	 * Created only in loadPolicy2 from the intent URI; applyCustomIntro, the download callback and
	 * the LOAD_POLICY and CALL_UPDATE requests call it directly, so they must run after
	 * loadPolicy2 built it.
	 */
	private MoaSignClientSdk clientSdk;
	/**
	 * First taken from the new client in loadPolicy2, then replaced in updateUI by the policy
	 * LOAD_POLICY returns; the SEND_* requests build their Login from whichever is current.
	 */
	private MoaSignPolicy policy;

	private ImageView introImage;
	private ProgressBar progressBar;
	private TextView infoText;
	private ImageView updateCheckImage;
	private ImageView systemCheckImage;
	private ImageView malwareCheckImage;
	private Uri intentUri;

	private ProgressDialog progressDialog;
	/**
	 * Payload for SEND_SUCCESS (the app version from initTaskHelper) and SEND_ERROR (a child
	 * activity's result code as text).
	 */
	private String resultValue = "";
	/**
	 * Written by applyCustomIntro and loadTitleLogoFromPolicy from the policy's customCode;
	 * loadPolicy2 uses a local of the same name that does not touch this field.
	 */
	private String customCode = "";
	/**
	 * Set, with landscapeImagePath, only when a newer intro image is fetched; both live in the
	 * app's files directory.
	 */
	private String portraitImagePath = "";
	private String landscapeImagePath = "";
	/**
	 * Passed to DroidX.start so check results arrive in handleMessage below.
	 */
	private DroidXResultHandler droidXHandler = new DroidXResultHandler(this);
	String appVersion = "";
	/**
	 * Stays NONE until a DroidX result or checkTestServerUrl sets SUCCESS or FAIL;
	 * StatusPollHandler keeps polling while it is anything else.
	 */
	private String authStatus = "NONE";
	/**
	 * Set in onDestroy so StatusPollHandler stops rescheduling itself while authStatus is still
	 * NONE.
	 */
	private boolean destroyed = false;

	/**
	 * Turns each DroidX result into authStatus plus, on failure, a non-cancelable alert. Only
	 * ACTION_MALWARE with result code 0 sets SUCCESS; every other branch sets FAIL.
	 */
	private class DroidXResultHandler extends Handler {
		private final WeakReference<WebMainActivity> activityRef;

		public DroidXResultHandler(WebMainActivity activity) {
			this.activityRef = new WeakReference<WebMainActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			WebMainActivity activity = activityRef.get();
			if (activity != null) {
				// msg.obj must be a DroidXResult; any other object fails this cast.
				DroidXResult result = (DroidXResult) msg.obj;
				int actionType = result.getActionType();
				int resultCode = result.getResultCode();

				if(actionType == DroidXResult.ACTION_INIT) {
					// Both init branches fail; result code 1 picks message str504 and any other
					// code str501.
					if(resultCode == 1) {
						authStatus = "FAIL";
						showAlertWithResIds(WebMainActivity.this, R.string.str507, R.string.str504, R.string.str007);
					} else {
						authStatus = "FAIL";
						showAlertWithResIds(WebMainActivity.this, R.string.str507, R.string.str501, R.string.str007);
					}

				} else if(actionType == DroidXResult.ACTION_ROOT) {
					authStatus = "FAIL";
					// Code 2 gives str505; code 0 or negative gives str502, and first opens a
					// finish-button dialog, so two dialogs appear.
					int detailMsgId = resultCode >= 1 ? R.string.str505 : R.string.str502;

					if(resultCode < 1) {
						DialogFactory.createFinishButton(WebMainActivity.this, R.string.str507, R.string.str502, R.string.str007).show();
					}
					showAlertWithResIds(WebMainActivity.this, R.string.str507, detailMsgId, R.string.str007);

				} else if(actionType == DroidXResult.ACTION_MALWARE) {
					// A zero code on the malware check is the one path that lets StatusPollHandler
					// go on to handleMode.
					if(resultCode == 0) {
						Toast.makeText(activity, R.string.str218, Toast.LENGTH_SHORT).show();
						authStatus = "SUCCESS";

					} else {
						authStatus = "FAIL";
						int detailMsgId = resultCode >= 1 ? R.string.str506 : R.string.str503;
						showAlertWithResIds(WebMainActivity.this, R.string.str507, detailMsgId, R.string.str007);
					}

				} else{
					// Any unrecognised action type is treated as a failure.
					authStatus = "FAIL";
					showAlertWithResIds(WebMainActivity.this, R.string.str507, R.string.str504, R.string.str007);
				}

				IniSafeLog.info("DroidX의 핸들러가 호출되었습니다. " + result.getActionType() + " " + result.getResultCode());
			}
		}
	}

	/**
	 * The alert cannot be dismissed except through its button, which issues SEND_CANCEL;
	 * requestData finishes the activity on both the response and the error, so every such alert
	 * ends the session.
	 */
	private void showAlertWithResIds(Activity activity, int title, int message, int confirmButtonText) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(confirmButtonText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String sendingMessage = resources.getString(R.string.str029);
				showLoading(null, sendingMessage, "SEND_CANCEL");
			}
		}).setCancelable(false).show();
	}

	/**
	 * Same flow as showAlertWithResIds, but the message is runtime text such as an SDK error
	 * message.
	 */
	private void showAlertWithMessage(Activity activity, int title, String message, int confirmButtonText) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(confirmButtonText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String sendingMessage = resources.getString(R.string.str029);
				showLoading(null, sendingMessage, "SEND_CANCEL");
			}
		}).setCancelable(false).show();
	}

	/**
	 * Runs once permissions are settled. A null URI or a failure building the client shows an
	 * alert and stops here. Otherwise it runs the version check, which can divert to CALL_UPDATE,
	 * and then the language and intro steps.
	 */
	private void loadPolicy2(Uri uri) {
		IniSafeLog.info("loadPolicy() 호출");

		if (uri != null) {
			String version;
			PackageInfo pInfo;
			try {
				clientSdk = new MoaSignClientSdk(getApplicationContext(), uri.toString());
				clientSdk.setCharSet("UTF-8");
				policy = clientSdk.getMoaSignPolicy();
				// With no androidVersion in the policy, the minimum is 1.0.0.
				version = policy.getString("androidVersion", "1.0.0");
				pInfo = AppUtil.getPackageInfo(this);
			} catch (MoaSignClientSdkException e) {
				IniSafeLog.warn("MoaSignClientSDK 생성 중 예외 : " + e.getErrorMessage());
				showAlertWithMessage(this, R.string.str248, e.getErrorMessage(), R.string.str007);
				return;
			}

			// Compare the app version with the minimum version required by the server, part by part
			try {
				// A non-numeric part, or null package info, throws inside this try; the catch
				// below then skips the version check, and loading continues with the language
				// step.
				String[] appVersions = (pInfo.versionName).split("\\.");
				String[] allowedVersions = version.split("\\.");

				// Walks the app's version parts against the server's minimum, most significant
				// first. For app 1.2.3 and minimum 1.3.0, index 1 gives 3 > 2, so the update flow
				// starts. For app 2.0 and minimum 1.9.9, index 0 gives 2 > 1 and the loop stops.
				// For app 1.2 and minimum 1.2.5, the missing third part counts as 0, so 5 > 0 and
				// the update flow starts.
				for (int index = 0; index < Math.max(appVersions.length, allowedVersions.length); index++) {
					int allowed = index < allowedVersions.length ? Integer.valueOf(allowedVersions[index]) : 0;
					int current = index < appVersions.length ? Integer.valueOf(appVersions[index]) : 0;
					IniSafeLog.debug("서버의 버전 구분 : " + allowed + " App의 버전 구분 : " + current);
					if (allowed > current) {
						// CALL_UPDATE reports the update need to the server and finishes;
						// returning here skips the language and intro steps, so DroidX never
						// starts.
						showNoLoading("CALL_UPDATE");
						return;
					} else if (current > allowed) {
						break;
					}
				}
			} catch (Exception e) {
				IniSafeLog.debug("앱 무결성 검사 : 앱 버전 정보 얻기 실패 :\n" + e.getMessage());
			}

			try {
				// A failure here shows an alert but does not stop the session already set up
				// above.
				String customCode = policy.getString("CertUILanguage");
				moaSignApplication.setCertUILanguage(customCode);
				applyLanguage(customCode);
				// Ends by starting DroidX and requesting LOAD_POLICY, either directly or from the
				// image download callback.
				applyCustomIntro(policy);
			} catch (MoaSignClientSdkException e) {
				IniSafeLog.warn("MoaSignClientSDK 생성 중 예외 : " + e.getErrorMessage());
				showAlertWithMessage(this, R.string.str248, e.getErrorMessage(), R.string.str007);
			}
		} else {
			IniSafeLog.error("웹에서 전달받은 URI 정보가 없어 프로그램을 종료합니다.");
			showAlertWithResIds(this, R.string.str248, R.string.str509, R.string.str007);
		}
	}

	/**
	 * Fallback for when no custom intro image is shown: sets the bundled background for the
	 * current orientation, then starts DroidX and LOAD_POLICY.
	 */
	private void applyIntroBackground(Configuration configuration, MoaSignPolicy policy) {
		if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			introImage.setBackgroundResource(R.drawable.bg_default);
		} else {
			introImage.setBackgroundResource(R.drawable.bg_default_land);
		}

		startDroidX(policy);
		showNoLoading("LOAD_POLICY");
	}

	/**
	 * Called once per orientation with that orientation's URL and target path. Both callbacks
	 * cache their bitmap, but only the one for the current orientation shows it and continues the
	 * startup.
	 */
	private void downloadIntroImage(String filePath, final String fileName, final String intro_date, String intro_img, final int orientation) {
		ImageUpdater imageUpdater = new ImageUpdater() {
			@Override
			public void updateImage(Bitmap bmp, int requestId, View view) {
				Configuration c = resources.getConfiguration();

				if (bmp != null) {
					IniSafeLog.info("인트로 이미지 다운로드 성공");

					// The date is stored under the bare file name whatever the orientation, so the
					// next launch compares against it.
					if (AppUtil.saveBitmap(filePath, bmp)) {
						AppUtil.saveDateTimeOfBank(WebMainActivity.this, fileName, intro_date);

						IniSafeLog.info("인트로 이미지 저장 성공");
					} else {
						IniSafeLog.warn("인트로 이미지 저장 실패");
					}

					// The other orientation's image is only cached; returning here leaves the
					// progress dialog and the DroidX start to the matching callback.
					if (c.orientation != orientation) {
						return;
					}

					BitmapDrawable drawable = new BitmapDrawable(getResources(), bmp);
					introImage.setBackgroundDrawable(drawable);
				} else {
					if (c.orientation != orientation) {
						return;
					}

					if (c.orientation == Configuration.ORIENTATION_PORTRAIT) {
						introImage.setBackgroundResource(R.drawable.bg_default);
					} else {
						introImage.setBackgroundResource(R.drawable.bg_default_land);
					}
				}

				// Dismisses the dialog applyCustomIntro opened before starting the downloads.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				// Startup continues only after the current orientation's image arrives or fails.
				MoaSignPolicy policy = clientSdk.getMoaSignPolicy();
				startDroidX(policy);
				showNoLoading("LOAD_POLICY");
			}
		};

		ImageDownloader.getInstance(this).download(intro_img, imageUpdater);
	}

	private boolean checkTestServerUrl(Context context) {
		String url = policy.getString("url", "");
		if (url.matches("((http://tst2-)|(http://dev-))([a-z])+(.issuer.example).*") || url.matches("((https://tst2-)|(https://dev-))([a-z])+(.issuer.example).*")) {
			IniSafeLog.debug("해당 URL에 대해 루팅을 패스 합니다 : " + url);
			Toast.makeText(context, R.string.str218, Toast.LENGTH_SHORT).show();
			authStatus = "SUCCESS";

			return true;
		} else {
			return false;
		}
	}

	private boolean areNonEmpty(String date, String url) {
		// True only when both strings are non-null and non-empty.
		return url == null || "".equals(url) || date == null || "".equals(date) ? false : true;
	}

	private Class<?> activityForProtocol(String version) {
		// Protocol 1.1 opens CertImport11Activity; any other value, null included, opens
		// CertImport12Activity.
		return "1.1".equals(version) ? CertImport11Activity.class : CertImport12Activity.class;
	}

	/**
	 * Lets the user choose an import path. The positive button opens the protocol-specific import
	 * activity and the negative button opens QR import, both with the import purpose.
	 */
	private AlertDialog.Builder buildChoiceDialog(final MoaSignPolicy policy) {
		return DialogFactory.createNoButton(this, R.string.str048, R.string.str049).setPositiveButton(R.string.str048, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String protocolVersion = policy.getString("ProtocolVersion");
				Class<?> activityClass = activityForProtocol(protocolVersion);
				startActivityWithPolicy(activityClass, IniSafeMoaSignSDKConstant.PURPOSE_OF_INTENT_CERT_IMPORT, policy);
			}
		}).setNegativeButton(R.string.str050, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivityWithPolicy(QRImportActivity.class, IniSafeMoaSignSDKConstant.PURPOSE_OF_INTENT_CERT_IMPORT, policy);
			}
		});
	}

	private void startActivityWithPolicy(Class<?> cls, int purpose, MoaSignPolicy policy) {
		Intent i = new Intent(this, cls);
		// The extra keys are spelled as the receiving activities read them; request code 0 is the
		// only one onActivityResult handles.
		i.putExtra("porpose_of_intent", purpose);
		i.putExtra("policy", policy);
		startActivityForResult(i, 0);
	}

	/**
	 * Returns -1000 when Mode cannot be parsed, null included, since parseInt(null) throws
	 * NumberFormatException; -1000 falls to the default case of handleMode.
	 */
	private int getMode(MoaSignPolicy policy) {
		int mode = -1000;
		try {
			String modeStr = policy.getString("Mode");
			mode = Integer.parseInt(modeStr);

			IniSafeLog.info("현재 모아사인의 Mode는 " + mode + "입니다");
		} catch (NumberFormatException e) {
			return -1000;
		}
		return mode;
	}

	/**
	 * Called once StatusPollHandler sees SUCCESS. It maps the policy Mode to a target activity, an
	 * intent purpose and a title, then starts the activity. Unknown modes end in an alert.
	 */
	private void handleMode(MoaSignPolicy policy) {
		int mode = getMode(policy);
		Class<?> activityClass;
		int purpose;

		switch (mode) {
			case MODE_LOGIN:
				activityClass = CertListActivity.class;
				// Login and sign (below) pass the literal purposes 0 and 1 rather than named
				// constants.
				purpose = 0;
				setTitleFromResource(R.string.str583);
				break;
			case MODE_ISSUE:
				activityClass = CertIssueConfirmActivity.class;
				setTitleFromResource(R.string.str579);
				purpose = IniSafeMoaSignSDKConstant.PURPOSE_OF_INTENT_CERT_ISSUE;
				break;
			case MODE_IMPORT:
				activityClass = activityForProtocol(policy.getString("ProtocolVersion"));
				purpose = IniSafeMoaSignSDKConstant.PURPOSE_OF_INTENT_CERT_IMPORT;
				setTitleFromResource(R.string.str578);
				break;
			case MODE_UPDATE:
				activityClass = CertListActivity.class;
				purpose = IniSafeMoaSignSDKConstant.PURPOSE_OF_INTENT_CERT_UPDATE;
				setTitleFromResource(R.string.str581);
				break;
			case MODE_REVOKE:
				activityClass = CertRevokeActivity.class;
				setTitleFromResource(R.string.str580);
				purpose = IniSafeMoaSignSDKConstant.PURPOSE_OF_INTENT_CERT_REVOKE;
				break;
			case MODE_EXPORT:
				activityClass = CertExportGuideActivity.class;
				purpose = IniSafeMoaSignSDKConstant.PURPOSE_OF_INTENT_CERT_EXPORT;
				setTitleFromResource(R.string.str577);
				break;
			case MODE_QR_IMPORT:
				setTitleFromResource(R.string.str578);
				// Returns early because the dialog buttons start the activity themselves.
				buildChoiceDialog(policy).show();
				return;

			case MODE_SIGN:
				activityClass = CertListActivity.class;
				setTitleFromResource(R.string.str582);
				purpose = 1;
				break;

			case MODE_MANAGE:
				activityClass = CertListActivity.class;
				setTitleFromResource(R.string.str546);
				purpose = IniSafeMoaSignSDKConstant.PURPOSE_OF_INTENT_CERT_MANAGE;
				break;

			default:
				IniSafeLog.debug("잘못된 MODE 정보 : " + mode);
				showAlertWithResIds(this, R.string.str248, R.string.str585, R.string.str007);
				return;
		}

		startActivityWithPolicy(activityClass, purpose, policy);
	}

	/**
	 * Two custom codes use bundled backgrounds. Any other code uses the policy's intro_img and
	 * intro_date, reusing a cached file unless the server date is newer. With both set, intro_img
	 * x/img/intro.png gives base x/img and file name intro.png. The portrait copy is then fetched
	 * from x/img/android_p_intro.png and saved as android_p_intro.png in the files directory.
	 */
	private void applyCustomIntro(final MoaSignPolicy policy) {
		customCode = policy.getString("customCode");

		Configuration configuration = resources.getConfiguration();
		final MoaSignPolicy policyCache = clientSdk.getMoaSignPolicy();

		String intro_date = "";
		String intro_img = "";

		if ("citi".equals(customCode)) {
			if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
				introImage.setBackgroundResource(R.drawable.bg_citi);
			} else {
				introImage.setBackgroundResource(R.drawable.bg_citi_land);
			}
		} else if ("shinhan".equals(customCode)) {
			if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
				introImage.setBackgroundResource(R.drawable.bg_shinhan);
			} else {
				introImage.setBackgroundResource(R.drawable.bg_shinhan_land);
			}
		} else {
			intro_date = policy.getString("intro_date", "");
			intro_img = policy.getString("intro_img", "");
			IniSafeLog.debug("인트로 이미지 URL : " + intro_img + "\n업데이트 타임 : " + intro_date);

			// Either field missing drops straight to the default background.
			if (areNonEmpty(intro_date, intro_img)) {
				IniSafeLog.info("인트로 이미지 URL : " + intro_img);

				int websiteIndex = intro_img.lastIndexOf("/");
				if (websiteIndex != -1) {
					String urlWebsite = intro_img.substring(0, websiteIndex);
					String fileName = intro_img.substring(websiteIndex + 1);
					IniSafeLog.info("인트로 이미지 저장 네임 : " + fileName);

					Configuration c = resources.getConfiguration();

					String filePath = (c.orientation == Configuration.ORIENTATION_PORTRAIT) ? getFilesDir().getAbsolutePath() + "/" + "android_p_" + fileName : getFilesDir().getAbsolutePath() + "/" + "android_l_" + fileName;
					// Dates are compared as plain strings with compareTo, character by character.
					String compareTime = AppUtil.loadDateTimeOfBank(this, fileName);
					IniSafeLog.debug("캐싱된 업데이트 타임 : " + compareTime);

					File imageFile = new File(filePath);
					IniSafeLog.debug("현재 인트로 이미지의 저장 경로는 " + imageFile.getAbsolutePath());
					// A newer intro image on the server: download both orientations
					if (intro_date.compareTo(compareTime) > 0) {
						// Dismissed in downloadIntroImage by the callback for the current
						// orientation.
						progressDialog = ProgressDialog.show(this, null, resources.getString(R.string.str249));

						MoaSignPolicyLoader loader = new MoaSignPolicyLoader();
						loader.appStartNoti(policy);

						String portraitImg = urlWebsite + "/" + "android_p_" + fileName;
						String landscapeImg = urlWebsite + "/" + "android_l_" + fileName;

						portraitImagePath = getFilesDir().getAbsolutePath() + "/" + "android_p_" + fileName;
						landscapeImagePath = getFilesDir().getAbsolutePath() + "/" + "android_l_" + fileName;

						IniSafeLog.debug("인트로 이미지 세로 저장 경로 " + portraitImagePath);
						IniSafeLog.debug("인트로 이미지 가로 저장 경로 " + landscapeImagePath);

						downloadIntroImage(portraitImagePath, fileName, intro_date, portraitImg, Configuration.ORIENTATION_PORTRAIT);
						downloadIntroImage(landscapeImagePath, fileName, intro_date, landscapeImg, Configuration.ORIENTATION_LANDSCAPE);

						return;
					} else if (!imageFile.exists()) {
						// Storing 0 means the next launch treats any intro_date whose first
						// character sorts after 0 as newer and downloads the images.
						AppUtil.saveDateTimeOfBank(this, fileName, "0");

						applyIntroBackground(c, policyCache);
						return;
					} else {
						IniSafeLog.info("캐싱된 인트로 이미지를 불러옴 : " + filePath);
						// The cached file is shown, then startup falls through to the DroidX start
						// at the end of the method.
						BitmapDrawable drawable = new BitmapDrawable(getResources(), filePath);
						introImage.setBackgroundDrawable(drawable);
					}
				} else {
					applyIntroBackground(configuration, policyCache);
					return;
				}
			} else {
				applyIntroBackground(configuration, policyCache);
				return;
			}
		}

		// Reached for the two bundled-image codes and for a cached image.
		startDroidX(policyCache);
		showNoLoading("LOAD_POLICY");
	}

	private void openPrivacyPolicy() {
		// Delegates to loadTitleLogoFromPolicy with the field policy.
		loadTitleLogoFromPolicy(policy);
	}

	/**
	 * Sets the title logo, or the title message as a fallback, then sends the first message that
	 * starts StatusPollHandler polling. When a logo is downloaded, that message is sent from the
	 * callback, so polling starts only after the download ends.
	 */
	private void loadTitleLogoFromPolicy(MoaSignPolicy policy) {
		customCode = policy.getString("customCode");
		StatusPollHandler handler = new StatusPollHandler(this);

		IniSafeLog.info("loadLogoImage() : " + customCode);

		if ("citi".equals(customCode)) {
			BitmapDrawable drawable = (BitmapDrawable) resources.getDrawable(R.drawable.logo_citibank);
			moaSignApplication.setTitleLogo(drawable);
		} else {
			String url = policy.getString("TitleLogoPath", "");

			if (url != null && !"".equals(url)) {
				ImageUpdater imageUpdater = new ImageUpdater() {
					@Override
					public void updateImage(Bitmap bmp, int requestId, View view) {
						if (bmp != null) {
							IniSafeLog.info("loadLogoImage() : 이미지 로고 다운로드 성공!");
							BitmapDrawable drawable = new BitmapDrawable(getResources(), bmp);
							moaSignApplication.setTitleLogo(drawable);
						} else {
							// A failed download falls back to the policy's text title.
							applyTitleMessage(policy);
						}

						handler.sendEmptyMessage(0);
					}
				};

				ImageDownloader.getInstance(this).download(url, imageUpdater);

				return;
			} else {
				applyTitleMessage(policy);
			}
		}

		handler.sendEmptyMessage(0);
	}

	/**
	 * Used when Mode is -1: reports the app version to the server as a success result. appVersion
	 * starts as an empty string, so SEND_ERROR is chosen only when versionName itself is null.
	 */
	private void initTaskHelper() {
		PackageInfo pInfo = AppUtil.getPackageInfo(this);
		if (pInfo != null) {
			appVersion = pInfo.versionName;
		} else {
			IniSafeLog.debug("앱 가져오기 : 앱 버전 정보 얻기 실패");
		}

		resultValue = appVersion;
		showLoading(null, null, appVersion != null ? "SEND_SUCCESS" : "SEND_ERROR");
	}

	private void applyTitleMessage(MoaSignPolicy policy) {
		String message = policy.getString("TitleLogoMessage", "");
		moaSignApplication.setTitleMessage(message);
	}

	private void startDroidX(MoaSignPolicy policy) {
		Resources res = getResources();
		String iso3Locale = AppUtil.getISO3Locale(res);

		// Hands DroidX the progress views to drive and droidXHandler to receive results; the views
		// must already be bound in hasSubjectLayout.
		DroidX.start(getApplicationContext(), iso3Locale, droidXHandler, progressBar, infoText, updateCheckImage, systemCheckImage, malwareCheckImage, this);
	}

	@Override
	protected void initLandscapeUI2() {
		super.initLandscapeUI2();
	}

	@Override
	protected void initPortraitUI2() {
		super.initPortraitUI2();
	}

	@Override
	protected boolean hasSubjectLayout() {
		// Binds the views that applyCustomIntro, downloadIntroImage and startDroidX use later.
		setContentView(R.layout.activity_web_main);
		setOrientationFlag(true);

		this.introImage = ((ImageView) findViewById(R.id.img_intro));
		this.progressBar = ((ProgressBar) findViewById(R.id.progress_sample_progress));
		this.infoText = ((TextView) findViewById(R.id.tv_sample_infoline));
		this.updateCheckImage = ((ImageView) findViewById(R.id.img_sample_update_check));
		this.systemCheckImage = ((ImageView) findViewById(R.id.img_sample_system_check));
		this.malwareCheckImage = ((ImageView) findViewById(R.id.img_sample_malware_check));
		return false;
	}

	@Override
	protected boolean isCalledFromWeb() {
		// True once any policy has been loaded.
		return policy != null;
	}

	/**
	 * Handles only request code 0 from startActivityWithPolicy. The custom codes are checked
	 * before the platform ones, so they win if they share values. PROCESS_RESULT_OK finishes,
	 * PROCESS_RESULT_CANCELD sends a cancel, and plain RESULT_CANCELED or RESULT_OK leave this
	 * activity open. Any other code, say 7, sets resultValue to 7 and sends SEND_ERROR.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		IniSafeLog.info("onActivityResult()  requestCode: " + requestCode);
		IniSafeLog.info("onActivityResult() resultCode: " + resultCode);

		if (requestCode == 0) {
			if (resultCode == PROCESS_RESULT_OK) {
				finish();
			} else if (resultCode == PROCESS_RESULT_CANCELD) {
				String sendingMessage = resources.getString(R.string.str029);
				showLoading(null, sendingMessage, "SEND_CANCEL");
			} else if (resultCode == RESULT_CANCELED || resultCode == RESULT_OK) {
				return;
			} else {
				resultValue = "" + resultCode;
				String sendingMessage = resources.getString(R.string.str029);
				showLoading(null, sendingMessage, "SEND_ERROR");
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Logging level and certificate reload are set before super.onCreate.
		IniSafeBaseLog.setLevel(6);

		CertificateManager.reloadCertificates();
		super.onCreate(savedInstanceState);

		IniSafeLog.info("MoaSign onCreate()");

		Intent intent = getIntent();
		intentUri = intent.getData();
		IniSafeLog.info("웹에서 전달받은 URI : " + intentUri);

		// When permissions are not yet granted, loading waits for onRequestPermissionsResult.
		if (checkPermissions()) {
			loadPolicy2(intentUri);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
		moaSignApplication.deleteObjectInApplication();

		DroidX.stop();
		IniSafeLog.debug("DroidX 백신 종료");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Action 0 is ACTION_DOWN, so every key press, back included, is consumed here.
		if (event.getAction() == 0) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Loads the policy whatever the grant results.
		loadPolicy2(intentUri);
	}

	/**
	 * Runs the request named by the string. LOAD_POLICY and ROOTING_PASS post their result to the
	 * given handler. The SEND_* requests finish the activity once the server answers or the Login
	 * call throws, and CALL_UPDATE finishes on a reply. The return value is null on every path.
	 */
	@Override
	public IResultInfo requestData(final Handler handler, final String request) {
		IniSafeLog.info("dataRequest() 백그라운드 호출 " + request);
		// One Message per call, sent at most once by whichever branch runs.
		final Message message = new Message();

		if ("LOAD_POLICY".equals(request)) {
			clientSdk.loadPolicy(new IMoaSignLoadPolicy() {
				@Override
				public void policyDidFinishLoading(MoaSignPolicy policy) {
					message.obj = new ResultMoaSignPolicyInfo(IResultInfo.PROCESS_SUCCESS, request, policy);
					handler.sendMessage(message);
				}

				@Override
				public void policyLoadingError(MoaSignClientSdkException exception) {
					IniSafeLog.debug("정책로드 실패 오류 : " + exception.getErrorMessage() + "\n\n" + exception.getMessage());
					message.obj = new ResultMoaSignExceptionInfo(IResultInfo.PROCESS_ERROR, request, exception);
					handler.sendMessage(message);
				}
			});
		} else if ("SEND_CANCEL".equals(request)) {
			try {
				// Login is built from the field policy, so this needs loadPolicy2 to have set it.
				Login loginInstance = new Login(getApplicationContext(), policy);
				loginInstance.sendCancelResult(new MoaSignResponseHandler() {

					public void handleResponse(String response) {
						IniSafeLog.info("서버로 로그인 취소 Response : " + response);
						finish();
					}

					public void handleError(String errorResponse) {
						IniSafeLog.warn("서버로 로그인 취소 Error Response : " + errorResponse);
						finish();
					}
				});
			} catch (MoaSignClientSdkException e) {
				IniSafeLog.warn(e.getMessage());
				finish();
			} catch (Exception e) {
				IniSafeLog.warn(e.getMessage());
				finish();
			}
		} else if ("SEND_ERROR".equals(request)) {
			try {
				Login loginInstance = new Login(getApplicationContext(), policy);
				loginInstance.sendErrorResult(this.resultValue, new MoaSignResponseHandler() {

					public void handleError(String errorResponse) {
						IniSafeLog.warn("서버로 에러 전송 Error Response : " + errorResponse);
						finish();
					}

					public void handleResponse(String response) {
						IniSafeLog.info("서버로 에러 전송 Response : " + response);
						finish();
					}
				});
			} catch (MoaSignClientSdkException e) {
				IniSafeLog.warn(e.getMessage());
				finish();
			} catch (Exception e) {
				IniSafeLog.warn(e.getMessage());
				finish();
			}
		} else if ("SEND_SUCCESS".equals(request)) {
			try {
				Login loginInstance = new Login(getApplicationContext(), policy);
				loginInstance.sendSuccessResult(resultValue, new MoaSignResponseHandler() {
					public void handleError(String errorResponse) {
						finish();
					}

					public void handleResponse(String response) {
						finish();
					}
				});

				return null;
			} catch (MoaSignClientSdkException e) {
				IniSafeLog.warn(e.getMessage());
				finish();
			} catch (Exception e) {
				IniSafeLog.warn(e.getMessage());
				finish();
			}

		} else if ("CALL_UPDATE".equals(request)) {
			try {
				MoaSignPolicy policy = clientSdk.getMoaSignPolicy();

				// Uses the client's current policy, not the field.
				new Login(getApplicationContext(), policy).sendCustomResult(4, "", new MoaSignResponseHandler() {

					public void handleResponse(String response) {
						finish();
					}

					@Override
					public void handleError(String errorResponse) {
						// On an error the alert's button then sends SEND_CANCEL, which finishes.
						showAlertWithMessage(WebMainActivity.this, R.string.str017, errorResponse, R.string.str007);
					}

				});
			} catch (MoaSignClientSdkException e) {
				IniSafeLog.warn(e.getMessage());
				finish();

			} catch (Exception e) {
				IniSafeLog.warn(e.getMessage());
				finish();
			}
		} else if ("ROOTING_PASS".equals(request)) {
			// Compares today's date with the fixed expiry; either result is posted with a null
			// policy for updateUI to handle.
			String today = AppUtil.getDateTime();
			final String expireDate = "20140331";

			IniSafeLog.debug("현재 날짜는 " + today + " 이며, 만료 날짜는 " + expireDate + " 입니다.");

			if (AppUtil.isOverDate(today, expireDate)) {
				message.obj = new ResultMoaSignPolicyInfo(IResultInfo.PROCESS_ERROR, request, null);
			} else {
				message.obj = new ResultMoaSignPolicyInfo(IResultInfo.PROCESS_SUCCESS, request, null);
			}

			handler.sendMessage(message);
		} else {
			// Unknown requests post a null result, which updateUI ignores.
			message.obj = null;
			handler.sendMessage(message);
		}

		return null;
	}

	/**
	 * Receives posted results. LOAD_POLICY stores the policy and either reports the app version or
	 * starts the title and polling step. APP_PROTECT goes straight to the title step. ROOTING_PASS
	 * fails unless the policy url is a test server.
	 */
	@Override
	public void updateUI(IResultInfo resultInfo) {
		IniSafeLog.info("updateUI() UI 업데이트 호출");
		if (resultInfo == null) {
			return;
		}

		if ("LOAD_POLICY".equals(resultInfo.getRequest())) {
			if (resultInfo.getResultCode() == IResultInfo.PROCESS_SUCCESS) {
				policy = ((ResultMoaSignPolicyInfo) resultInfo).getResult();
				IniSafeLog.info("정책로드 성공! " + policy.getSize());

				// Mode -1 skips the security polling and only reports the app version.
				if (getMode(policy) == -1) {
					initTaskHelper();
				} else {
					openPrivacyPolicy();
				}

			} else {
				IniSafeLog.warn("정책로드에 실패하였습니다 : " + ((ResultMoaSignExceptionInfo) resultInfo).getResult().getErrorMessage());
				showAlertWithResIds(this, R.string.str017, R.string.str508, R.string.str007);
			}
		} else if ("APP_PROTECT".equals(resultInfo.getRequest())) {
			((ResultAppProtectInfo) resultInfo).getResult();
			loadTitleLogoFromPolicy(policy);

		} else if ("ROOTING_PASS".equals(resultInfo.getRequest())) {
			if (resultInfo.getResultCode() == IResultInfo.PROCESS_SUCCESS) {
				// A success here still fails unless checkTestServerUrl matches.
				if (!checkTestServerUrl(this)) {
					authStatus = "FAIL";
					showAlertWithResIds(this, R.string.str507, R.string.str505, R.string.str007);
				}
			} else {
				authStatus = "FAIL";
				showAlertWithMessage(this, R.string.str507, "해당 테스트 앱은 기간이 만료되어 사용하실 수 없습니다.", R.string.str007);
			}
		}
	}

	// Polls the security check status until it succeeds or fails, then starts the requested mode
	private class StatusPollHandler extends Handler {
		private final WeakReference<WebMainActivity> activityRef;

		public StatusPollHandler(WebMainActivity activity) {
			this.activityRef = new WeakReference<WebMainActivity>(activity);
		}

		/**
		 * SUCCESS runs handleMode and FAIL stops polling; otherwise it reschedules every 500 ms
		 * until onDestroy. removeMessages drops any queued duplicates so handleMode runs once per
		 * poll chain. For example, a DroidX result that lands 1.2 s after the first message is
		 * seen on the poll at 1.5 s.
		 */
		@Override
		public void handleMessage(Message msg) {
			Activity activity = activityRef.get();
			if (activity != null) {
				IniSafeLog.debug("executeHandler 호출 : " + authStatus);

				if ("SUCCESS".equals(authStatus)) {
					removeMessages(0);
					handleMode(policy);
				} else if ("FAIL".equals(authStatus)) {
					removeMessages(0);
				} else if (!destroyed) {
					sendEmptyMessageDelayed(0, 500L);
				}
			}
		}
	}

}
