package com.talmetia.vachnamrut;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.view.ActionMode;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.talmetia.vachnamrut.adapter.DBHandler;
import com.talmetia.vachnamrut.adapter.PagenoteLazyAdapter;
import java.util.ArrayList;

/**
 * Activity that shows a chapter in a web view and handles text selection, per-page notes and
 * download-complete broadcasts.
 */
public class vachCahnamrutViewActivity extends Activity {
	int actionbarint, newpositionvalue;
	ConnectionDetector cd;
	boolean isInternetPresent;
	Activity activity;
	int notepositionpositionY, length;
	private ActionMode mActionMode;
	ListView listofsinglepagenote;
	ProgressDialog pd;
	SharedPreferences seekpref;
	SharedPreferences apploginpref;
	Boolean actionBool;
	final Handler handler = new Handler();
	Runnable run;
	ArrayList<Getsetfornote> notelistfromtable;
	ObservableWebView wvdetail;
	Intent i;
	ArrayList<SaveNoteDetail> noteDetail;
	private final BroadcastReceiver downloadReceiver;

	@Override
	public void onActionModeStarted(ActionMode mode) {
		// Only the first action mode is captured; later ones leave the menu alone until
		// onActionModeFinished clears mActionMode.
		if (mActionMode == null) {
			mActionMode = mode;
			Menu menu = mode.getMenu();
			menu.clear();
			actionBool = true;
			// Portrait and landscape use different selection menus; a square display gets none
			Display display = getWindowManager().getDefaultDisplay();
			if (display.getWidth() != display.getHeight()) {
				if (display.getWidth() < display.getHeight()) {
					MenuInflater cc3 = getMenuInflater();
					if (apploginpref
							.getBoolean("vachnamrutapploginpref", false)) {

						cc3.inflate(R.menu.custom, menu);
					} else {
						cc3.inflate(R.menu.custom_without_login, menu);
					}
				} else {
					MenuInflater cc2 = getMenuInflater();
					if (apploginpref
							.getBoolean("vachnamrutapploginpref", false)) {
						cc2.inflate(R.menu.cccpopup, menu);
					} else {
						cc2.inflate(R.menu.cccpopup_without_login, menu);
					}
				}
			}

			// Posted to the web view so the script runs after the mode has started; it clears
			// existing highlights and stops the auto-scroll animation while text is selected.
			wvdetail.post(new Runnable() {
				@Override
				public void run() {
					wvdetail.loadUrl("javascript:MyApp_RemoveAllHighlights()");
					WebviewAnimationCancel();
				}
			});
		}

		super.onActionModeStarted(mode);
	}

	/**
	 * Each action stores a code in actionbarint before asking the page for the selection. Share
	 * does not set it, so the previous code stays in place.
	 */
	public void onContextualMenuItemClicked(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.action_searchtext:
			actionbarint = 3;
			WebviewAnimationCancel();
			wvdetail.loadUrl("javascript:selectedtextvalue()");
			break;

		case R.id.action_highlight:
			actionbarint = 1;
			WebviewAnimationCancel();
			wvdetail.loadUrl("javascript:selectedtext()");
			break;

		case R.id.action_report:
			actionbarint = 7;
			WebviewAnimationCancel();
			wvdetail.loadUrl("javascript:selectedtext()");
			break;
		case R.id.action_find:
			actionbarint = 6;
			WebviewAnimationCancel();
			wvdetail.loadUrl("javascript:selectedtextvalue()");
			break;
		case R.id.action_copytext:
			actionbarint = 4;
			WebviewAnimationCancel();
			wvdetail.loadUrl("javascript:selectedtextvalue()");
			// Copy restarts the auto-scroll animation afterwards at the saved speed, which
			// defaults to 5.
			WebviewAnimation(seekpref.getInt("pref_speed", 5));
			break;
		case R.id.action_note:
			WebviewAnimationCancel();

			// Remember the vertical position in the page where the note is attached
			float Progression = calculateProgression(wvdetail);
			// Example: Progression 0.5, top 100 and content height 2100 give denominator 2000 and
			// dp 1000, so the note is stored at Y 1100.
			int positionTopView = wvdetail.getTop();
			int contentHeight = wvdetail.getContentHeight();
			float denominator = contentHeight - positionTopView;
			float dp = denominator * Progression;
			notepositionpositionY = Math.round(positionTopView + dp);
			actionbarint = 2;
			wvdetail.loadUrl("javascript:selectedtext()");
			
			break;
		case R.id.action_share:
			WebviewAnimationCancel();
			wvdetail.loadUrl("javascript:selectedtextvalue()");

			break;
		case R.id.action_define:
			WebviewAnimationCancel();
			actionbarint = 5;
			wvdetail.loadUrl("javascript:selectedtextvalue()");
			break;
		}

