/*
 * Dialog button handler for the rich mode. It writes the mode and several flags into the host's
 * shared preferences, then dismisses the dialog. Nothing else in the host is changed: no activity
 * is started or finished.
 */
package com.talmetia.vachnamrut;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class RichModeListener implements DialogInterface.OnClickListener {
    final AppModePrompt prompt;

    RichModeListener(AppModePrompt appModePrompt) {
        this.prompt = appModePrompt;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = this.prompt.host.seekpref.edit();
        editor.putString("appmode", "rich");
        editor.putBoolean("firsttimepref", true);
        // Writes the current value back, or 0 when it is absent, so the key always exists after
        // this commit.
        editor.putInt("insidevarta_pos", this.prompt.host.seekpref.getInt("insidevarta_pos", 0));
        editor.putBoolean("ratenotnow", false);
        // The rate counter grows by one on each press: unset becomes 1, and 4 becomes 5.
        editor.putInt("rateapp_pref", this.prompt.host.seekpref.getInt("rateapp_pref", 0) + 1);
        editor.commit();
        dialog.dismiss();
    }
}
