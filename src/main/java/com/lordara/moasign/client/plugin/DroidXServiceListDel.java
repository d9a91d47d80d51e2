package com.lordara.moasign.client.plugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lordara.moasign.client.R;

import net.melvivio.droidx3.engine.ScanResult;

/**
 * DroidX 가 찾은 악성코드 목록을 보여주고 앱별 삭제를 요청하는 화면.<br>
 * extra "DX_TotalSize" : 검사한 개수, "DX_Malwares" : 패키지별 ScanResult 가 담긴 Bundle
 */
public class DroidXServiceListDel extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.app_dx_title);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);

		TextView message = new TextView(this);
		message.setText(getString(R.string.app_dx_msg, getIntent().getIntExtra("DX_TotalSize", 0)));
		root.addView(message);

		Bundle malwares = getIntent().getBundleExtra("DX_Malwares");
		if (malwares != null) {
			for (String key : malwares.keySet()) {
				final ScanResult result = (ScanResult) malwares.getSerializable(key);
				if (result == null)
					continue;
				TextView name = new TextView(this);
				name.setText(result.getPackageName() + "\n" + result.getTargetPath());
				root.addView(name);

				Button remove = new Button(this);
				remove.setText(R.string.app_dx_remove);
				remove.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + result.getPackageName())));
					}
				});
				root.addView(remove);
			}
		}

		Button close = new Button(this);
		close.setText(R.string.app_dx_close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		root.addView(close);

		ScrollView scroll = new ScrollView(this);
		scroll.addView(root);
		setContentView(scroll);
	}
}
