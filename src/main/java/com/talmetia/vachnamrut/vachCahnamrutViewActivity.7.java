package com.talmetia.vachnamrut;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.talmetia.vachnamrut.adapter.DBHandler;
import com.talmetia.vachnamrut.adapter.SearchPaginationAdapter;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Screen that shows a varta in a web view, with in-chapter and whole-book search, search history,
 * audio download and sync of bookmarks, notes and annotations.
 */
public class vachCahnamrutViewActivity extends Activity {
	public static final String TAG;

	ArrayList<String> notetableuseridlist, notetablevartanamelist, notetableindexvaluelist, notetablevartacontentlist, notetablefilepathlist, mp3File_ArrayList, split_mp3File_ArrayList, ss;
	Button btnsearchinchapters, btnsearchinalls, btnsearchcancel;
	ImageButton imgBtn_MediaPlayer_download;
	Activity activity;
	private DownloadManager dm;
	private long downloadReference;
	SharedPreferences seekpref, apploginpref;
	protected String FOLDER_NAME;
	EditText edtsearchtext;
	DBHandler dbHandler;
	ToggleButton toggleHistory;
	ArrayList<ChapterDetail> ChapterDetailArrayList;
	SQLiteDatabase db;
	ObjectAnimator anim;
	String vartaname;
	Runnable run;
	ArrayList<ChapterHistory> multiselect_list1;
	Intent i;
	ObservableWebView wvdetail;

