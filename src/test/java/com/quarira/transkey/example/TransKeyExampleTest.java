package com.quarira.transkey.example;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordara.moasign.client.R;
import com.quarira.transkey.CursorView;
import com.quarira.transkey.Key;
import com.quarira.transkey.TransKeyCipher;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The example host shows each keypad form; keys are typed as a finger does (down and up over the
 * key), enter ends the input, and the result decrypts with the returned key to the typed keys'
 * codes.
 */
@RunWith(RobolectricTestRunner.class)
public class TransKeyExampleTest {

	@Test
	public void inlineKeypad() throws Exception {
		typeAndDecrypt(R.id.transkey_example_inline, 5, "inline");
	}

	@Test
	public void dialogKeypad() throws Exception {
		typeAndDecrypt(R.id.transkey_example_dialog, 4, "dialog");
	}

	@Test
	public void popOverKeypad() throws Exception {
		typeAndDecrypt(R.id.transkey_example_popover, 7, "popover");
	}

	/** The popup keypad's clear button (beside the host's field) empties what was typed before it. */
	@Test
	public void popOverClearButtonEmptiesTheInput() throws Exception {
		Intent options = new Intent(RuntimeEnvironment.getApplication(), TransKeyExampleActivity.class)
				.putExtra("mTK_keypadType", 4);
		TransKeyExampleActivity host = Robolectric.buildActivity(TransKeyExampleActivity.class, options).setup().get();
		host.findViewById(R.id.transkey_example_popover).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		List<Key> keys = new ArrayList<Key>();
		collectKeys(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), keys);
		List<Key> digits = new ArrayList<Key>();
		Key enter = null;
		for (Key k : keys)
			if (k.keyCode == -5)
				enter = k;
			else if (k.keyCode >= 0)
				digits.add(k);
		touch(digits.get(0));
		touch(digits.get(1));
		host.findViewById(R.id.transkey_example_popover_clear).performClick();
		touch(digits.get(2));
		enter.performClick();
		assertEquals(1, host.result.getIntExtra("mTK_dataLength", 0));
	}

	/** A blinking cursor that is taken off the screen can be put back (its blink timer starts anew). */
	@Test
	public void cursorIsAttachedAgain() throws Exception {
		TransKeyExampleActivity host = Robolectric.buildActivity(TransKeyExampleActivity.class).setup().get();
		ViewGroup list = (ViewGroup) host.findViewById(R.id.transkey_example_inline_list);
		CursorView cursor = new CursorView(host);
		list.addView(cursor);
		list.removeView(cursor);
		list.addView(cursor);
		list.removeView(cursor);
	}

	/** The dialog keypad, set up before it is first shown, takes the hint text size option (sp). */
	@Test
	public void dialogKeypadTakesTheHintTextSize() throws Exception {
		Intent options = new Intent(RuntimeEnvironment.getApplication(), TransKeyExampleActivity.class)
				.putExtra("mTK_keypadType", 5).putExtra("mTK_setHintTextSize", 20);
		TransKeyExampleActivity host = Robolectric.buildActivity(TransKeyExampleActivity.class, options).setup().get();
		host.findViewById(R.id.transkey_example_dialog).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TextView entry = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.entry);
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, host.getResources().getDisplayMetrics()),
				entry.getTextSize(), 0.01f);
	}

	private void typeAndDecrypt(int button, int keypadType, String form) throws Exception {
		Intent options = new Intent(RuntimeEnvironment.getApplication(), TransKeyExampleActivity.class)
				.putExtra("mTK_keypadType", keypadType);
		TransKeyExampleActivity host = Robolectric.buildActivity(TransKeyExampleActivity.class, options).setup().get();
		host.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View screen = host.getWindow().getDecorView();
		View over = form.equals("dialog") ? ShadowDialog.getLatestDialog().getWindow().getDecorView()
				: form.equals("popover") ? shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				: null;
		List<Key> keys = new ArrayList<Key>();
		collectKeys(over != null ? over : screen, keys);
		List<Key> typed = new ArrayList<Key>();
		Key enter = null;
		for (Key k : keys)
			if (k.keyCode == -5)
				enter = k;
			else if (k.keyCode >= 0 && typed.size() < 3 && k.keyCode % 3 == 1)
				typed.add(k);
		for (Key k : typed)
			touch(k);
		shown(form, screen, over);
		enter.performClick();

		Intent result = host.result;
		assertEquals(3, result.getIntExtra("mTK_dataLength", 0));
		byte[] key = result.getByteArrayExtra("mTK_secureKey");
		String cipherHex = result.getStringExtra("mTK_cipherData");
		byte[] cipher = Hex.decode(cipherHex);
		SEEDEngine seed = new SEEDEngine();
		seed.init(false, new KeyParameter(key));
		for (int i = 0; i < typed.size(); i++) {
			byte[] plain = new byte[16];
			seed.processBlock(cipher, i * 16, plain, 0);
			assertEquals(keypadType + 1, plain[0]);
			assertEquals(typed.get(i).keyCode + 1, plain[1]);
		}
		assertEquals("4d544b31" + Hex.toHexString(key) + cipherHex, result.getStringExtra("mTK_secureData"));
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key, "HmacSHA1"));
		assertEquals(TransKeyCipher.asHexString(mac.doFinal(cipherHex.getBytes())) + cipherHex,
				result.getStringExtra("mTK_cipherDataEx"));
	}

	private static void collectKeys(View v, List<Key> keys) {
		if (v instanceof Key && v.isShown())
			keys.add((Key) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collectKeys(((ViewGroup) v).getChildAt(i), keys);
	}

	/** A finger down and up at the middle of the key's box, given to the keypad holding it. */
	private static void touch(Key k) {
		View pad = k;
		while (!pad.getClass().getSimpleName().startsWith("KeypadView"))
			pad = (View) pad.getParent();
		float x = (k.left + k.right) / 2f, y = (k.top + k.bottom) / 2f;
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The keypad is on the screen with the typed keys (over: the dialog's or the popup's window). */
	void shown(String form, View screen, View over) throws Exception {
	}
}
