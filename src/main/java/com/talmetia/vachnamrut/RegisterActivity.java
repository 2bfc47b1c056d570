/*
 * Registration form with five text fields. Pressing register first checks for an active, connected
 * network, then that no field is empty, and only then calls sendregisterdata. That method builds
 * the register JSON from the fields on the UI thread and sends it through Common.excutePost in an
 * AsyncTask, behind a progress dialog that cannot be cancelled. The background step stores the
 * reply's msg and message in fields that onPostExecute then reads on the UI thread. The home
 * button and back only close the screen with a slide animation.
 */
package com.talmetia.vachnamrut;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
 * Registration screen: posts the new account to the server, shows its answer and, once the server
 * accepts it, returns to LoginActivity (the account is verified from the mailed link).
 */
public class RegisterActivity extends Activity {

	Activity activity;
	EditText edtusername, edtpassword, edtemail, edtfirstname, edtlastname;
	Button btnregister;
	ImageButton imagbtnhome;
	ProgressDialog pdsync;
	/**
	 * These start empty rather than null, so the equals checks in onPostExecute still work when a
	 * request fails before anything is assigned.
	 */
	String responseresult = "", registercheckstr = "", registermessage = "";
	ContextThemeWrapper themedContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		activity = this;
		// This dialog theme is used for the progress dialog that sendregisterdata creates.
		themedContext = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

		edtusername = (EditText) findViewById(R.id.edtregisterusername);
		edtpassword = (EditText) findViewById(R.id.edtregisterpassword);
		edtemail = (EditText) findViewById(R.id.edtregisteremail);
		edtfirstname = (EditText) findViewById(R.id.edtregisterfirstname);
		edtlastname = (EditText) findViewById(R.id.edtregisterlastname);
		btnregister = (Button) findViewById(R.id.btnregister);
		imagbtnhome = (ImageButton) findViewById(R.id.imagbtnhome);

		imagbtnhome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RegisterActivity.this.finish();
				overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
			}
		});

		btnregister.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ConnectivityManager connectionManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				// This is the same three-part test as ConnectionDetector.isConnectingToInternet,
				// with the null check first.
				if (connectionManager.getActiveNetworkInfo() != null && connectionManager.getActiveNetworkInfo().isAvailable() && connectionManager.getActiveNetworkInfo().isConnected()) {
					// If any one field is an empty string, a toast is shown and no request is
					// sent.
					if (edtusername.getText().toString().equals("") || edtpassword.getText().toString().equals("")
							|| edtemail.getText().toString().equals("") || edtfirstname.getText().toString().equals("")
							|| edtlastname.getText().toString().equals("")) {
						Toast.makeText(getApplicationContext(), "Please enter detail.", Toast.LENGTH_LONG).show();
					} else {
						sendregisterdata();
					}
				} else {
					Toast.makeText(getApplicationContext(), "No Internet Connection..!!", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Posts a register request in the background and toasts the server's message; "success" goes
	 * back to LoginActivity, anything else keeps the form.
	 */
	protected void sendregisterdata() {
		// The field texts are read here, on the UI thread, before the task starts, because
		// doInBackground must not touch views.
		final JSONObject postvalue = new JSONObject();
		Common.jsonPut(postvalue, "msg", "register");
		Common.jsonPut(postvalue, "username", edtusername.getText().toString());
		Common.jsonPut(postvalue, "password", edtpassword.getText().toString());
		Common.jsonPut(postvalue, "email", edtemail.getText().toString());
		Common.jsonPut(postvalue, "firstname", edtfirstname.getText().toString());
		Common.jsonPut(postvalue, "lastname", edtlastname.getText().toString());

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				// Both fields are cleared before each attempt, so a failed request neither shows
				// nor acts on an earlier reply.
				registercheckstr = "";
				registermessage = "";
				pdsync = new ProgressDialog(themedContext);
				pdsync.setMessage("Please wait...");
				// Because the dialog cannot be cancelled, it stays up until onPostExecute
				// dismisses it, and the form cannot be used in the meantime.
				pdsync.setCancelable(false);
				pdsync.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// Any failure goes to the catch and leaves the fields as they were: no reply,
					// a reply that is not JSON, or a missing key that makes getString throw. If
					// msg is read and message is missing, registercheckstr keeps the msg value and
					// no toast is shown.
					responseresult = Common.excutePost(postvalue.toString());
					JSONObject jsonObject = new JSONObject(responseresult);
					registercheckstr = jsonObject.getString("msg");
					registermessage = jsonObject.getString("message");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				pdsync.dismiss();
				// An empty message, as left after a failed request, shows no toast.
				if (!registermessage.equals("")) {
					Toast.makeText(getApplicationContext(), registermessage, Toast.LENGTH_LONG).show();
				}
				// Only the exact value "success" moves on. This screen is then finished, so back
				// from LoginActivity does not return to the filled-in form.
				if (registercheckstr.equals("success")) {
					Intent i = new Intent(activity, LoginActivity.class);
					startActivity(i);
					finish();
					overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
				}
			}
		};
		task.execute();
	}

	@Override
	public void onBackPressed() {
		// super finishes the activity, as the default back handling does; the override only adds
		// the slide animation.
		super.onBackPressed();
		overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
	}
}
