/*
 * Static helpers with no state besides two service addresses. Every network call goes through
 * request, which excutePost and ReadService wrap after allowing network use on the calling thread,
 * and serverUrl can point both at another server. A sync reads the unsynced rows of bhagoneBM,
 * tablenotemaster and Annotationmaster into lists of JSON text and posts them in one request; only
 * on success are those same rows marked synced or deleted. So local deletes stay soft until the
 * server confirms them. The bookmarks / notes dialog reads the same tables, stores preferences to
 * open a chapter and syncs again after each delete.
 */
package com.talmetia.vachnamrut;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.vachnamrut.adapter.DBHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers shared by the screens: requests to the app's web service, the dictionary lookup, the
 * sync of bookmarks, chapter notes and annotations, the bookmarks / notes dialog, date text and
 * the phone permission prompt.
 */
public class Common {

	/** The app's web service; every excutePost request is posted here. */
	private static final String API_URL = "https://api-host.example/webservice/app_api.php";
	/** The dictionary service ReadService posts to when it is given no address. */
	private static final String DICTIONARY_URL = "https://api-host.example/webservice/define_word.php";

	/**
	 * With the system property vachnamrut.server set (for example http://127.0.0.1:8089), the
	 * scheme, host and port of url are replaced by it and the path and query are kept. Unset, url
	 * is returned as it is.
	 */
	public static String serverUrl(String url) {
		// The property is read on every call, so setting or clearing it takes effect on the next
		// request.
		String server = System.getProperty("vachnamrut.server");
		if (server == null || server.equals("")) {
			return url;
		}
		int hostStart = url.indexOf("://") + 3;
		int pathStart = url.indexOf('/', hostStart);
		// With no slash after the host there is no path to keep, so the server alone is returned
		// and any query after a bare host is dropped too.
		if (pathStart == -1) {
			return server;
		}
		return server + url.substring(pathStart);
	}

