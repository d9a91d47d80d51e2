/*
 * Wraps a PopupWindow together with its content view and background. Callers set the content,
 * optionally set a background, then call showAtWidth, which runs the prepare hook and configures
 * size, touch and focus but does not itself show the window.
 */
package com.quarira.transkey;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class PopupWindows {
	protected Context context;
	protected PopupWindow popupWindow;
	protected View contentView;
	protected WindowManager windowManager;
	protected Drawable backgroundDrawable = null;

	public PopupWindows(Context context) {
		this.context = context;
		this.popupWindow = new PopupWindow(context);
		this.windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Empty hook that showAtWidth runs before configuring the window; subclasses can override it.
	 */
	protected void prepare() {

	}

	protected void showAtWidth(int width) {
		if (contentView == null)
			throw new IllegalStateException(
					"setContentView was not called with a view to display.");

		prepare();

		// When no drawable is set, an empty BitmapDrawable is used, so the window always gets a
		// background.
		if (this.backgroundDrawable == null)
			this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
		else
			this.popupWindow.setBackgroundDrawable(this.backgroundDrawable);

		// A positive width is applied in pixels; zero or a negative value means WRAP_CONTENT, and
		// height always wraps.
		if (width > 0) {
			this.popupWindow.setWidth((int) (width));
		} else
			popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(contentView);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	public void setBackgroundDrawable(Drawable backgroundDrawable) {
		this.backgroundDrawable = backgroundDrawable;
	}

	public void setContentView(int layoutResID) {
		LayoutInflater inflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the layout root's layout_ attributes are not applied.
		setContentView(inflator.inflate(layoutResID, null));

	}

	public void setContentView(View root) {
		contentView = root;
		popupWindow.setContentView(contentView);
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		popupWindow.setOnDismissListener(listener);
	}
}
