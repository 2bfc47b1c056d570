package com.talmetia.vachnamrut;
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
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.talmetia.vachnamrut.adapter.DBHandler;
import com.talmetia.vachnamrut.adapter.PagenoteLazyAdapter;
import com.talmetia.vachnamrut.adapter.SearchListLazyAdapter;
import java.util.ArrayList;

/**
 * Shows a page in an ObservableWebView. It adds a tab dialog for jumping to index entries,
 * bookmarks and notes.
 */
public class vachCahnamrutViewActivity extends Activity {
	ObservableWebView wvdetail;
	SQLiteDatabase db;
	Intent i;
	DBHandler dbHandler;
	Activity activity;
	Dialog dialogfornoteview;
	ArrayList<String> datalists;
	ArrayList<GetBookmarkData> bookmarkDetail;
	int totalvalue;
	ArrayList<SaveNoteDetail> noteDetail;
	ArrayList<Getsetfornote> notelistfromtable;
	ListView listofsinglepagenote;
	SharedPreferences apploginpref;
	SharedPreferences seekpref;
	ContextThemeWrapper themedContext;
	int mypos, newpositionvalue;
	Runnable run;
	String jsonforhighlight;

	/**
	 * Opens a translucent dialog with index, bookmark and note tabs over the page. mypos selects
	 * which tab is shown first.
	 */
	protected void tabforalldialog() {
		final Dialog dialog = new Dialog(activity,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.custom_dialog_tab);
		// Touches outside the dialog window reach the window behind it.
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		totalvalue = 3;
		final Button btnindex = (Button) dialog.findViewById(R.id.buttonindex);
		final Button btnbookmarks = (Button) dialog.findViewById(R.id.buttonbookmarks);
		final Button btnnotes = (Button) dialog.findViewById(R.id.buttonnotes);
		final RecyclerView lv1 = (RecyclerView) dialog.findViewById(R.id.lvtab1);
		final RecyclerView lv2 = (RecyclerView) dialog.findViewById(R.id.lvtab2);
		final RecyclerView lv3 = (RecyclerView) dialog.findViewById(R.id.lvtab3);

		// These run before the size checks and adapters below, which read datalists,
		// bookmarkDetail and noteDetail.
		createCollection();
		getnotefromtable();

		// mypos picks the opening tab: 1 is bookmarks and 2 is notes. At 0 the visibility set in
		// the layout is kept.
		if (mypos == 0) {
			if (datalists.size() == 0) {

				Toast.makeText(getApplicationContext(), "No Page Index",
						Toast.LENGTH_SHORT).show();
			}
		} else if (mypos == 1) {
			lv1.setVisibility(View.GONE);
			lv2.setVisibility(View.VISIBLE);
			lv3.setVisibility(View.GONE);
			btnindex.setBackgroundColor(Color.WHITE);
			btnnotes.setBackgroundColor(Color.WHITE);
			btnbookmarks.setBackgroundColor(getResources().getColor(
					R.color.colorPrimary));
			btnbookmarks.setTextColor(getResources().getColor(
					R.color.white));
			btnnotes.setTextColor(getResources().getColor(
					R.color.colorPrimary));
			btnindex.setTextColor(getResources().getColor(
					R.color.colorPrimary));
			if (bookmarkDetail.size() == 0) {
				Toast.makeText(getApplicationContext(),
						"You have not added any bookmark", Toast.LENGTH_LONG)
						.show();
			}

		} else if (mypos == 2) {
			lv1.setVisibility(View.GONE);
			lv2.setVisibility(View.GONE);
			lv3.setVisibility(View.VISIBLE);

			btnnotes.setBackgroundColor(Color.BLUE);
			btnbookmarks.setBackgroundColor(Color.WHITE);
			btnindex.setBackgroundColor(Color.WHITE);
			btnnotes.setBackgroundColor(getResources().getColor(
					R.color.colorPrimary));
			btnnotes.setTextColor(getResources().getColor(
					R.color.white));
			btnbookmarks.setTextColor(getResources().getColor(
					R.color.colorPrimary));
			btnindex.setTextColor(getResources().getColor(
					R.color.colorPrimary));
			if (noteDetail.size() == 0) {
				Toast.makeText(getApplicationContext(),
						"You have not added any note", Toast.LENGTH_SHORT).show();
			}
		}

		// The index adapter is attached only when there are entries. Otherwise lv1 has no adapter.
		if (datalists.size() > 0) {
			SearchListLazyAdapter searchListAdapter = new SearchListLazyAdapter(activity,
					datalists);
			lv1.setLayoutManager(new LinearLayoutManager(this));
			lv1.setItemAnimator(new DefaultItemAnimator());
			lv1.setAdapter(searchListAdapter);
		}


		// The bookmark and note adapters are always attached, even when empty. The long-press
		// delete handlers call delete on these instances.
		final MyCustomAdapterBhag1 finalAdptBhag = new MyCustomAdapterBhag1(activity, bookmarkDetail);
		lv2.setLayoutManager(new LinearLayoutManager(this));
		lv2.setItemAnimator(new DefaultItemAnimator());
		lv2.setAdapter(finalAdptBhag);
		final CopyOfMyCustomAdapterNote1 copy_adpt_note = new CopyOfMyCustomAdapterNote1(activity, noteDetail);
		lv3.setLayoutManager(new LinearLayoutManager(this));
		lv3.setItemAnimator(new DefaultItemAnimator());
		lv3.setAdapter(copy_adpt_note);
		btnindex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				lv1.setVisibility(View.VISIBLE);
				lv2.setVisibility(View.GONE);
				lv3.setVisibility(View.GONE);
				btnindex.setBackgroundColor(Color.BLUE);
				btnbookmarks.setBackgroundColor(Color.WHITE);
				btnnotes.setBackgroundColor(Color.WHITE);
				btnindex.setBackgroundColor(getResources().getColor(
						R.color.colorPrimary));
				btnindex.setTextColor(getResources().getColor(
						R.color.white));
				btnnotes.setTextColor(getResources().getColor(
						R.color.colorPrimary));
				btnbookmarks.setTextColor(getResources().getColor(
						R.color.colorPrimary));
				try {
					if (datalists.size() == 0) {
						Toast.makeText(getApplicationContext(),
								"No Page Index", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
				}
			}
		});
		btnbookmarks.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				lv1.setVisibility(View.GONE);
				lv2.setVisibility(View.VISIBLE);
				lv3.setVisibility(View.GONE);
				btnindex.setBackgroundColor(Color.WHITE);
				btnnotes.setBackgroundColor(Color.WHITE);
				btnbookmarks.setBackgroundColor(getResources().getColor(
						R.color.colorPrimary));
				btnbookmarks.setTextColor(getResources().getColor(
						R.color.white));
				btnnotes.setTextColor(getResources().getColor(
						R.color.colorPrimary));
				btnindex.setTextColor(getResources().getColor(
						R.color.colorPrimary));

