package com.talmetia.vachnamrut;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;

/**
 * Asks whether chapters are read in rich or simple mode. The choice is saved (and, for simple
 * mode, the simple reader opened) by RichModeListener / SimpleModeListener.
 */
public class AppModePrompt {
	final vachCahnamrutViewActivity host;

	public AppModePrompt(vachCahnamrutViewActivity host) {
		this.host = host;
	}

	public void show() {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(host,
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
		builder.setTitle("Choose reading mode");
		builder.setMessage("Read chapters in rich mode or in simple mode?");
		builder.setCancelable(false);
		builder.setPositiveButton("Rich", new RichModeListener(this));
		builder.setNegativeButton("Simple", new SimpleModeListener(this));
		builder.create().show();
	}
}