		// Runs for every item, including unmatched ids, so the selection bar always closes after a
		// tap.
		if (mActionMode != null) {
			mActionMode.finish();
		}
	}

	@Override
	public void onActionModeFinished(android.view.ActionMode mode) {
		// Clearing this lets the next onActionModeStarted capture a fresh mode.
		mActionMode = null;
		super.onActionModeFinished(mode);
		// Only modes captured in onActionModeStarted set actionBool, so only those cancel the
		// animation here.
		if (actionBool) {
			WebviewAnimationCancel();
			actionBool = false;
		}

	}

	/**
	 * i indexes notelistfromtable and ifromnoteDetail indexes noteDetail. Both lists must still
	 * hold those positions when a button is tapped.
	 */
	private void opennotedescriptiondialog(final int i, final int ifromnoteDetail, final int ifromdeleteiteminotelist, final TextView lblTatva) {

		final Dialog optionsDialog = new Dialog(activity, R.style.CustomTheme);
		optionsDialog.setContentView(R.layout.actionsheet_menu);
		optionsDialog.setCanceledOnTouchOutside(false);
		optionsDialog.setCancelable(true);
		final TextView textViewEdit = (TextView) optionsDialog
				.findViewById(R.id.txtViewEdit);
		final TextView textViewDelete = (TextView) optionsDialog
				.findViewById(R.id.txtDelete);
		final TextView textViewGoto = (TextView) optionsDialog
				.findViewById(R.id.txtGoto);
		final TextView textViewCancel = (TextView) optionsDialog
				.findViewById(R.id.txtCancel);
		// Opened once here and used by the Goto handler.
		final SQLiteDatabase db = new DBHandler(activity).getWritableDatabase();
		textViewEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				optionsDialog.dismiss();
				final Dialog dviewnote = new Dialog(activity,
						android.R.style.Theme_Translucent_NoTitleBar);
				dviewnote.setContentView(R.layout.note_dialog);
				dviewnote.getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
				dviewnote.setCanceledOnTouchOutside(true);
				dviewnote.setCancelable(true);
				TextView textVieweditnote = (TextView) dviewnote
						.findViewById(R.id.textVieweditnote);
				final EditText editTextEdit = (EditText) dviewnote
						.findViewById(R.id.edtNote);
				Button buttonOK = (Button) dviewnote
						.findViewById(R.id.buttonOkNote);
				Button buttonCancel = (Button) dviewnote
						.findViewById(R.id.buttonCancelNote);
				editTextEdit.setText(notelistfromtable.get(i).getNotedesc());
				buttonOK.setText("Update");
				editTextEdit.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						v.setFocusable(true);
						v.setFocusableInTouchMode(true);
						return false;
					}
				});
				editTextEdit.setSelection(editTextEdit.getText().length());
				textVieweditnote.setText("Edit Note");

				buttonOK.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						SQLiteDatabase db1 = new DBHandler(activity)
								.getWritableDatabase();
						// Chapter notes are keyed by file path and user. Annotations are keyed by
						// file path, start, end and user.
						if (notelistfromtable.get(i).getWordname()
								.equals("Chapter Note")) {

							try {
								db1.execSQL("UPDATE tablenotemaster set notecontent=? ,noteissync=0 where notefilepath=?"
										+ " and user_id_note=?"
										+ " and noteisdeleted='0'",
										new Object[] { editTextEdit.getText().toString(),
												notelistfromtable.get(i).getFilePath(),
												apploginpref.getString("user_id", "") });
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {

							// Column 11 holds the sync flag of the annotation
							String strgetnoteissync = "";
							try {
								db1 = new DBHandler(activity)
										.getReadableDatabase();
								Cursor cursor1 = db1
										.rawQuery(
												"select * from Annotationmaster where annotationisdeleted='0' and annotationissync='0' and UseridAnnotationmaster=?"
														+ " and Startpos=? and Endpos=? and FilePath=?",
												new String[] {
														apploginpref.getString("user_id", ""),
														String.valueOf(notelistfromtable.get(i).getStartpos()),
														String.valueOf(notelistfromtable.get(i).getEndpos()),
														String.valueOf(notelistfromtable.get(i).getFilePath()) });
								activity.startManagingCursor(cursor1);
								while (cursor1.moveToNext()) {
									// If several rows match, the last one read decides.
									strgetnoteissync = cursor1.getString(11);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// A row the server has never seen is removed outright. Otherwise it is
							// flagged deleted with its sync flag reset to 0, so the next sync
							// sends the deletion.
							if (strgetnoteissync.equals("0")) {
								try {
									db1.execSQL("DELETE FROM  Annotationmaster where FilePath=?"
											+ " and Startpos=? and Endpos=? and UseridAnnotationmaster=?",
											new Object[] {
													notelistfromtable.get(i).getFilePath(),
													notelistfromtable.get(i).getStartpos(),
													notelistfromtable.get(i).getEndpos(),
													apploginpref.getString("user_id", "") });
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								try {
									db1.execSQL("UPDATE  Annotationmaster set annotationisdeleted='1',annotationissync='0' where FilePath=?"
											+ " and Startpos=? and Endpos=? and UseridAnnotationmaster=?",
											new Object[] {
													notelistfromtable.get(i).getFilePath(),
													notelistfromtable.get(i).getStartpos(),
													notelistfromtable.get(i).getEndpos(),
													apploginpref.getString("user_id", "") });
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						// The keyboard is hidden through the edit field's window token, so this
						// must happen before the dialog is dismissed.
						InputMethodManager inputManager = (InputMethodManager) activity
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(
								editTextEdit.getWindowToken(), 0);
						dviewnote.dismiss();

						// The note list is reloaded and a new adapter is bound so the list shows
						// the change.
						String getnotecontent = "";
						getnotecontent = noteDetail.get(ifromnoteDetail)
								.getVarta();
						getsinglepagenotedata(getnotecontent,
								noteDetail.get(ifromnoteDetail).getFilePath());

						PagenoteLazyAdapter ayda = new PagenoteLazyAdapter(
								activity, notelistfromtable);
						listofsinglepagenote.setAdapter(ayda);

						// The first column of notebook1 is a 1-based position, while
						// newpositionvalue is 0-based. Example: "12" gives 11. The last matching
						// row wins, and a non-numeric value throws from parseInt.
						Cursor cursor = db1
								.rawQuery(
										"select * from notebook1 where FilepathEng=?",
										new String[] { String.valueOf(noteDetail
												.get(ifromnoteDetail)
												.getFilePath()) });
						activity.startManagingCursor(cursor);
						while (cursor.moveToNext()) {
							int isnotelistfromtablevalue = Integer
									.parseInt(cursor.getString(0));
							newpositionvalue = isnotelistfromtablevalue - 1;
						}

						// Sync runs only for a logged-in user with a connected active network.
						// Otherwise the rows keep sync flag 0 and wait for a later sync.
						if (apploginpref.getBoolean("vachnamrutapploginpref",
								false)) {
							ConnectivityManager conMgr = (ConnectivityManager) activity
									.getSystemService(Context.CONNECTIVITY_SERVICE);
							if (conMgr.getActiveNetworkInfo() != null
									&& conMgr.getActiveNetworkInfo()
											.isAvailable()
									&& conMgr.getActiveNetworkInfo()
											.isConnected()) {

								Common.SyncData(activity, seekpref,
										apploginpref);
							}
						}

					}
				});
				buttonCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dviewnote.dismiss();
					}
				});
				dviewnote.show();
			}
		});
		textViewDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DBHandler dbHandler = new DBHandler(activity);
				// This handle starts out readable and is reopened writable before each DELETE or
				// UPDATE.
				SQLiteDatabase writableDatabase = dbHandler
						.getReadableDatabase();
				if (notelistfromtable.get(i).getWordname().equals("Chapter Note")) {
					// Column 6 holds the sync flag of the chapter note
					String getnoteissync = "";
					try {
						Cursor cursor1 = writableDatabase
								.rawQuery(
										"select * from tablenotemaster where noteisdeleted='0' and noteissync='0' and user_id_note=?"
												+ " and notefilepath=?",
										new String[] {
												apploginpref.getString("user_id", ""),
												String.valueOf(notelistfromtable.get(i).getFilePath()) });
						activity.startManagingCursor(cursor1);
						while (cursor1.moveToNext()) {
							getnoteissync = cursor1.getString(6);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Same rule as for annotations: a never-synced chapter note is deleted, and a
					// synced one is soft-deleted and flagged for sync.
					if (getnoteissync.equals("0")) {
						writableDatabase = dbHandler.getWritableDatabase();
						writableDatabase
								.execSQL("DELETE FROM tablenotemaster where user_id_note=?"
										+ " and notefilepath=?",
										new Object[] {
												apploginpref.getString("user_id", ""),
												notelistfromtable.get(i).getFilePath() });
					} else {
						try {
							writableDatabase = new DBHandler(activity)
									.getWritableDatabase();
							writableDatabase
									.execSQL("UPDATE  tablenotemaster set  noteisdeleted='1',noteissync='0' where notefilepath=?"
											+ " and user_id_note=?",
											new Object[] {
													notelistfromtable.get(i).getFilePath(),
													apploginpref.getString("user_id", "") });
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					String strgetnoteissync = "";
					try {
						writableDatabase = new DBHandler(activity)
								.getReadableDatabase();
						Cursor cursor1 = writableDatabase
								.rawQuery(
										"select * from Annotationmaster where annotationisdeleted='0' and annotationissync='0' and UseridAnnotationmaster=?"
												+ " and Startpos=? and Endpos=? and FilePath=?",
										new String[] {
												apploginpref.getString("user_id", ""),
												String.valueOf(notelistfromtable.get(i).getStartpos()),
												String.valueOf(notelistfromtable.get(i).getEndpos()),
												String.valueOf(notelistfromtable.get(i).getFilePath()) });
						activity.startManagingCursor(cursor1);
						while (cursor1.moveToNext()) {
							strgetnoteissync = cursor1.getString(11);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (strgetnoteissync.equals("0")) {
						try {
							writableDatabase
									.execSQL("DELETE FROM  Annotationmaster where FilePath=?"
											+ " and Startpos=? and Endpos=? and UseridAnnotationmaster=?",
											new Object[] {
													notelistfromtable.get(i).getFilePath(),
													notelistfromtable.get(i).getStartpos(),
													notelistfromtable.get(i).getEndpos(),
													apploginpref.getString("user_id", "") });
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							writableDatabase
									.execSQL("UPDATE  Annotationmaster set annotationisdeleted='1',annotationissync='0' where FilePath=?"
											+ " and Startpos=? and Endpos=? and UseridAnnotationmaster=?",
											new Object[] {
													notelistfromtable.get(i).getFilePath(),
													notelistfromtable.get(i).getStartpos(),
													notelistfromtable.get(i).getEndpos(),
													apploginpref.getString("user_id", "") });
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				// The list is refreshed from the table after the change, the same way as after an
				// edit.
				optionsDialog.dismiss();
				getsinglepagenotedata(
						noteDetail.get(ifromnoteDetail).getVarta(), noteDetail
								.get(ifromnoteDetail).getFilePath());
				PagenoteLazyAdapter ayda = new PagenoteLazyAdapter(
						activity, notelistfromtable);
				listofsinglepagenote.setAdapter(ayda);
				Cursor cursor = writableDatabase
						.rawQuery(
								"select * from notebook1 where FilepathEng=?",
								new String[] { String.valueOf(noteDetail.get(ifromnoteDetail)
										.getFilePath()) });
				activity.startManagingCursor(cursor);
				while (cursor.moveToNext()) {
					int isnotelistfromtablevalue = Integer.parseInt(cursor.getString(0));
					newpositionvalue = isnotelistfromtablevalue - 1;
				}
				if (apploginpref.getBoolean("vachnamrutapploginpref",
						false)) {
					ConnectivityManager conMgr = (ConnectivityManager) activity
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					if (conMgr.getActiveNetworkInfo() != null
							&& conMgr
									.getActiveNetworkInfo()
									.isAvailable()
							&& conMgr.getActiveNetworkInfo()
									.isConnected()) {

						Common.SyncData(activity,
								seekpref, apploginpref);
					}
				}
			}
		});

		textViewGoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The word offset is stored as a decimal string and truncated toward zero.
				// Example: "123.7" becomes 123. A null or non-numeric value throws.
				int notePosition = (int) Float.parseFloat(notelistfromtable.get(i).getWordoffset());

				optionsDialog.dismiss();
				Cursor cursor = db
						.rawQuery(
								"select * from notebook1 where FilepathEng=?",
								new String[] { String.valueOf(notelistfromtable.get(i)
										.getFilePath()) });
				activity.startManagingCursor(cursor);
				// Stays 0 when no notebook1 row matches the file path.
				int pagescrollpostion = 0;
				while (cursor.moveToNext()) {
					int newpositionvalue1 = Integer.parseInt(cursor.getString(0));
					pagescrollpostion = newpositionvalue1 - 1;
				}
				// commit() writes synchronously, so the activity started below already sees these
				// values.
				SharedPreferences.Editor editor = seekpref.edit();
				editor.putInt("insidevarta_pos",
						pagescrollpostion);
				editor.putBoolean("firsttimepref", true);
				editor.putBoolean("maipagescrollpositionflag", true);
				editor.putInt("bookmarkscrollposition",
						notePosition);
				editor.putBoolean("bookmarkscrollpositionflag", true);
				editor.commit();
				optionsDialog.dismiss();
				// Only the value "rich" opens this activity. Any other value, including a missing
				// one, opens CopyOfvachCahnamrutViewActivity.
				if (seekpref.getString("appmode", "").equals("rich")) {
					Intent it = new Intent(activity,
							vachCahnamrutViewActivity.class);
					activity.startActivity(it);
				} else {
					Intent it = new Intent(activity,
							CopyOfvachCahnamrutViewActivity.class);
					activity.startActivity(it);
				}
			}

		});

		textViewCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				optionsDialog.dismiss();
			}
		});
		optionsDialog.show();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("onPause()...");
		// Paired with registerReceiver in onResume, so the two calls must stay in these two
		// callbacks.
		unregisterReceiver(downloadReceiver);
		if (pd != null) {
			pd.dismiss();
		}
		// Drops any pending run so it cannot fire while the activity is paused.
		handler.removeCallbacks(run);
		WebviewAnimationCancel();

	}
	@Override
	public void onResume() {
		super.onResume();
		System.out.println("onResume()...");

		try {

			IntentFilter completeFilter = new IntentFilter(
					DownloadManager.ACTION_DOWNLOAD_COMPLETE);
			registerReceiver(downloadReceiver, completeFilter);

		} catch (Exception e) {
			System.out
					.println("Error Log At onResume Registerd Broadcast Receiver: "
							+ e);
		}

		// Cancel first so a second animation is not stacked on top of the one that is already
		// running.
		WebviewAnimationCancel();
		WebviewAnimation(seekpref.getInt("pref_speed", 5));

		// The move dialog is offered only at this session depth, and only to a logged-in user with
		// a connection.
		if (LauncherActivity.sessionDepth <= 1) {
			cd = new ConnectionDetector(getBaseContext());
			isInternetPresent = cd.isConnectingToInternet();
			if (isInternetPresent) {
				if (apploginpref.getBoolean("vachnamrutapploginpref",
						false)) {
					getMoveDialog();
				}
			}
		}

	}
}
