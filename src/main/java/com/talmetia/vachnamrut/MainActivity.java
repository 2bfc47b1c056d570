/*
 * Shows the app's home list of book sections in a RecyclerView. On a tap it commits the chosen
 * section and reset reading positions to the "prefforstore" preferences, then starts the matching
 * list or reader activity and finishes itself. A settings popup menu leads to note and bookmark
 * dialogs through Common, a comment viewer, a search-history dialog, sharing, sync and history.
 * The comment viewer runs on an AsyncTask that downloads every comment, names each one's chapter
 * from the local notebook1 table and orders replies beneath their parents before showing a dialog.
 * onStart and onStop share LauncherActivity.sessionDepth to decide when to post the last reading
 * position for a logged-in user.
 */
package com.talmetia.vachnamrut;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.vachnamrut.adapter.AllCommentLazyAdapter;
import com.talmetia.vachnamrut.adapter.AllWebServiceReader;
import com.talmetia.vachnamrut.adapter.DBHandler;
import com.talmetia.vachnamrut.adapter.GetSetforComment;
import com.talmetia.vachnamrut.adapter.GridViewAdapter;
import com.talmetia.vachnamrut.adapter.SearchPaginationAdapter;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity implements OnClickListener {


	public static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * Request code passed to requestPermissions in checkPermissionStorage and matched again in
	 * onRequestPermissionsResult.
	 */
	public static final int MULTIPLE_PERMISSIONS = 10;

	ListView lvcomment;
	Button btnaddcomment;
	Activity activity;
	EditText edtsearchtext;
	DBHandler dbHandler;
	LinearLayout llinfo;
	/**
	 * Shared by the comment-loading and comment-posting tasks; each creates a new dialog in
	 * onPreExecute and dismisses it in onPostExecute.
	 */
	ProgressDialog pd;
	/**
	 * Created only in getcommentdatalist; postcomment reads it without creating it, so a post
	 * depends on the comment list having been loaded first.
	 */
	AllWebServiceReader aws;

	
	Dialog addcommentdialog,searchdialog;
	PopupMenu popupMenu;
	ImageButton imgbtndownloadmanager, imgbtnsetting,login_man_btn;
	GridViewAdapter customGridAdapter;
	String[] titleArray,ashArray;
	RecyclerView gridvarta;
	Intent i;
	EditText editname, editemail, editcomment;
	/**
	 * commentlist keeps comments in server order, copyarraylist is a snapshot of it, and
	 * parentarraylist (next line) holds the reply-ordered list that the comment dialog shows.
	 */
	ArrayList<GetSetforComment> commentlist,copyarraylist;
	ArrayList<GetSetforComment> parentarraylist;
	/**
	 * Rebuilt from notebook1 on every comment load and indexed by the saved "insidevarta_pos" to
	 * find the current chapter's file name.
	 */
	ArrayList<ChapterDetail> ChapterDetailArrayList;
	ArrayList<String> noteText;
	SQLiteDatabase db;
	/**
	 * Tab index handed to Common.tabforalldialog: 0 from the book menu item, 1 from the note-list
	 * item.
	 */
	int mypos = 0;
	SharedPreferences apploginpref;
	/**
	 * Filled by postcomment from the response's "status" field and checked on the UI thread after
	 * the post task ends.
	 */
	String postStatus;
	SharedPreferences seekpref,scrollpef;
	ContextThemeWrapper themedContext;
	String accesstokenvalidornot = "";
	int length = 0;

	@SuppressLint({ "InlinedApi", "ResourceAsColor" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Keeps the screen on and goes full screen; the second setSystemUiVisibility call replaces
		// the whole flag value set by the first, so only the light-status-bar flag remains.
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

		activity = this;
		

		// Three preference files are used: "apploginpref" for login state, user id and access
		// token; "prefforstore" for navigation and reading positions; "prefforscroll" for the
		// scroll data sent in onStop.
		apploginpref = getSharedPreferences("apploginpref", Context.MODE_PRIVATE);

		seekpref = activity.getSharedPreferences("prefforstore", Context.MODE_PRIVATE);
		scrollpef = activity.getSharedPreferences("prefforscroll", Context.MODE_PRIVATE);
		
		// Progress and alert dialogs are built on this wrapper so that they take the Holo light
		// dialog theme.
		themedContext = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		gridvarta = findViewById(R.id.gridView);
		llinfo = findViewById(R.id.llinfo);
		login_man_btn = findViewById(R.id.login_man_btn);
		imgbtnsetting = findViewById(R.id.imgbtnsetting);
		imgbtndownloadmanager = findViewById(R.id.imgbtndownloadmanager);

		// titleArray backs the list rows and supplies the saved title for positions 1 and 13;
		// ashArray supplies the title for position 10.
		titleArray = getResources().getStringArray(R.array.main_title_array);
		ashArray = getResources().getStringArray(R.array.ashlali_list_array);



		customGridAdapter = new GridViewAdapter(activity, titleArray);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
		gridvarta.setLayoutManager(mLayoutManager);
		gridvarta.setItemAnimator(new DefaultItemAnimator());

		gridvarta.setAdapter(customGridAdapter);
		// The popup menu has to exist before the settings button's listener is attached below,
		// because onClick calls popupMenu.show() directly.
		popmenuadd();
		// From Android 6 onward, any missing permission is requested here, and the answer arrives
		// later in onRequestPermissionsResult; the return value only decides whether to log.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!checkPermissionStorage()) {
				Log.i("granted", "granted");
			}
		}

		login_man_btn.setOnClickListener(this);
		llinfo.setOnClickListener(this);
		imgbtnsetting.setOnClickListener(this);
		imgbtndownloadmanager.setOnClickListener(this);

		// Every branch writes its navigation keys with commit(), which is synchronous, before
		// starting the next screen, so the new activity reads the updated values; it then finishes
		// this screen and plays a slide animation.
		gridvarta.addOnItemTouchListener(new RecyclerItemClickListener(activity, gridvarta, new RecyclerItemClickListener.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int i) {

				Log.i(TAG, "onItemClick() called with, arg2 = [" + i + "], AppMode = [" + seekpref.getString("appmode", "") + "]");
				// Position 0 resets every saved inside and history position and opens the chapter
				// list at section 0.
				if (i == 0) {
					Log.d(TAG, "%%%%% 1");
					SharedPreferences.Editor edt4 = seekpref.edit();
					edt4.putInt("insidevarta_pos", 0);
					edt4.putInt("historyinsidevarta_pos", 0);
					edt4.putInt("main_list_pos", 0);
					edt4.putBoolean("firsttimepref", false);
					
					edt4.commit();
					Intent intent = new Intent(activity, VachnamrutlistActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.slid_in, R.anim.slid_out);

				} else if (i == 1) {
					Log.d(TAG, "%%%%% 2");
					if (seekpref.getString("appmode", "").equals("rich")) {
						Log.d(TAG, "%%%%% 3");
						Intent intent = new Intent(activity, vachCahnamrutViewActivity.class);
						SharedPreferences.Editor edt4 = seekpref.edit();
						edt4.putInt("insidevarta_pos", 0);
						edt4.putInt("historyinsidevarta_pos", 0);
						edt4.putInt("main_list_pos", 1);
						edt4.putString("title", titleArray[i]);

						edt4.putBoolean("firsttimepref", false);

						edt4.commit();
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
					} else {
						Log.d(TAG, "%%%%% 4");
						Intent intent = new Intent(activity, CopyOfvachCahnamrutViewActivity.class);
						SharedPreferences.Editor edt4 = seekpref.edit();
						edt4.putInt("insidevarta_pos", 0);
						edt4.putInt("historyinsidevarta_pos", 0);
						edt4.putInt("main_list_pos", 1);
						edt4.putBoolean("firsttimepref", false);
						edt4.putString("title", titleArray[i]);

						edt4.commit();
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
					}

				} else if (i == 10) {
					Log.d(TAG, "%%%%% 5");
					if (seekpref.getString("appmode", "").equals("rich")) {
						Log.d(TAG, "%%%%% 6");
						Intent intent = new Intent(activity, vachCahnamrutViewActivity.class);
						SharedPreferences.Editor edt4 = seekpref.edit();
						edt4.putInt("insidevarta_pos", 0);
						edt4.putInt("historyinsidevarta_pos", 0);

						edt4.putInt("main_list_pos", 10);
						// Position 10 takes its title from ashArray[0] (the section's first chapter), in
						// both modes.
						edt4.putString("title", ashArray[0]);

						edt4.putBoolean("firsttimepref", false);
						

						edt4.commit();
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
					} else {
						Log.d(TAG, "%%%%% 7");
						Intent intent = new Intent(activity, CopyOfvachCahnamrutViewActivity.class);
						SharedPreferences.Editor edt4 = seekpref.edit();
						edt4.putInt("insidevarta_pos", 0);
						edt4.putInt("historyinsidevarta_pos", 0);
						edt4.putInt("main_list_pos", 10);
						edt4.putString("title", ashArray[0]);

						edt4.putBoolean("firsttimepref", false);
						

						edt4.commit();
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
					}

				} else if (i == 13) {
					Log.d(TAG, "%%%%% 8");
					if (seekpref.getString("appmode", "").equals("rich")) {
						Log.d(TAG, "%%%%% 9");
						Intent intent = new Intent(activity, vachCahnamrutViewActivity.class);
						SharedPreferences.Editor edt4 = seekpref.edit();
						edt4.putInt("insidevarta_pos", 0);
						edt4.putInt("historyinsidevarta_pos", 0);
						edt4.putInt("main_list_pos", 13);
						edt4.putString("title", titleArray[i]);

						edt4.putBoolean("firsttimepref", false);
						

						edt4.commit();
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
					} else {
						Log.d(TAG, "%%%%% 10");
						Intent intent = new Intent(activity, CopyOfvachCahnamrutViewActivity.class);
						SharedPreferences.Editor edt4 = seekpref.edit();
						edt4.putInt("insidevarta_pos", 0);
						edt4.putInt("historyinsidevarta_pos", 0);
						edt4.putInt("main_list_pos", 13);
						edt4.putString("title", titleArray[i]);

						edt4.putBoolean("firsttimepref", false);
						

						edt4.commit();
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
					}

				} else if (i == 14) {
					Log.d(TAG, "%%%%% 11");
					Intent intent = new Intent(activity, VishanukramanikaListActivity.class);

					SharedPreferences.Editor edt4 = seekpref.edit();
					edt4.putInt("insidevarta_pos", 0);
					edt4.putInt("main_list_pos", 14);
					edt4.putBoolean("firsttimepref", false);
					

					edt4.commit();
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.slid_in, R.anim.slid_out);

				} else if (i == 15) {
					Log.d(TAG, "%%%%% 12");
					Intent intent = new Intent(activity, CopyOfVishanukramanikaListActivity.class);

					SharedPreferences.Editor edt4 = seekpref.edit();
					edt4.putBoolean("firsttimepref", false);

					edt4.commit();
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.slid_in, R.anim.slid_out);

				} else {
					Log.d(TAG, "%%%%% 13");
					Intent intent = new Intent(activity, VachnamrutlistActivity.class);
					SharedPreferences.Editor edt4 = seekpref.edit();
					edt4.putInt("main_list_pos", i);

					edt4.putBoolean("firsttimepref", false);

					edt4.commit();
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.slid_in, R.anim.slid_out);

				}

			}

			// Long presses on the main list are ignored.
			@Override
			public void onItemLongClick(View view, int position) {

			}
		}));

	}

	@Override
	public void onClick(View v) {
		if (v == login_man_btn) {
			Intent myIntent = null;

			
				// The profile screen opens whatever the login state, and the flag is committed
				// before the activity starts.
				myIntent = new Intent(this, UserProfileActivity.class);
				
				SharedPreferences.Editor e2 = seekpref.edit();
				e2.putBoolean("maintologincheck", true);
				e2.commit();
			startActivity(myIntent);
			overridePendingTransition(R.anim.fb_slide_in_from_right, R.anim.fb_forward);
		}

		
		if (v == llinfo) {
			Intent intent = new Intent(activity, InfoActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_enter, R.anim.slide_outer);
		}

		if (v == imgbtnsetting) {
			popupMenu.show();
		}

		if (v == imgbtndownloadmanager) {
			Intent intent = new Intent(activity, DownloadmanagerActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.fb_slide_in_from_right, R.anim.fb_forward);

		}

	}

	/**
	 * Builds the settings menu with item ids 1 to 6 and 9, anchored to the settings button; the
	 * click listener dispatches on those ids.
	 */
	protected void popmenuadd() {

		popupMenu = new PopupMenu(this, findViewById(R.id.imgbtnsetting));
		popupMenu.getMenu().add(Menu.NONE, 1, Menu.NONE, R.string.action_viewbook);
		popupMenu.getMenu().add(Menu.NONE, 2, Menu.NONE, R.string.action_notelist);
		popupMenu.getMenu().add(Menu.NONE, 3, Menu.NONE, R.string.action_comments);
		popupMenu.getMenu().add(Menu.NONE, 4, Menu.NONE, R.string.shareapp);
		popupMenu.getMenu().add(Menu.NONE, 5, Menu.NONE, R.string.search);
		popupMenu.getMenu().add(Menu.NONE, 6, Menu.NONE, R.string.Sync);
		popupMenu.getMenu().add(Menu.NONE, 9, Menu.NONE, R.string.action_history);
		
		
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {

				switch (item.getItemId()) {


				// Items 1 and 2 open the shared Common tab dialog on tab 0 (book) or tab 1
				// (notes).
				case 1:
					mypos = 0;
					Common.tabforalldialog(activity, seekpref,apploginpref, mypos);

					break;

				case 2:
					mypos = 1;
					Common.tabforalldialog(activity, seekpref,apploginpref, mypos);
					break;

				case 3:
					commentdialog();
					break;
				case 4:
					// Sharing needs an active, available and connected network; without one, only
					// a toast is shown.
					ConnectivityManager conMgrShare = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					if (conMgrShare.getActiveNetworkInfo() != null && conMgrShare.getActiveNetworkInfo().isAvailable() && conMgrShare.getActiveNetworkInfo().isConnected()) {
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
						String source = "Vachanamrut Rahsyarth - Download Android Application via  http://goo.gl/example";

						shareIntent.putExtra(Intent.EXTRA_TEXT, source);
						startActivity(Intent.createChooser(shareIntent, "Share Using..."));
					} else {
						Toast.makeText(getApplicationContext(), "We can't work without Internet connection.", Toast.LENGTH_LONG).show();
					}

					break;

				case 5:
					// Clears "toggleHistroycheck" with apply(), which writes in the background,
					// before the search dialog is built.
					SharedPreferences.Editor e2 = seekpref.edit();
					e2.putBoolean("toggleHistroycheck", false);
					e2.apply();
					SearchInChapterDialog();
					break;

				case 6:

					// Sync needs both the saved login flag and a connected network;
					// "progressdialogflag" is committed before Common.SyncData runs.
					if (apploginpref.getBoolean("vachnamrutapploginpref", false)) {
						ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
						if (conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isAvailable() && conMgr.getActiveNetworkInfo().isConnected()) {

							SharedPreferences.Editor edt1 = seekpref.edit();
							edt1.putBoolean("progressdialogflag", true);
							edt1.commit();

							Common.SyncData(activity, seekpref, apploginpref);

						} else {
							Toast.makeText(getApplicationContext(), "No Internet Connection..!!", Toast.LENGTH_LONG).show();
						}
					} else {
						// When the login flag is missing, "Ok" clears every login preference,
						// stores user_id "0" in the emptied file and opens LoginActivity; "Cancel"
						// only closes the alert.
						AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
						builder.setMessage("Please login again!!");
						builder.setCancelable(false);
						builder.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										SharedPreferences.Editor editor = apploginpref.edit();
										editor.clear();
										editor.commit();

										finish();
										accesstokenvalidornot = "";
										SharedPreferences.Editor loginpref = apploginpref.edit();
										loginpref.putString("user_id", "0");
										loginpref.commit();
										Intent intent = new Intent(activity, LoginActivity.class);
										startActivity(intent);
										finish();
									}
								});

						builder.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
									}
								});

						AlertDialog alert = builder.create();
						alert.show();
					}

					break;

				case 7:
					Intent i = new Intent(activity, OtherAppsDetailActivity.class);
					startActivity(i);
					break;
				case 8:
					Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.talmetia.vachnamrut&hl=en"));
					startActivity(rate);
					break;

				case 9:
					Intent i5 = new Intent(activity, HistoryActivity.class);
					startActivity(i5);
					overridePendingTransition(R.anim.fb_slide_in_from_right, R.anim.fb_forward);
					break;
				
				}
				// Returning false reports the menu click as not consumed.
				return false;

			}
		});
	}

	/**
	 * Loads comments only when a connected network exists; otherwise it shows a toast and opens no
	 * dialog.
	 */
	protected void commentdialog() {
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isAvailable() && conMgr.getActiveNetworkInfo().isConnected()) {
			getcommentdata();
		} else {
			Toast.makeText(getApplicationContext(), "No Internet Connection..!!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Opens a full-screen search dialog that lists past searches from searchhistorymaster, newest
	 * first. Entering text records it and opens Searchactivity, tapping a row reopens that search,
	 * and a long press deletes it.
	 */
	protected void SearchInChapterDialog() {
		searchdialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		searchdialog.setContentView(R.layout.searchinmainpage);
		searchdialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

		searchdialog.setCanceledOnTouchOutside(true);
		searchdialog.setCancelable(true);

		edtsearchtext = searchdialog.findViewById(R.id.edtsearchtext);
		// Loads the Gujarati-script font from assets for the search field.
		Typeface font3 = Typeface.createFromAsset(activity.getAssets(), "fonts/Shruti-Bold.ttf");
		edtsearchtext.setTypeface(font3);
		Button btnSearchText = searchdialog.findViewById(R.id.btnSearchText);
		final RecyclerView lvSearch = searchdialog.findViewById(R.id.lvSearch);

		// Stays empty here and is passed to the adapter as its second list.
		ArrayList<ChapterHistory> chapterHistoryArrayList = new ArrayList<>();
		final ArrayList<ChapterHistory> wordHistoryArrayList = new ArrayList<>();
		dbHandler = new DBHandler(activity);
		db = dbHandler.getReadableDatabase();

		// Rows are read by column position in the same order that the insert below names the
		// columns: Varta, vartapos, fileName, ScrollPosition, timestamp, searchword.
		String q = "SELECT * FROM searchhistorymaster ORDER BY timestamp DESC ";
		Cursor res1 = db.rawQuery(q, null);

		while (res1.moveToNext()) {
			ChapterHistory chapterHistory = new ChapterHistory();
			chapterHistory.setVarta(res1.getString(0));
			chapterHistory.setVartapos(res1.getString(1));
			chapterHistory.setFilename(res1.getString(2));
			chapterHistory.setScrollposition(res1.getString(3));
			chapterHistory.setTimestamp(res1.getString(4));
			chapterHistory.setSearchword(res1.getString(5));
			wordHistoryArrayList.add(chapterHistory);
		}

		// With no history rows, the toast is shown but the dialog still opens with an empty list.
		if (wordHistoryArrayList.size() == 0) {
			Toast.makeText(getApplicationContext(), "No Search History found.", Toast.LENGTH_LONG).show();
		}
		final SearchPaginationAdapter searchAdapter = new SearchPaginationAdapter(activity, wordHistoryArrayList, chapterHistoryArrayList);
		lvSearch.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		lvSearch.setItemAnimator(new DefaultItemAnimator());
		lvSearch.setAdapter(searchAdapter);
		// Makes the field focusable on its first touch; returning false lets the EditText still
		// handle the touch itself.
		edtsearchtext.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.setFocusable(true);
				v.setFocusableInTouchMode(true);
				return false;
			}
		});
		btnSearchText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty or whitespace-only input only shows "Enter Text".
				if (!edtsearchtext.getText().toString().trim().equals("")) {

					dbHandler = new DBHandler(activity);
					SQLiteDatabase sqlite5 = dbHandler.getWritableDatabase();

					// insert into searchhistorymaster
					String currentTime = Long.valueOf(System.currentTimeMillis() / 1000).toString();
					// Each new search is stored with fixed placeholder chapter values and a
					// timestamp in whole seconds, for example 1700000000123 ms becomes
					// "1700000000"; the newest-first ordering above depends on this value.
					String strInsert10 = "INSERT OR REPLACE INTO searchhistorymaster(Varta,vartapos,fileName,ScrollPosition,timestamp,searchword) VALUES (?,?,?,?,?,?)";
					Log.i("insertQuery", strInsert10);
					// The stored word is trimmed, but Searchactivity receives the untrimmed text.
					sqlite5.execSQL(strInsert10, new Object[] { "", "0", "gp1.html", Float.toString(0), currentTime, edtsearchtext.getText().toString().trim() });

					Intent i = new Intent(activity, Searchactivity.class);
					i.putExtra("searchtext", edtsearchtext.getText().toString());
					startActivity(i);
					overridePendingTransition(R.anim.slid_in, R.anim.slid_out);

				} else {
					Toast.makeText(activity, "Enter Text", Toast.LENGTH_SHORT).show();
				}

			}
		});

		// Reopens a stored search: the saved scroll position string is parsed as a float and
		// truncated, so "12.7" becomes 12 and "0.0" becomes 0.
		lvSearch.addOnItemTouchListener(new RecyclerItemClickListener(activity, lvSearch, new RecyclerItemClickListener.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int i) {

				SharedPreferences.Editor edt2 = seekpref.edit();
				edt2.putBoolean("onstoppref", false);
				edt2.commit();

				String strScrollPosition = wordHistoryArrayList.get(i).getScrollposition();
				float flScrollPosition = Float.parseFloat(strScrollPosition);
				int iScrollPosition = (int) flScrollPosition;

				int pos = 0;
				// Looks up notebook1 rows whose FilepathEng equals the saved file name and turns
				// column 0 into a zero-based position; for example, "3" becomes 2. With several
				// matches the last one wins, and with none pos stays 0.
				String q3 = "select * from notebook1 where FilepathEng='" + wordHistoryArrayList.get(i).getFilename() + "'";

				@SuppressWarnings("deprecation")
				Cursor res3 = db.rawQuery(q3, null);
				activity.startManagingCursor(res3);

				while (res3.moveToNext()) {
					pos = Integer.parseInt(res3.getString(0));
					pos = pos - 1;
				}

				// Committed synchronously so the search screen can read the chapter position and
				// scroll flags when it starts.
				SharedPreferences.Editor edt1 = seekpref.edit();
				edt1.putInt("insidevarta_pos", pos);
				edt1.putBoolean("firsttimepref", true);
				
				 edt1.putBoolean("maipagescrollpositionflag",true);
				edt1.putInt("bookmarkscrollposition",iScrollPosition);
				edt1.putBoolean("bookmarkscrollpositionflag", true);
				
				
				edt1.commit();
				// Only rich mode starts Searchactivity from a history row; in other modes the
				// preferences are written and nothing is opened.
				if (seekpref.getString("appmode", "").equals("rich")) {
					Intent intent = new Intent(activity, Searchactivity.class);
					intent.putExtra("searchtext", wordHistoryArrayList.get(i).getSearchword());
					startActivity(intent);
					overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
				}

			}

			@Override
			public void onItemLongClick(View view, final int i) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage("Do you want to Delete?");
				builder.setCancelable(false);
				builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						try {
							// The delete matches on searchword, so every stored row with that word
							// leaves the table, while only the tapped entry is removed from the
							// list shown.
							String strDelete = "DELETE FROM searchhistorymaster where searchword=?";
							Log.i("delete", strDelete);
							db.execSQL(strDelete, new Object[] { wordHistoryArrayList.get(i).getSearchword() });
							wordHistoryArrayList.remove(i);

							searchAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				builder.setPositiveButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();

							}
						});

				AlertDialog alert = builder.create();
				alert.show();
			}
		}));

		searchdialog.show();

	}

	/**
	 * Collects each permission in the permissions field that is not yet granted and requests all
	 * of them in one call; returns true only when none is missing.
	 */
	private boolean checkPermissionStorage() {
		int result;
		List<String> listPermissionsNeeded = new ArrayList<>();
		for (String p : permissions) {
			result = ContextCompat.checkSelfPermission(activity, p);
			if (result != PackageManager.PERMISSION_GRANTED) {
				listPermissionsNeeded.add(p);
			}
		}
		if (!listPermissionsNeeded.isEmpty()) {
			ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS);
			return false;
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
		switch (requestCode) {
			case MULTIPLE_PERMISSIONS: {
				if (grantResults.length > 0) {
					{
						int writeExternalStoragePermissions = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
						if (writeExternalStoragePermissions == PackageManager.PERMISSION_GRANTED) {
							Log.d(TAG, "@@@@@ onRequestPermissionsResult, writeExternalStoragePermissions, permission granted...");
						} else {
							Log.d(TAG, "@@@@@ onRequestPermissionsResult, writeExternalStoragePermissions, permission not granted...");
						}
						// Below API 33 this stays PERMISSION_GRANTED, so those devices always log
						// the notification permission as granted.
						int postNotificationsPermissions = PackageManager.PERMISSION_GRANTED;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
							postNotificationsPermissions = ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS);
						}
						if (postNotificationsPermissions == PackageManager.PERMISSION_GRANTED) {
							Log.d(TAG, "@@@@@ onRequestPermissionsResult, postNotificationsPermissions, permission granted...");
						} else {
							Log.d(TAG, "@@@@@ onRequestPermissionsResult, postNotificationsPermissions, permission not granted...");
						}
					}
				}
			}
		}
	}

	/**
	 * A field initializer, so the array is filled when the activity is constructed, before
	 * onCreate calls checkPermissionStorage.
	 */
	String[] permissions = { Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.POST_NOTIFICATIONS };


	/**
	 * Shows a progress dialog, then downloads and orders the comments and reloads the chapters on
	 * a background thread, and finally builds the comment dialog on the UI thread. getNoteData
	 * runs second, so its chapter list, which carries the index column, replaces the one built
	 * during the download.
	 */
	private void getcommentdata() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(themedContext);
				pd.setMessage("Please wait");
				
				pd.setCancelable(false);
				pd.show();

				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {

				getcommentdatalist();
				getNoteData();

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				pd.dismiss();

				Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
				dialog.setContentView(R.layout.commentdialog);
				dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

				dialog.setCanceledOnTouchOutside(true);
				dialog.setCancelable(true);
				btnaddcomment = dialog.findViewById(R.id.btnaddcomment);
				lvcomment = dialog.findViewById(R.id.lvcomment);
				// The add-comment button stays in the layout but is hidden in this viewer.
				btnaddcomment.setVisibility(View.INVISIBLE);

				dialog.show();

				try {
					// If the download failed before parentarraylist was ever assigned, it is still
					// null, and the catch below leaves the dialog with an empty list.
					if (parentarraylist.size() == 0) {
						Toast.makeText(getApplicationContext(), "No Comment Found...!!", Toast.LENGTH_LONG).show();

					} else {
						// The adapter receives the current chapter's file name without ".html",
						// picked by "insidevarta_pos"; for example, "gp1.html" becomes "gp1".
						lvcomment.setAdapter(new AllCommentLazyAdapter(activity, parentarraylist, ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getFileHtml().replace(".html", "")));
					}
				} catch (Exception e) {
				}

			}
		}.execute();

	}

	/**
	 * Fills in the name and email only when both were saved before, under the keys "username" and
	 * "uesremail"; otherwise both fields start empty.
	 */
	protected void addcommentdialog() {
		addcommentdialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		addcommentdialog.setContentView(R.layout.add_comment_dialog);
		addcommentdialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

		addcommentdialog.setCanceledOnTouchOutside(true);
		addcommentdialog.setCancelable(true);

		Button btnpostcomment = addcommentdialog.findViewById(R.id.btnpostcomment);
		editname = addcommentdialog.findViewById(R.id.editname);
		editemail = addcommentdialog.findViewById(R.id.editemail);
		editcomment = addcommentdialog.findViewById(R.id.editcomment);

		if (seekpref.getString("username", "").equals("") || seekpref.getString("uesremail", "").equals("")) {

			editname.setText("");
			editemail.setText("");
		} else {
			editname.setText(seekpref.getString("username", ""));
			editemail.setText(seekpref.getString("uesremail", ""));

		}
		final ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		btnpostcomment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks run in order: login, network, name, email, then comment. The first
				// failure shows its toast, and the name and email are saved only once all checks
				// pass.
				if (apploginpref.getBoolean("vachnamrutapploginpref", false)) {
					if (conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isAvailable() && conMgr.getActiveNetworkInfo().isConnected()) {

						if (!editname.getText().toString().equals("")) {
							if (!editemail.getText().toString().equals("")) {
								if (!editcomment.getText().toString().equals("")) {

									SharedPreferences.Editor edt1 = seekpref.edit();
									edt1.putString("username", editname.getText().toString());
									edt1.putString("uesremail", editemail.getText().toString());
									edt1.commit();

									startThread();
								} else {
									Toast.makeText(getApplicationContext(), "Please Enter your comment.", Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(getApplicationContext(), "Please Enter Email Id ", Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(getApplicationContext(), "Please Enter your name", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(getApplicationContext(), "No Internet Connection..!!", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "You must do login for post comment.", Toast.LENGTH_LONG).show();

				}

			}
		});

		addcommentdialog.show();

	}


	// post comment
	private void startThread() {
		// Posts the comment on a background thread behind a progress dialog, then confirms on the
		// UI thread according to postStatus.
		new AsyncTask<Void, Void, Void>() {

			protected void onPreExecute() {
				pd = new ProgressDialog(themedContext);
				pd.setMessage("Please wait...");
				pd.setCancelable(false);
				pd.show();
			}

			@Override
			protected Void doInBackground(Void... params) {

				try {
					postcomment();

				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				pd.dismiss();

				// postStatus holds the "status" field of the post response. Only "success" closes
				// the dialog and confirms. Any other value, or a failed request, leaves the dialog
				// open with no message.
				if ("success".equals(postStatus)) {
					addcommentdialog.dismiss();

					AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
					builder.setMessage("Comment post successful and will appear after moderation.");
					builder.setCancelable(false);

					builder.setNegativeButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

									dialog.dismiss();
								}
							});

					AlertDialog alert = builder.create();
					alert.show();

				}

			}

		}.execute();

	}

	protected void postcomment() {
		try {
			// Allows network access on the calling thread, which here is the AsyncTask's
			// background thread.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
			StrictMode.setThreadPolicy(policy);
			// A failed post must not find the status of an earlier one.
			postStatus = "";
			// The typed values are URL-encoded, so "&", "#" and other letters arrive as typed.
			String strStream = aws.ReadService("https://comments-host.example/webservice/insert_comments.php?" + "comment_author=" + URLEncoder.encode(editname.getText().toString(), "UTF-8") + "&comment_author_email="
					+ URLEncoder.encode(editemail.getText().toString(), "UTF-8") + "&comment_content=" + URLEncoder.encode(editcomment.getText().toString(), "UTF-8") + "&comment_parent=0&post_name="	+ ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getFileHtml().replace(".html", "") + "&user_id=" + apploginpref.getString("user_id", "") + "&comment_agent=Android");

			// A response that is not JSON or lacks "status" throws here; the catch leaves
			// postStatus as "", so no confirmation appears.
			JSONObject postComment = new JSONObject(strStream);
			postStatus = postComment.getString("status");

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Downloads all comments and fills commentlist, naming each comment's chapter after the
	 * notebook1 title whose file name without ".html" equals the comment's post_name. It then
	 * builds parentarraylist with every reply placed after its parent; any exception stops the
	 * work and leaves the lists as far as they got.
	 */
	protected void getcommentdatalist() {

		commentlist = new ArrayList<>();
		try {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
			StrictMode.setThreadPolicy(policy);
			aws = new AllWebServiceReader();
			String strStream = aws.ReadService("https://comments-host.example/webservice/index.php?data=comments&page=all");
			JSONObject callAllComments = new JSONObject(strStream);

			JSONArray commentdata = callAllComments.getJSONArray("Comments");

			for (int i = 0; i < commentdata.length(); i++) {
				GetSetforComment comment = new GetSetforComment();
				JSONObject jobj = commentdata.getJSONObject(i);

				comment.setComment_ID(jobj.getString("comment_ID"));
				comment.setComment_author(jobj.getString("comment_author"));
				comment.setComment_author_email(jobj.getString("comment_author_email"));
				comment.setComment_date(jobj.getString("comment_date"));
				comment.setComment_content(jobj.getString("comment_content"));
				comment.setComment_parent(jobj.getString("comment_parent"));
				comment.setPost_page(jobj.getString("post_name"));

				// notebook1 is read again for every comment, so when the loop ends
				// ChapterDetailArrayList holds one full copy of the table.
				noteText = new ArrayList<>();

				ChapterDetailArrayList = new ArrayList<>();
				dbHandler = new DBHandler(activity);
				db = dbHandler.getReadableDatabase();
				Cursor Currentdata = db.query("notebook1", null, null, null, null, null, null);
				startManagingCursor(Currentdata);

				while (Currentdata.moveToNext()) {

					// Column 1 is the chapter's HTML file name and column 2 its title (varta).
					String filehtml = Currentdata.getString(1);
					String SubNote = Currentdata.getString(3);
					String varta = Currentdata.getString(2);

					ChapterDetail chapter = new ChapterDetail();

					chapter.setFileHtml(filehtml);
					chapter.setVarta(varta);
					ChapterDetailArrayList.add(chapter);

				}

				
				
				
				for (int j = 0; j < ChapterDetailArrayList.size(); j++) {

					String post_name = jobj.getString("post_name");

					// For example, post_name "gp1" matches file "gp1.html"; a comment with no
					// matching chapter gets no post name set here.
					if (post_name.equals(ChapterDetailArrayList.get(j).getFileHtml().replace(".html", ""))) {
						

						comment.setPost_name(ChapterDetailArrayList.get(j).getVarta());
					}
				}

				commentlist.add(comment);
				
				
			}

			copyarraylist = new ArrayList<>(commentlist);
			parentarraylist = new ArrayList<>();
			// commentidforsub is the id whose replies are being sought, stackdata holds the ids on
			// the path back to the current root, and checkedchild tells whether the last scan
			// placed a new reply.
			int commentidforsub = 0;
			int before = 0;
			ArrayList<Integer> stackdata = null;
			boolean checkedchild = false;

			// order the comments so that every reply follows its parent, walking the reply tree depth-first
			for (int t = 0; t < commentlist.size(); t++) {

				if (commentlist.get(t).getComment_parent().equals("0")) {

					// contains() makes each comment appear once, and it also stops a revisited
					// root from resetting commentidforsub and stackdata while its subtree is still being
					// walked.
					if (!parentarraylist.contains(commentlist.get(t))) {
						parentarraylist.add(commentlist.get(t));
						commentidforsub = Integer.parseInt(commentlist.get(t).getComment_ID());
						stackdata = new ArrayList<Integer>();
					}

					// Finds the first reply to commentidforsub that has not been placed yet,
					// places it and descends into it; t-- makes the outer loop stay on the same
					// root. With no new reply, the walk pops back one level and retries, and it
					// moves on only once the stack is empty. For example, 5 (root), 7 (parent 5),
					// 9 (parent 7) and 8 (parent 5) are placed as 5, 7, 9, 8.
					for (int y = 0; y < commentlist.size(); y++) {

						if (Integer.parseInt(commentlist.get(y).getComment_parent()) == commentidforsub) {

							if (!parentarraylist.contains(commentlist.get(y))) {
								parentarraylist.add(commentlist.get(y));
								stackdata.add(commentidforsub);
								commentidforsub = Integer.parseInt(commentlist.get(y).getComment_ID());
								checkedchild = true;
								break;
							}

						} else {
							checkedchild = false;
						}

					}

					// checkedchild is also set by entries scanned after the last match, so this
					// test relies on the inner loop having broken right after placing a reply.
					if (checkedchild == false) {
						if (stackdata.size() != 0) {
							before = stackdata.get(stackdata.size() - 1);
							commentidforsub = before;
							stackdata.remove(stackdata.get(stackdata.size() - 1));
							t--;
						}
					} else {
						t--;
					}

				}

			}

		}

		catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A comment is placed only if its chain of parents reaches a comment in this list with parent
	 * "0".
	 */
	@Override
	public void onBackPressed() {
		// finishAffinity closes this activity and the ones below it in the task that share its
		// affinity, so Back leaves the app from this screen.
		super.onBackPressed();

		finishAffinity();

		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}

	/**
	 * Rebuilds ChapterDetailArrayList from notebook1, reading column 0 as the index, column 1 as
	 * the file name and column 2 as the title.
	 */
	private void getNoteData() {
		ChapterDetailArrayList = new ArrayList<>();
		dbHandler = new DBHandler(this);
		db = dbHandler.getReadableDatabase();
		Cursor Currentdata = db.query("notebook1", null, null, null, null, null, null);
		startManagingCursor(Currentdata);

		while (Currentdata.moveToNext()) {
			String index = Currentdata.getString(0);

			String filehtml = Currentdata.getString(1);
			String SubNote = Currentdata.getString(3);
			String varta = Currentdata.getString(2);

			ChapterDetail chapter = new ChapterDetail();
			chapter.setIndex(index);
			chapter.setFileHtml(filehtml);

			chapter.setVarta(varta);

			ChapterDetailArrayList.add(chapter);

		}
	}

	/**
	 * Set to the shared depth at construction and again on every onStart; onStop compares the two
	 * values to see whether another screen has raised the counter in the meantime.
	 */
	int tempSession = LauncherActivity.sessionDepth;

	@Override
	protected void onStart() {
		super.onStart();

		// For example, if the depth goes from 0 to 1 here and another activity that also
		// increments it starts, it becomes 2 and this onStop skips posting; if the app is simply
		// left, it is still 1 and the position is posted.
		LauncherActivity.sessionDepth++;
		tempSession = LauncherActivity.sessionDepth;
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Runs only when no later start changed the shared depth and the user is logged in; the
		// counter is then reset to 0 before the last position is sent.
		if ((LauncherActivity.sessionDepth == tempSession) && apploginpref.getBoolean("vachnamrutapploginpref", false)) {
			LauncherActivity.sessionDepth = 0;
			JSONObject set_last_position = new JSONObject();
			Common.jsonPut(set_last_position, "msg", "set_last_position");
			Common.jsonPut(set_last_position, "user_id", apploginpref.getString("user_id", ""));
			Common.jsonPut(set_last_position, "accesstoken", apploginpref.getString("accesstoken", ""));
			Common.jsonPut(set_last_position, "chapter_index", scrollpef.getString("chapter_index", ""));
			// The stored scroll value is an int sent as float text, so 42 is sent as "42.0".
			Common.jsonPut(set_last_position, "scroll_percentage", Float.toString(scrollpef.getInt("bhagonescroll", 0)));
			Common.excutePost(set_last_position.toString());
		}
	}

	
}
