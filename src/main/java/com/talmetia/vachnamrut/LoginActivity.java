/*
 * Runs the login screen: it reads saved login state from the apploginpref preferences, and on a
 * tap posts the typed credentials as JSON through Common.excutePost inside an AsyncTask, then
 * branches on the server's "response" field. On success it stores the returned profile and token,
 * marks the user new or returning by counting already-synced local rows, moves rows stored under
 * user id 0 to the returned id and opens MainActivity. The forgot-password dialog follows the same
 * post-then-branch path. onStart and onStop share LauncherActivity.sessionDepth to decide when to
 * post the current reading position.
 */
package com.talmetia.vachnamrut;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.talmetia.vachnamrut.adapter.DBHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	
	/**
	 * apploginpref holds login state and profile fields; seekpref is only read for
	 * maintologincheck; scrollpef supplies chapter_index and bhagonescroll for the report sent
	 * from onStop.
	 */
	SharedPreferences apploginpref,seekpref,scrollpef;
	/**
	 * Holds the sessionDepth value seen at this activity's last onStart; onStop compares against
	 * it.
	 */
	int tempSession=LauncherActivity.sessionDepth;
	TextView txtskip,txtregister,txtforgotpassword;
	Activity activity;
	EditText edtloginusername,edtloginpassword,edtusername;
	Button btnlogin;
	ImageButton imagbtnhome;
	Dialog dialogfotgotpass;
	ProgressDialog pdsync;
	/**
	 * Response strings are written in doInBackground and read in onPostExecute; they start empty,
	 * so if a first request or parse throws, no branch of the equals checks matches and no dialog
	 * is shown.
	 */
	String responseresult="",responseresultforgotpass="",logincheckstr="",logincheckstrforgotpass="",sendlinkresponsemsg="",
			unverifiedactivationkey="",unverifieduseremail="",unverifiedusername="",unverifiedresendmsg="";
	/**
	 * Assigned in the login task's background step and read again in onPostExecute to store the
	 * same device id.
	 */
	TelephonyManager telephonyManager;
	/**
	 * Holo light dialog theme wrapper used for every progress and alert dialog on this screen.
	 */
	ContextThemeWrapper themedContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		View decorView = getWindow().getDecorView();
		// Each setSystemUiVisibility call replaces the earlier flags, so only the light-status-bar
		// flag stays in effect.
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		activity=this;
		apploginpref=getSharedPreferences("apploginpref", MODE_PRIVATE);
		seekpref=activity.getSharedPreferences("prefforstore", Context.MODE_PRIVATE);
		scrollpef=activity.getSharedPreferences("prefforscroll", Context.MODE_PRIVATE);

		txtskip=(TextView) findViewById(R.id.txtskip);
		txtregister=(TextView) findViewById(R.id.textViewregister);
		txtforgotpassword=(TextView) findViewById(R.id.txtforgotpassword);
		edtloginusername=(EditText)findViewById(R.id.edtloginusername);
		edtloginpassword=(EditText)findViewById(R.id.edtloginpassword);
		imagbtnhome=(ImageButton)findViewById(R.id.imagbtnhome);
		btnlogin=(Button)findViewById(R.id.btnlogin);

		// Opening this screen resets user_id to "0", the id that rows saved without login carry
		// until sendregisterdata reassigns them; after a successful login the user's id is kept.
		SharedPreferences.Editor edit=apploginpref.edit();
		edit.putString("user_id", apploginpref.getBoolean("loginsuccess", false) ? apploginpref.getString("user_id", "0") : "0");
		edit.commit();

		// Prefills the username saved by the last successful login, or leaves the field empty.
		edtloginusername.setText(apploginpref.getString("username",""));

		themedContext = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

		// An already logged-in user is sent on to LauncherActivity; finish() does not end
		// onCreate, so the listeners below are still set up.
		if(apploginpref.getBoolean("loginsuccess", false))
		{
			Intent i=new Intent(activity, LauncherActivity.class);
			startActivity(i);
			finish();
		}

		// maintologincheck is written elsewhere; when true, the skip option is hidden so the user
		// cannot continue as a guest from here.
		if(seekpref.getBoolean("maintologincheck", false))
		{
			txtskip.setVisibility(View.INVISIBLE);
		}

		txtskip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skipping continues as a guest under user id "0", the id whose rows a later login
				// reassigns.
				SharedPreferences.Editor edit=apploginpref.edit();
				edit.putString("user_id", "0");
				edit.commit();
				Intent i=new Intent(activity, MainActivity.class);
				startActivity(i);
				finish();
				overridePendingTransition(R.anim.fb_slide_in_from_right, R.anim.fb_forward);
			}
		});

		imagbtnhome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the screen without touching any preference.
				LoginActivity.this.finish();
				overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
			}
		});

		txtregister.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// RegisterActivity is started without finishing this screen, so going back returns
				// here.
				Intent i=new Intent(activity, RegisterActivity.class);
				SharedPreferences.Editor edit=apploginpref.edit();
				edit.putString("user_id", "0");
				edit.commit();
				startActivity(i);
				overridePendingTransition(R.anim.fb_slide_in_from_right, R.anim.fb_forward);
			}
		});

		txtforgotpassword.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog is built on each tap, and edtusername is reassigned so the OK
				// listener reads the field of the dialog just shown.
				dialogfotgotpass = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
				dialogfotgotpass.setContentView(R.layout.forgot_password);
				dialogfotgotpass.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
				dialogfotgotpass.setCanceledOnTouchOutside(true);
				dialogfotgotpass.setCancelable(true);

				Button buttonOkNote = (Button) dialogfotgotpass.findViewById(R.id.buttonOkNote);
				edtusername = (EditText) dialogfotgotpass.findViewById(R.id.edtusername);

				buttonOkNote.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// check internet connection available or not
						ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
						// A network counts as usable only when active network info exists and
						// reports both available and connected.
						if (connManager.getActiveNetworkInfo() != null
								&& connManager.getActiveNetworkInfo().isAvailable()
								&& connManager.getActiveNetworkInfo().isConnected()) {

							// Only an exactly empty field is rejected; text of spaces is sent as
							// typed.
							if(edtusername.getText().toString().equals("")) {
								Toast.makeText(getApplicationContext(), "Please enter username", Toast.LENGTH_LONG).show();
							}
							else
							{
								sendregisterdataforgotpassword(edtusername.getText().toString());
							}
						} else {
							Toast.makeText(getApplicationContext(), "No Internet Connection..!!", Toast.LENGTH_LONG).show();
						}
					}
				});
				dialogfotgotpass.show();
			}
		});

		btnlogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConnectivityManager connectionManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
				if(connectionManager.getActiveNetworkInfo() != null && connectionManager.getActiveNetworkInfo().isAvailable() && connectionManager.getActiveNetworkInfo().isConnected()) {

					// From API 23 on, login first needs READ_PHONE_STATE at runtime, because the
					// task reads getDeviceId for device_token; without it Common.PhonePermission
					// runs and nothing is posted.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						int hasPhoneStatePermission = ContextCompat.checkSelfPermission(activity,
								Manifest.permission.READ_PHONE_STATE);
						if (hasPhoneStatePermission == PackageManager.PERMISSION_GRANTED) {
							if (edtloginusername.getText().toString().equals("")
									|| edtloginpassword.getText().toString()
									.equals("")) {
								Toast.makeText(getApplicationContext(), "Please enter detail.",
										Toast.LENGTH_LONG).show();							}
							else {
								sendregisterdata(edtloginusername.getText().toString(), edtloginpassword.getText().toString());
							}
						}
						else {
							Common.PhonePermission(activity,themedContext);
						}
					}else
					{
						// Below API 23 the permission comes with install, so only the empty-field
						// check applies.
						if(edtloginusername.getText().toString().equals("") || edtloginpassword.getText().toString().equals(""))
						{
							Toast.makeText(getApplicationContext(), "Please enter detail.", Toast.LENGTH_LONG).show();
						}
						else
						{
							sendregisterdata(edtloginusername.getText().toString(), edtloginpassword.getText().toString());
						}
					}
				}
				else{
					Toast.makeText(getApplicationContext(), "No Internet Connection..!!", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Posts the login request in the background and, on the UI thread, stores the session or shows
	 * the matching error dialog.
	 */
	protected void sendregisterdata(String strLogin, String strLoginPass) {

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				pdsync = new ProgressDialog(themedContext);
				pdsync.setMessage("Please wait...");
				// The progress dialog cannot be cancelled and is dismissed in onPostExecute
				// whatever the outcome.
				pdsync.setCancelable(false);
				pdsync.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
					JSONObject postvalue = new JSONObject();
					Common.jsonPut(postvalue, "username", strLogin);
					Common.jsonPut(postvalue, "password", strLoginPass);
					// The "msg" value selects the server action; the same endpoint also serves
					// "resendmail", "forgotpassword" and "set_last_position".
					Common.jsonPut(postvalue, "msg", "login");
					Common.jsonPut(postvalue, "device_name", "android");
					Common.jsonPut(postvalue, "device_token", telephonyManager.getDeviceId());
					responseresult = Common.excutePost(postvalue.toString());

					// Any failure here, whether network, non-JSON text or a missing "response"
					// key, is caught, and logincheckstr keeps its previous value.
					JSONObject jsonObject = new JSONObject(responseresult);
					logincheckstr = jsonObject.getString("response");

				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				pdsync.dismiss();
				// Handled values are "success", "failed", "unverified" and "notexist"; anything
				// else closes the progress dialog and shows nothing.
				if (logincheckstr.equals("success")) {

					SharedPreferences.Editor edit = apploginpref.edit();
					// This flag is what onStop checks before posting the reading position.
					edit.putBoolean("vachnamrutapploginpref", true);

					try {
						// A missing key throws JSONException before commit, so none of these
						// values are saved, yet MainActivity is still opened below.
						JSONObject jsonObject = new JSONObject(responseresult);

						edit.putBoolean("loginsuccess", true);
						edit.putString("user_id", jsonObject.getString("user_id"));
						edit.putString("username", jsonObject.getString("username"));
						edit.putString("useremail", jsonObject.getString("useremail"));
						edit.putString("firstname", jsonObject.getString("firstname"));
						edit.putString("device_token", telephonyManager.getDeviceId());
						edit.putString("lastname", jsonObject.getString("lastname"));
						edit.putString("accesstoken", jsonObject.getString("accesstoken"));
						edit.commit();

						try {
							// count this user's already synced annotations, bookmarks and notes
							DBHandler db = new DBHandler(activity);
							SQLiteDatabase rdb = db.getReadableDatabase();

							// Adds three counts, one per table, each limited to this user's rows
							// with the sync flag set to 1; for example 2 annotations, 0 bookmarks
							// and 3 notes give "5".
							Cursor cursor = rdb.rawQuery("select sum(temp) from (" +
									"SELECT count(*) AS temp  FROM Annotationmaster A  where A.UseridAnnotationmaster=? AND annotationissync=1 " +
									"UNION ALL SELECT count(*) AS temp from bhagoneBM B where B.Useridbookmark=? AND bookmarkissync=1 " +
									"UNION ALL SELECT count(*) AS temp from tablenotemaster N where N.user_id_note=? AND noteissync=1)",
									new String[]{jsonObject.getString("user_id"), jsonObject.getString("user_id"), jsonObject.getString("user_id")});
							// Ties the cursor's lifecycle to this activity instead of closing it
							// here.
							startManagingCursor(cursor);

							String string_temp = "";
							// The query yields a single row, so the loop leaves its one value in
							// string_temp.
							while (cursor.moveToNext()) {
								string_temp = cursor.getString(0);
							}

							// new_user_check=0 -> old user
							// new_user_check=1 -> new user
							if (Integer.parseInt(string_temp) > 0) {
								// A sum above zero, such as 5, marks a returning user with "0"; a
								// sum of 0 marks a new user with "1".
								SharedPreferences.Editor edit1 = apploginpref.edit();
								edit1.putString("new_user_check", "0");
								edit1.commit();
							} else {
								SharedPreferences.Editor edit1 = apploginpref.edit();
								edit1.putString("new_user_check", "1");
								edit1.commit();
							}

							rdb = db.getReadableDatabase();

							// assign data saved without login (user id 0) to this user
							try {
								// The new id is read back from apploginpref, committed above; each
								// table's update has its own try so a failure in one still lets
								// the others run.
								rdb.execSQL("UPDATE tablenotemaster set user_id_note=? where user_id_note=" + 0 + "", new Object[]{apploginpref.getString("user_id", "")});
							} catch (Exception e) {
							}

							try {
								rdb.execSQL("UPDATE bhagoneBM set Useridbookmark=? where Useridbookmark=" + 0 + "", new Object[]{apploginpref.getString("user_id", "")});
							} catch (Exception e) {

							}

							try {
								rdb.execSQL("UPDATE Annotationmaster set UseridAnnotationmaster=? where UseridAnnotationmaster=" + 0 + "", new Object[]{apploginpref.getString("user_id", "")});
							} catch (Exception e) {

							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Reached on every "success" response, even when parsing or the database steps
					// threw.
					Intent i = new Intent(activity, MainActivity.class);
					startActivity(i);
					finish();
					overridePendingTransition(R.anim.fb_slide_in_from_right, R.anim.fb_forward);
				} else {
					if (logincheckstr.equals("failed")) {
						AlertDialog.Builder alertimg = new AlertDialog.Builder(themedContext);
						alertimg.setMessage("Login failed, please check your username or password !");
						alertimg.setCancelable(false);
						alertimg.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick( DialogInterface dialog, int id ) {
								dialog.dismiss();
							}
						});
						AlertDialog alert = alertimg.create();
						alert.show();
					} else if (logincheckstr.equals("unverified")) {
						try {
							// Each field is read in its own try, so a missing key leaves only that
							// value as it was.
							JSONObject jsonObject = new JSONObject(responseresult);

							try{ unverifiedactivationkey = jsonObject.getString("activationkey");} catch (Exception e){}
							try{ unverifieduseremail = jsonObject.getString("useremail");} catch (Exception e){}
							try{ unverifiedusername = jsonObject.getString("username");} catch (Exception e){}
							try{ unverifiedresendmsg = jsonObject.getString("msg");} catch (Exception e){}

						} catch (JSONException e) {
							e.printStackTrace();
						}

						AlertDialog.Builder alertimg = new AlertDialog.Builder(themedContext);
						// The address shown comes from the response and stays as it was when
						// "useremail" is missing.
						alertimg.setMessage("You have registered successfully. please verify your account by clicking verify link in your \""+unverifieduseremail+"\" email address.");
						alertimg.setCancelable(false);
						alertimg.setPositiveButton("Change Details", new DialogInterface.OnClickListener() {
							public void onClick( DialogInterface dialog, int id ) {
								dialog.dismiss();
								Intent i=new Intent(activity, RegisterActivity.class);
								startActivity(i);
								finish();
								overridePendingTransition(R.anim.fb_slide_in_from_right, R.anim.fb_forward);
							}
						});
						alertimg.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick( DialogInterface dialog, int id ) {
								dialog.dismiss();
							}
						});
						alertimg.setNeutralButton("Resend Link", new DialogInterface.OnClickListener() {
							public void onClick( DialogInterface dialog, int id ) {
								// check internet connection available or not
								ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
								if (connManager.getActiveNetworkInfo() != null
										&& connManager.getActiveNetworkInfo().isAvailable()
										&& connManager.getActiveNetworkInfo().isConnected()) {
									JSONObject postvalue = new JSONObject();
									// Resend uses the username currently in the field together
									// with the key and email kept from the unverified response.
									Common.jsonPut(postvalue, "username", edtloginusername.getText().toString());
									Common.jsonPut(postvalue, "activationkey", unverifiedactivationkey);
									Common.jsonPut(postvalue, "useremail", unverifieduseremail);
									Common.jsonPut(postvalue, "msg", "resendmail");
									responseresult = Common.excutePost(postvalue.toString());

									try {
										JSONObject jsonObject = new JSONObject(responseresult);
										sendlinkresponsemsg = jsonObject.getString("msg");
									} catch (JSONException e) {
										e.printStackTrace();
									}

									// A toast appears only for a "success" reply, and its text is
									// that reply itself.
									if (sendlinkresponsemsg.equals("success")) {
										Toast.makeText(themedContext,sendlinkresponsemsg, Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(getApplicationContext(), "No Internet Connection..!!", Toast.LENGTH_LONG).show();
								}
							}
						});
						AlertDialog alert = alertimg.create();
						alert.show();
					} else if (logincheckstr.equals("notexist")) {
						AlertDialog.Builder alertimg = new AlertDialog.Builder(themedContext);
						alertimg.setMessage("Login failed, User does not exist!");
						alertimg.setCancelable(false);
						alertimg.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick( DialogInterface dialog, int id ) {
								dialog.dismiss();
							}
						});
						AlertDialog alert = alertimg.create();
						alert.show();
					}
				}
			}
		};
		task.execute();
	}

	/**
	 * Asks the server to send a reset link for the given username, then shows where it went or
	 * that the user does not exist.
	 */
	private void sendregisterdataforgotpassword(final String stredtusername) {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				pdsync = new ProgressDialog(themedContext);
				pdsync.setMessage("Please wait...");
				pdsync.setCancelable(false);
				pdsync.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					JSONObject postvalue = new JSONObject();
					Common.jsonPut(postvalue, "msg", "forgotpassword");
					Common.jsonPut(postvalue, "username", stredtusername);
					responseresultforgotpass = Common.excutePost(postvalue.toString());

					try {
						JSONObject jsonObject = new JSONObject(responseresultforgotpass);
						// The outcome is read from "msg" here, not from "response" as in the login
						// task.
						logincheckstrforgotpass = jsonObject.getString("msg");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				pdsync.dismiss();

				// Any other value, including a failed request, is shown as "Username does not
				// exist."
				if (logincheckstrforgotpass.equals("success")) {

					String getUserEmail = "";

					try {
						JSONObject jsonObject = new JSONObject(responseresultforgotpass);
						getUserEmail = jsonObject.getString("email");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Keeps the domain and masks the local part: "abcdef" becomes "abc*****", and
					// "ab" becomes "ab*****", always with five asterisks.
					String[] parts = getUserEmail.split("@");
					String part1 = parts[0];
					String part2 = parts[1];

					// keep the first three characters and mask the rest
					String s = part1.substring(0, Math.min(3, part1.length()));
					String replace = s + "*****";

					String unhideEmail = replace + "@" + part2;

					AlertDialog.Builder alertimg = new AlertDialog.Builder(themedContext);
					alertimg.setMessage("Reset Password link sent on "+unhideEmail);
					alertimg.setCancelable(false);
					alertimg.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick( DialogInterface dialog, int id ) {
							dialog.dismiss();
							// Closes both this alert and the forgot-password dialog beneath it.
							dialogfotgotpass.dismiss();
						}
					});
					AlertDialog alert = alertimg.create();
					alert.show();
				} else {
					AlertDialog.Builder alertimg = new AlertDialog.Builder(themedContext);
					alertimg.setMessage("Username does not exist.");
					alertimg.setCancelable(false);
					alertimg.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick( DialogInterface dialog, int id ) {
							dialog.dismiss();
						}
					});
					AlertDialog alert = alertimg.create();
					alert.show();
				}
			}
		};
		task.execute();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Uses the same exit animation as the home button.
		overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The onStop check relies on sessionDepth still equalling the value stored here; if it
		// changes between onStart and onStop, no position is posted.
		LauncherActivity.sessionDepth++;
		tempSession=LauncherActivity.sessionDepth;
	}

	@Override
	protected void onStop() {
		super.onStop();

		if(LauncherActivity.sessionDepth ==tempSession)
		{
			// app closed
			if(apploginpref.getBoolean("vachnamrutapploginpref", false)) {
				// Resets the counter and posts the last reading position; the scroll value is an
				// int sent as a float string, so 37 is sent as "37.0".
				LauncherActivity.sessionDepth =0;
				JSONObject postvalue = new JSONObject();
				Common.jsonPut(postvalue, "msg","set_last_position");
				Common.jsonPut(postvalue, "user_id",apploginpref.getString("user_id", ""));
				Common.jsonPut(postvalue, "accesstoken",apploginpref.getString("accesstoken", ""));
				Common.jsonPut(postvalue, "chapter_index",scrollpef.getString("chapter_index", ""));
				Common.jsonPut(postvalue, "scroll_percentage",Float.toString(scrollpef.getInt("bhagonescroll", 0)));
				Common.excutePost(postvalue.toString());
			}
		}
	}
}
