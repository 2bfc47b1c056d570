/*
 * Builds a ChapterDetail list from every notebook1 row and shows it in a RecyclerView through
 * LazydownloadAdapter, with SeparatorDecoration between rows and a home button that closes the
 * screen. onStart and onStop share LauncherActivity.sessionDepth with the app's other screens.
 * Each start raises the counter and remembers the new value. A stop with no later start, for a
 * logged-in user, resets the counter to zero and hands a set_last_position request to
 * Common.excutePost, built from the chapter_index and bhagonescroll values in prefforscroll.
 */
package com.talmetia.vachnamrut;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.vachnamrut.adapter.DBHandler;
import com.talmetia.vachnamrut.adapter.LazydownloadAdapter;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Lists every notebook1 chapter with LazydownloadAdapter, whose rows download or delete the
 * chapter's audio file.
 */
public class DownloadmanagerActivity extends Activity {
	ImageButton imagbtnhome;
	RecyclerView lvdownload;
	LazydownloadAdapter adapter;
	ArrayList<ChapterDetail> ChapterDetailArrayList;
	SharedPreferences scrollpef, apploginpref;
	DBHandler dbHandler;
	SQLiteDatabase db;
	/**
	 * Starts at the shared depth. onStart raises the counter and records the raised value.
	 */
	int tempSession = LauncherActivity.sessionDepth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloadmanager);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

		imagbtnhome = (ImageButton) findViewById(R.id.imagbtnhome);
		lvdownload = (RecyclerView) findViewById(R.id.lvdownload);
		scrollpef = getSharedPreferences("prefforscroll", MODE_PRIVATE);
		apploginpref = getSharedPreferences("apploginpref", MODE_PRIVATE);

		// This must run before the adapter is built, because the adapter is given
		// ChapterDetailArrayList, which stays null until getChapterData fills it.
		getChapterData();
		adapter = new LazydownloadAdapter(this, ChapterDetailArrayList);
		lvdownload.setLayoutManager(new LinearLayoutManager(this));
		lvdownload.setItemAnimator(new DefaultItemAnimator());
		lvdownload.addItemDecoration(new SeparatorDecoration(this, Color.LTGRAY, 1));
		lvdownload.setAdapter(adapter);

		imagbtnhome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The home button only finishes this screen and starts no MainActivity, unlike
				// NivedanActivity's home button, so whatever activity is below it on the back
				// stack shows next.
				finish();
				overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
			}
		});
	}

	/**
	 * Loads every notebook1 row in query order.
	 */
	private void getChapterData() {
		ChapterDetailArrayList = new ArrayList<ChapterDetail>();
		dbHandler = new DBHandler(this);
		db = dbHandler.getReadableDatabase();
		Cursor cur = db.query("notebook1", null, null, null, null, null, null);
		// The activity manages the cursor, so it is not closed here; it follows the activity's
		// lifecycle.
		startManagingCursor(cur);
		while (cur.moveToNext()) {
			ChapterDetail chapter = new ChapterDetail();
			// Columns are read by position: 0 is the index, 1 the html file, 2 the varta and 4 the
			// text file. Column 3 is skipped, so the table's column order has to stay as it is.
			chapter.setIndex(cur.getString(0));
			chapter.setFileHtml(cur.getString(1));
			chapter.setVarta(cur.getString(2));
			chapter.setFileTxt(cur.getString(4));
			ChapterDetailArrayList.add(chapter);
		}
	}

	protected void onStart() {
		super.onStart();
		// The increment comes first so that tempSession holds the value after this screen's own
		// start.
		LauncherActivity.sessionDepth++;
		tempSession = LauncherActivity.sessionDepth;
	}

	protected void onStop() {
		super.onStop();
		// An equal value means no other screen started after this one, so the app is taken to be
		// leaving the foreground.
		if (LauncherActivity.sessionDepth == tempSession
				&& apploginpref.getBoolean("vachnamrutapploginpref", false)) {
			// The reset happens before the post, so the next screen to start counts up from zero
			// again.
			LauncherActivity.sessionDepth = 0;

			JSONObject jsonobj = new JSONObject();
			Common.jsonPut(jsonobj, "msg", "set_last_position");
			Common.jsonPut(jsonobj, "user_id", apploginpref.getString("user_id", ""));
			Common.jsonPut(jsonobj, "accesstoken", apploginpref.getString("accesstoken", ""));
			Common.jsonPut(jsonobj, "chapter_index", scrollpef.getString("chapter_index", ""));
			// The scroll value is stored as an int and sent as float text, so a stored 42 goes out
			// as "42.0", and a missing value goes out as "0.0".
			Common.jsonPut(jsonobj, "scroll_percentage", Float.toString(scrollpef.getInt("bhagonescroll", 0)));
			Common.excutePost(jsonobj.toString());
		}
	}
}
