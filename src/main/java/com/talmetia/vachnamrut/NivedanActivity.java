/*
 * Reads every notebook1 row into ChapterDetail objects, takes the one whose list index equals the
 * saved insidevarta_pos, and shows its title in the SHRUTIB font above its html asset. onStart and
 * onStop share the static LauncherActivity.sessionDepth counter with the other screens. Each start
 * raises the counter and records the new value. On stop, an unchanged value means no later screen
 * has started, and only then, for a logged-in user, is the last reading position posted. The home
 * button opens MainActivity and finishes this screen.
 */
package com.talmetia.vachnamrut;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talmetia.vachnamrut.adapter.DBHandler;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Shows the Nivedan (introduction) chapter: the notebook1 row at insidevarta_pos, its html page in
 * a WebView under a header with its title and a home button.
 */
public class NivedanActivity extends Activity {
	ImageButton imagbtnhome;
	TextView txtnivedantitle;
	WebView wvnivedan;
	SharedPreferences seekpref, scrollpef, apploginpref;
	ArrayList<ChapterDetail> ChapterDetailArrayList;
	DBHandler dbHandler;
	SQLiteDatabase db;
	/**
	 * Starts from the counter's value at construction; onStart overwrites it before onStop can
	 * compare.
	 */
	int tempSession = LauncherActivity.sessionDepth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nivedan);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

		imagbtnhome = (ImageButton) findViewById(R.id.imagbtnhome);
		txtnivedantitle = (TextView) findViewById(R.id.txtnivedantitle);
		wvnivedan = (WebView) findViewById(R.id.wvnivedan);
		seekpref = getSharedPreferences("prefforstore", MODE_PRIVATE);
		scrollpef = getSharedPreferences("prefforscroll", MODE_PRIVATE);
		apploginpref = getSharedPreferences("apploginpref", MODE_PRIVATE);

		// Must run before the get below, which reads the list this fills.
		getChapterData();
		// The position comes from insidevarta_pos (0 for the Nivedan row); an empty notebook1
		// throws here, as in the readers.
		ChapterDetail chapter = ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0));
		txtnivedantitle.setTypeface(Typeface.createFromAsset(getAssets(), "SHRUTIB.TTF"));
		txtnivedantitle.setText(chapter.getVarta());
		wvnivedan.loadUrl("file:///android_asset/" + chapter.getFileHtml());

		imagbtnhome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(NivedanActivity.this, MainActivity.class);
				startActivity(in);
				// Finishing removes this screen from the stack, so back from MainActivity does not
				// return here.
				finish();
				overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
			}
		});
	}

	/**
	 * Loads every notebook1 row in query order; a row's list index is its insidevarta_pos.
	 */
	private void getChapterData() {
		ChapterDetailArrayList = new ArrayList<ChapterDetail>();
		dbHandler = new DBHandler(this);
		db = dbHandler.getReadableDatabase();
		Cursor cur = db.query("notebook1", null, null, null, null, null, null);
		startManagingCursor(cur);
		while (cur.moveToNext()) {
			ChapterDetail chapter = new ChapterDetail();
			chapter.setIndex(cur.getString(0));
			chapter.setFileHtml(cur.getString(1));
			chapter.setVarta(cur.getString(2));
			// Column 3 is not read; the txt asset name comes from column 4.
			chapter.setFileTxt(cur.getString(4));
			ChapterDetailArrayList.add(chapter);
		}
	}

	/**
	 * A screen started after this one raises the counter again, so this screen's recorded value no
	 * longer matches when it stops.
	 */
	protected void onStart() {
		super.onStart();
		LauncherActivity.sessionDepth++;
		tempSession = LauncherActivity.sessionDepth;
	}

	protected void onStop() {
		super.onStop();
		if (LauncherActivity.sessionDepth == tempSession
				&& apploginpref.getBoolean("vachnamrutapploginpref", false)) {
			// Resetting to 0 starts the count afresh for the next visit.
			LauncherActivity.sessionDepth = 0;

			JSONObject jsonobj = new JSONObject();
			Common.jsonPut(jsonobj, "msg", "set_last_position");
			Common.jsonPut(jsonobj, "user_id", apploginpref.getString("user_id", ""));
			Common.jsonPut(jsonobj, "accesstoken", apploginpref.getString("accesstoken", ""));
			Common.jsonPut(jsonobj, "chapter_index", scrollpef.getString("chapter_index", ""));
			// The saved int is sent as a float string, for example 37 becomes "37.0".
			Common.jsonPut(jsonobj, "scroll_percentage", Float.toString(scrollpef.getInt("bhagonescroll", 0)));
			Common.excutePost(jsonobj.toString());
		}
	}
}
