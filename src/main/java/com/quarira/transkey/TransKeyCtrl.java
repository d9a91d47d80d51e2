/*
 * Runs an on-screen keypad for secret input and returns it to the host as encrypted data. The init
 * methods bind the host's views and pass the option Intent to applyIntentOptions, which builds
 * viewData and the cipher. showKeypad then creates a KeypadView whose key events arrive through
 * onKey and onDrawPopup. Each accepted key becomes a 16-byte block (keypad type + 1, key code + 1,
 * then zeros), which is encrypted and appended to viewData.cipherData. At the same time a random
 * dummy character is appended to dummyData, and a key image or a dot is added to inputList. Enter
 * and close pack everything through setIntentData and report it to the listener's done or cancel,
 * so init must run before showKeypad or any key event.
 */
package com.quarira.transkey;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.security.SecureRandom;

public class TransKeyCtrl implements View.OnClickListener, IKeypadActionListener {
	/**
	 * Created only when button sound is enabled; soundId stays 0 when the sound resource is
	 * missing, and playSoundIfEnabled then skips playback.
	 */
	private SoundPool		soundPool;
	private int				soundId;
	/**
	 * Receives done or cancel with the result Intent; onClick also ignores the clear button unless
	 * this is set.
	 */
	ITransKeyActionListener	actionListener		= null;
	/**
	 * Optional per-key listener: it gets input(0) after an accepted character, input(1) after
	 * delete and input(2) after the clear button.
	 */
	ITransKeyActionListenerEx actionListenerEx	= null;
	private FrameLayout		keypadLayout		= null;					// 키보드가 붙을 프래임 레이아웃
	private EditText		editText			= null;					// 입력 텍스트뷰
	private LinearLayout	inputList			= null;					// 가짜 입력폼 리스트뷰
	private HorizontalScrollView	inputScroller	= null;
	private KeypadView		keypadView			= null;					// 실 키패드
	private TransKeyCipher	cipher				= null;					// 보안입력 암복호화 처리 클래스
	/**
	 * Holds all per-session state (options, encrypted blocks, dummy string, lengths);
	 * applyIntentOptions replaces it, so no other method may run before init.
	 */
	private TransKeyViewData	viewData		= null;
	/**
	 * Bound to the thread that constructs this object; used only to post and cancel maskRunnable.
	 */
	private Handler			handler				= new Handler();
	/**
	 * Posted 2 seconds after a character is shown, so the last visible character is turned into
	 * the mask image, or the popup is hidden.
	 */
	private Runnable		maskRunnable		= new Runnable() {
												@Override
												public void run() {
													TransKeyCtrl.this.resetLastKeyImage();
												}
											};
	/**
	 * Popup backgrounds reloaded by loadPopupDrawables on each switchKeypad; TouchZoomDown picks
	 * one by the pressed key's column.
	 */
	private Drawable		zoomDrawable;
	private Drawable		popupLeftDrawable;
	private Drawable		popupDrawable;
	private Drawable		popupRightDrawable;

	// 더미 문자 생성용 난수 발생기
	private final SecureRandom	dummyRandom		= new SecureRandom();

	/**
	 * Drawable name used for masked characters and for the invisible spacer that follows the
	 * cursor.
	 */
	static String			maskImageName		= "transkey_input_password";
	// 입력 문자 이미지 리소스 이름 접두어 모음
	static String[]			inputImagePrefixes	= new String[] { "transkey_input_eng_", "transkey_input_cap_", "transkey_input_key_",
			"transkey_input_sym_", "transkey_input_key_" };

	private Context			context;
	/**
	 * Filled once by getStatusBarHeight and subtracted from popup y positions so popups line up
	 * with keys drawn in window coordinates.
	 */
	int						statusBarHeight		= 0;
	boolean					statusBarChecked	= false;
	/**
	 * Pixel margins already multiplied by scaledDensity in applyIntentOptions, passed to every
	 * non-number KeypadView.
	 */
	int						keypadMargin		= 0;
	int						keypadTopMargin		= 0;
	Window					window				= null;

	Resources				resources;
	Toast					toast				= null;					// 토스트 알림 객체

	RelativeLayout			popupLayout			= null;
	ImageButton				clearButton			= null;

	/**
	 * Multiplier from sp-like units to pixels; for example a margin of 10 at a density of 2.0
	 * becomes 20 px.
	 */
	private float					scaledDensity;

	/**
	 * The context must be an Activity, because the window and findViewById are reached through a
	 * cast; views are bound only later by init.
	 */
	public TransKeyCtrl(Context ctx) {
		context = ctx;
		resources = ctx.getResources();
		window = ((Activity) context).getWindow();
		scaledDensity = ctx.getResources().getDisplayMetrics().scaledDensity;
	}

	// 입력 키와 무관한 더미 문자를 만든다.
	private char randomChar() {
		// nextInt(93) yields 0..92, so the dummy character falls in codes 33..125 and carries no
		// link to the key actually typed.
		return (char) (dummyRandom.nextInt(93) + 33);
	}

