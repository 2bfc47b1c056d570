/*
 * Shows the fixed list from vishanukramanika_list_array under a set header and opens
 * VishanukramanikaSeprateActivity for the tapped row. The row index is handed over only through
 * the "vishnukramnika_pos" key in the "prefforstore" preferences, not as an intent extra. It
 * counts itself in LauncherActivity.sessionDepth in onStart and, in onStop, posts a logged-in
 * user's last position when no other counting screen has started since. Back always returns to
 * MainActivity.
 */
package com.talmetia.vachnamrut;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;

public class VishanukramanikaListActivity extends Activity {

	Activity activity;
	String[] bhagonearray;
	RecyclerView lvMenu;
	TLazyAdapter adapter;
	SharedPreferences seekpref;
	TextView textViewheadercount;
	Typeface tf;
	CountDownTimer timer;
	SharedPreferences apploginpref;
	SharedPreferences scrollpef;
	/**
	 * Copy of the shared counter taken in onStart and compared in onStop.
	 */
	int tempSession = LauncherActivity.sessionDepth;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meghamenu);

		// The second call replaces the first flag set; the timer below switches to full screen a
		// second later.
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_VISIBLE);
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

		activity = this;

		lvMenu = findViewById(R.id.lvMeghaMenu);
		textViewheadercount = findViewById(R.id.textViewheadercount);

		bhagonearray = getResources().getStringArray(R.array.vishanukramanika_list_array);

		tf = Typeface
				.createFromAsset(getAssets(), "SHRUTIB.TTF");
		textViewheadercount.setTypeface(tf);
		textViewheadercount.setText("વિષયાનુક્રમણિકા");

		seekpref = this.getSharedPreferences("prefforstore", Context.MODE_PRIVATE);
		apploginpref = activity.getSharedPreferences("apploginpref",Context.MODE_PRIVATE);
		scrollpef= activity.getSharedPreferences("prefforscroll", Context.MODE_PRIVATE);

		adapter = new TLazyAdapter(activity, bhagonearray);
		LinearLayoutManager adapter_layoutManager = new LinearLayoutManager(this);
		lvMenu.setLayoutManager(adapter_layoutManager);
		lvMenu.setItemAnimator(new DefaultItemAnimator());
		lvMenu.setAdapter(adapter);

		// Ticks do nothing; onFinish hides the system bars once, one second after creation, and no
		// onResume here hides them again.
		timer = new CountDownTimer(1000, 100) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				hideSystemUI();
			}

		}.start();

		lvMenu.addOnItemTouchListener(new RecyclerItemClickListener(activity, lvMenu,
				new RecyclerItemClickListener.OnItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {

						Intent chapterview_intent = new Intent(activity, VishanukramanikaSeprateActivity.class);

						// commit() writes synchronously, so the index is stored before the next
						// screen starts; the intent itself carries no extras.
						SharedPreferences.Editor edt = seekpref.edit();
						edt.putInt("vishnukramnika_pos", position);
						edt.commit();

						startActivity(chapterview_intent);

					}

					@Override
					public void onItemLongClick(View view, int position) {


					}
				}));


		
	}
	
	@SuppressLint("NewApi")
	private void hideSystemUI() {
		
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_IMMERSIVE
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_FULLSCREEN);

	}


	@Override
	protected void onStart() {
		super.onStart();
		// Raises the shared counter on every start and records the new value for onStop.
		LauncherActivity.sessionDepth++;
		tempSession = LauncherActivity.sessionDepth;

	}


	@Override
	protected void onStop() {
		super.onStop();

		// Equality means no counting screen started after this one, as when the app leaves the
		// foreground; chapter and scroll values come from "prefforscroll", and the scroll int is
		// sent as a float string, for example 12 as "12.0".
		if(LauncherActivity.sessionDepth == tempSession &&
				apploginpref.getBoolean("vachnamrutapploginpref",false)){
			LauncherActivity.sessionDepth = 0;

			JSONObject jsonObj = new JSONObject();
			Common.jsonPut(jsonObj, "msg", "set_last_position");
			Common.jsonPut(jsonObj, "user_id", apploginpref.getString("user_id", ""));
			Common.jsonPut(jsonObj, "accesstoken", apploginpref.getString("accesstoken", ""));
			Common.jsonPut(jsonObj, "chapter_index", scrollpef.getString("chapter_index", ""));
			Common.jsonPut(jsonObj, "scroll_percentage", Float.toString(scrollpef.getInt("bhagonescroll", 0)));

			Common.excutePost(jsonObj.toString());
		}
	}


	@Override
	public void onBackPressed() {
		// After super.onBackPressed(), MainActivity is started and this screen finished, so back
		// always lands on MainActivity.
		super.onBackPressed();
		Intent back_to_category = new Intent(activity, MainActivity.class);
		startActivity(back_to_category);
		finish();
		overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);

	}


}