	// =====SYNC DATA TO SERVER=======//
	private void SyncData1(final Activity activity,
	                       final SharedPreferences seekpref,
	                       final SharedPreferences apploginpref) {
		// All six change lists are filled in the background and then sent in one SendDataToServer
		// call, so every list must be collected before the send.
		final ArrayList bookmarkdeletesynclist = new ArrayList<>();
		final ArrayList bookmarkinsertsynclist = new ArrayList<>();
		final ArrayList notedeletesynclist = new ArrayList<>();
		final ArrayList noteinsertsynclist = new ArrayList<>();
		final ArrayList annotationdeletesynclist = new ArrayList<>();
		final ArrayList annotationinsertsynclist = new ArrayList<>();

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {

				// The toast and restart happen only when progressdialogflag is set, so a sync
				// started without the flag runs silently.
				if (seekpref.getBoolean("progressdialogflag", false)) {
					Toast.makeText(activity, "Sync Started..!!",
							Toast.LENGTH_SHORT).show();
				}

				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {

				try {
					Common.getbookmarkinsertsyncdata(activity, apploginpref,
							bookmarkinsertsynclist);
					Common.getbookmarkdeletesyncdata(activity, apploginpref,
							bookmarkdeletesynclist);
					Common.getchapternoteinsertsyncdata(activity, apploginpref,
							noteinsertsynclist);
					Common.gechapternotedeletesyncdata(activity, apploginpref,
							notedeletesynclist);
					Common.getannotationinsertsyncdata(activity, apploginpref,
							annotationinsertsynclist);
					Common.getannotationdeletesyncdata(activity, apploginpref,
							annotationdeletesynclist);
					// Any exception is only printed, and onPostExecute still runs afterwards.
					Common.SendDataToServer(activity, apploginpref,
							annotationdeletesynclist, bookmarkdeletesynclist,
							notedeletesynclist, annotationinsertsynclist,
							bookmarkinsertsynclist, noteinsertsynclist);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {

				super.onPostExecute(aVoid);

				// The flag is cleared before the screen is relaunched, so the relaunched screen
				// does not show the toast or relaunch again for this sync.
				if (seekpref.getBoolean("progressdialogflag", false)) {
					final SharedPreferences.Editor editor = seekpref.edit();
					editor.putBoolean("progressdialogflag", false);
					editor.commit();
					Toast.makeText(activity, "Sync Successfull..!!",
							Toast.LENGTH_LONG).show();
					// Starts a new instance of this screen with the same intent to reload the
					// synced data.
					startActivity(getIntent());
				}

			}
		}.execute();

	}

	private void show_AudioFile_isDownloaded() {
		try {

			// Maps the current chapter's page name to its audio name, for example "x.html" becomes
			// "x.mp3". The download button is hidden when that name is already in the folder
			// listing.
			if (split_mp3File_ArrayList.contains(ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getFileHtml().replace(".html",".mp3"))) {
				imgBtn_MediaPlayer_download.setVisibility(View.GONE);
			} else {
				imgBtn_MediaPlayer_download.setVisibility(View.VISIBLE);

			}

		} catch (Exception e) {
			System.out.println("Error Log At show_AudioFile_isDownloaded(): "+e);
		}
	}

	/**
	 * Rebuilds the sorted full paths and bare file names of everything in FOLDER_NAME.
	 */
	private void getMP3fileName() {
		String location = takeStorageLocation(FOLDER_NAME);

		File[] files = new File(location).listFiles();
		//If this pathname does not denote a directory, then listFiles() returns null.
		try {
			// A null array from listFiles throws here, and the catch below swallows it. Both a
			// null array and an empty folder leave the previous lists unchanged.
			if(files.length!=0) {
				mp3File_ArrayList.clear();
				for (int i = 0; i < files.length; i++) {
					mp3File_ArrayList.add(files[i].getAbsolutePath());

				} Collections.sort(mp3File_ArrayList);


				split_mp3File_ArrayList.clear();
				for (int i = 0; i < mp3File_ArrayList.size(); i++) {
					// Splitting "/sdcard/FOLDER_NAME/a.mp3" on "FOLDER_NAME/" gives ["/sdcard/",
					// "a.mp3"], so index 1 is the bare file name.
					String[] ssplit = mp3File_ArrayList.get(i).split(FOLDER_NAME+"/");
					split_mp3File_ArrayList.add(ssplit[1]);
				}


			}}
		catch(Exception e){}
	}



	/**
	 * Returns the path of the named folder, creating it first if it is missing.
	 */
	protected String takeStorageLocation(String filename) {

		if ((Environment.getDataDirectory().equals("mounted"))) {
			File phoneStorage = Environment.getDataDirectory(); // Internal
			// Directory
			// Path

			File directory = new File(phoneStorage, filename); // Create New
			// Directory

			if (!directory.exists())
				directory.mkdirs();
			return directory.toString();
		} else {
			File sdCard = Environment.getExternalStorageDirectory(); // Sdcard
			// Path
			File directory = new File(sdCard.getAbsolutePath() + "/" + filename);

			if (!directory.exists())
				directory.mkdirs();

			return directory.toString();

		}

	}

	/**
	 * Makes sure FOLDER_NAME exists before queuing the download. The identifiers 1 to 4 passed on
	 * only tell the four branches apart in the log.
	 */
	protected void download_varta(String urlpath, String filename, String uri) {
        Log.d(TAG, "@@@@@ download_varta called with, uri = [" + urlpath + "], filename = [" + filename + "], fileNameSave = [" + uri + "]");

		try {

			if ((Environment.getDataDirectory().equals("mounted"))) {
				File phoneStorage = Environment.getDataDirectory(); // Internal
				// Directory
				// Path

				File directory = new File(phoneStorage, FOLDER_NAME);
                Log.i(TAG, "@@@@@ download_varta, if path = " + phoneStorage + ", directory = " + directory);

				if (directory.exists()) {

					download_process(urlpath, filename, uri, 1);

				} else {

					directory.mkdirs();

					download_process(urlpath, filename, uri, 2);

				}

			} else {
				File sdCard = Environment.getExternalStorageDirectory(); // Sdcard
				// Path
				File directory = new File(sdCard.getAbsolutePath() + "/" + FOLDER_NAME);
                Log.i(TAG, "@@@@@ download_varta, ELSE sdCard = " + sdCard + ", directory = " + directory);

				if (directory.exists()) {

					System.out.println("SDcard Directory Exists Path: "
							+ directory);
					download_process(urlpath, filename, uri, 3);

				} else {

					directory.mkdirs();

					download_process(urlpath, filename, uri, 4);

				}

			}

		} catch (Exception e) {
			Log.e(TAG, "@@@@@ Error at download_varta = " + e.getMessage());

		}

	}

	private void download_process(String urlpath, String filename,
			String filenameSave, int iMethodIdentifier) {

        Log.i(TAG, "@@@@@ download_process called with: uri = [" + urlpath + "], filename = [" + filename + "], fileNameSave = [" + filenameSave + "], iMethodIdentifier = [" + iMethodIdentifier + "]");
		try {
			dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

			Uri uri = Uri.parse(urlpath);
			DownloadManager.Request request = new DownloadManager.Request(uri);
			// Wi-Fi or mobile data is allowed, but roaming is not.
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
					| DownloadManager.Request.NETWORK_MOBILE);
			request.setAllowedOverRoaming(false);
			request.setTitle(filename);
			request.setShowRunningNotification(true);
			request.setDescription(filename + " Audio Track Downloading...");
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getVarta();

			// The file is saved as Downloads/FOLDER_NAME/filenameSave in public external storage.
			request.setDestinationInExternalPublicDir(
					Environment.DIRECTORY_DOWNLOADS, "/" + FOLDER_NAME + "/"
							+ filenameSave);

			// Only the id of the most recent download is kept, and each call overwrites it.
			downloadReference = dm.enqueue(request);
		} catch (Exception e) {
			Log.e(TAG, "@@@@@ Error at download_process = " + e.getMessage());
		}
	}

	/**
	 * Loads the current user's notes that are not deleted into five parallel lists. Index i of
	 * each list belongs to the same row.
	 */
	private void gettableNoteData() {
		notetableuseridlist = new ArrayList<String>();
		notetablevartanamelist = new ArrayList<String>();
		notetableindexvaluelist = new ArrayList<String>();
		notetablevartacontentlist = new ArrayList<String>();
		notetablefilepathlist = new ArrayList<String>();

		dbHandler = new DBHandler(activity);
		db = dbHandler.getReadableDatabase();

		Cursor c = db.rawQuery(
				"select * from tablenotemaster where noteisdeleted='0' and user_id_note=?",
				new String[]{apploginpref.getString("user_id", "")});

		startManagingCursor(c);
		while (c.moveToNext()) {
			// Column numbers follow the table's column order from "select *".
			String noteuserid = c.getString(1);
			String notevartaname = c.getString(2);
			String noteindexvalue = c.getString(3);
			String notevartacontent = c.getString(4);
			String noteFilePath = c.getString(5);

			notetableuseridlist.add(noteuserid);
			notetablevartanamelist.add(notevartaname);
			notetableindexvaluelist.add(noteindexvalue);
			notetablevartacontentlist.add(notevartacontent);
			notetablefilepathlist.add(noteFilePath);
		}
	}

	private void SearchDialog() {

		Dialog dialog = new Dialog(activity,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.searchinmainpage);
		// Lets touches outside the dialog reach the window behind it.
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		final ArrayList<ChapterHistory> wordHistoryArrayList;

		edtsearchtext = (EditText) dialog.findViewById(R.id.edtsearchtext);
		Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Shruti-Bold.ttf");

		edtsearchtext.setTypeface(typeface);
		Button btnSearchText = (Button) dialog.findViewById(R.id.btnSearchText);
		RecyclerView lvSearch = (RecyclerView) dialog.findViewById(R.id.lvSearch);

		wordHistoryArrayList = new ArrayList<ChapterHistory>();

		dbHandler = new DBHandler(activity);
		db = dbHandler.getReadableDatabase();
		// Newest searches come first. Columns 0 to 5 are read by position and must match the table
		// order.
		Cursor cs = db.rawQuery("SELECT * FROM searchhistorymaster ORDER BY timestamp DESC ", null);
		while (cs.moveToNext()) {
			ChapterHistory ch = new ChapterHistory();
			ch.setVarta(cs.getString(0));
			ch.setVartapos(cs.getString(1));
			ch.setFilename(cs.getString(2));
			ch.setScrollposition(cs.getString(3));
			ch.setTimestamp(cs.getString(4));
			ch.setSearchword(cs.getString(5));
			wordHistoryArrayList.add(ch);
		}
		final SearchPaginationAdapter searchAdapter = new SearchPaginationAdapter(activity, wordHistoryArrayList, multiselect_list1);
		final LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
		lvSearch.setLayoutManager(layoutManager);
		lvSearch.setItemAnimator(new DefaultItemAnimator());
		lvSearch.setAdapter(searchAdapter);

		edtsearchtext.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Focus is enabled on the first touch. Returning false lets the field still handle
				// the touch normally.
				v.setFocusable(true);
				v.setFocusableInTouchMode(true);
				return false;
			}
		});

		btnSearchText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!edtsearchtext.getText().toString().trim().equals("")) {

					searchTextInseertInDb(edtsearchtext.getText().toString());
				
					Intent i = new Intent(activity, Searchactivity.class);
					i.putExtra("searchtext", edtsearchtext.getText().toString());
					startActivity(i);
					overridePendingTransition(R.anim.slid_in, R.anim.slid_out);

				} else {
					ToastDisplay("Enter Text");
				}
			}
		});

		lvSearch.addOnItemTouchListener(new RecyclerItemClickListener(activity, lvSearch, new RecyclerItemClickListener.OnItemClickListener() {
			@Override
			public void onItemClick(View view, final int position) {

				final SharedPreferences.Editor editor = seekpref.edit();
				editor.putBoolean("onstoppref", false);
				editor.commit();

				// The scroll position is stored as a float string, for example "0.0" becomes 0.
				int postions = (int) Float.parseFloat(wordHistoryArrayList.get(position).getScrollposition());
				int postion = 0;
				Cursor c2 = db.rawQuery("select * from notebook1 where FilepathEng=?", new String[]{wordHistoryArrayList.get(position).getFilename()});
				activity.startManagingCursor(c2);
				while (c2.moveToNext()) {
					// The stored id is 1-based. The last matching row wins, for example "12" gives
					// index 11. With no match the index stays 0.
					postion = Integer.parseInt(c2.getString(0)) - 1;
				}
				SharedPreferences.Editor editor1 = seekpref.edit();
				editor1.putInt("insidevarta_pos", postion);
				editor1.putBoolean("firsttimepref", true);
				editor1.putBoolean("maipagescrollpositionflag", true);
				editor1.putInt("bookmarkscrollposition", postions);
				editor1.putBoolean("bookmarkscrollpositionflag", true);
				editor1.commit();
				// The preferences above are written in every mode, but a screen opens only in
				// "rich" mode.
				if (seekpref.getString("appmode", "").equals("rich")) {
					Intent i = new Intent(activity, Searchactivity.class);
					i.putExtra("searchtext", wordHistoryArrayList.get(position).getSearchword());
					startActivity(i);
					overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
				}

			}

			@Override
			public void onItemLongClick(View view, final int position) {
				android.app.AlertDialog.Builder ad = new android.app.AlertDialog.Builder(activity);
				ad.setMessage("Do you want to Delete?");
				ad.setCancelable(false);

				// The "Yes" label sits on the negative button and is the one that deletes. "No"
				// only closes the prompt.
				ad.setNegativeButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int arg1) {
								try {
									String query1 = "DELETE FROM searchhistorymaster where searchword=?";
									Log.i("delete", query1);
									// Deletes every history row with this word but removes only
									// one list entry.
									db.execSQL(query1, new Object[]{wordHistoryArrayList.get(position).getSearchword()});
									// The list entry is removed only after the database delete
									// succeeds, so a failed delete leaves the list as it was.
									wordHistoryArrayList.remove(position);
									searchAdapter.notifyDataSetChanged();

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

				ad.setPositiveButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.cancel();
							}
						});

				ad.create().show();
			}
		}));

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialog.dismiss();
				// Restores the menu whenever the search dialog closes, whether by cancel, an
				// outside tap or a search.
				popmenuadd();
			}
		});

		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	protected void SearchInChapterDialog() {
		final Dialog searchdialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		searchdialog.setContentView(R.layout.searchdialog);
		searchdialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		searchdialog.setCanceledOnTouchOutside(true);
		searchdialog.setCancelable(true);

		btnsearchinchapters = (Button) searchdialog.findViewById(R.id.btnsearchinchapter);
		edtsearchtext = (EditText) searchdialog.findViewById(R.id.edtsearchtext);
		Typeface typeface1 = Typeface.createFromAsset(activity.getAssets(), "fonts/Shruti-Bold.ttf");

		edtsearchtext.setTypeface(typeface1);
		btnsearchinalls = (Button) searchdialog.findViewById(R.id.btnsearchinall);
		btnsearchcancel = (Button) searchdialog.findViewById(R.id.btnsearchcancel);
		toggleHistory = (ToggleButton) searchdialog.findViewById(R.id.toggleHistory);
		TextView txtHistory = (TextView) searchdialog.findViewById(R.id.txtHistory);
		// History controls and the search-all button start hidden in this dialog.
		txtHistory.setVisibility(View.INVISIBLE);
		toggleHistory.setVisibility(View.INVISIBLE);
		btnsearchinalls.setVisibility(View.GONE);

		toggleHistory.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					SharedPreferences.Editor editor = seekpref.edit();
					editor.putBoolean("historypref", true);
					editor.apply();

				} else {
					SharedPreferences.Editor editor = seekpref.edit();
					editor.putBoolean("historypref", false);
					editor.apply();
				}
			}
		});

		edtsearchtext.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.setFocusable(true);
				v.setFocusableInTouchMode(true);
				return false;
			}
		});

		btnsearchcancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchdialog.dismiss();
			}
		});

		btnsearchinchapters.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!edtsearchtext.getText().toString().trim().equals("")) {

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edtsearchtext.getWindowToken(), 0);
					searchdialog.dismiss();
					// Posting runs the highlight on the web view's queue after the dialog is
					// dismissed and the keyboard is hidden.
					wvdetail.post(new Runnable() {
						@Override
						public void run() {

							// The search is saved to history before the highlight script runs.
							searchTextInseertInDb(edtsearchtext.getText().toString());
							// escape the text so it stays inside the JavaScript string literal
							String escaped = edtsearchtext.getText().toString().replace("\\", "\\\\").replace("'", "\\'");
							String s1 = "javascript:MyApp_HighlightAllOccurencesOfString('" + escaped + "')";
							wvdetail.loadUrl(s1);
						}
					});

				} else {
					ToastDisplay("Enter Text");
				}
			}
		});

		btnsearchinalls.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!edtsearchtext.getText().toString().trim().equals("")) {

					searchTextInseertInDb(edtsearchtext.getText().toString());

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edtsearchtext.getWindowToken(), 0);
					searchdialog.dismiss();
					String searchword = edtsearchtext.getText().toString();
					Intent i = new Intent(activity, Searchactivity.class);
					i.putExtra("searchtext", searchword);
					startActivity(i);
					overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
				} else {
					ToastDisplay("Enter Text");
				}
			}
		});

		searchdialog.show();
	}

	/**
	 * Records a search word against the chapter open now. Nothing is written unless historypref is
	 * true.
	 */
	private void searchTextInseertInDb(String varta) {
		if (seekpref.getBoolean("historypref", false)) {
			dbHandler = new DBHandler(activity);
			vartaname = ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getVarta();
			SQLiteDatabase writableDatabase = dbHandler.getWritableDatabase();

			String vartaTitle;
			if (vartaname.contains(":")) {
				// Keeps the text before the first colon, for example "Varta 5: Title" becomes
				// "Varta 5".
				vartaTitle = vartaname.substring(0, vartaname.indexOf(':'));
			} else {
				vartaTitle = vartaname;
			}

			// The timestamp is in whole seconds, for example 1700000000123 ms becomes
			// "1700000000".
			String tsLong = Long.valueOf(System.currentTimeMillis() / 1000).toString();
			// Replacement happens only where a row clashes with the table's unique constraint.
			// Otherwise a new row is added.
			String query = "INSERT OR REPLACE INTO searchhistorymaster" +
					"(Varta,vartapos,fileName,ScrollPosition,timestamp,searchword) " +
					"VALUES (?,?,?,?,?,?)";
			Log.i("insertQuery", query);
			// The chapter index is stored as text and the scroll position as "0.0", so a history
			// item opens at the top of the chapter.
			writableDatabase.execSQL(query, new Object[]{
					vartaTitle,
					String.valueOf(seekpref.getInt("insidevarta_pos", 0)),
					ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getFileHtml(),
					Float.toString(0),
					tsLong,
					varta});
		}
	}
}