	/** JSONObject.put for callers that do not handle JSONException. */
	public static void jsonPut(JSONObject jsonObject, String key, String value) {
		try {
			// A failure is only logged, and the object goes on without that key.
			jsonObject.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the JSON text to the app's web service and returns the answer, or null when the
	 * request fails. Callers run it on the UI thread too, so network use is allowed on the calling
	 * thread first.
	 */
	public static String excutePost(String jsonBody) {
		// setThreadPolicy replaces the calling thread's whole policy, not just its network rule,
		// and the new policy stays on that thread after this call returns.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
		StrictMode.setThreadPolicy(policy);
		try {
			// Any failure, including a non-200 answer thrown by request, becomes null. A caller
			// that parses the answer then gets an exception from the parser.
			return request(serverUrl(API_URL), "POST", "application/json; charset=utf-8", jsonBody);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Sends params form-encoded to url (the dictionary service when url is ""), in the body for
	 * "POST" and in the query otherwise. Returns the answer, or "" when the request fails.
	 */
	public static String ReadService(Map<String, Object> params, String url, String method) {
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
		StrictMode.setThreadPolicy(policy);
		try {
			// Each key and value is URL-encoded as UTF-8 and the pairs are joined with '&', in the
			// map's iteration order. For example, a key word with value "a b" gives word=a+b.
			// Values pass through String.valueOf, so a null value is sent as the text null.
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
			// Only the empty string selects the dictionary service. A null url throws here, and
			// the method then returns "".
			String address = url.equals("") ? DICTIONARY_URL : url;
			if (method.equals("POST")) {
				return request(serverUrl(address), "POST", "application/x-www-form-urlencoded", form.toString());
			}
			// For GET the form follows "?" even when it is empty, so the address can end in a bare
			// "?".
			return request(serverUrl(address + "?" + form), "GET", null, null);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** One HTTP exchange; answers other than 200 throw. AllWebServiceReader sends its GETs through it too. */
	public static String request(String address, String method, String contentType, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		connection.setRequestMethod(method);
		// Timeouts are 15 s to connect and 30 s for each read; going past either one throws to the
		// caller.
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		// A null body sends nothing and leaves contentType unused, which is how the GET requests
		// are made.
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		try {
			// getResponseCode waits for the server's answer. Any code other than 200, even another
			// 2xx, is thrown as an exception that carries the code and the address.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + connection.getResponseCode() + " from " + address);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// The whole body is buffered and decoded as UTF-8, whatever charset the server
			// declares.
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, read);
			}
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			// Runs whether reading succeeded or threw, so the connection is released on both
			// paths.
			connection.disconnect();
		}
	}

	// =====SYNC DATA TO SERVER=======//

	/** Bookmarks added or changed since the last sync, each row as JSON text. */
	public static void getbookmarkinsertsyncdata(Activity activity, SharedPreferences apploginpref,
			ArrayList<String> bookmarkinsertsynclist) throws JSONException {
		// The flags text is pasted into the SQL, while the user id is bound as the single
		// parameter.
		getbookmarkrows(activity, "bookmarkissync='0' and bookmarkisdeleted='0'", apploginpref, bookmarkinsertsynclist);
	}

	/** Synced bookmarks deleted since, waiting to be removed on the server. */
	public static void getbookmarkdeletesyncdata(Activity activity, SharedPreferences apploginpref,
			ArrayList<String> bookmarkdeletesynclist) throws JSONException {
		getbookmarkrows(activity, "bookmarkisdeleted='1' and bookmarkissync='0'", apploginpref, bookmarkdeletesynclist);
	}

	/**
	 * Chapter notes not yet sent and not deleted, read from tablenotemaster the same way as
	 * bookmarks.
	 */
	public static void getchapternoteinsertsyncdata(Activity activity, SharedPreferences apploginpref,
			ArrayList<String> noteinsertsynclist) throws JSONException {
		getnoterows(activity, "noteissync='0' and noteisdeleted='0'", apploginpref, noteinsertsynclist);
	}

	/**
	 * Chapter notes deleted locally whose removal has not yet reached the server.
	 */
	public static void gechapternotedeletesyncdata(Activity activity, SharedPreferences apploginpref,
			ArrayList<String> notedeletesynclist) throws JSONException {
		getnoterows(activity, "noteisdeleted='1' and noteissync='0'", apploginpref, notedeletesynclist);
	}

	/**
	 * Annotations (highlights and selection notes) not yet sent and not deleted.
	 */
	public static void getannotationinsertsyncdata(Activity activity, SharedPreferences apploginpref,
			ArrayList<String> annotationinsertsynclist) throws JSONException {
		getannotationrows(activity, "annotationissync='0' and annotationisdeleted='0'", apploginpref, annotationinsertsynclist);
	}

	/**
	 * Annotations deleted locally whose removal has not yet reached the server.
	 */
	public static void getannotationdeletesyncdata(Activity activity, SharedPreferences apploginpref,
			ArrayList<String> annotationdeletesynclist) throws JSONException {
		getannotationrows(activity, "annotationisdeleted='1' and annotationissync='0'", apploginpref, annotationdeletesynclist);
	}

	private static void getbookmarkrows(Activity activity, String flags, SharedPreferences apploginpref,
			ArrayList<String> list) throws JSONException {
		// Key i is paired with selected column i, so keys must follow the select list's order.
		// fileColumn 1 is Filename, which adds the bare file name under bookmarkfilenameindex.
		collectrows(activity, "select Id,Filename,Varta,ScrollPosition,vartapos,Useridbookmark,bookmarkissync,bookmarkisdeleted"
				+ " from bhagoneBM where " + flags + " and Useridbookmark=?", new String[]{"bookmarkid", "bookmarkfilename",
				"bookmarkvartaname", "bookmarkscrollposition", "bookmarkvartapos", "bookmarkuserid", "bookmarkissync",
				"bookmarkisdeleted"}, 1, "bookmarkfilenameindex", apploginpref, list);
	}

	private static void getnoterows(Activity activity, String flags, SharedPreferences apploginpref,
			ArrayList<String> list) throws JSONException {
		// fileColumn 5 is notefilepath.
		collectrows(activity, "select note_id,user_id_note,varta_name_note,index_value_note,notecontent,notefilepath,noteissync,"
				+ "noteisdeleted from tablenotemaster where " + flags + " and user_id_note=?", new String[]{"noteid", "noteuserid",
				"notevartaname", "noteindexvalue", "notecontent", "notefilepath", "noteissync", "noteisdeleted"}, 5,
				"notefilenameindex", apploginpref, list);
	}

	private static void getannotationrows(Activity activity, String flags, SharedPreferences apploginpref,
			ArrayList<String> list) throws JSONException {
		// fileColumn 13 is FilePath, the last selected column.
		collectrows(activity, "select Annid,Indexvalue,Startpos,Endpos,Hashighlight,Hasnote,Notedesc,Annvartaname,Wordname,"
				+ "Wordoffset,UseridAnnotationmaster,annotationissync,annotationisdeleted,FilePath from Annotationmaster where "
				+ flags + " and UseridAnnotationmaster=?", new String[]{"Annid", "Annindexvalue", "Annstartpos", "Annendpos",
				"Annhashighlight", "Annhasnote", "Annnotedesc", "Annvartaname", "Annwordname", "Annwordoffset", "Annuserid",
				"Annissync", "Annisdeleted", "annfilepath"}, 13, "annfilenameindex", apploginpref, list);
	}

	/**
	 * Adds one JSON text per row of query, column i under keys[i]; the chapter file of column
	 * fileColumn without ".html" goes under fileKey.
	 */
	private static void collectrows(Activity activity, String query, String[] keys, int fileColumn, String fileKey,
			SharedPreferences apploginpref, ArrayList<String> list) throws JSONException {
		DBHandler dbHandler = new DBHandler(activity);
		SQLiteDatabase db = dbHandler.getReadableDatabase();
		// The user id is the only bound argument, which matches the single "?" each caller's query
		// ends with.
		Cursor c = db.rawQuery(query, new String[]{apploginpref.getString("user_id", "")});
		while (c.moveToNext()) {
			JSONObject row = new JSONObject();
			for (int i = 0; i < keys.length; i++) {
				// NULL columns become "", so every key is present in every row.
				row.put(keys[i], c.isNull(i) ? "" : c.getString(i));
			}
			// Worked case: Filename "v12.html" gives bookmarkfilename "v12.html" and
			// bookmarkfilenameindex "v12". replace removes every ".html" in the text, not just a
			// trailing one.
			row.put(fileKey, c.isNull(fileColumn) ? "" : c.getString(fileColumn).replace(".html", ""));
			list.add(row.toString());
		}
		c.close();
	}

	/**
	 * Sends the six lists in one "sync_data" request. When the server answers success, the sent
	 * rows are marked synced and the sent deletions are removed from the tables.
	 */
	public static void SendDataToServer(Activity activity, SharedPreferences apploginpref,
			ArrayList<String> annotationdeletesynclist, ArrayList<String> bookmarkdeletesynclist,
			ArrayList<String> notedeletesynclist, ArrayList<String> annotationinsertsynclist,
			ArrayList<String> bookmarkinsertsynclist, ArrayList<String> noteinsertsynclist) throws JSONException {
		JSONObject postvalue = new JSONObject();
		jsonPut(postvalue, "msg", "sync_data");
		jsonPut(postvalue, "user_id", apploginpref.getString("user_id", ""));
		jsonPut(postvalue, "accesstoken", apploginpref.getString("accesstoken", ""));
		// All six arrays are sent even when empty, so a sync with no changes still makes one
		// request.
		postvalue.put("bookmark_insert", toJsonArray(bookmarkinsertsynclist));
		postvalue.put("bookmark_delete", toJsonArray(bookmarkdeletesynclist));
		postvalue.put("note_insert", toJsonArray(noteinsertsynclist));
		postvalue.put("note_delete", toJsonArray(notedeletesynclist));
		postvalue.put("annotation_insert", toJsonArray(annotationinsertsynclist));
		postvalue.put("annotation_delete", toJsonArray(annotationdeletesynclist));

		// A failed request gives a null answer, which the JSONObject constructor rejects by
		// throwing. SyncData then counts the sync as failed, and no row is marked.
		JSONObject jsonObject = new JSONObject(excutePost(postvalue.toString()));
		// Any other msg leaves every flag as it was, so the next sync sends the same rows again. A
		// missing msg key throws.
		if (jsonObject.getString("msg").equals("success")) {
			DBHandler dbHandler = new DBHandler(activity);
			SQLiteDatabase db = dbHandler.getWritableDatabase();
			// Inserts are only flagged as synced, while deletions are removed outright because the
			// server has now dropped them too. The six groups run one statement at a time with no
			// transaction, so a failure partway through keeps the statements already run.
			markrows(db, "UPDATE bhagoneBM set bookmarkissync='1' where Id=?", bookmarkinsertsynclist, "bookmarkid");
			markrows(db, "DELETE FROM bhagoneBM where Id=?", bookmarkdeletesynclist, "bookmarkid");
			markrows(db, "UPDATE tablenotemaster set noteissync='1' where note_id=?", noteinsertsynclist, "noteid");
			markrows(db, "DELETE FROM tablenotemaster where note_id=?", notedeletesynclist, "noteid");
			markrows(db, "UPDATE Annotationmaster set annotationissync='1' where Annid=?", annotationinsertsynclist, "Annid");
			markrows(db, "DELETE FROM Annotationmaster where Annid=?", annotationdeletesynclist, "Annid");
		}
	}

	private static JSONArray toJsonArray(ArrayList<String> rows) throws JSONException {
		JSONArray array = new JSONArray();
		for (String row : rows) {
			// Each entry is parsed back into an object, so the request nests JSON objects rather
			// than quoted strings.
			array.put(new JSONObject(row));
		}
		return array;
	}

	private static void markrows(SQLiteDatabase db, String query, ArrayList<String> rows, String idKey) throws JSONException {
		for (String row : rows) {
			// The id inside each sent row is bound as the query's only argument. idKey must be the
			// key collectrows used for that table's id column.
			db.execSQL(query, new Object[]{new JSONObject(row).getString(idKey)});
		}
	}

	/**
	 * Collects the six change lists in the background and sends them in one request. A sync
	 * started with progressdialogflag set shows a toast before and after, clears the flag and
	 * starts the screen again.
	 */
	public static void SyncData(final Activity activity,
			final SharedPreferences seekpref,
			final SharedPreferences apploginpref) {
		// New lists on every call, so each sync marks only the rows it collected itself.
		final ArrayList<String> bookmarkdeletesynclist = new ArrayList<String>();
		final ArrayList<String> bookmarkinsertsynclist = new ArrayList<String>();
		final ArrayList<String> notedeletesynclist = new ArrayList<String>();
		final ArrayList<String> noteinsertsynclist = new ArrayList<String>();
		final ArrayList<String> annotationdeletesynclist = new ArrayList<String>();
		final ArrayList<String> annotationinsertsynclist = new ArrayList<String>();

		new AsyncTask<Void, Void, Void>() {
			// Set when collecting or sending the changes threw.
			boolean failed;

			@Override
			protected void onPreExecute() {
				// The flag is read again in onPostExecute. Only a sync that still finds it true
				// when it finishes clears it, toasts the result and restarts the screen.
				if (seekpref.getBoolean("progressdialogflag", false)) {
					Toast.makeText(activity, "Sync Started..!!",
							Toast.LENGTH_SHORT).show();
				}
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					getbookmarkinsertsyncdata(activity, apploginpref, bookmarkinsertsynclist);
					getbookmarkdeletesyncdata(activity, apploginpref, bookmarkdeletesynclist);
					getchapternoteinsertsyncdata(activity, apploginpref, noteinsertsynclist);
					gechapternotedeletesyncdata(activity, apploginpref, notedeletesynclist);
					getannotationinsertsyncdata(activity, apploginpref, annotationinsertsynclist);
					getannotationdeletesyncdata(activity, apploginpref, annotationdeletesynclist);
					SendDataToServer(activity, apploginpref,
							annotationdeletesynclist, bookmarkdeletesynclist,
							notedeletesynclist, annotationinsertsynclist,
							bookmarkinsertsynclist, noteinsertsynclist);
				} catch (Exception e) {
					// failed is set only by an exception. An answer whose msg is not success
					// returns normally.
					failed = true;
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				if (seekpref.getBoolean("progressdialogflag", false)) {
					SharedPreferences.Editor editor = seekpref.edit();
					editor.putBoolean("progressdialogflag", false);
					// commit writes synchronously, so the flag is already false when the screen
					// starts again.
					editor.commit();
					Toast.makeText(activity, failed ? "Sync Failed..!!" : "Sync Successfull..!!",
							Toast.LENGTH_LONG).show();
					// As the rich reader's SyncData1: the screen is started again with its intent.
					activity.startActivity(activity.getIntent());
				}
			}
		}.execute();
	}

	/**
	 * Dialog with the user's bookmarks (tab 0) and notes (tab 1). Tapping an entry opens its
	 * chapter in the reader of the current app mode; a long press offers to delete it.
	 */
	public static void tabforalldialog(final Activity activity, final SharedPreferences seekpref,
			final SharedPreferences apploginpref, int tab) {
		final Dialog dialog = new Dialog(activity,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.custom_dialog_tab);
		// FLAG_NOT_TOUCH_MODAL passes touches outside the dialog's window to the window behind it.
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		final ContextThemeWrapper themedContext = new ContextThemeWrapper(activity,
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		Button btnindex = (Button) dialog.findViewById(R.id.buttonindex);
		final Button btnbookmarks = (Button) dialog.findViewById(R.id.buttonbookmarks);
		final Button btnnotes = (Button) dialog.findViewById(R.id.buttonnotes);
		RecyclerView lv1 = (RecyclerView) dialog.findViewById(R.id.lvtab1);
		final RecyclerView lv2 = (RecyclerView) dialog.findViewById(R.id.lvtab2);
		final RecyclerView lv3 = (RecyclerView) dialog.findViewById(R.id.lvtab3);

		// There is no page here, so the index tab is hidden.
		btnindex.setVisibility(View.GONE);
		lv1.setVisibility(View.GONE);

		// Read once when the dialog opens. The click handlers below index these lists by adapter
		// position.
		final ArrayList<GetBookmarkData> bookmarkDetail = getdataforbhagone(activity, apploginpref);
		final ArrayList<SaveNoteDetail> noteDetail = getnotefromtable(activity, apploginpref);

		final MyCustomAdapterBhag1 finalAdptBhag = new MyCustomAdapterBhag1(activity, bookmarkDetail);
		lv2.setLayoutManager(new LinearLayoutManager(activity));
		lv2.setItemAnimator(new DefaultItemAnimator());
		lv2.setAdapter(finalAdptBhag);
		final CopyOfMyCustomAdapterNote1 copy_adpt_note = new CopyOfMyCustomAdapterNote1(activity, noteDetail);
		lv3.setLayoutManager(new LinearLayoutManager(activity));
		lv3.setItemAnimator(new DefaultItemAnimator());
		lv3.setAdapter(copy_adpt_note);

		// Any value other than 0 opens the notes tab.
		if (tab == 0) {
			showtab(activity, lv2, lv3, btnbookmarks, btnnotes);
			if (bookmarkDetail.size() == 0) {
				Toast.makeText(activity, "You have not added any bookmark", Toast.LENGTH_LONG).show();
			}
		} else {
			showtab(activity, lv3, lv2, btnnotes, btnbookmarks);
			if (noteDetail.size() == 0) {
				Toast.makeText(activity, "You have not added any note", Toast.LENGTH_LONG).show();
			}
		}

		btnbookmarks.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showtab(activity, lv2, lv3, btnbookmarks, btnnotes);
				if (bookmarkDetail.size() == 0) {
					Toast.makeText(activity, "You have not added any bookmark", Toast.LENGTH_LONG).show();
				}
			}
		});
		btnnotes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showtab(activity, lv3, lv2, btnnotes, btnbookmarks);
				if (noteDetail.size() == 0) {
					Toast.makeText(activity, "You have not added any note", Toast.LENGTH_LONG).show();
				}
			}
		});

