/*
 * Shows the first name, last name, username and email stored in the "apploginpref" preferences and
 * offers home, logout and change-password actions. On create, if the login flag is not true, it
 * opens LoginActivity and finishes. Logout asks for confirmation, clears every key in
 * apploginpref, stores user_id "0" and opens the login screen. Home and the back key both open
 * MainActivity and finish this screen.
 */
package com.talmetia.vachnamrut;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public class UserProfileActivity extends Activity {

	TextView edtprofilefirstname, edtprofilelastname, edtprofileusername,
			edtprofileuemailid;
	Button btnchangepassword;
	ImageButton imgbtnlogout, imagbtnhome;
	ContextThemeWrapper themedContext;
	Activity activity;
	SharedPreferences apploginpref;
	SharedPreferences seekpref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_profile);

		// Each setSystemUiVisibility call replaces the whole flag value, so after these four calls
		// only the light status bar flag is set.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

		getWindow().getDecorView()

				.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

		getWindow().getDecorView()
				.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

		activity = UserProfileActivity.this;

		apploginpref = getSharedPreferences("apploginpref",
				Context.MODE_PRIVATE);
		seekpref = activity
				.getSharedPreferences("prefforstore", Context.MODE_PRIVATE);

		edtprofilefirstname = (TextView) findViewById(R.id.edtprofilefirstname);
		edtprofilelastname = (TextView) findViewById(R.id.edtprofilelastname);
		edtprofileusername = (TextView) findViewById(R.id.edtprofileusername);
		edtprofileuemailid = (TextView) findViewById(R.id.edtprofileuemailid);
		btnchangepassword = (Button) findViewById(R.id.btnchangepassword);
		imgbtnlogout = (ImageButton) findViewById(R.id.imgbtnsettingforlogout);
		imagbtnhome = (ImageButton) findViewById(R.id.imagbtnhome);

		// Missing keys show as empty text.
		edtprofilefirstname.setText(apploginpref.getString("firstname", ""));
		edtprofilelastname.setText(apploginpref.getString("lastname", ""));
		edtprofileusername.setText(apploginpref.getString("username", ""));
		edtprofileuemailid.setText(apploginpref.getString("useremail", ""));

		// The logout dialog is built with this context, so it takes the Holo light dialog style.
		themedContext = new ContextThemeWrapper(activity,

                android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		/*checking user logedin or not */
		 if (apploginpref.getBoolean("vachnamrutapploginpref", false) != true) {
		
		  Intent intent = new Intent(activity, LoginActivity.class);
		  startActivity(intent);
		  finish();
		 
		 }
		

		imagbtnhome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});

		imgbtnlogout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						themedContext);

				// set title
				alertDialogBuilder.setTitle("Logout!!");

				// set dialog message
				alertDialogBuilder.setMessage("Do You Want to Logout?");
				// Touching outside the dialog or pressing back cannot dismiss it; the user must
				// pick a button.
				alertDialogBuilder.setCancelable(false);
				// The positive slot carries the "No" label and only dismisses; logging out is on
				// the negative slot labelled "YES".
				alertDialogBuilder.setPositiveButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int id) {
								// if this button is clicked, just close
								// the dialog box and do nothing
								dialog.dismiss();
							}
						});

				alertDialogBuilder.setNegativeButton("YES",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int id) {
								// if this button is clicked, close
								// current activity
								dialog.dismiss();
								SharedPreferences.Editor editloginuser = apploginpref
										.edit();
								// Clearing removes every key, the login flag included, so the
								// login check above redirects the next time this screen opens;
								// user_id "0" is then written with a second commit.
								editloginuser.clear();
								editloginuser.commit();
								SharedPreferences.Editor lgt = apploginpref.edit();
								lgt.putString("user_id", "0");
								lgt.commit();
								Intent intent = new Intent(activity,
										LoginActivity.class);
								startActivity(intent);
								// Finishing removes this screen from the back stack, so backing
								// out of the login screen does not return here.
								finish();

							}
						});
				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();

				// show it
				alertDialog.show();

			}
		});
		btnchangepassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ChangePasswordActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.fb_slide_in_from_right,
						R.anim.fb_forward);

			}
		});

	}
	@Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent i=new Intent(activity,MainActivity.class);
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
}
}