	/**
	 * Rebuilds one image per stored block by decrypting each 16-byte slice of cipherData back into
	 * its keypad type and key index.
	 */
	private void addKeyImages() {
		Drawable buttonDrawable;
		byte[] index = new byte[16];

		// Nothing stored means no blocks to decode.
		if (viewData.inputLength <= 0) {
			return;
		}

		for (int i = 0; i < viewData.inputLength; i++) {
			// For input types 2 and 3 every character except the newest is drawn as the mask
			// image, so only the last one is decrypted.
			if ((viewData.inputType == 2 || viewData.inputType == 3) && (i < (viewData.inputLength - 1))) {
				// 마지막 글자를 제외하고 마스킹 이미지로 표시
				buttonDrawable = context.getResources().getDrawable(
						context.getResources().getIdentifier(maskImageName, "drawable", context.getPackageName()));
			} else {
				// Block i occupies bytes i*16 to i*16+15; for i = 2 that is bytes 32..47.
				System.arraycopy(viewData.cipherData, i * 16, index, 0, index.length);

				// plain[0] holds the keypad type plus one and plain[1] the key index plus one, as
				// written by processKeyInput.
				byte[] plain = cipher.decryptData(index, index.length);
				int plainValue = 0;

				// Only the decoded types 4 to 9 pick a table; any other value leaves plainValue at
				// 0.
				switch (plain[0] - 1) {
				case 4:
					plainValue = KeypadView.STRING_TABLE4[plain[1] - 1];
					break;
				case 5:
					plainValue = KeypadView.STRING_TABLE5[plain[1] - 1];
					break;
				case 6:
					plainValue = KeypadView.STRING_TABLE6[plain[1] - 1];
					break;
				case 7:
					plainValue = KeypadView.STRING_TABLE7[plain[1] - 1];
					break;
				case 8:
					plainValue = KeypadView.STRING_TABLE8[plain[1] - 1];
					break;
				case 9:
					plainValue = KeypadView.STRING_TABLE9[plain[1] - 1];
					break;
				}

				// 문자 추출...
				int plainChar = (char) TransKeyCipher.DEC_WORD(plainValue);
				// Lowercase uses the eng_ prefix plus the offset from 'a' ('c' gives
				// transkey_input_eng_2), and uppercase uses cap_ the same way. Digits use the key
				// index rather than the digit value, and space uses a fixed image. For other
				// characters, indexes 10..20 map to key_, indexes of 21 and above map to sym_ with
				// 11 subtracted (index 25 gives sym_14), and lower indexes map to sym_ unchanged.
				String imageName = "";
				if (Character.isLowerCase((char) plainChar)) {
					imageName = inputImagePrefixes[0] + (plainChar - 'a');
				} else if (Character.isUpperCase((char) plainChar)) {
					imageName = inputImagePrefixes[1] + (plainChar - 'A');
				} else if (Character.isDigit((char) plainChar)) {
					imageName = inputImagePrefixes[2] + (plain[1] - 1);
				} else if (Character.isSpace((char) plainChar)) {
					imageName = "transkey_input_eng_26";
				} else {
					if ((plain[1] - 1) >= 10 && (plain[1] - 1) < 21) {
						imageName = inputImagePrefixes[2] + (plain[1] - 1);
					} else {
						if ((plain[1] - 1) >= 21) {
							imageName = inputImagePrefixes[3] + (plain[1] - 1 - 11);
						} else {
							imageName = inputImagePrefixes[3] + (plain[1] - 1);
						}
					}
				}
				// getIdentifier returns 0 when no drawable has that name, and getDrawable then
				// throws Resources.NotFoundException.
				int id = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
				buttonDrawable = context.getResources().getDrawable(id);
			}

			// Scrolls the input row to its right end whenever this image gets its size, so the
			// newest character stays visible after layout.
			ImageView iv = new ImageView(context) {
				@Override
				protected void onSizeChanged(int w, int h, int oldw, int oldh) {
					super.onSizeChanged(w, h, oldw, oldh);
					TransKeyCtrl.this.scrollToEnd();
				}
			};

			// Build.VERSION.SDK is the API level as a string; levels 3 and below get a 7 px top
			// margin.
			if (Integer.parseInt(Build.VERSION.SDK) <= 3) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.topMargin = 7;
				iv.setLayoutParams(lp);
			}


			// Shrinks by the reduce rate and scales by the keypad's rate; for example 40 px at
			// rate 20 and scale 1.5 gives 40 * 0.8 * 1.5 = 48 px. This replaces any params set
			// just above.
			if (viewData.editCharReduceRate > 0) {
				// 이미지 사이즈 변환
				int newWidth = (int) (buttonDrawable.getIntrinsicWidth() * (100-viewData.editCharReduceRate)/100f * keypadView.getScaleRate());
				int newHeight = (int) (buttonDrawable.getIntrinsicHeight() * (100-viewData.editCharReduceRate)/100f * keypadView.getScaleRate());
				iv.setLayoutParams(new LinearLayout.LayoutParams(newWidth, newHeight));
			}

			iv.setImageDrawable(buttonDrawable);
			inputList.addView(iv);
		}
	}

	/**
	 * Releases a previous pool first, so repeated init calls do not leak sound streams; the tock
	 * sound is looked up by resource name.
	 */
	private void initSound(Context context) {
		if (soundPool != null) {
			soundPool.release();
			soundId = 0;
		}
		// Allows up to five simultaneous streams on the music stream.
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		int soundResId = this.context.getResources().getIdentifier("transkey_tock", "raw",
				context.getPackageName());
		if (soundResId != 0) {
			soundId = soundPool.load(context, soundResId, 1);
		}
	}

	/**
	 * Needs the bound views, because ClearAllData and the editText calls dereference inputList and
	 * editText.
	 */
	private void applyIntentOptions(Intent intent) {
		// 사용뷰 이벤트 설정
		if (clearButton != null) {
			// Routes clear-button taps to onClick in this class.
			clearButton.setOnClickListener(this);
		}

		// ViewData에 정보 저장하기
		viewData = new TransKeyViewData();

		// 변수 초기화
		int tmpCryptType = intent.getIntExtra("mTK_cryptType", 0);
		// Crypt type 0 generates a fresh key and 1 uses the key passed as mTK_secureKey; any other
		// value is treated as 0.
		tmpCryptType = (tmpCryptType == 0 || tmpCryptType == 1) ? tmpCryptType
				: 0;

		String		tmpCryptAlgorithm				= intent.getStringExtra("mTK_cryptAlgorithm");
		tmpCryptAlgorithm	= tmpCryptAlgorithm == null? "SEED" : tmpCryptAlgorithm;

		cipher = new TransKeyCipher(tmpCryptAlgorithm);

		if (tmpCryptType == 0) {
			cipher.generateSecureKey();
		} else {
			byte[] key = intent.getByteArrayExtra("mTK_secureKey");
			cipher.setSecureKey(key);
		}

		// Defaults when extras are absent: keypad type 5, input type 0, maximum length 16, minimum
		// length 0.
		int tmpKeypadType = intent.getIntExtra("mTK_keypadType", 5);
		int tmpInputType = intent.getIntExtra("mTK_inputType", 0);
		int tmpMaxLength = intent.getIntExtra("mTK_maxLength", 16);
		int tmpMinLength = intent.getIntExtra("mTK_minLength", 0);
		String tmpWindowTitle = intent.getStringExtra("mTK_label");
		boolean tmpDisableSymbol = intent.getBooleanExtra("mTK_disableSymbol", false);
		String tmpDisableSymbolMessage = intent.getStringExtra("mTK_disableSymbolMessage");
		boolean tmpDisableSpace = intent.getBooleanExtra("mTK_disableSpace", false);
		boolean tmpSequencial = intent.getBooleanExtra("mTK_sequencialkey", false);
		boolean tmpShowCursor = intent.getBooleanExtra("mTK_showCursor", false);

		// A maximum of 0 or less falls back to 16, a negative minimum becomes 0, and an input type
		// outside 0..3 becomes 0.
		tmpMaxLength = tmpMaxLength > 0 ? tmpMaxLength : 16;
		tmpMinLength = tmpMinLength < 0 ? 0 : tmpMinLength;
		tmpInputType = (tmpInputType == 0 || tmpInputType == 1 || tmpInputType == 2 || tmpInputType == 3) ? tmpInputType : 0;
		tmpWindowTitle = tmpWindowTitle == null ? "보안입력" : tmpWindowTitle;

		int tmpUniqueId = intent.getIntExtra("mTK_uniqueId", 0);
		// Only the value 1 turns on unique-ID output in setIntentData.
		tmpUniqueId = tmpUniqueId == 1 ? tmpUniqueId : 0;

		String tmpSetHint = intent.getStringExtra("mTK_setHint");
		int tmpSetHintTextSize = intent.getIntExtra("mTK_setHintTextSize", 0);
		String tmpMaxLengthMessage = intent.getStringExtra("mTK_maxLengthMessage");
		String tmpMinLengthMessage = intent.getStringExtra("mTK_minLengthMessage");

		tmpSetHint = tmpSetHint == null ? "보안입력필드입니다." : tmpSetHint;

		int tmpLeftRightMargin = intent.getIntExtra("mTK_SetKeypadMargin", 0);
		int tmpTopMargin = intent.getIntExtra("mTK_SetKeypadTopMargin", 0);

		// Margins arrive in density-independent units and are stored as pixels, so 8 at a density
		// of 3.0 becomes 24 px.
		tmpLeftRightMargin = (int)(tmpLeftRightMargin*scaledDensity);
		tmpTopMargin = (int)(tmpTopMargin*scaledDensity);

		int tmpEditCharReduceRate = intent.getIntExtra("mTK_SetEditCharReduceRate", 0);
		// A rate outside 0..100 becomes 0, which disables all character image resizing.
		tmpEditCharReduceRate = tmpEditCharReduceRate < 0 || tmpEditCharReduceRate > 100 ? 0 : tmpEditCharReduceRate;

		boolean tmpPlayButtonSound = intent.getBooleanExtra("mTK_PlayResButtonSound", false);
		int tmpButtonEventListenerType = intent.getIntExtra("mTK_ButtonEventListenerType", 0);

		// Kept unscaled, with -1 when absent, and handed straight to KeypadView.
		int intentLeftRightMargin = intent.getIntExtra("mTK_LeftRightMargin", -1);

		// Data 바인딩 처리
		viewData.initialKeypadType = tmpKeypadType;
		// Both the initial and the current keypad type start from the requested type.
		viewData.inputType = tmpInputType;
		viewData.label = tmpWindowTitle;
		viewData.currentKeypadType = tmpKeypadType;
		viewData.maxLength = tmpMaxLength;
		viewData.minLength = tmpMinLength;
		viewData.uniqueIdType = tmpUniqueId;
		viewData.disableSymbol = tmpDisableSymbol;
		viewData.disableSpace = tmpDisableSpace;
		viewData.sequencialKey = tmpSequencial;
		viewData.hint = tmpSetHint;
		viewData.hintTextSize = tmpSetHintTextSize;
		viewData.maxLengthMessage = tmpMaxLengthMessage;
		viewData.minLengthMessage = tmpMinLengthMessage;
		viewData.keypadMargin = tmpLeftRightMargin;
		viewData.keypadTopMargin = tmpTopMargin;
		viewData.editCharReduceRate = tmpEditCharReduceRate;
		viewData.showCursor = tmpShowCursor;
		viewData.disableSymbolMessage = tmpDisableSymbolMessage;
		viewData.playButtonSound = tmpPlayButtonSound;
		viewData.buttonEventListenerType = tmpButtonEventListenerType;
		viewData.leftRightMargin = intentLeftRightMargin;

		// Copied to fields because switchKeypad reads the fields, not viewData.
		keypadMargin = viewData.keypadMargin;
		keypadTopMargin = viewData.keypadTopMargin;

		// 데이터 초기화
		ClearAllData();

		// Hint Size
		if (viewData.hintTextSize > 0) {
			// Applies to editText, whose hint is the only text it ever shows.
			editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, viewData.hintTextSize);
		}

		// Empties any text in editText; typed characters are kept only as encrypted blocks and
		// dummy data, never as editable text.
		Editable editable = editText.getText();
		int len = editable.length();
		if (len > 0) {
			editable.delete(0, len);
		}

		// 초기 입력 문자열 처리
		if (viewData.dummyData.length() > 0) {
			// 이미지 뷰등 추가하기
			if (viewData.inputType == 0 || viewData.inputType == 2 || viewData.inputType == 3) {
				// Input types 0, 2 and 3 display images; type 1 displays bullet dots.
				addKeyImages();
			} else {
				addMaskDots();
			}
		}

		// 초기에는 키패드 안보여주기
		if (keypadView != null) {
			// The keypad stays hidden until showKeypad is called.
			keypadView.setVisibility(View.INVISIBLE);
		}

		if (keypadLayout != null) {
			keypadLayout.setVisibility(View.INVISIBLE);
		}

		// 사운드 리소스 초기화
		if (viewData.playButtonSound == true) {
			// The sound pool exists only when custom button sound is on, matching the check in
			// playSoundIfEnabled.
			initSound(context);
		}
	}

	/**
	 * Adds a 2 px full-height CursorView followed by an invisible mask image sized like a
	 * character; removeCursor deletes both together.
	 */
	private void addCursor(LinearLayout parent, Context context) {
		ImageView cursor = new CursorView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT);
		cursor.setLayoutParams(params);
		parent.addView(cursor);

		int id = this.context.getResources().getIdentifier(maskImageName, "drawable", this.context.getPackageName());

		Drawable buttonDrawable = this.context.getResources().getDrawable(id);
		ImageView iv = new ImageView(context);

		iv.setImageDrawable(buttonDrawable);

		if (viewData.editCharReduceRate > 0) {
			// 이미지 사이즈 변환
			int newWidth = (int) (buttonDrawable.getIntrinsicWidth() * (100-viewData.editCharReduceRate)/100f * keypadView.getScaleRate());
			int newHeight = (int) (buttonDrawable.getIntrinsicHeight() * (100-viewData.editCharReduceRate)/100f * keypadView.getScaleRate());
			iv.setLayoutParams(new LinearLayout.LayoutParams(newWidth, newHeight));
		}

		iv.setVisibility(View.INVISIBLE);
		parent.addView(iv);
	}

	/**
	 * Masks the previous character first, then appends the new key's image, and finally either
	 * masks it at once or schedules masking after 2 seconds.
	 */
	private void showKeyImage(Key key) {
		Drawable buttonDrawable;

		// For input types 2 and 3 this swaps the previous newest character for the mask before the
		// new one is appended.
		resetLastKeyImage();
		String keyImageName = ITranskeyCommon.getImageName(keypadView.keyPadType, key.keyCode);
		int id = context.getResources().getIdentifier(keyImageName, "drawable", context.getPackageName());

		buttonDrawable = context.getResources().getDrawable(id);
		// Input type 3 never shows the real key image, only the mask.
		if (viewData.inputType == 3) {
			// 보안마스킹 입력용
			int idb = context.getResources().getIdentifier(maskImageName, "drawable", context.getPackageName());
			buttonDrawable = context.getResources().getDrawable(idb);
		}

		// The cursor pair is removed before appending and re-added after it, so the cursor stays
		// at the end.
		if (viewData.showCursor == true) {
			removeCursor(inputList);
		}

		ImageView iv = new ImageView(context) {
			@Override
			protected void onSizeChanged(int w, int h, int oldw, int oldh) {
				super.onSizeChanged(w, h, oldw, oldh);
				TransKeyCtrl.this.scrollToEnd();
			}
		};

		if (Integer.parseInt(Build.VERSION.SDK) <= 3) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.topMargin = 7;
			iv.setLayoutParams(lp);
		}


		if (viewData.editCharReduceRate > 0) {
			// 이미지 사이즈 변환
			int newWidth = (int) (buttonDrawable.getIntrinsicWidth() * (100-viewData.editCharReduceRate)/100f * keypadView.getScaleRate());
			int newHeight = (int) (buttonDrawable.getIntrinsicHeight() * (100-viewData.editCharReduceRate)/100f * keypadView.getScaleRate());
			iv.setLayoutParams(new LinearLayout.LayoutParams(newWidth, newHeight));
		}

		iv.setImageDrawable(buttonDrawable);
		inputList.addView(iv);

		// Removing any pending runnable before reposting means only the latest character's timer
		// is live.
		if (viewData.maskImmediately == true) {
			resetLastKeyImage();
		} else {
			handler.removeCallbacks(maskRunnable);
			handler.postDelayed(maskRunnable, 2000);
		}

		if (viewData.showCursor == true) {
			addCursor(inputList, context);
		}

	}

	/**
	 * Ends the session as a cancel; without an actionListener it only hides the keypad and reports
	 * nothing.
	 */
	private void cancelWithMessage(String message) {
		keypadLayout.setVisibility(View.GONE);

		if (clearButton != null) {
			clearButton.setVisibility(View.INVISIBLE);
		}

		if (actionListener != null) {
			Intent it = new Intent();
			// Error extras are added only for a non-empty message; setIntentData then adds the
			// encrypted payload either way.
			if (message != null && message.length() > 0) {
				it.putExtra("mTK_error", 0);
				it.putExtra("mTK_errorMessage", message);
			}

			TransKeyCtrl.this.setIntentData(it);

			actionListener.cancel(it);
		}
	}

	private boolean removeCursor(LinearLayout parent) {
		boolean bRemoved = false;
		int cnt = parent.getChildCount();
		// Stops at the first CursorView found; its neighbour is fetched before removal, and
		// getChildAt returns null past the last child.
		for (int index = 0; index < cnt; index++) {
			View child = parent.getChildAt(index);
			View next = parent.getChildAt(index + 1);
			if (child instanceof CursorView) {
				// 커서와 뒤따르는 뷰 한개만 지운다.
				parent.removeView(child);

				// The view after the cursor is the spacer image that addCursor added.
				if (next != null) {
					parent.removeView(next);

				}

				bRemoved = true;

				break;
			}
		}

		return bRemoved;
	}

	/**
	 * For input types 2 and 3 it replaces the last character view with the mask image; for every
	 * type it hides the popup through TouchZoomUp.
	 */
	private void resetLastKeyImage() {
		if (viewData.inputType == 2 || viewData.inputType == 3) {
			boolean bRemoved = false;

			if (viewData.showCursor == true) {
				bRemoved = removeCursor(inputList);
			}

			int count = inputList.getChildCount();
			// With no children there is nothing to mask; the cursor was removed first so that the
			// last child is a character, not the spacer.
			if (count > 0) {
				inputList.removeViewAt(count - 1);

				int id = context.getResources().getIdentifier(maskImageName, "drawable", context.getPackageName());
				Drawable buttonDrawable = context.getResources().getDrawable(id);

				ImageView iv = new ImageView(context) {
					@Override
					protected void onSizeChanged(int w, int h, int oldw, int oldh) {
						super.onSizeChanged(w, h, oldw, oldh);
						TransKeyCtrl.this.scrollToEnd();
					}
				};

				if (viewData.editCharReduceRate > 0) {
					// 이미지 사이즈 변환
					int newWidth = (int) (buttonDrawable.getIntrinsicWidth() * (100-viewData.editCharReduceRate)/100f * keypadView.getScaleRate());
					int newHeight = (int) (buttonDrawable.getIntrinsicHeight() * (100-viewData.editCharReduceRate)/100f * keypadView.getScaleRate());
					iv.setLayoutParams(new LinearLayout.LayoutParams(newWidth, newHeight));
				}

				if (Integer.parseInt(Build.VERSION.SDK) <= 3) {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.topMargin = 7;
					iv.setLayoutParams(lp);
				}

				iv.setImageDrawable(buttonDrawable);
				inputList.addView(iv);
				// The cursor is restored only if one was actually removed above.
				if (viewData.showCursor == true && bRemoved == true) {
					addCursor(inputList, context);
				}
			}
		}

		TouchZoomUp();
	}

	private void switchKeypad(int newKeypadType) {
		loadPopupDrawables();

		if (keypadView != null) {
			// 기존의 키패드를 감춘다.
			keypadView.setVisibility(View.INVISIBLE);
		}
		// Each letter or symbol branch hides the old KeypadView and adds a new one on top, so
		// earlier keypads remain in keypadLayout but invisible.
		if (newKeypadType == KeypadView.mTK_TYPE_KEYPAD_QWERTY_LOWER) {
			keypadView = new KeypadView(context, KeypadView.mTK_TYPE_KEYPAD_QWERTY_LOWER, 5, viewData.inputLength, viewData.sequencialKey, keypadMargin, keypadTopMargin, viewData.disableSymbol, viewData.playButtonSound, viewData.buttonEventListenerType, viewData.leftRightMargin);
			keypadView.setKeypadActionListener(TransKeyCtrl.this);
			// Only the QWERTY-lower branch records its key characters in keyStrings[0].
			viewData.keyStrings[0] = keypadView.keyChars;
			keypadLayout.addView(keypadView);

		} else if (newKeypadType == KeypadView.mTK_TYPE_KEYPAD_QWERTY_UPPER) {
			keypadView = new KeypadView(context, KeypadView.mTK_TYPE_KEYPAD_QWERTY_UPPER, 5, viewData.inputLength, viewData.sequencialKey, keypadMargin, keypadTopMargin, viewData.disableSymbol, viewData.playButtonSound, viewData.buttonEventListenerType, viewData.leftRightMargin);
			keypadView.setKeypadActionListener(TransKeyCtrl.this);
			keypadLayout.addView(keypadView);

		} else if (newKeypadType == KeypadView.mTK_TYPE_KEYPAD_ABCD_LOWER) {
			keypadView = new KeypadView(context, KeypadView.mTK_TYPE_KEYPAD_ABCD_LOWER, 5, viewData.inputLength, viewData.sequencialKey, keypadMargin, keypadTopMargin, viewData.disableSymbol, viewData.playButtonSound, viewData.buttonEventListenerType, viewData.leftRightMargin);
			keypadView.setKeypadActionListener(TransKeyCtrl.this);
			keypadLayout.addView(keypadView);

		} else if (newKeypadType == KeypadView.mTK_TYPE_KEYPAD_ABCD_UPPER) {
			keypadView = new KeypadView(context, KeypadView.mTK_TYPE_KEYPAD_ABCD_UPPER, 5, viewData.inputLength, viewData.sequencialKey, keypadMargin, keypadTopMargin, viewData.disableSymbol, viewData.playButtonSound, viewData.buttonEventListenerType, viewData.leftRightMargin);
			keypadView.setKeypadActionListener(TransKeyCtrl.this);
			keypadLayout.addView(keypadView);

		} else if (newKeypadType == KeypadView.mTK_TYPE_KEYPAD_SYMBOL) {
			keypadView = new KeypadView(context, KeypadView.mTK_TYPE_KEYPAD_SYMBOL, 5, viewData.inputLength, viewData.sequencialKey, keypadMargin, keypadTopMargin, viewData.disableSymbol, viewData.playButtonSound, viewData.buttonEventListenerType, viewData.leftRightMargin);
			keypadView.setKeypadActionListener(TransKeyCtrl.this);
			keypadLayout.addView(keypadView);
		} else if (newKeypadType == KeypadView.mTK_TYPE_KEYPAD_NUMBER) {
			// The number keypad uses the short constructor without margins or the symbol flag, and
			// it clears keypadLayout before adding itself.
			keypadView = new KeypadView(context, KeypadView.mTK_TYPE_KEYPAD_NUMBER, 2, viewData.inputLength, viewData.sequencialKey, viewData.playButtonSound, viewData.buttonEventListenerType);
			keypadView.setKeypadActionListener(TransKeyCtrl.this);
			keypadLayout.removeAllViews();
			keypadLayout.addView(keypadView);
			return;
		} else {
			// An unlisted type just re-shows the existing keypadView, which must already exist
			// here.
			keypadView.setVisibility(View.VISIBLE);
			viewData.currentKeypadType = keypadView.keyPadType;
			return;
		}

		keypadView.setVisibility(View.VISIBLE);
		viewData.currentKeypadType = keypadView.keyPadType;
	}

	private void showMaskDot(Key key) {
		if (viewData.showCursor == true) {
			removeCursor(inputList);
		}

		// 텍스트뷰 하나를 add한다.
		TextView tv = new TextView(context) {
			@Override
			protected void onSizeChanged(int w, int h, int oldw, int oldh) {
				super.onSizeChanged(w, h, oldw, oldh);
				TransKeyCtrl.this.scrollToEnd();
			}
		};

		// Shows a bullet at editText's pixel text size, so the dot matches the field's font.
		tv.setText("\u2022");
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, editText.getTextSize());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The right margin is 3 scaled units, for example 6 px at a density of 2.0.
		lp.rightMargin = (int) (3.0f * scaledDensity);
		tv.setLayoutParams(lp);
		inputList.addView(tv);

		if (viewData.showCursor == true) {
			addCursor(inputList, context);
		}

		// 팝업 뷰를 감춘다.
		TouchZoomUp();

		// For input type 1, resetLastKeyImage only hides the popup, so here the timer only matters
		// for that.
		if (!viewData.maskImmediately) {
			handler.removeCallbacks(maskRunnable);
			handler.postDelayed(maskRunnable, 2000);
		}
	}

	/**
	 * Ends the session as a success and mirrors cancelWithMessage, but calls done instead of
	 * cancel.
	 */
	private void finishWithMessage(String message) {
		keypadLayout.setVisibility(View.GONE);

		if (clearButton != null) {
			clearButton.setVisibility(View.INVISIBLE);
		}

		if (actionListener != null) {

			Intent it = new Intent();
			// Error extras appear only when a message is given, as after an encryption failure.
			if (message != null && message.length() > 0) {
				it.putExtra("mTK_error", 0);
				it.putExtra("mTK_errorMessage", message);
			}

			TransKeyCtrl.this.setIntentData(it);

			actionListener.done(it);

		}
	}

	private void addMaskDots() {
		// 뷰에 마스킹을 처리하자.
		if (viewData.dummyData.length() > 0) {
			// One bullet per dummy character keeps the dot count equal to the stored input length.
			for (int i = 0; i < viewData.dummyData.length(); i++) {

				// 텍스트뷰 하나를 add한다.
				TextView tv = new TextView(context) {
					@Override
					protected void onSizeChanged(int w, int h, int oldw, int oldh) {
						super.onSizeChanged(w, h, oldw, oldh);
						TransKeyCtrl.this.scrollToEnd();
					}
				};

				tv.setText("\u2022");
				tv.setTextColor(Color.BLACK);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, editText.getTextSize());

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.rightMargin = (int) (3.0f * scaledDensity);
				tv.setLayoutParams(lp);
				inputList.addView(tv);
			}

			if (viewData.showCursor == true) {
				addCursor(inputList, context);
			}
		}
	}

	private boolean processKeyInput(Key key) {
			// Only non-negative key codes and space are stored; other negative codes change
			// nothing and still return true.
			if (key.keyCode >= 0 || key.keyCode == KeypadView.KEY_CODE_SPACE) {
				byte[]		bIndex	= new byte[16];
				char		chDummy	= 0;

				// At the limit the key is rejected; a toast appears only when maxLengthMessage is
				// non-null and non-empty.
				if (viewData.maxLength <= viewData.inputLength) {
					// 최대길이 초과시 메시지를 뿌려준다.
					if (viewData.maxLengthMessage == null) {
						return false;
					}

					if (viewData.maxLengthMessage.length() == 0) {
						return false;
					}

					if (toast != null) {
						toast.setText(viewData.maxLengthMessage);
					} else {
						toast = Toast.makeText(context, viewData.maxLengthMessage, Toast.LENGTH_LONG);
					}

					// The toast is raised above center by a tenth of the keypad height, for
					// example -40 for a 400 px keypad.
					int yOffset = 0 - ((keypadView.getHeight() / 10));
					toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, yOffset);
					toast.show();

					TouchZoomUp();
					return false;
				}

				// Builds the plain block: for type 5 and key code 2 it is {6, 3, 0, ...} with 14
				// trailing zeros.
				bIndex[0] = (byte) (keypadView.keyPadType + 1);
				bIndex[1] = (byte) (key.keyCode + 1);

				// Space stores a fixed pair regardless of which keypad is showing.
				if (key.keyCode == KeypadView.KEY_CODE_SPACE) {
					bIndex[0] = 6;
					bIndex[1] = 37;
				}
				try {
					byte[] bCurrentCipher = cipher.encryptData(bIndex, bIndex.length);

					// The length arithmetic counts every block as 16 bytes, so the new array for n
					// prior blocks is (n + 1) * 16.
					if (viewData.inputLength > 0) {
						// 기존 입력값이 있는 경우
						byte[] bTmp = new byte[(viewData.inputLength + 1) * 16];

						System.arraycopy(viewData.cipherData, 0, bTmp, 0, viewData.cipherData.length);
						System.arraycopy(bCurrentCipher, 0, bTmp, viewData.cipherData.length, bCurrentCipher.length);

						viewData.cipherData = bTmp;
					} else {
						// 첫번째 입력
						viewData.cipherData = bCurrentCipher;
					}

					viewData.inputLength++;
				} catch (Exception e) {
					finishWithMessage(e.getMessage());
					e.printStackTrace();
					return false;
				}

				// 키 클릭음
				playKeyClick(key);

				// 더미데이터 만들어내기
				chDummy = randomChar();
				// Appending one dummy character per block keeps dummyData.length() equal to
				// inputLength.
				viewData.dummyData += chDummy;

				// Type 1 shows a dot; the other types show the key image.
				if (viewData.inputType == 0 || viewData.inputType == 2 || viewData.inputType == 3) {
					// 이미지 처리
					showKeyImage(key);
				} else {
					// 마스킹처리
					showMaskDot(key);
				}
			}
			return true;

	}

	private void loadPopupDrawables() {
		String pkgName = context.getPackageName();
		// Each drawable is found by name; a missing name throws when getDrawable is called with id
		// 0.
		int id = resources.getIdentifier("transkey_number_key_downtrans", "drawable", pkgName);
		zoomDrawable = resources.getDrawable(id);
		id = resources.getIdentifier("transkey_popup_left", "drawable", pkgName);
		popupLeftDrawable = resources.getDrawable(id);
		id = resources.getIdentifier("transkey_popup", "drawable", pkgName);
		popupDrawable = resources.getDrawable(id);
		id = resources.getIdentifier("transkey_popup_right", "drawable", pkgName);
		popupRightDrawable = resources.getDrawable(id);
	}

	private void playKeyClick(Key key) {
		// The system click plays only when custom sound is off; playSoundIfEnabled covers the
		// opposite case, so each key produces one of the two.
		if (!viewData.playButtonSound) {
			key.playSoundEffect(SoundEffectConstants.CLICK);
		}
	}


	private void deleteLastKey() {

		if (viewData.inputType == 2 || viewData.inputType == 0 || viewData.inputType == 3) {
			// A pending mask is cancelled because the view it would replace may be the one removed
			// here.
			handler.removeCallbacks(maskRunnable);
			if (viewData.showCursor == true) {
				removeCursor(inputList);
			}

			// Removing the cursor pair first makes the last child the newest character, so that
			// character is the one deleted.
			int count = inputList.getChildCount();
			if (count > 0) {
				inputList.removeViewAt(count - 1);
				if (viewData.showCursor == true) {
					addCursor(inputList, context);
				}

				scrollToEnd();
			} else if (count == 0) {
				if (viewData.showCursor == true) {
					addCursor(inputList, context);
				}
			}
		} else {
			handler.removeCallbacks(maskRunnable);
			if (viewData.showCursor == true) {
				removeCursor(inputList);
			}

			int count = inputList.getChildCount();
			if (count > 0) {
				inputList.removeViewAt(count - 1);
				if (viewData.showCursor == true) {
					addCursor(inputList, context);
				}

				scrollToEnd();
			} else if (count == 0) {
				if (viewData.showCursor == true) {
					addCursor(inputList, context);
				}
			}
		}

		// Empty dummy data means no stored blocks, so the encrypted state is left untouched.
		if (viewData.dummyData.length() > 0) {
			try {
				// 글자수 감소
				if (viewData.inputLength > 1) {
					// Drops the last block: with 3 blocks (48 bytes) the first 32 bytes are kept
					// and inputLength becomes 2.
					byte[] bTmp = new byte[(viewData.inputLength - 1) * 16];
					System.arraycopy(viewData.cipherData, 0, bTmp, 0, bTmp.length); // 마지막 블록을 뺀다.
					viewData.cipherData = bTmp;
					viewData.inputLength--;
				} else {
					// 글자가 다 지워진경우
					viewData.cipherData = null;
					viewData.inputLength = 0;
				}


			} catch (Exception e) {
				finishWithMessage(e.getMessage());

				e.printStackTrace();
				return;
			}

			// Trimming one dummy character keeps it in step with the block count.
			viewData.dummyData = viewData.dummyData.substring(0, viewData.dummyData.length() - 1);
		}
	}

	private void playSoundIfEnabled(Key key) {
		// 사운드 처리
		if (viewData.playButtonSound == true) {
			// soundId is 0 when the tock resource was not found, and then nothing plays.
			if (soundId != 0) {
				soundPool.play(soundId, 1.0f, 1.0f, 0, 0, 1);
			}

		}
	}

	private void toggleKeypadType() {
		// Shift flips between lower and upper case within QWERTY or ABCD; other keypad types
		// ignore it.
		if (keypadView.keyPadType == KeypadView.mTK_TYPE_KEYPAD_QWERTY_LOWER) {
			switchKeypad(KeypadView.mTK_TYPE_KEYPAD_QWERTY_UPPER);
		} else if (keypadView.keyPadType == KeypadView.mTK_TYPE_KEYPAD_QWERTY_UPPER) {
			switchKeypad(KeypadView.mTK_TYPE_KEYPAD_QWERTY_LOWER);
		} else if (keypadView.keyPadType == KeypadView.mTK_TYPE_KEYPAD_ABCD_LOWER) {
			switchKeypad(KeypadView.mTK_TYPE_KEYPAD_ABCD_UPPER);
		} else if (keypadView.keyPadType == KeypadView.mTK_TYPE_KEYPAD_ABCD_UPPER) {
			switchKeypad(KeypadView.mTK_TYPE_KEYPAD_ABCD_LOWER);
		}

	}

	private void scrollToEnd() {
		// FOCUS_RIGHT scrolls the input row to its far end.
		inputScroller.fullScroll(View.FOCUS_RIGHT);
	}

	private void updateSpaceKeyState() {
		if (keypadView != null && viewData != null) {
			// 최대길이 도달시 스페이스 키 비활성화
			View keySpace;
			// At maximum length the space key stops taking clicks on letter and symbol keypads; a
			// keypad without a space key is skipped.
			if (keypadView.keyPadType != KeypadView.mTK_TYPE_KEYPAD_NUMBER && viewData.maxLength == viewData.inputLength) {
				keySpace = keypadView.getSpaceKey();
				if (keySpace == null)
					return;

				keySpace.setClickable(false);
			} else {
				keySpace = keypadView.getSpaceKey();
				if (keySpace == null)
					return;

				keySpace.setClickable(true);
			}
		}
	}

	private void showLengthAlert() {
		// The default text embeds minLength, for example 6 gives "6 글자 이상 입력해 주세요."; a non-empty
		// minLengthMessage replaces it.
		String strMessage = viewData.minLength + " 글자 이상 입력해 주세요.";
		String target = strMessage;
		if (viewData.minLengthMessage != null && viewData.minLengthMessage.length() > 0) {
			target = viewData.minLengthMessage;
		}

		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(target).setPositiveButton("확인", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	public void ClearAllData() {
		// Wipes the displayed characters, including any cursor pair, together with the stored
		// encrypted and dummy data.
		if (inputList.getChildCount() > 0) {
			inputList.removeAllViews();
		}

		viewData.cipherData = null;
		viewData.inputLength = 0;
		viewData.dummyData = "";
		FetchComplete();

	}

	/**
	 * 컨트롤의 상태를 변화후 처리 완료시 호출함	<br>
	 *	입력된 값이 0인경우 힌트 출력, 1이상인경우 제거
	 */
	public void FetchComplete() {
		// Besides the hint and clear button, this refreshes the space key so that it matches the
		// new length.
		if (viewData.inputLength == 0) {

			if (editText != null) {
				editText.setHint(viewData.hint);
			}

			if (clearButton != null) {
				clearButton.setVisibility(View.INVISIBLE);
			}
		} else {

			if (editText != null) {
				editText.setHint("");
			}

			if (clearButton != null) {
				clearButton.setVisibility(View.VISIBLE);
			}
		}

		updateSpaceKeyState();
	}

	public String GetUniqueID() {
		return ITranskeyCommon.GetUniqueID(context);
	}
	/**
	 * 키패드 드로잉시 현재 입력된 값을 알기 위한 표시
	 * 드로잉 부분을 그려준다
	 * @param resId - 드로잉될 대상
	 * @param keyDisplayed
	 */
	public void TouchZoomDown(int resId, Key keyDisplayed) {
		// Shows a two-layer popup in popupLayout: the child tagged 0 is the background, and the
		// child tagged 1 is the key image inside it. Existing tagged children are reused and made
		// visible. For the number keypad only the background is placed, directly over the key.
		RelativeLayout layout = popupLayout;

		int keyCenter = keyDisplayed.keyCenterX;
		int keyTop = keyDisplayed.keyTop;
		int nCheckPos = keyDisplayed.column;
		Drawable dr = null;

		// Letter keypads choose the background by column: 0 is the left-edge shape, 10 the
		// right-edge shape, and any other column the centered one.
		if (keypadView.keyPadType == KeypadView.mTK_TYPE_KEYPAD_NUMBER) {
			dr = zoomDrawable;
		} else {
			if (nCheckPos == 0) {
				dr = popupLeftDrawable;
			} else {
				switch (nCheckPos) {
				case 10:
					dr = popupRightDrawable;
					break;
				default:
					dr = popupDrawable;
					break;
				}
			}
		}

		Button button = null;
		int nCount = layout.getChildCount();
		for (int i = 0; i < nCount; i++) {
			View v = layout.getChildAt(i);
			Object tag = v.getTag();
			if (tag != null && ((Integer) tag) == 0) {
				button = (Button) v;
				button.setVisibility(View.VISIBLE);
			}
		}
		if (button == null) {
			button = new Button(context);
			button.setTag(0);
		}

		// Without a background drawable no popup is placed.
		if (dr == null)
			return;

		button.setBackgroundDrawable(dr);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		int width = dr.getIntrinsicWidth();
		int height = dr.getIntrinsicHeight();

		// 이미지 사이즈 변환
		int newWidth = (int) (width * keypadView.getScaleRate());
		// Sizes scale with the keypad; yOffset then lifts the popup by 80% of its height, so
		// keyTop 500, height 100 and status bar 50 give 500 - 80 - 50 = 370.
		int newHeight = (int) (height * keypadView.getScaleRate());

		// 상태바 높이만큼 보정한다
		int yOffset = keyTop - (int) (newHeight * 0.8) - statusBarHeight;
		int xOffset = 0;

		// Column 0 aligns with the key's left edge and column 10 with its right edge; otherwise
		// the popup is centered, so keyCenter 200 and width 80 give 160.
		if (nCheckPos == 0) {
			xOffset = keyDisplayed.keyLeft;
		} else if (nCheckPos == 10) {
			xOffset = keyDisplayed.keyRight - newWidth;
		} else {
			xOffset = keyCenter - newWidth / 2;
		}

		// The number popup sits at the key's own top-left corner, shifted only by the status bar
		// height.
		if (keypadView.keyPadType == KeypadView.mTK_TYPE_KEYPAD_NUMBER) {
			params.width = newWidth;
			params.height = newHeight;
			params.setMargins(keyDisplayed.keyLeft, keyTop - statusBarHeight, 0, 0);
			// The button is added only when popupLayout had no children; otherwise only its layout
			// params are updated.
			if (nCount == 0) {
				layout.addView(button, params);
			} else {
				button.setLayoutParams(params);
			}
			return;
		} else {
			params.width = newWidth;
			params.height = newHeight;
			params.setMargins(xOffset, yOffset, 0, 0);
			if (nCount == 0) {
				layout.addView(button, params);
			} else {
				button.setLayoutParams(params);
			}
		}

		// A second pass handles the inner key image, with tag 1.
		nCount = layout.getChildCount();
		button = null;
		for (int i = 0; i < nCount; i++) {
			View v = layout.getChildAt(i);
			Object tag = v.getTag();
			if (tag != null && ((Integer) tag) == 1) {
				button = (Button) v;
				button.setVisibility(View.VISIBLE);
			}
		}
		if (button == null) {
			button = new Button(context);
			button.setTag(1);
		}
		RelativeLayout.LayoutParams keyImageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// resId comes from onDrawPopup's lookup of the pressed key's drawable.
		Drawable keyImageDrawable = resources.getDrawable(resId);

		button.setBackgroundDrawable(keyImageDrawable);
		width = keyImageDrawable.getIntrinsicWidth();
		height = keyImageDrawable.getIntrinsicHeight();

		int innerWidth = (int) (width * keypadView.getScaleRate());
		int innerHeight = (int) (height * keypadView.getScaleRate());

		keyImageParams.width = innerWidth;
		keyImageParams.height = innerHeight;
		// 팝업 배경 가운데에 키 이미지를 놓는다
		int margin = (newWidth - innerWidth) / 2;
		// The same inset is used on both axes; an 80 px background and a 60 px image give 10 px
		// each way.
		keyImageParams.setMargins(xOffset + margin, yOffset + margin, 0, 0);
		// A count of 1 means only the background existed, so the key image is added now.
		if (nCount == 1) {
			layout.addView(button, keyImageParams);
		} else {
			button.setLayoutParams(keyImageParams);
		}
	}

	/**
	 * 키패드 팝업 뷰를 모두 보이지 않게 변경
	 */
	public void TouchZoomUp() {
		RelativeLayout layout = popupLayout;
		// Popup children are only hidden, not removed, so TouchZoomDown can reuse them by tag.
		int nCount = layout.getChildCount();
		for (int i = 0; i < nCount; i++) {
			View v = layout.getChildAt(i);

			v.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 호출한 부분으로 버튼 클릭에 대한 처리 보내줄때 사용
	 * @param isSuccess - 반환될 boolean 값, 정상이냐 아니냐에 따라 처리한다
	 */
	public void finishTransKey(boolean isSuccess) {
		// Removes the cursor pair, refreshes the hint state, then reports success or cancel to the
		// listener.
		if (viewData.showCursor == true) {
			removeCursor(inputList);
		}

		FetchComplete();

		if (isSuccess == true) {
			finishWithMessage(null);
		} else {
			cancelWithMessage(null);
		}
	}

	/**
	 * 보안키를 반환해주는 부분
	 * @return 보안키
	 */
	public byte[] getSecureKey() {
		// Returns the cipher's current key, the same one included in the result Intent.
		return cipher.getSecureKey();
	}

	/**
	 * 상태바 높이 설정해주는 부분
	 */
	public void getStatusBarHeight() {
		// Measured only once per instance; later calls return at once.
		if (statusBarChecked == true) { // 종료
			return;
		}
		statusBarChecked = true;

		Rect frame = new Rect();
		window.getDecorView().getWindowVisibleDisplayFrame(frame);
		int min = 50;
		int value = frame.top;
		// A visible frame shifted sideways with a top above 50 px is treated as having no status
		// bar; otherwise its top is the status bar height.
		if (frame.left != 0 && frame.top > min) {
			statusBarHeight = 0;
		} else {
			statusBarHeight = value;
		}

	}

	/**
	 * void init(Intent) : 보안입력모듈 초기화 메소드<br>
	 * <h2>Description</h2> <br>
	 *
	 * <h3>Example</h3> <blockquote> TransKeyCtrl tkApi; Intent it = new Intent();<br>
	 * tkApi = new TransKeyCtrl(this); tkApi.setTransKeyListener(this);<br>
	 * tkApi.init(it, (FrameLayout) findViewById(R.id.transkeyLayoutNumber),
	 * (EditText) findViewById(R.id.passwdEditTextNumber),
	 * (HorizontalScrollView) findViewById(R.id.passwdScrollerNumber),
	 * (LinearLayout) findViewById(R.id.passwdListNumber), (ImageButton)findViewById(R.id.transkeybuttonNumber));
	 * </blockquote>
	 *
	 * @param it
	 *            초기화시 보안입력모듈 옵션설정 Intent값
	 * @param transkeyLayoutResId
	 *            보안입력모듈 제어를 위하여 리소스등록된 유무 판단(키패드 시작 부분)
	 * @param passwdEditTextResId
	 *            보안입력모듈 제어를 위하여 리소스등록된 유무 판단(입력 시작 부분)
	 * @param passwdScrollerResId
	 * @param passwdListResId
	 * @param transkeybuttonResId
	 */
	public void init(Intent it, int transkeyLayoutResId, int passwdEditTextResId, int passwdScrollerResId,
			int passwdListResId, int transkeybuttonResId,int transkeyPopupListResId) {
		// Looks up the views in the Activity's current content; all six IDs must resolve, because
		// later code dereferences these views.
		keypadLayout = (FrameLayout) ((Activity) context).findViewById(transkeyLayoutResId);
		editText = (EditText) ((Activity) context).findViewById(passwdEditTextResId);
		inputList = (LinearLayout) ((Activity) context).findViewById(passwdListResId);
		inputScroller = (HorizontalScrollView) ((Activity) context).findViewById(passwdScrollerResId);
		popupLayout = (RelativeLayout) ((Activity) context).findViewById(transkeyPopupListResId);
		clearButton = (ImageButton) ((Activity) context).findViewById(transkeybuttonResId);

		applyIntentOptions(it);
	}

	/**
	 * void init(Intent) : 보안입력모듈 초기화 메소드<br>
	 * <h2>Description</h2> <br>
	 *
	 * <h3>Example</h3> <blockquote> TransKeyCtrl tkApi; Intent it = new Intent();<br>
	 * tkApi = new TransKeyCtrl(this); tkApi.setTransKeyListener(this);<br>
	 * tkApi.init(it, (FrameLayout) findViewById(R.id.transkeyLayoutNumber),
	 * (EditText) findViewById(R.id.passwdEditTextNumber),
	 * (HorizontalScrollView) findViewById(R.id.passwdScrollerNumber),
	 * (LinearLayout) findViewById(R.id.passwdListNumber), (ImageButton)findViewById(R.id.transkeybuttonNumber));
	 * </blockquote>
	 *
	 * @param it
	 *            초기화시 보안입력모듈 옵션설정 Intent값
	 * @param transkeyLayoutResId
	 *            보안입력모듈 제어를 위하여 리소스등록된 유무 판단(키패드 시작 부분)
	 * @param passwdEditTextResId
	 *            보안입력모듈 제어를 위하여 리소스등록된 유무 판단(입력 시작 부분)
	 * @param passwdScrollerResId
	 * @param passwdListResId
	 * @param transkeybuttonResId
	 */
	public void init(Intent it, FrameLayout transkeyLayoutResId, EditText passwdEditTextResId, HorizontalScrollView passwdScrollerResId,
			LinearLayout passwdListResId, ImageButton transkeybuttonResId,RelativeLayout transkeyPopupListResId) {
		// Same as the ID-based init, but takes the view objects directly.
		keypadLayout = transkeyLayoutResId;
		editText = passwdEditTextResId;
		inputList = passwdListResId;
		inputScroller = passwdScrollerResId;
		popupLayout = transkeyPopupListResId;
		clearButton = transkeybuttonResId;

		applyIntentOptions(it);
	}

	/**
	 * Only the clear button is handled; it resets the session and redraws the cursor and hint.
	 */
	@Override
	public void onClick(View v) {
		if (actionListener != null) {
			if (clearButton != null && v.getId() == clearButton.getId()) {
				if (toast != null) {
					toast.cancel();
				}

				// The pending mask is dropped because the views it would touch are about to be
				// removed.
				handler.removeCallbacks(maskRunnable);
				ClearAllData();

				// ClearAllData removed every child, so the cursor pair is added again here.
				resumeCursor();

				FetchComplete();

				// Code 2 tells the per-key listener that all input was cleared.
				if (actionListenerEx != null) {
					actionListenerEx.input(2);
				}
			}
		}
	}

	/**
	 * Redraws the magnified key popup for the key under the finger; a null key just hides it.
	 */
	@Override
	public void onDrawPopup(Key keyDrawn) {
		getStatusBarHeight();
		TouchZoomUp();

		if (keyDrawn == null) {
			return;
		}

		// At maximum length no popup appears, matching processKeyInput's rejection of further
		// characters.
		if (viewData.maxLength <= viewData.inputLength) {
			return;
		}

		// The image name comes from the keypad type and key code, then the name is resolved to a
		// drawable ID.
		String keyImageName = ITranskeyCommon.getImageName(keypadView.keyPadType, keyDrawn.keyCode);

		int drawMaskId = resources.getIdentifier(keyImageName, "drawable", context.getPackageName());
		TouchZoomDown(drawMaskId, keyDrawn);
	}

	/**
	 * Dispatches keypad events; most cases end with the sound and FetchComplete at the bottom,
	 * while Enter, close and disabled space return early.
	 */
	@Override
	public void onKey(Key key) {
		boolean bInputComplete = false;

		switch (key.keyCode) {
		// Delete reports input(1) even when there was nothing to delete.
		case KeypadView.KEY_CODE_DELETE: {
			deleteLastKey();
			if (actionListenerEx != null) {
				actionListenerEx.input(1);
			}

			break;
		}
		// Shift rebuilds the keypad in the other case.
		case KeypadView.KEY_CODE_SHIFT: {
			toggleKeypadType();
			break;
		}
		case KeypadView.KEY_CODE_ENTER: {
			// 글자수 제한 있는 경우, 예외처리
			if (viewData.minLength > 0 && viewData.inputLength < viewData.minLength) {
				// Enter below the minimum only shows an alert, and the session continues.
				showLengthAlert();
			} else {
				if (viewData.showCursor == true) {
					removeCursor(inputList);
				}

				finishWithMessage(null);
			}

			// onKey 디폴트 처리 무시하기
			playSoundIfEnabled(key);
			// Enter plays its own sound and skips FetchComplete, since the session has ended or is
			// awaiting more input.
			return;
		}
		// Close cancels without sound or FetchComplete.
		case KeypadView.KEY_CODE_CLOSE_2COLUM: {
			if (viewData.showCursor == true) {
				removeCursor(inputList);
			}

			cancelWithMessage(null);
			return;
		}
		case KeypadView.KEY_CODE_LAYOUT_CHANGE: {
			// With sequential keys this alternates between QWERTY and ABCD, always landing on
			// lowercase; otherwise it rebuilds the current type.
			if (viewData.sequencialKey) {
				if (keypadView.keyPadType == KeypadView.mTK_TYPE_KEYPAD_QWERTY_LOWER || keypadView.keyPadType == KeypadView.mTK_TYPE_KEYPAD_QWERTY_UPPER) {
					switchKeypad(KeypadView.mTK_TYPE_KEYPAD_ABCD_LOWER);
				} else if (keypadView.keyPadType == KeypadView.mTK_TYPE_KEYPAD_ABCD_LOWER || keypadView.keyPadType == KeypadView.mTK_TYPE_KEYPAD_ABCD_UPPER) {
					switchKeypad(KeypadView.mTK_TYPE_KEYPAD_QWERTY_LOWER);
				}
			} else {
				switchKeypad(keypadView.keyPadType);
			}

			break;
		}
		case KeypadView.KEY_CODE_SYMBOL_CHANGE_ALPHA: {
			// A lastKeypadType of 0 means symbols were never entered from a letter keypad, so it
			// falls back to QWERTY lower.
			if (viewData.lastKeypadType == 0) {
				viewData.lastKeypadType = KeypadView.mTK_TYPE_KEYPAD_QWERTY_LOWER;
			}

			switchKeypad(viewData.lastKeypadType);
			break;
		}
		case KeypadView.KEY_CODE_SPACE: {
			// Disabled space returns with no sound and no state refresh.
			if (viewData.disableSpace) {
				return;
			}

			bInputComplete = processKeyInput(key);

			if (bInputComplete) {
				if (actionListenerEx != null) {
					actionListenerEx.input(0);
				}
			}

			break;
		}
		case KeypadView.KEY_CODE_SYMBOL_CHANGE: {
			// When symbols are disabled a dialog replaces the switch, using disableSymbolMessage
			// if it is non-empty.
			if (viewData.disableSymbol) {
				String pMessage = "이 화면에서는 사용할 수 없는 키입니다.";
				String target = pMessage;
				if (viewData.disableSymbolMessage != null && viewData.disableSymbolMessage.length() > 0) {
					target = viewData.disableSymbolMessage;
				}

				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				dialog.setTitle(target).setPositiveButton("확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			} else {
				// The type before symbols is remembered so that SYMBOL_CHANGE_ALPHA can return to
				// it.
				if (keypadView.keyPadType != KeypadView.mTK_TYPE_KEYPAD_SYMBOL) {
					viewData.lastKeypadType = keypadView.keyPadType;
					switchKeypad(KeypadView.mTK_TYPE_KEYPAD_SYMBOL);
				}
			}

			break;
		}
		default:
			bInputComplete = processKeyInput(key);

			if (bInputComplete) {
				if (actionListenerEx != null) {
					actionListenerEx.input(0);
				}
			}

			break;
		}
		// Runs for every case that breaks out of the switch, after any state change above.
		playSoundIfEnabled(key);
		FetchComplete();
	}

	/**
	 * 커서 컨트롤이 true인경우 커서 지워줌
	 */
	public void pauseCursor() {
		// Removes the cursor pair only when cursors are enabled.
		if (viewData.showCursor == true) {
			removeCursor(inputList);
		}
	}

	/**
	 * Appends the cursor pair at the end of the row when cursors are enabled.
	 */
	public void resumeCursor() {
		if (viewData.showCursor == true) {
			addCursor(inputList, context);
		}
	}

	/**
	 * 					<br>
	 *	<b>mTK_cipherData</b>		16진수 암호화 데이터(Encryption Data)
	 * 							<br>
	 *	<b>mTK_secureKey</b>		보안키 byte배열 정보
	 * 							<br>
	 *	<b>mTK_dummyData</b>		화면에서 보여지기 위한 더미 문자열
	 * 							<br>
	 *	<b>mTK_cipherDataEx</b>		HMAC-SHA1 인증코드 + 16진수 암호화 데이터
	 * 	<br>
	 *	<b>mTK_uniqueId</b>		고유 식별자
	 * 	<br>
	 *	<b>mTK_uniqueIdEx</b>		HMAC-SHA1 인증코드 + 고유 식별자
	 *
	 *	Intent 셋팅 메소드
	 * @param it	Intent 객체
	 */
	public void setIntentData(Intent it) {

		// Fills the result extras; the branch depends on dummyData, whose length always tracks
		// inputLength.
		if (viewData.dummyData.length() > 0) {

			// The encrypted blocks as a hex string; this also feeds the HMAC below.
			String strData = TransKeyCipher.asHexString(viewData.cipherData);

			it.putExtra("mTK_cipherData", strData);						// hex ascii string data
			it.putExtra("mTK_dummyData", viewData.dummyData);
			it.putExtra("mTK_secureKey", cipher.getSecureKey());
			it.putExtra("mTK_dataLength", viewData.inputLength);


			// mTK_secureData joins a fixed hex prefix, the key in hex and the encrypted blocks in
			// hex.
			it.putExtra("mTK_secureData", "4d544b31" + TransKeyCipher.asHexString(cipher.getSecureKey()) + TransKeyCipher.asHexString(viewData.cipherData));


			byte[] key = cipher.getSecureKey();
			// The HMAC is computed over the lowercase hex text with the session key, and its hex
			// form is prepended to the data in mTK_cipherDataEx.
			String hmacAuthorCode = TransKeyCipher.asHexString(SSCrypto_HMACSHA1.getHmacSHA1(strData.toLowerCase(), key, 16));

			it.putExtra("mTK_cipherDataEx", hmacAuthorCode + strData); // hmac-sha1 code + hex ascii string data


			// 유니크 식별정보 반환이 필요한 경우
			if (viewData.uniqueIdType == 1) {
				// The unique ID is authenticated the same way, with an HMAC over its lowercase
				// form prepended in mTK_uniqueIdEx.
				String uniqueId			= GetUniqueID();
				String uniqueIdAuthor	= TransKeyCipher.asHexString(SSCrypto_HMACSHA1.getHmacSHA1(uniqueId.toLowerCase(), key, 16));
				String uniqueIdEx		= uniqueIdAuthor +  uniqueId;

				it.putExtra("mTK_uniqueId",		uniqueId);
				it.putExtra("mTK_uniqueIdEx",	uniqueIdEx);
			}

		} else {
			// With no input every data extra is empty or 0, but the key and the optional unique ID
			// are still returned.
			it.putExtra("mTK_cipherData", "");

			it.putExtra("mTK_secureKey", cipher.getSecureKey());
			it.putExtra("mTK_dummyData", "");
			it.putExtra("mTK_dataLength", 0);
			it.putExtra("mTK_secureData", "");

			it.putExtra("mTK_cipherDataEx", "");
			// 유니크 식별정보 반환이 필요한 경우
			if (viewData.uniqueIdType == 1) {
				// The key is fetched here because the other branch's local variable is out of
				// scope.
				byte[] key				= cipher.getSecureKey();
				String uniqueId			= GetUniqueID();
				String uniqueIdAuthor	= TransKeyCipher.asHexString(SSCrypto_HMACSHA1.getHmacSHA1(uniqueId.toLowerCase(), key, 16));
				String uniqueIdEx		= uniqueIdAuthor +  uniqueId;

				it.putExtra("mTK_uniqueId",		uniqueId);
				it.putExtra("mTK_uniqueIdEx",	uniqueIdEx);
			}

		}
	}

	/**
	 * void setOption(String, String) : 입력텍스트 문구 설정 및 입력숫자초과시 표시문구 설정
	 * <h2>Description</h2> <br>
	 *
	 * <h3>Example</h3> <blockquote> TransKeyCtrl tkApi;<br>
	 * tkApi = new TransKeyCtrl(this); tkApi.setTransKeyListener(this);<br>
	 * tkApi.setOption("테스트", "글자수초과");
	 *
	 * </blockquote>
	 *
	 * @param hintStr
	 *            입력 전 입력텍스트 문구 ex) "테스트"
	 * @param message
	 *            최대길이 초과시 표시문구 ex) "글자수초과"
	 */
	public void setOption(String hintStr, String message) {
		// Replaces the hint and the max-length toast text, then shows the new hint at once if
		// nothing has been typed.
		viewData.hint = hintStr;
		viewData.maxLengthMessage = message;

		FetchComplete();
	}

	/**
	 * Replaces the cipher key; blocks already encrypted keep their old key.
	 */
	public void setSecureKey(byte[] nSecureKey) {
		cipher.setSecureKey(nSecureKey);
	}

	/**
	 * void setTransKeyListener(ITransKeyActionListener) : 보안입력모듈 완료시 클릭 리스너<br>
	 * <h2>Description</h2> <br>
	 *
	 * <h3>Example</h3> <blockquote> TransKeyCtrl tkApi;<br>
	 * tkApi = new TransKeyCtrl(this);<br>
	 * tkApi.setTransKeyListener(this);
	 *
	 * </blockquote>
	 *
	 * @param eventListener
	 *            보안입력모듈 반환 제어를 위한 클릭 리스너
	 */
	public void setTransKeyListener(ITransKeyActionListener eventListener) {
		// A null listener means done and cancel are never reported and the clear button does
		// nothing.
		actionListener = eventListener;
	}

	/**
	 * void setTransKeyListenerEx(ITransKeyActionListenerEx) : 보안입력모듈 입력시 클릭 리스너<br>
	 * <h2>Description</h2> <br>
	 *
	 * <h3>Example</h3> <blockquote> TransKeyCtrl tkApi;<br>
	 * tkApi = new TransKeyCtrl(this);<br>
	 * tkApi.setTransKeyListenerEx(this);
	 *
	 * </blockquote>
	 *
	 * @param eventListenerEx
	 *            보안입력모듈 입력시 제어를 위한 클릭 리스너
	 *
	 */
	public void setTransKeyListenerEx(ITransKeyActionListenerEx eventListenerEx) {
		// Optional; every call into it is null-checked.
		actionListenerEx = eventListenerEx;
	}

	/**
	 * void showKeypad(int arg) : 지정 키패드 로딩할 메소드 보안 입력 시작하는 부분
	 * <h2>Description</h2> <br>
	 *
	 * <h3>Example</h3> <blockquote> TransKeyCtrl tkApi;<br>
	 * tkApi = new TransKeyCtrl(this);<br>
	 * tkApi.showKeypad(5);
	 *
	 * </blockquote>
	 *
	 * @param arg	표시할 키패드 종류
	 */
	public void showKeypad(int arg) {
		// 시작하기 전에 시드 키값 체크함
		byte[] nSecureKey = cipher.getSecureKey();
		// Starts a session: it ensures a key exists, shows the keypad area, wipes prior input and
		// builds the requested keypad.
		if (nSecureKey == null || nSecureKey.length == 0) {
			cipher.generateSecureKey();
		}

		// The keypad layout stays hidden from applyIntentOptions until this point.
		if (keypadLayout != null) {
			keypadLayout.setVisibility(View.VISIBLE);
		}

		if (keypadView != null) {
			keypadView.setVisibility(View.VISIBLE);
		}

		// Clearing happens before the keypad is built so that the new keypad starts with a length
		// of 0.
		ClearAllData();

		// switchKeypad expects keypadLayout to be bound, because it adds the new KeypadView to it.
		switchKeypad(arg);

		// Adds the cursor pair after ClearAllData emptied the row.
		resumeCursor();

		// Runs after the new keypad exists, so the space key's clickable state is set on the
		// keypad actually shown.
		FetchComplete();
	}
}