		lv2.addOnItemTouchListener(new RecyclerItemClickListener(activity, lv2, new RecyclerItemClickListener.OnItemClickListener() {
			@Override public void onItemClick(View view, int position) {
				// The scroll position is stored as float text and truncated toward zero.
				int scrollPosition = (int) Float.parseFloat(bookmarkDetail.get(position).getScrollPos());
				// Closed before openchapter, which starts a reader and may finish the host
				// activity.
				dialog.dismiss();
				openchapter(activity, seekpref, bookmarkDetail.get(position).getFileName(), scrollPosition);
			}

			@Override public void onItemLongClick(View view, final int position) {
				AlertDialog.Builder b = new AlertDialog.Builder(themedContext);
				b.setMessage("Do you want to Delete?");
				b.setCancelable(false);
				b.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int id) {
						try {
							DBHandler dbHandler = new DBHandler(activity);
							SQLiteDatabase db = dbHandler.getWritableDatabase();
							// Both statements match by file name and user, so every bookmark row
							// for that chapter is affected, not just the one tapped.
							Object[] args = new Object[]{bookmarkDetail.get(position).getFileName(),
									apploginpref.getString("user_id", "")};
							// Unsynced rows are removed; synced ones are flagged as deleted for the next sync
							db.execSQL("DELETE FROM bhagoneBM where bookmarkissync='0' and bookmarkisdeleted='0' and Filename=? and Useridbookmark=?", args);
							// The DELETE runs first and only touches unsynced rows, so the UPDATE
							// never sees a row that was just removed. A synced row becomes deleted
							// and unsynced, which getbookmarkdeletesyncdata then collects. Rows
							// already flagged deleted and unsynced match neither statement.
							db.execSQL("UPDATE bhagoneBM set bookmarkisdeleted='1',bookmarkissync='0' where bookmarkissync='1' and Filename=? and Useridbookmark=?", args);

							// Reached only when both statements succeed; an exception skips the
							// adapter update and the sync.
							finalAdptBhag.delete(position);
							// Syncs at once only for a logged-in user with a connection; otherwise
							// the flags wait for a later sync.
							syncifonline(activity, seekpref, apploginpref);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				b.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int id) {
						d.cancel();
					}
				});
				b.create().show();
			}
		}));

		lv3.addOnItemTouchListener(new RecyclerItemClickListener(activity, lv3, new RecyclerItemClickListener.OnItemClickListener() {
			@Override public void onItemClick(View view, int position) {
				dialog.dismiss();
				// Notes open at the top of their chapter, scroll position 0.
				openchapter(activity, seekpref, noteDetail.get(position).getFilePath(), 0);
			}

			@Override public void onItemLongClick(View view, final int position) {
				AlertDialog.Builder b = new AlertDialog.Builder(themedContext);
				b.setMessage("Do you want to Delete?");
				b.setCancelable(false);
				b.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int id) {
						try {
							DBHandler dbHandler = new DBHandler(activity);
							SQLiteDatabase db = dbHandler.getWritableDatabase();
							// A note entry stands for a whole chapter file, so these four
							// statements cover every selection note and chapter note of that file
							// for the user. They follow the same remove-or-flag rule as bookmarks.
							Object[] args = new Object[]{noteDetail.get(position).getFilePath(),
									apploginpref.getString("user_id", "")};
							// Unsynced records are removed; synced ones are flagged as deleted for the next sync
							db.execSQL("DELETE FROM Annotationmaster where Hasnote='1' and annotationissync='0' and annotationisdeleted='0' and FilePath=? and UseridAnnotationmaster=?", args);
							// Only annotations with Hasnote='1' are touched, so highlights without
							// a note on that file remain.
							db.execSQL("UPDATE Annotationmaster set annotationisdeleted='1',annotationissync='0' where Hasnote='1' and annotationissync='1' and FilePath=? and UseridAnnotationmaster=?", args);
							db.execSQL("DELETE FROM tablenotemaster where noteissync='0' and noteisdeleted='0' and notefilepath=? and user_id_note=?", args);
							db.execSQL("UPDATE tablenotemaster set noteisdeleted='1',noteissync='0' where noteissync='1' and notefilepath=? and user_id_note=?", args);

							copy_adpt_note.delete(position);
							syncifonline(activity, seekpref, apploginpref);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				b.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int id) {
						d.cancel();
					}
				});
				b.create().show();
			}
		}));

		dialog.show();
	}

	/** Shows list on and hides list off, and colours the two tab buttons to match. */
	private static void showtab(Activity activity, RecyclerView on, RecyclerView off, Button btnon, Button btnoff) {
		on.setVisibility(View.VISIBLE);
		off.setVisibility(View.GONE);
		btnon.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
		btnon.setTextColor(activity.getResources().getColor(R.color.white));
		btnoff.setBackgroundColor(Color.WHITE);
		btnoff.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
	}

	/**
	 * Stores the chapter of fileName (notebook1.FilepathEng; Id - 1 is its position) with the
	 * scroll position and opens it in the reader of the app mode. A reader that opened the
	 * dialog is replaced.
	 */
	private static void openchapter(Activity activity, SharedPreferences seekpref, String fileName, int scrollPosition) {
		DBHandler dbHandler = new DBHandler(activity);
		SQLiteDatabase db = dbHandler.getReadableDatabase();
		// Worked case: a matching row whose column 0 (Id) is "12" stores insidevarta_pos 11. With
		// several matches the last one wins; with none, 0 is stored.
		Cursor c = db.rawQuery("select * from notebook1 where FilepathEng=?", new String[]{fileName});
		int finalpos = 0;
		while (c.moveToNext()) {
			finalpos = Integer.parseInt(c.getString(0)) - 1;
		}
		c.close();
		SharedPreferences.Editor editor = seekpref.edit();
		editor.putInt("insidevarta_pos", finalpos);
		editor.putBoolean("firsttimepref", true);
		editor.putBoolean("maipagescrollpositionflag", true);
		editor.putInt("bookmarkscrollposition", scrollPosition);
		editor.putBoolean("bookmarkscrollpositionflag", true);
		// All keys are committed synchronously before startActivity, so they are in place when the
		// reader starts.
		editor.commit();
		// Only appmode "rich" picks the rich reader; any other value, unset included, picks the
		// simple one.
		if (seekpref.getString("appmode", "").equals("rich")) {
			activity.startActivity(new Intent(activity, vachCahnamrutViewActivity.class));
		} else {
			activity.startActivity(new Intent(activity, CopyOfvachCahnamrutViewActivity.class));
		}
		// Only the simple reader is finished here. Opened from any other screen, that screen stays
		// below the new reader.
		if (activity instanceof CopyOfvachCahnamrutViewActivity) {
			activity.finish();
		}
	}

	private static void syncifonline(Activity activity, SharedPreferences seekpref, SharedPreferences apploginpref) {
		// The login flag is checked first, so there is no connectivity check for a logged-out
		// user.
		if (apploginpref.getBoolean("vachnamrutapploginpref", false)
				&& new ConnectionDetector(activity).isConnectingToInternet()) {
			SyncData(activity, seekpref, apploginpref);
		}
	}

	/** The user's bookmarks that are not deleted. */
	private static ArrayList<GetBookmarkData> getdataforbhagone(Activity activity, SharedPreferences apploginpref) {
		ArrayList<GetBookmarkData> bookmarkDetail = new ArrayList<GetBookmarkData>();
		DBHandler dbHandler = new DBHandler(activity);
		SQLiteDatabase db = dbHandler.getReadableDatabase();
		Cursor c = db.rawQuery("select * from bhagoneBM where bookmarkisdeleted='0' and Useridbookmark=?",
				new String[]{apploginpref.getString("user_id", "")});
		// Columns are read by position from select *, as id, file name, varta, scroll position and
		// varta position.
		while (c.moveToNext()) {
			GetBookmarkData getBookmarkData = new GetBookmarkData();
			getBookmarkData.setId(String.valueOf(c.getInt(0)));
			getBookmarkData.setFileName(c.getString(1));
			getBookmarkData.setVarta(c.getString(2));
			getBookmarkData.setScrollPos(c.getString(3));
			getBookmarkData.setVartaPos(c.getString(4));
			bookmarkDetail.add(getBookmarkData);
		}
		c.close();
		return bookmarkDetail;
	}

	/** One entry per chapter file with its count of selection notes and non-empty chapter notes. */
	private static ArrayList<SaveNoteDetail> getnotefromtable(Activity activity, SharedPreferences apploginpref) {
		ArrayList<SaveNoteDetail> noteDetail = new ArrayList<SaveNoteDetail>();
		DBHandler dbHandler = new DBHandler(activity);
		SQLiteDatabase db = dbHandler.getReadableDatabase();
		String userId = apploginpref.getString("user_id", "");
		// Worked case: a file with two selection notes and one non-empty chapter note gives one
		// row with count 3. union all keeps duplicate rows so that each note is counted, and
		// count(a.Varta) skips rows whose name is NULL. Rows are grouped by file path, and the
		// Varta shown comes from one of that file's rows.
		Cursor c1 = db.rawQuery("select a.Varta,count(a.Varta),a.filepath  from " +
				"(SELECT Annvartaname as Varta,Filepath AS filepath FROM Annotationmaster WHERE Hasnote = '1' and UseridAnnotationmaster =? and annotationisdeleted= 0  union all " +
				"SELECT varta_name_note as Varta,notefilepath as filepath FROM tablenotemaster WHERE notecontent!= '' and user_id_note=? and noteisdeleted= 0) as a group by a.FilePath",
				new String[]{userId, userId});
		while (c1.moveToNext()) {
			SaveNoteDetail savenoteDetail = new SaveNoteDetail();
			savenoteDetail.setVarta(c1.getString(0));
			savenoteDetail.setCount(c1.getString(1));
			savenoteDetail.setFilePath(c1.getString(2));
			noteDetail.add(savenoteDetail);
		}
		c1.close();
		return noteDetail;
	}

	/** Epoch seconds as text, for example "1700000000", shown as a local date and time. */
	public static String getDateTime(String epochSeconds) {
		SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault());
		// Seconds are multiplied by 1000 because Date takes milliseconds, and null or non-numeric
		// text throws NumberFormatException. Month names follow the default locale and the hour
		// follows the default time zone.
		return format.format(new Date(Long.parseLong(epochSeconds) * 1000L));
	}

	/**
	 * Explains why the phone state is needed and, on "Ok", asks for READ_PHONE_STATE. "Cancel"
	 * only closes the dialog.
	 */
	public static void PhonePermission(final Activity activity, Context themedContext) {
		AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
		builder.setTitle("Permission required!");
		builder.setMessage("Phone permission is needed to log in. Please allow it.");
		builder.setCancelable(false);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Request code 2 is the code the activity's onRequestPermissionsResult receives
				// for this prompt.
				ActivityCompat.requestPermissions(activity,
						new String[]{Manifest.permission.READ_PHONE_STATE}, 2);
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
