package com.talmetia.vachnamrut;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * "Other apps" screen. MainActivity's popup never adds the entry that opens it.
 */
public class OtherAppsDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView textView = new TextView(this);
		textView.setText("Other Apps");
		setContentView(textView);
	}
}