				if (bookmarkDetail.size() == 0) {
					Toast.makeText(getApplicationContext(),
							"You have not added any bookamrk", Toast.LENGTH_LONG)
							.show();
				}
			}
		});
		btnnotes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The notes are reread on every tab click so the list matches the table.
				getnotefromtable();

				lv1.setVisibility(View.GONE);
				lv2.setVisibility(View.GONE);
				lv3.setVisibility(View.VISIBLE);
				getNoteData(); // note data called

				if (noteDetail.size() == 0) {
					Toast.makeText(getApplicationContext(),
							"You have not added any note", Toast.LENGTH_LONG)
							.show();
				}
				btnnotes.setBackgroundColor(Color.BLUE);
				btnbookmarks.setBackgroundColor(Color.WHITE);
				btnindex.setBackgroundColor(Color.WHITE);
				btnnotes.setBackgroundColor(getResources().getColor(
						R.color.colorPrimary));
				btnnotes.setTextColor(getResources().getColor(
						R.color.white));
				btnbookmarks.setTextColor(getResources().getColor(
						R.color.colorPrimary));
				btnindex.setTextColor(getResources().getColor(
						R.color.colorPrimary));
			}
		});
		lv1.addOnItemTouchListener(new RecyclerItemClickListener(activity, lv3, new RecyclerItemClickListener.OnItemClickListener() {
			@Override public void onItemClick(View view, int position) {

				// The dialog is dismissed before scrolling so the WebView is uncovered. This
				// dismissal also runs the refresh and restore in the dismiss listener.
				dialog.dismiss();
				String p = datalists.get(position);
				// An entry containing "Prashna" has its first 8 characters dropped, so "Prashna
				// 12" gives "12". Any other entry has its first 6 dropped. An entry shorter than
				// its prefix throws StringIndexOutOfBoundsException.
				if (p.contains("Prashna")) {

					String sDivName = p.substring(8);
					String sNoteURL = "javascript:scrolldiv('" + sDivName + "')";

					wvdetail.loadUrl(sNoteURL);
				}
				else
				{
					String sDivName = p.substring(6);
					String sNoteURL = "javascript:scrolldiv('"
							+ sDivName
							+ "')";

					wvdetail.loadUrl(sNoteURL);
				}

			}

			@Override public void onItemLongClick(View view, int position) {

			}
		}));

		lv3.addOnItemTouchListener(new RecyclerItemClickListener(activity, lv3, new RecyclerItemClickListener.OnItemClickListener() {
			@Override public void onItemClick(View arg1, int position) {

				// This runs before notelistfromtable is handed to the adapter below.
				getsinglepagenotedata(noteDetail.get(position).getVarta(), noteDetail.get(position).getFilePath());

				dialogfornoteview = new Dialog(vachCahnamrutViewActivity.this,
						android.R.style.Theme_Translucent_NoTitleBar);
				dialogfornoteview.setContentView(R.layout.note_of_single);
				dialogfornoteview.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
				dialogfornoteview.setCanceledOnTouchOutside(true);
				dialogfornoteview.setCancelable(true);
				final TextView txtvartaname1 = (TextView) dialogfornoteview
						.findViewById(R.id.txtvartaname);
				listofsinglepagenote = (ListView) dialogfornoteview
						.findViewById(R.id.lvnotes);

				txtvartaname1
						.setTypeface(Typeface.createFromAsset(activity.getAssets(),
								"SHRUTIB.TTF"));

				txtvartaname1.setText(noteDetail.get(position).getVarta());

				ArrayList<Getsetfornote> arrayOfUsers1 = notelistfromtable;
				PagenoteLazyAdapter customAdapter1 = new PagenoteLazyAdapter(vachCahnamrutViewActivity.this,
						arrayOfUsers1);
				listofsinglepagenote.setAdapter(customAdapter1);

				// Only the last matching row is kept, and its first column is made zero-based, so
				// "5" gives 4. With no row, newpositionvalue keeps its earlier value. Text that is
				// not a number throws NumberFormatException.
				Cursor c1 = db.rawQuery(
						"select * from notebook1 where FilepathEng=?",
						new String[]{String.valueOf(noteDetail.get(position).getFilePath())});
				// The activity manages this cursor across its lifecycle.
				startManagingCursor(c1);
				while (c1.moveToNext()) {
					newpositionvalue = Integer.parseInt(c1.getString(0)) - 1;
				}

				dialogfornoteview
						.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface arg0) {

								// The notes are reread and a new adapter is attached so changes
								// made in the single-page dialog appear in the tab.
								getnotefromtable();

								lv1.setVisibility(View.GONE);
								lv2.setVisibility(View.GONE);
								lv3.setVisibility(View.VISIBLE);

								if (noteDetail.size() == 0) {
									Toast.makeText(getApplicationContext(),
											"You have not added any note", Toast.LENGTH_LONG)
											.show();
								}
								final CopyOfMyCustomAdapterNote1 copy_adpt_note1 = new CopyOfMyCustomAdapterNote1(
										vachCahnamrutViewActivity.this, noteDetail);
								lv3.setAdapter(copy_adpt_note1 );
								btnnotes.setBackgroundColor(Color.BLUE);
								btnbookmarks.setBackgroundColor(Color.WHITE);
								btnindex.setBackgroundColor(Color.WHITE);
								btnnotes.setBackgroundColor(getResources().getColor(
										R.color.colorPrimary));
								btnnotes.setTextColor(getResources().getColor(
										R.color.white));
								btnbookmarks.setTextColor(getResources().getColor(
										R.color.colorPrimary));
								btnindex.setTextColor(getResources().getColor(
										R.color.colorPrimary));

							}
						});
				listofsinglepagenote
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
													View view, int notePosition, long id) {
								// notePosition is the row in the single-page list. position is the
								// row in the notes tab.
								opennotedescriptiondialog(notePosition, position, newpositionvalue, txtvartaname1);

							}
						});

				dialogfornoteview.show();

			}

			@Override public void onItemLongClick(View view, final int position) {
				AlertDialog.Builder b = new AlertDialog.Builder(themedContext);
				b.setMessage("Do you want to Delete?");
				b.setCancelable(false);

				b.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {

						try {
							dbHandler = new DBHandler(activity);
							db = dbHandler.getReadableDatabase();

							String hasnote="";
							// hasnote takes column 11 of the last unsynced, undeleted row. With no
							// such row it stays empty and the else branch runs, so the delete
							// becomes a flag update instead.
							Cursor cr3 = db.rawQuery("select * from Annotationmaster where annotationisdeleted='0' and annotationissync='0' and UseridAnnotationmaster="+apploginpref.getString("user_id","")+" and FilePath=?", new String[]{String.valueOf(noteDetail.get(position).getFilePath())});
							while(cr3.moveToNext())
							{
								hasnote=cr3.getString(11);
							}

							// Unsynced records are removed; synced ones are flagged as deleted for the next sync
							if(hasnote.equals("0")){
								try {
									String query = "DELETE FROM  Annotationmaster where  FilePath=? and UseridAnnotationmaster="+apploginpref.getString("user_id","");
									db.execSQL(query, new Object[]{String.valueOf(noteDetail.get(position).getFilePath())});
								} catch (Exception e) {
									e.printStackTrace();

								}
							}
							else{
								try {
									// Only rows with Hasnote='1' are flagged. Other annotation
									// rows for the same file stay as they are.
									String query = "UPDATE Annotationmaster set annotationisdeleted='1',annotationissync='0' where Hasnote='1' and FilePath=? and UseridAnnotationmaster="+ apploginpref.getString("user_id", "");
									db.execSQL(query, new Object[]{String.valueOf(noteDetail.get(position).getFilePath())});
								} catch (Exception e) {
								}
							}

							String isDeleted="";
							Cursor cr2 = db.rawQuery("select * from tablenotemaster where noteisdeleted='0' and noteissync='0' and user_id_note="+apploginpref.getString("user_id","")+" and notefilepath=?", new String[]{String.valueOf(noteDetail.get(position).getFilePath())});
							while(cr2.moveToNext())
							{
								// Column 6 of the last matching row decides the branch. With no
								// row, isDeleted stays empty and the flag update runs.
								isDeleted=cr2.getString(6);
							}

							if(isDeleted.equals("0")){
								String query = "DELETE FROM tablenotemaster where user_id_note="+apploginpref.getString("user_id","")+" and notefilepath=?";
								db.execSQL(query, new Object[]{String.valueOf(noteDetail.get(position).getFilePath())});
							}
							else {
								try {
									String query = "UPDATE tablenotemaster set noteisdeleted='1',noteissync=0  where notefilepath=? and user_id_note=" + apploginpref.getString("user_id", "");
									db.execSQL(query, new Object[]{String.valueOf(noteDetail.get(position).getFilePath())});
								} catch (Exception e) {
								}
							}

							// The row leaves the list only after every database step above has
							// finished. An exception before this point goes to the outer catch,
							// and the row stays visible.
							copy_adpt_note.delete(position);

							// Sync runs only when the user is logged in and a network is both
							// available and connected. Otherwise the flags stay for a later sync.
							if (apploginpref.getBoolean("vachnamrutapploginpref", false))
							{
								ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);

								if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable()
										&& cm.getActiveNetworkInfo().isConnected())
								{
									Common.SyncData(activity, seekpref, apploginpref);
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

				b.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog alert = b.create();
				alert.show();
			}
		}));

		lv2.addOnItemTouchListener(new RecyclerItemClickListener(activity, lv2, new RecyclerItemClickListener.OnItemClickListener() {

			@Override public void onItemClick(View view, final int position) {

				// Posting to the WebView's queue runs this on the UI thread after the view's
				// pending work.
				wvdetail.post(new Runnable() {

					@Override
					public void run() {
						// The scroll position is stored as float text and truncated toward zero,
						// so "123.7" gives 123.
						int scrollPosition = (int) Float.parseFloat(bookmarkDetail.get(position).getScrollPos());

						Cursor c = db.rawQuery(
								"select * from notebook1 where FilepathEng=?",
								new String[]{String.valueOf(bookmarkDetail.get(position).getFileName())});
						activity.startManagingCursor(c);
						int finalpos = 0;
						// With no matching row, finalpos stays 0, so the restarted page opens at
						// the first entry.
						while (c.moveToNext()) {
							finalpos = Integer.parseInt(c.getString(0)) - 1;
						}
						SharedPreferences.Editor editor = seekpref
								.edit();
						editor.putInt("insidevarta_pos", finalpos);
						editor.putBoolean("firsttimepref", true);
						editor.putBoolean("maipagescrollpositionflag", true);
						editor.putInt("bookmarkscrollposition", scrollPosition);
						editor.putBoolean("bookmarkscrollpositionflag", true);
						// commit writes synchronously, so the values are stored before the
						// restarted activity reads them.
						editor.commit();
						dialog.dismiss();
						// The activity restarts with the same intent so that it picks up the
						// preferences written above.
						startActivity(getIntent());
						finish();
					}
				});

			}

			@Override public void onItemLongClick(View view, final int position) {
				AlertDialog.Builder b = new AlertDialog.Builder(themedContext);
				b.setMessage("Do you want to Delete?");
				b.setCancelable(false);

				b.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {

						try {
							dbHandler = new DBHandler(activity);
							db = dbHandler.getWritableDatabase();

							String hasBookmark = "";
							// Column 6 of the last matching row decides hard or soft delete. With
							// no row, hasBookmark stays empty and the soft-delete update runs.
							Cursor cr3 = db.rawQuery("select * from bhagoneBM where bookmarkisdeleted='0' and bookmarkissync='0' and Useridbookmark="+apploginpref.getString("user_id","")+" and Filename=?", new String[]{String.valueOf(bookmarkDetail.get(position).getFileName())});
							while(cr3.moveToNext())
							{
								hasBookmark=cr3.getString(6);
							}

							if(hasBookmark.equals("0")){
								String query = "DELETE FROM bhagoneBM where Useridbookmark="+apploginpref.getString("user_id","")+" and Filename=?";
								db.execSQL(query, new Object[]{String.valueOf(bookmarkDetail.get(position).getFileName())});
							}
							else {
								String query = "UPDATE bhagoneBM set bookmarkisdeleted='1',bookmarkissync='0' where Filename=? and Useridbookmark=" + apploginpref.getString("user_id", "");
								db.execSQL(query, new Object[]{String.valueOf(bookmarkDetail.get(position).getFileName())});
							}


							// The bookmark row is removed only after the database change succeeds.
							// A failure is caught below, and the list stays as it was.
							finalAdptBhag.delete(position);

							if(apploginpref.getBoolean("vachnamrutapploginpref",false))
							{
								ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);

								if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable()
										&& cm.getActiveNetworkInfo().isConnected())
								{
									Common.SyncData(activity, seekpref, apploginpref);
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

				b.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog alert = b.create();
				alert.show();
			}
		}));


		dialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog1) {

						// The page is refreshed first, then saved highlights are restored from
						// jsonforhighlight. Reversing the order would leave the restore running on
						// the old content.
						wvdetail.loadUrl("javascript:refreshHtml()");

						String highlightid = "javascript:doRestore('"
								+ jsonforhighlight + "')";
						wvdetail.loadUrl(highlightid);
						popmenuadd();
					}
				});

		dialog.show();

	}
}
