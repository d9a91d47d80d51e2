/*
 * Static view helpers. One reverses an alternating two-key character XOR on a string, and the
 * other walks a view tree clearing drawables, callbacks and children.
 */
package com.melvivio.nfilter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;

/**
 * 뷰 처리를 담당하는 유틸리티 클래스입니다.
 */
public class ViewUtils {

	private ViewUtils() {

	}

	/**
	 * 문자열을 해석합니다. xor를 이용했습니다.
	 * @param value
	 *            표현한 문자열입니다.
	 * @return 해석한 문자열입니다.
	 */
	public static String decodeString(final String value) {
		final int len = value.length();
		final char[] s = new char[len];
		// Works from the end in pairs: the last character uses 0x5C and the one before it 0x48.
		// For a length of 3, indices 2 and 0 use 0x5C and index 1 uses 0x48.
		for (int i = len - 1; i >= 0; i--) {
			s[i] = (char) (value.charAt(i) ^ 0x5C);
			// With an odd length, the first character takes the 0x5C step and the loop stops here.
			if (--i < 0) {
				break;
			}
			s[i] = (char) (value.charAt(i) ^ 0x48);
		}
		return new String(s);
	}

	/**
	 * View가 가진 자원들을 해제합니다.
	 * 
	 * @param view
	 */
	public static void recycleView(final View view) {
		if (view == null) {
			return;
		}
		if (view.getBackground() != null) {
			// Clearing the drawable callback stops the background from referring back to this
			// view.
			view.getBackground().setCallback(null);
		}
		view.setBackgroundResource(0);

		if (view.getDrawingCache() != null) {
			view.getDrawingCache().recycle();
		}
		if (view instanceof ViewGroup) {
			final ViewGroup g = (ViewGroup) view;
			final int count = g.getChildCount();
			// Going backwards keeps the indices still to visit valid as children are removed.
			for (int i = count - 1; i >= 0; i--) {
				final View child = g.getChildAt(i);
				// AdapterView does not support removeView, so its children are recycled but left
				// attached.
				if (!(view instanceof AdapterView<?>)) g.removeView(child);
				recycleView(child);
			}

			if (!(view instanceof AdapterView<?>)) {
				g.removeAllViews();
			}
		}
		// Clearing the image and background drawables and their callbacks drops the view's
		// references to them.
		if (view instanceof ImageView) {
			final ImageView iv = (ImageView) view;
			if (iv.getDrawable() != null) {
				iv.getDrawable().setCallback(null);
			}
			iv.setImageDrawable(null);
			if (iv.getBackground() != null) {
				iv.getBackground().setCallback(null);
			}
			iv.setBackgroundResource(0);
		}

		if (view instanceof ImageButton) {
			final ImageButton iv = (ImageButton) view;
			if (iv.getDrawable() != null) {
				iv.getDrawable().setCallback(null);
			}
			iv.setImageDrawable(null);
			if (iv.getBackground() != null) {
				iv.getBackground().setCallback(null);
			}
			iv.setBackgroundResource(0);
		}
	}
}
