package com.quarira.transkey.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordara.moasign.client.R;
import com.quarira.transkey.ITransKeyActionListener;
import com.quarira.transkey.ITransKeyActionListenerEx;
import com.quarira.transkey.KeypadView;
import com.quarira.transkey.QuickAction;
import com.quarira.transkey.TransKeyCtrl;
import com.quarira.transkey.TransKeyDialog;
import com.quarira.transkey.TransKeyPopOver;

/**
 * Example host of the secure keypad library. Its intent carries the keypad options (mTK_keypadType
 * 4 to 9, mTK_inputType, mTK_maxLength, ...), which are handed to the three forms: the inline
 * TransKeyCtrl, the TransKeyDialog and the TransKeyPopOver. A button shows each form; the result
 * that comes back to done or cancel is kept in result and its extras are shown.
 */
public class TransKeyExampleActivity extends Activity implements View.OnClickListener, ITransKeyActionListener,
		ITransKeyActionListenerEx {
	TransKeyCtrl inline;
	TransKeyDialog dialog;
	TransKeyPopOver popOver;
	Intent result;
	private int keypadType;
	private TextView resultView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transkey_example);
		Intent options = getIntent();
		keypadType = options.getIntExtra(KeypadView.mTK_PARAM_KEYPAD_TYPE, 5);
		resultView = (TextView) findViewById(R.id.transkey_example_result);

		inline = new TransKeyCtrl(this);
		inline.setTransKeyListener(this);
		inline.setTransKeyListenerEx(this);
		inline.init(options, (FrameLayout) findViewById(R.id.transkey_example_keypad),
				(EditText) findViewById(R.id.transkey_example_inline_entry),
				(HorizontalScrollView) findViewById(R.id.transkey_example_inline_scroll),
				(LinearLayout) findViewById(R.id.transkey_example_inline_list),
				(ImageButton) findViewById(R.id.transkey_example_inline_clear),
				(RelativeLayout) findViewById(R.id.transkey_example_popup_layer));

		dialog = new TransKeyDialog(this);
		dialog.setTransKeyListener(this);
		dialog.setTransKeyListenerEx(this);
		dialog.init(options);

		popOver = new TransKeyPopOver(this);
		popOver.setTransKeyListener(this);
		popOver.setTransKeyListenerEx(this);
		popOver.init(options, (EditText) findViewById(R.id.transkey_example_popover_entry),
				(HorizontalScrollView) findViewById(R.id.transkey_example_popover_scroll),
				(LinearLayout) findViewById(R.id.transkey_example_popover_list),
				(ImageButton) findViewById(R.id.transkey_example_popover_clear));
		// the popup keypad clears its input on its clear button's click, which the host hands on
		findViewById(R.id.transkey_example_popover_clear).setOnClickListener(popOver);

		findViewById(R.id.transkey_example_inline).setOnClickListener(this);
		findViewById(R.id.transkey_example_dialog).setOnClickListener(this);
		findViewById(R.id.transkey_example_popover).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		result = null;
		if (v.getId() == R.id.transkey_example_inline)
			inline.showKeypad(keypadType);
		else if (v.getId() == R.id.transkey_example_dialog)
			dialog.showKeypad(keypadType, 0);
		else
			popOver.showKeypad(keypadType, 0, v, QuickAction.ANCHOR_IN_WINDOW, QuickAction.ANIM_AUTO, true);
	}

	@Override
	public void input(int type) {
		// 0 a character was added, 1 one was deleted, 2 all were cleared
		resultView.setText("input " + type);
	}

	@Override
	public void done(Intent it) {
		show("done", it);
	}

	@Override
	public void cancel(Intent it) {
		show("cancel", it);
	}

	private void show(String how, Intent it) {
		result = it;
		resultView.setText(how + ": " + it.getIntExtra(KeypadView.mTK_PARAM_DATA_LENGTH, 0) + " characters\nmTK_secureData="
				+ it.getStringExtra(KeypadView.mTK_PARAM_SECURE_DATA) + "\nmTK_cipherDataEx="
				+ it.getStringExtra(KeypadView.mTK_PARAM_CIPHER_DATA_EX));
	}
}
