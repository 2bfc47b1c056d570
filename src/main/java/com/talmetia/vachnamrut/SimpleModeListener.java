/*
 * Dialog button handler for the simple mode. It dismisses the dialog and saves the same preference
 * keys as the rich handler, but with "simple" as the mode. It then starts the alternate viewer
 * activity, finishes the host and plays a fade transition.
 */
package com.talmetia.vachnamrut;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

class SimpleModeListener implements DialogInterface.OnClickListener {
    final AppModePrompt prompt;

    SimpleModeListener(AppModePrompt appModePrompt) {
        this.prompt = appModePrompt;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent sintent = new Intent(this.prompt.host.activity, CopyOfvachCahnamrutViewActivity.class);
        SharedPreferences.Editor editor1 = this.prompt.host.seekpref.edit();
        editor1.putString("appmode", "simple");
        editor1.putBoolean("firsttimepref", true);
        editor1.putInt("insidevarta_pos", this.prompt.host.seekpref.getInt("insidevarta_pos", 0));
        editor1.putBoolean("ratenotnow", false);
        editor1.putInt("rateapp_pref", this.prompt.host.seekpref.getInt("rateapp_pref", 0) + 1);
        // commit() writes synchronously, so the preferences are saved before the viewer activity
        // is started.
        editor1.commit();
        this.prompt.host.startActivity(sintent);
        this.prompt.host.finish();
        // Called after startActivity and finish so that the fade-in and fade-out animations apply
        // to this switch.
        this.prompt.host.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
}
