/*
 * Shows the entries of one section as a tappable list and opens a reader for the tapped entry. The
 * section comes from the "main_list_pos" integer in the "prefforstore" preferences. It picks both
 * the header text and the string array handed to LazyAdapter. A tap writes the chosen index and
 * title back into the same preferences before the next screen starts. onStart and onStop share the
 * LauncherActivity.sessionDepth counter to tell leaving the app from moving between screens, and
 * on leaving, a logged-in user's last position is posted. On Android 13 and later, notification
 * permission is requested if not yet granted.
 */
package com.talmetia.vachnamrut;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.vachnamrut.adapter.DBHandler;
import com.talmetia.vachnamrut.adapter.LazyAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VachnamrutlistActivity extends Activity {
	public static final String TAG = VachnamrutlistActivity.class	.getSimpleName();
	Activity activity;
	ImageButton imagbtnhome;
	/**
	 * Section index read from preferences in onCreate; the click handler reads it again to choose
	 * where a tap goes.
	 */
	int ps = 0;

	// A stored position with no list of its own (1 and 10 open their chapter straight from the
	// home screen) shows an empty list.
	String[] listarray = {};
	TextView txtsubvachname;
	SharedPreferences seekpref;
	LinearLayout llheader;
	Typeface tf;
	SQLiteDatabase db;
	DBHandler dbHandler;
	RecyclerView lvmainpage ;
	LazyAdapter adapter;
	CountDownTimer timer;
	SharedPreferences apploginpref;
	SharedPreferences scrollpef;
	/**
	 * Snapshot of the shared session counter, refreshed in onStart and compared against it in
	 * onStop.
	 */
	int tempSession = LauncherActivity.sessionDepth;
	public static final int POST_NOTIFICATIONS_PERMISSIONS = 145;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.secondvartalist);

		Log.i(TAG, "@@@@@ onCreate called...");

		// Each setSystemUiVisibility call replaces the whole flag set, so only the
		// light-status-bar flag survives these two calls until the timer and onResume switch to
		// the full-screen flags.
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_VISIBLE);
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		activity = this;

		dbHandler = new DBHandler(activity);
		db = dbHandler.getReadableDatabase();

		lvmainpage = findViewById(R.id.lvmainpage);
		txtsubvachname = findViewById(R.id.txtsubvachname);

		seekpref = activity.getSharedPreferences("prefforstore",
				Context.MODE_PRIVATE);
		llheader = findViewById(R.id.llheader);
		apploginpref = activity.getSharedPreferences("apploginpref",
				Context.MODE_PRIVATE);
		imagbtnhome = findViewById(R.id.imagbtnhome);
		scrollpef= activity.getSharedPreferences("prefforscroll", Context.MODE_PRIVATE);

		// The bundled SHRUTIB.TTF font is applied to the header, whose texts set below are
		// Gujarati.
		tf = Typeface.createFromAsset(activity.getAssets(), "SHRUTIB.TTF");
		txtsubvachname.setTypeface(tf);

		// A missing key reads as 0, so the first branch is the default. For example, a stored 7
		// sets the gadhada madhya header and loads gadhada_madhya_list_array, and the click
		// handler then indexes that array by tapped row.
		ps = seekpref.getInt("main_list_pos", 0);
		Log.i(TAG, "@@@@@ Selected Position = " + ps);
		if (ps == 0) {
			txtsubvachname.setText("નિવેદન");
			listarray = getResources().getStringArray(R.array.nivedan_list_array);
		} else if (ps == 2) {
			txtsubvachname.setText("ગઢડા પ્રથમ પ્રકરણમ્");
			listarray = getResources().getStringArray(
					R.array.gadhada_pratham_list_array);
		} else if (ps == 3) {
			txtsubvachname.setText("સારંગપુર પ્રકરણમ્");
			listarray = getResources().getStringArray(
					R.array.sarangpur_list_array);
		} else if (ps == 4) {
			txtsubvachname.setText("કારિયાણી પ્રકરણમ્");
			listarray = getResources().getStringArray(
					R.array.kariyani_list_array);
		} else if (ps == 5) {
			txtsubvachname.setText("લોયા પ્રકરણમ્");
			listarray = getResources().getStringArray(
					R.array.loya_list_array);
		} else if (ps == 6) {
			txtsubvachname.setText("પંચાળા પ્રકરણમ્");
			listarray = getResources().getStringArray(
					R.array.panchala_list_array);
		} else if (ps == 7) {
			txtsubvachname.setText("ગઢડા મધ્ય પ્રકરણમ્");
			listarray = getResources().getStringArray(
					R.array.gadhada_madhya_list_array);
		} else if (ps == 8) {
			txtsubvachname.setText("વરતાલ પ્રકરણમ્");
			listarray = getResources().getStringArray(
					R.array.vartal_list_array);
		} else if (ps == 9) {
			txtsubvachname.setText("અમદાવાદ પ્રકરણમ્");
			listarray = getResources().getStringArray(
					R.array.amdavad_list_array);
		} else if (ps == 10) {
		} else if (ps == 11) {
			txtsubvachname.setText("જેતલપુર પ્રકરણમ્");
			listarray = getResources().getStringArray(
					R.array.jetalpur_list_array);
		} else if (ps == 12) {
			txtsubvachname.setText("ગઢડા છેલ્લું પ્રકરણમ્");
			listarray = getResources().getStringArray(
					R.array.gadhada_chellu_list_array);
		}

		for (int i = 0; i < listarray.length; i++) {
			Log.d(TAG, "@@@@@ Name = " + listarray[i]);
		}

		// The adapter receives the same array that onItemClick indexes with the tapped row
		// position to fetch the title.
		adapter = new LazyAdapter(activity, listarray);
		LinearLayoutManager adapter_layoutManager = new LinearLayoutManager(activity);
		lvmainpage.setLayoutManager(adapter_layoutManager);
		lvmainpage.setItemAnimator(new DefaultItemAnimator());
		lvmainpage.setAdapter(adapter);

		// Ticks are ignored; only onFinish matters, so the system bars are hidden once, one second
		// after creation.
		timer = new CountDownTimer(1000, 100) {
			public void onTick(long millisUntilFinished) {

			}

			public void onFinish() {
				hideSystemUI();
			}

		}.start();
		// Taps go through RecyclerItemClickListener; long presses do nothing.
		lvmainpage.addOnItemTouchListener(new RecyclerItemClickListener(activity, lvmainpage,
				new RecyclerItemClickListener.OnItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {

						// Only row 0 of section 0 opens NivedanActivity; every other row, in any
						// section, goes to one of two readers chosen by the "appmode" preference.
						if (ps == 0) {
							if(position == 0) {
								Intent master_list_intent = new Intent(activity,
										NivedanActivity.class);

								// commit() writes synchronously before startActivity, so the
								// selection is stored by the time the next screen starts;
								// historyinsidevarta_pos is set to 0 and both flags to false.
								SharedPreferences.Editor edt = seekpref.edit();
								edt.putInt("insidevarta_pos", position);
								edt.putInt("historyinsidevarta_pos", 0);
								edt.putString("title", listarray[position]);
								edt.putBoolean("firsttimepref", false);
								edt.putBoolean("onstoppref", false);
								edt.commit();
								// The index also travels as the "position" extra, duplicating
								// insidevarta_pos.
								master_list_intent.putExtra("position", position);
								startActivity(master_list_intent);
								overridePendingTransition(R.anim.slid_in,
										R.anim.slid_out);
							}
							else {

								// Only the exact value "rich" chooses vachCahnamrutViewActivity;
								// any other value, or a missing key, chooses
								// CopyOfvachCahnamrutViewActivity.
								if(seekpref.getString("appmode", "").equals("rich")){
									Intent master_list_intent = new Intent(activity,
											vachCahnamrutViewActivity.class);

									SharedPreferences.Editor edt = seekpref.edit();
									edt.putInt("insidevarta_pos", position);
									edt.putInt("historyinsidevarta_pos", 0);
									edt.putString("title", listarray[position]);
									edt.putBoolean("firsttimepref", false);
									edt.putBoolean("onstoppref", false);
									edt.commit();
									master_list_intent.putExtra("position", position);
									startActivity(master_list_intent);
									// The rich reader opens with the right-slide animations, the
									// other two targets with the slid_in pair.
									overridePendingTransition(R.anim.anim_slide_in_right,
											R.anim.anim_slide_out_right);
								}else{
									Intent master_list_intent = new Intent(activity,
											CopyOfvachCahnamrutViewActivity.class);

									// This branch leaves "historyinsidevarta_pos" holding whatever
									// was stored before.
									SharedPreferences.Editor edt = seekpref.edit();
									edt.putInt("insidevarta_pos", position);
									edt.putString("title", listarray[position]);
									edt.putBoolean("firsttimepref", false);
									edt.putBoolean("onstoppref", false);
									edt.commit();
									master_list_intent.putExtra("position", position);
									startActivity(master_list_intent);
									overridePendingTransition(R.anim.slid_in,
											R.anim.slid_out);
								}


							}
						} else{
							// Same two-way choice for every row of the other sections, with the
							// same preference writes as the matching branches above.
							if(seekpref.getString("appmode", "").equals("rich")){
								Intent master_list_intent = new Intent(activity,
										vachCahnamrutViewActivity.class);

								SharedPreferences.Editor edt = seekpref.edit();
								edt.putInt("insidevarta_pos", position);
								edt.putInt("historyinsidevarta_pos", 0);
								edt.putString("title", listarray[position]);
								edt.putBoolean("firsttimepref", false);
								edt.putBoolean("onstoppref", false);
								edt.commit();
								master_list_intent.putExtra("position", position);
								startActivity(master_list_intent);
								overridePendingTransition(R.anim.anim_slide_in_right,
										R.anim.anim_slide_out_right);
							}else{
								Intent master_list_intent = new Intent(activity,
										CopyOfvachCahnamrutViewActivity.class);

								SharedPreferences.Editor edt = seekpref.edit();
								edt.putInt("insidevarta_pos", position);
								edt.putString("title", listarray[position]);
								edt.putBoolean("firsttimepref", false);
								edt.putBoolean("onstoppref", false);
								edt.commit();
								master_list_intent.putExtra("position", position);
								startActivity(master_list_intent);
								overridePendingTransition(R.anim.slid_in,
										R.anim.slid_out);
							}

						}

					}

					@Override
					public void onItemLongClick(View view, int position) {

					}
				}));

		// The home button behaves exactly like the back key, ending on MainActivity.
		imagbtnhome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Request permission for Android >=13
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

			String[] permissions = {android.Manifest.permission.POST_NOTIFICATIONS};
			checkPermissionsForPostNotifications(permissions);

		}
	}

	@SuppressLint("NewApi")
	private void hideSystemUI() {
		// Hides the navigation and status bars and lets the layout extend under them; with
		// IMMERSIVE an edge swipe brings the bars back and they stay until this is called again.
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_IMMERSIVE
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_FULLSCREEN);
	}


	@Override
	public void onBackPressed() {
		// After super.onBackPressed(), MainActivity is started explicitly and this screen
		// finished, so back always lands on MainActivity.
		super.onBackPressed();
		Intent back_to_category = new Intent(activity, MainActivity.class);
		startActivity(back_to_category);
		finish();
		overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);

	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("VachnamrutlistActivity   onResume()...");
		// Re-applies the full-screen flags each time the screen returns to the foreground.
		hideSystemUI();
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("VachnamrutlistActivity   onPause()...");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("VachnamrutlistActivity   onDestroy()...");

	}


	@Override
	protected void onStart() {
		super.onStart();
		// Each counting screen raises the shared counter when it starts; recording the new value
		// lets onStop detect whether another such screen started since.
		LauncherActivity.sessionDepth++;
		tempSession = LauncherActivity.sessionDepth;

	}


	@Override
	protected void onStop() {
		super.onStop();

		// When moving to another screen, that screen's onStart runs before this onStop, so if it
		// counts itself the values differ. Example: this screen starts at depth 3; opening a
		// counting screen makes it 4 and nothing is posted; pressing home leaves it 3 and a
		// logged-in user's position is posted.
		if(LauncherActivity.sessionDepth == tempSession && apploginpref.getBoolean("vachnamrutapploginpref",false)) {
			// Resetting to 0 restarts counting for the next time the app comes to the foreground.
			LauncherActivity.sessionDepth = 0;

			JSONObject jsonObj = new JSONObject();
			Common.jsonPut(jsonObj, "msg", "set_last_position");
			Common.jsonPut(jsonObj, "user_id", apploginpref.getString("user_id", ""));
			Common.jsonPut(jsonObj, "accesstoken", apploginpref.getString("accesstoken", ""));
			Common.jsonPut(jsonObj, "chapter_index", scrollpef.getString("chapter_index", ""));
			// The stored int is widened to float before formatting, so 42 is sent as "42.0".
			Common.jsonPut(jsonObj, "scroll_percentage", Float.toString(scrollpef.getInt("bhagonescroll", 0)));

			// The JSON text is handed to Common.excutePost; its result is not used here.
			Common.excutePost(jsonObj.toString());

		}
	}

	/**
	 * Collects only the permissions not yet granted and asks for them in one request, so no dialog
	 * appears when all are granted; the request code routes the answer to
	 * onRequestPermissionsResult.
	 */
	private void checkPermissionsForPostNotifications(String[] v_permissions) {
		List<String> permissions_list = new ArrayList<>();

		for(String permission : v_permissions){
			if(ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED){
				permissions_list.add(permission);
			}
		}
		if(!permissions_list.isEmpty()){
			ActivityCompat.requestPermissions(VachnamrutlistActivity.this, permissions_list.toArray(
					new String[permissions_list.size()]), POST_NOTIFICATIONS_PERMISSIONS);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == POST_NOTIFICATIONS_PERMISSIONS) {
			// An empty result array means the request was interrupted before the user answered,
			// which is only logged.
			if (grantResults.length > 0) {
				Log.d(TAG, "@@@@@ onRequestPermissionsResult, postNotificationsPermissions, if...");
				// Below API 33 this stays PERMISSION_GRANTED, so the granted branch is logged.
				int permissions_state = PackageManager.PERMISSION_GRANTED;
				// The current permission state is read back rather than taken from grantResults.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					permissions_state = ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS);
				}
				if (permissions_state == PackageManager.PERMISSION_GRANTED) {
					Log.d(TAG, "@@@@@ onRequestPermissionsResult, postNotificationsPermissions, permission granted...");
				} else {
					Log.d(TAG, "@@@@@ onRequestPermissionsResult, postNotificationsPermissions, permission not granted...");
				}
			} else {
				Log.d(TAG, "@@@@@ onRequestPermissionsResult, postNotificationsPermissions, else...");
			}
		}
	}


}
