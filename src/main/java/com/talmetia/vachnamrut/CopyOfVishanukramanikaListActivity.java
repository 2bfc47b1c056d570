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
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.vachnamrut.adapter.DBHandler;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Second subject index (MainActivity tile 15). The list and the page of the tapped row are shown
 * in this one screen, as VishanukramanikaListActivity and VishanukramanikaSeprateActivity show
 * them. A link on the page stores its target under the "...copy" keys, which
 * vachCahnamrutViewActivity reads and clears, and opens that reader.
 */
public class CopyOfVishanukramanikaListActivity extends Activity {

	Activity activity;
	String[] bhagonearray, vartalistenglish;
	RecyclerView lvMenu;
	TLazyAdapter adapter;
	TextView textViewheadercount;
	WebView wvdetail;
	SharedPreferences seekpref, apploginpref, scrollpef;
	ArrayList<String> itemEngNote;
	DBHandler dbHandler;
	SQLiteDatabase db;
	String temp = "";
	/**
	 * True while a page (not the list) is shown; back then returns to the list.
	 */
	boolean pageShown = false;
	int tempSession = LauncherActivity.sessionDepth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		bhagonearray = getResources().getStringArray(R.array.vishanukramanika_list_array);
		vartalistenglish = getResources().getStringArray(R.array.vishanukramanika_htmlarray);
		seekpref = getSharedPreferences("prefforstore", MODE_PRIVATE);
		apploginpref = getSharedPreferences("apploginpref", MODE_PRIVATE);
		scrollpef = getSharedPreferences("prefforscroll", MODE_PRIVATE);
		showList();
	}

	private void showList() {
		pageShown = false;
		setContentView(R.layout.meghamenu);
		lvMenu = findViewById(R.id.lvMeghaMenu);
		textViewheadercount = findViewById(R.id.textViewheadercount);
		textViewheadercount.setTypeface(Typeface.createFromAsset(getAssets(), "SHRUTIB.TTF"));
		textViewheadercount.setText("વિષયાનુક્રમણિકા");

		adapter = new TLazyAdapter(activity, bhagonearray);
		lvMenu.setLayoutManager(new LinearLayoutManager(this));
		lvMenu.setItemAnimator(new DefaultItemAnimator());
		lvMenu.setAdapter(adapter);
		lvMenu.addOnItemTouchListener(new RecyclerItemClickListener(activity, lvMenu,
				new RecyclerItemClickListener.OnItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						showPage(position);
					}

					@Override
					public void onItemLongClick(View view, int position) {
					}
				}));
	}

	private void showPage(int position) {
		pageShown = true;
		setContentView(R.layout.separatemenuitem);
		wvdetail = (WebView) findViewById(R.id.wvMeghaMenu);
		getNoteData();
		wvdetail.setWebViewClient(new CopyWebViewClient());
		wvdetail.loadUrl("file:///android_asset/" + vartalistenglish[position]);
	}

	/**
	 * Column 1 (FilepathEng) of every notebook1 row in query order; a name's index is its
	 * insidevarta_pos.
	 */
	private void getNoteData() {
		itemEngNote = new ArrayList<String>();
		dbHandler = new DBHandler(this);
		db = dbHandler.getReadableDatabase();
		Cursor cursor = db.query("notebook1", null, null, null, null, null, null);
		startManagingCursor(cursor);
		while (cursor.moveToNext()) {
			itemEngNote.add(cursor.getString(1));
		}
	}

	private class CopyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The text after the first '?' is the scroll target; with no '?', temp keeps its value.
			String[] temp1 = url.split("\\?");
			if (temp1.length > 1) {
				temp = temp1[1];
			}
			SharedPreferences.Editor ed = seekpref.edit();
			ed.putBoolean("vishaynamnukatempbooleancopy", true);
			ed.putString("vishaynamnukatempvaluecopy", temp);
			// compare against the page name after the "file:///android_asset/" prefix
			for (int i = 0; i < itemEngNote.size(); i++) {
				if (itemEngNote.get(i).equals(temp1[0].substring(22))) {
					ed.putInt("insidevarta_pos", i);
				}
			}
			ed.putBoolean("firsttimepref", true);
			ed.commit();
			startActivity(new Intent(activity, vachCahnamrutViewActivity.class));
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			wvdetail.loadUrl("javascript:androidResponse();void(0)");
			wvdetail.loadUrl("javascript:scrolldiv('" + temp + "')");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		LauncherActivity.sessionDepth++;
		tempSession = LauncherActivity.sessionDepth;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only when no other activity started after this one, and for a logged-in user, is the
		// last position posted and the counter reset.
		if (LauncherActivity.sessionDepth == tempSession
				&& apploginpref.getBoolean("vachnamrutapploginpref", false)) {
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
		if (pageShown) {
			showList();
			return;
		}
		// MainActivity finished when it opened this screen, so back starts it again.
		super.onBackPressed();
		startActivity(new Intent(activity, MainActivity.class));
		finish();
		overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
	}
}
