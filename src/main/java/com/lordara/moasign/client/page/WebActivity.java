package com.lordara.moasign.client.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Forwards the incoming data to WebMainActivity in a fresh task.
 */
public class WebActivity extends Activity {
	
    /** Called when the activity is first created. */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Starts WebMainActivity in a new task that clears any existing one, passes only the data
        // URI, then finishes itself.
        Intent intent = new Intent(this, WebMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
        		| Intent.FLAG_ACTIVITY_CLEAR_TASK
        		| Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.setData(getIntent().getData());
        startActivity(intent);
        finish();
    }
}
