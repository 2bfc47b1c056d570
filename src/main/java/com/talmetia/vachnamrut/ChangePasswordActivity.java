/*
 * Lets a logged-in user change their password. The button first checks connectivity and that
 * neither field is empty, then sendchangepassword builds the request from the two fields plus the
 * user_id and accesstoken saved in apploginpref. The request runs on an AsyncTask: its background
 * step stores the server's msg and message in fields, and onPostExecute reads them to toast and,
 * on success, close the screen. The home button closes the screen without sending anything.
 */
package com.talmetia.vachnamrut;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * Change-password screen: posts the old and new password with the logged-in user's id and access
 * token, shows the server's message and closes once the server accepts the change.
 */
public class ChangePasswordActivity extends Activity {

	Activity activity;
	SharedPreferences apploginpref;
	EditText edtoldpassword, edtnewpassword;
	Button btnchangepassword;
	ImageButton imagbtnhome;
	ProgressDialog pdsync;
	/**
	 * Written by the background step and read by onPostExecute. onPreExecute resets them, so an
	 * earlier attempt's answer cannot show again.
	 */
	String responseresult = "", changecheckstr = "", changemessage = "";
	ContextThemeWrapper themedContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);

		activity = this;
		// A missing user_id or accesstoken is sent as an empty string.
		apploginpref = getSharedPreferences("apploginpref", MODE_PRIVATE);
		themedContext = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

		edtoldpassword = (EditText) findViewById(R.id.edtoldpassword);
		edtnewpassword = (EditText) findViewById(R.id.edtnewpassword);
		btnchangepassword = (Button) findViewById(R.id.btnchangepasswordsubmit);
		imagbtnhome = (ImageButton) findViewById(R.id.imagbtnhome);

		imagbtnhome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish comes before overridePendingTransition so that the slide animation
				// applies to this screen's exit.
				ChangePasswordActivity.this.finish();
				overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
			}
		});

		btnchangepassword.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ConnectivityManager connectionManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				// No active network (null), or one that is unavailable or not connected, shows the
				// toast and sends nothing.
				if (connectionManager.getActiveNetworkInfo() != null && connectionManager.getActiveNetworkInfo().isAvailable() && connectionManager.getActiveNetworkInfo().isConnected()) {
					// Only exactly empty fields are rejected; a field holding only spaces counts
					// as input.
					if (edtoldpassword.getText().toString().equals("") || edtnewpassword.getText().toString().equals("")) {
						Toast.makeText(getApplicationContext(), "Please enter detail.", Toast.LENGTH_LONG).show();
					} else {
						sendchangepassword();
					}
				} else {
					Toast.makeText(getApplicationContext(), "No Internet Connection..!!", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Posts a changepassword request in the background and toasts the server's message; "success"
	 * closes the screen.
	 */
	protected void sendchangepassword() {
		final JSONObject postvalue = new JSONObject();
		Common.jsonPut(postvalue, "msg", "changepassword");
		Common.jsonPut(postvalue, "user_id", apploginpref.getString("user_id", ""));
		Common.jsonPut(postvalue, "accesstoken", apploginpref.getString("accesstoken", ""));
		Common.jsonPut(postvalue, "oldpassword", edtoldpassword.getText().toString());
		Common.jsonPut(postvalue, "newpassword", edtnewpassword.getText().toString());

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				changecheckstr = "";
				changemessage = "";
				pdsync = new ProgressDialog(themedContext);
				pdsync.setMessage("Please wait...");
				pdsync.setCancelable(false);
				pdsync.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					responseresult = Common.excutePost(postvalue.toString());
					JSONObject jsonObject = new JSONObject(responseresult);
					// msg is read before message, so an answer without message still sets msg. Any
					// failure, including the null that excutePost returns for a failed request,
					// leaves both fields as reset and the screen open.
					changecheckstr = jsonObject.getString("msg");
					changemessage = jsonObject.getString("message");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				pdsync.dismiss();
				// Only "success" closes the screen; any other answer just shows its message so the
				// user can try again.
				if (!changemessage.equals("")) {
					Toast.makeText(getApplicationContext(), changemessage, Toast.LENGTH_LONG).show();
				}
				if (changecheckstr.equals("success")) {
					finish();
					overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
				}
			}
		};
		task.execute();
	}
}
