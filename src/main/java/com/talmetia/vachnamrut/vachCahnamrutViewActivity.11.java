package com.talmetia.vachnamrut;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import com.talmetia.vachnamrut.adapter.DBHandler;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one chapter in an ObservableWebView and edits its highlights and notes in the
 * Annotationmaster table. The current chapter is the entry of ChapterDetailArrayList at the
 * "insidevarta_pos" preference, 0 when unset, and annotation rows are matched on that chapter's
 * FilePath plus Startpos, Endpos and the user id.
 */
public class vachCahnamrutViewActivity extends Activity {
	
	ObservableWebView wvdetail;
	SharedPreferences seekpref,apploginpref;
	
	ArrayList<ChapterDetail> ChapterDetailArrayList;
	Activity activity;
	
	ObjectAnimator anim;
	Runnable run;

	String startpoint,endpoint,notboolean,jsonfordelete,notedescription,highlightboolean;
	int length,mylen;
	
	DBHandler dbHandler;
	SQLiteDatabase db;
	Intent i;
	
	float getsetlastpos;
	
	ContextThemeWrapper themedContext;

	/**
	 * Takes a JSON object with "start" and "end" text positions. If the matching row is a
	 * highlight, it asks before removing it; otherwise it opens the note dialog for that range.
	 */
	public void getunlightdata(String json) {
		jsonfordelete=json;
		String start = null, end = null;
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
			end = jsonObject.getString("end");
			start = jsonObject.getString("start");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		dbHandler = new DBHandler(activity);
		db = dbHandler.getReadableDatabase();
		// Both positions are cast to int, so stored text such as "007" still matches 7.
		String query = "select * from Annotationmaster where FilePath='"
				+ ChapterDetailArrayList.get(
						seekpref.getInt("insidevarta_pos", 0))
						.getFileHtml()
				+ "' and cast(Startpos as int)="
				+ Integer.parseInt(start)
				+ " and cast(Endpos as int)="
				+ Integer.parseInt(end);
		Log.i("unhigh", query);
		Cursor cusror = db.rawQuery(query, null);
		startManagingCursor(cusror);
		// If several rows match, the last row's values are the ones kept.
		while (cusror.moveToNext()) {

			startpoint = cusror.getString(2);
			endpoint = cusror.getString(3);
			notboolean = cusror.getString(5);
			highlightboolean=cusror.getString(4);
			notedescription=cusror.getString(6);
		}
		// Column 4 holds "1" for a plain highlight. Any other value is treated as a note.
		if (highlightboolean.equals("1")) {
			AlertDialog.Builder alert = new AlertDialog.Builder(
					themedContext);

			alert.setTitle("Confirm!!");
			alert.setMessage("Do You Want to unhighlight this text?");

			// The positive slot carries "Cancel" and the negative slot carries "YES", so the
			// removal runs in the negative listener.
			alert.setPositiveButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
						}
					});

			alert.setNegativeButton("YES",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Wiring for "YES"
							JSONObject json1 = new JSONObject();
							// "note" is "false" here and "true" in the note paths, so the page's
							// unhighlight call can tell the two kinds apart.
							Common.jsonPut(json1, "start", startpoint);
							Common.jsonPut(json1, "end", endpoint);
							Common.jsonPut(json1, "note", "false");
							dialog.dismiss();
							final String jsonforunhighlight = json1.toString();
							// Posting to the web view runs the database work and the page call on
							// the UI thread after the dialog has closed.
							wvdetail.post(new Runnable() {
								@Override
								public void run() {
									JSONObject json1 = null;
									try {
										json1 = new JSONObject(json);
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
									String isdelete = "";
									try {
										dbHandler = new DBHandler(activity);
										db = dbHandler.getReadableDatabase();
										String query = "select * from Annotationmaster where annotationisdeleted='0' and annotationissync='0' and cast(UseridAnnotationmaster as int)="
												+ Integer.parseInt(apploginpref
														.getString("user_id",
																""))
												+ " and cast(Startpos as int)='"
												+ Integer.parseInt(json1
														.getString("start"))
												+ "' and cast(Endpos as int)='"
												+ Integer.parseInt(json1
														.getString("end"))
												+ "' and FilePath='"
												+ ChapterDetailArrayList.get(
														seekpref.getInt(
																"insidevarta_pos",
																0))
														.getFileHtml() + "'";
										Cursor cur = db.rawQuery(query, null);
										startManagingCursor(cur);
										// isdelete stays "" when no row matches, so that case
										// takes the UPDATE branch below.
										while (cur.moveToNext()) {
											isdelete = cur.getString(11);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									// A column 11 value of "0" means the row is deleted outright.
									// Any other value, including no row found, keeps the row and
									// sets annotationisdeleted='1' with annotationissync='0'.
									if (isdelete.equals("0")) {
										try {
											String unhighlightquery = "DELETE FROM  Annotationmaster where FilePath='"
													+ ChapterDetailArrayList
															.get(seekpref.getInt(
																	"insidevarta_pos",
																	0))
															.getFileHtml()
													+ "' and Startpos=?"
													+ " and Endpos=?"
													+ " and UseridAnnotationmaster="
													+ apploginpref
															.getString(
																	"user_id",
																	"");
											db.execSQL(unhighlightquery, new Object[] {
													json1.getString("start"),
													json1.getString("end") });
										} catch (Exception r) {
											r.printStackTrace();
										}
									} else {

										try {
											String unhighlight = "UPDATE  Annotationmaster set annotationisdeleted='1',annotationissync='0' where FilePath='"
													+ ChapterDetailArrayList
															.get(seekpref.getInt(
																	"insidevarta_pos",
																	0))
															.getFileHtml()
													+ "' and Startpos=?"
													+ " and Endpos=?"
													+ " and UseridAnnotationmaster="
													+ apploginpref
															.getString(
																	"user_id",
																	"");
											db.execSQL(unhighlight, new Object[] {
													json1.getString("start"),
													json1.getString("end") });
										} catch (Exception r) {
											r.printStackTrace();
										}

									}
									// The page is told to unhighlight whichever database branch
									// ran, and even if the SQL threw.
									final String javaunhighcall = "javascript:unhighlight('"
											+ jsonforunhighlight + "')";
									wvdetail.loadUrl(javaunhighcall);
									// Sync runs only when the login flag is set and an active
									// network is both available and connected. Otherwise the
									// change stays local with annotationissync='0'.
									if (apploginpref.getBoolean(
											"vachnamrutapploginpref",
											false)) {
										ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
										if (connectivity.getActiveNetworkInfo() != null) {
											if (connectivity
													.getActiveNetworkInfo()
													.isAvailable()
													&& connectivity
															.getActiveNetworkInfo()
															.isConnected()) {

												Common.SyncData(
														activity,
														seekpref,
														apploginpref);
											}
										}
									}
								}
							});

						}
					});

			alert.create().show();

		} else {

			final Dialog dialognote = new Dialog(
					themedContext,android.R.style.Theme_Translucent_NoTitleBar);

			dialognote.setContentView(R.layout.notedialog);
			
			// FLAG_NOT_TOUCH_MODAL passes touches outside the dialog to the windows behind it, and
			// setCanceledOnTouchOutside closes the dialog on such a touch.
			dialognote.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			
			dialognote.setCanceledOnTouchOutside(true);
			dialognote.setCancelable(true);
			final EditText edtnote = (EditText) dialognote
					.findViewById(R.id.edtNote);
			Button btnnotedelet = (Button) dialognote
					.findViewById(R.id.buttonnotedelete);
			Button btnnotecancel = (Button) dialognote
					.findViewById(R.id.buttonnotecancel);
			Button btnnotesubmit = (Button) dialognote
					.findViewById(R.id.buttonnoteupdate);
			edtnote.setText(notedescription);
			// Puts the cursor after the existing note text.
			edtnote.setSelection(edtnote.getText().length());
			btnnotedelet.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Wiring of Note delete
					JSONObject json1 = new JSONObject();

					Common.jsonPut(json1, "start", startpoint);
					Common.jsonPut(json1, "end", endpoint);
					Common.jsonPut(json1, "note", "true");
					// The keyboard is hidden while the EditText still has a window token, before
					// the dialog is dismissed.
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edtnote.getWindowToken(), 0);
					dialognote.dismiss();
					final String jsonforunhighlight = json1.toString();
					wvdetail.post(new Runnable() {
						@Override
						public void run() {
							JSONObject json1 = null;
							try {
								json1 = new JSONObject(json);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							dbHandler = new DBHandler(activity);
							db = dbHandler.getReadableDatabase();
							String isdelete = "";
							try {
								String query = "select * from Annotationmaster where annotationisdeleted='0' and annotationissync='0' and cast(UseridAnnotationmaster as int)="
										+ Integer.parseInt(apploginpref
												.getString("user_id", ""))
										+ " and cast(Startpos as int)='"
										+ Integer.parseInt(json1
												.getString("start"))
										+ "' and cast(Endpos as int)='"
										+ Integer.parseInt(json1
												.getString("end"))
										+ "' and FilePath='"
										+ ChapterDetailArrayList.get(
												seekpref.getInt(
														"insidevarta_pos", 0))
												.getFileHtml() + "'";
								Cursor cur = db.rawQuery(query, null);
								startManagingCursor(cur);
								while (cur.moveToNext()) {
									isdelete = cur.getString(11);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (isdelete.equals("0")) {
								try {
									String unhighlightquery = "DELETE FROM  Annotationmaster where FilePath='"
											+ ChapterDetailArrayList.get(
													seekpref.getInt(
															"insidevarta_pos",
															0)).getFileHtml()
											+ "' and Startpos=?"
											+ " and Endpos=?"
											+ " and UseridAnnotationmaster="
											+ apploginpref.getString(
													"user_id", "");
									db.execSQL(unhighlightquery, new Object[] {
											json1.getString("start"),
											json1.getString("end") });
								} catch (Exception r) {
									r.printStackTrace();
								}
							} else {
								try {
									String unhighlight = "UPDATE  Annotationmaster set annotationisdeleted='1',annotationissync='0' where FilePath='"
											+ ChapterDetailArrayList.get(
													seekpref.getInt(
															"insidevarta_pos",
															0)).getFileHtml()
											+ "' and Startpos=?"
											+ " and Endpos=?"
											+ " and UseridAnnotationmaster="
											+ apploginpref.getString(
													"user_id", "");
									db.execSQL(unhighlight, new Object[] {
											json1.getString("start"),
											json1.getString("end") });
								} catch (Exception r) {
									r.printStackTrace();
								}

							}
							final String javaunhighcall = "javascript:unhighlight('"
									+ jsonforunhighlight + "')";
							wvdetail.loadUrl(javaunhighcall);

							if (apploginpref.getBoolean(
									"vachnamrutapploginpref",
									false)) {
								ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
								if (connectivity.getActiveNetworkInfo() != null) {
									if (connectivity
											.getActiveNetworkInfo()
											.isAvailable()
											&& connectivity
													.getActiveNetworkInfo()
													.isConnected()) {

										Common.SyncData(
												activity, seekpref,
												apploginpref);
									}
								}
							}
						}
					});

				}
			});
			// modifying "Update" button

			btnnotesubmit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// update notes.
					JSONObject json1 = new JSONObject();

					Common.jsonPut(json1, "start", startpoint);
					Common.jsonPut(json1, "end", endpoint);
					Common.jsonPut(json1, "note", "true");
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edtnote.getWindowToken(), 0);
					dialognote.dismiss();
					json1.toString();
					wvdetail.post(new Runnable() {
						@Override
						public void run() {
							JSONObject json1 = null;
							try {
								json1 = new JSONObject(json);
								dbHandler = new DBHandler(activity);
								db = dbHandler.getWritableDatabase();
								// the note text and positions are passed as bound arguments
								String query = "UPDATE Annotationmaster set Notedesc=?"
										+ ",annotationissync=0 where FilePath='"
										+ ChapterDetailArrayList.get(
												seekpref.getInt(
														"insidevarta_pos", 0))
												.getFileHtml()
										+ "' and Startpos=?"
										+ " and Endpos=?"
										+ " and UseridAnnotationmaster="
										+ apploginpref.getString("user_id", "")
										+ " and annotationisdeleted='0'";
								// Bind order must match the placeholders: note text, then start,
								// then end.
								db.execSQL(query, new Object[] { edtnote.getText().toString(),
										json1.getString("start"),
										json1.getString("end") });
								if (apploginpref
										.getBoolean(
												"vachnamrutapploginpref",
												false)) {
									ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
									if (connectivity.getActiveNetworkInfo() != null) {
										if (connectivity.getActiveNetworkInfo()
												.isAvailable()
												&& connectivity
														.getActiveNetworkInfo()
														.isConnected()) {

											Common.SyncData(activity, seekpref,
													apploginpref);
										}
									}
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					});

				}

			});
			// Modifying Cancel Button

			btnnotecancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edtnote.getWindowToken(), 0);
					dialognote.dismiss();
				}

			});
			dialognote.show();
		}

	}
	/**
	 * Asks the server for the user's last reading position and offers to move there when it is a
	 * different chapter. The work is started from a new thread, but runOnUiThread puts all of it,
	 * including the post request, on the UI thread.
	 */
	private void getMoveDialog() {
		Thread last_pos_thread = new Thread() {
			public void run() {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// The flag is cleared before the request, so a single set of "onstoppref"
						// gives at most one prompt.
						if (seekpref.getBoolean("onstoppref", false)) {
							SharedPreferences.Editor editor = seekpref.edit();
							editor.putBoolean("onstoppref", false);
							editor.commit();

							JSONObject jsonbjectcall = new JSONObject();
							Common.jsonPut(jsonbjectcall, "msg",
									"get_last_position");
							Common.jsonPut(jsonbjectcall, "user_id",
									apploginpref.getString("user_id", ""));
							Common.jsonPut(jsonbjectcall, "accesstoken",
									apploginpref.getString("accesstoken", ""));
							final String responseText = Common
									.excutePost(jsonbjectcall.toString());
							if (responseText != null) {
								JSONObject lastposjsonobj;
								try {
									lastposjsonobj = new JSONObject(
											responseText);
									String lastposmsg = lastposjsonobj
											.getString("msg");
									if (lastposmsg.equals("success")) {
										lastposjsonobj
												.getString("chapter_index");
										lastposjsonobj
												.getString("scroll_percentage");
										lastposjsonobj
												.getString("user_id");

										boolean issamechepter;
										try {
											// A chapter file "12.html" matches chapter_index "12".
											// Any exception counts as a different chapter, which
											// shows the prompt.
											issamechepter = ChapterDetailArrayList
													.get(seekpref
															.getInt(
																	"insidevarta_pos",
																	0))
													.getFileHtml()
													.replace(".html", "")
													.equals(lastposjsonobj
															.getString("chapter_index"));
										} catch (Exception e) {
											issamechepter = false;
										}

										if (!issamechepter) {

											// Stays "" when no chapter file matches the index. If
											// several match, the last one wins.
											String chaptervarta = "";

											for (int i = 0; i < ChapterDetailArrayList
													.size(); i++) {
												if (ChapterDetailArrayList
														.get(i)
														.getFileHtml()
														.equals(lastposjsonobj
																.getString("chapter_index")
																+ ".html")) {
													chaptervarta = ChapterDetailArrayList
															.get(i).getVarta();
												}
											}

											final Dialog dialoggetlastmove = new Dialog(
													activity,android.R.style.Theme_Translucent_NoTitleBar);
											dialoggetlastmove
													.setContentView(R.layout.stay_move_dialog);
											// The dialog cannot be dismissed by back or an outside
											// touch, so the user must pick Stay or Move.
											dialoggetlastmove
													.setCanceledOnTouchOutside(false);
											dialoggetlastmove
													.setCancelable(false);

											Typeface fontShruti = Typeface
													.createFromAsset(
															activity.getAssets(),
															"SHRUTIB.TTF");
											final TextView textviewmove = (TextView) dialoggetlastmove
													.findViewById(R.id.textVieweditnote);
											Button btnStay = (Button) dialoggetlastmove
													.findViewById(R.id.btnStay);
											Button btnMove = (Button) dialoggetlastmove
													.findViewById(R.id.btnMove);
											textviewmove
													.setTypeface(fontShruti);
											textviewmove
													.setText("You were on "
															+ chaptervarta
															+ " last time, do you want to move there?");
											btnStay.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {
													dialoggetlastmove.dismiss();
												}
											});
											btnMove.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {
													dialoggetlastmove.dismiss();
													String posforvarta = null;
													try {
														// posforvarta stays null when no chapter matches.
														for (int i = 0; i < ChapterDetailArrayList
																.size(); i++) {
															if (ChapterDetailArrayList
																	.get(i)
																	.getFileHtml()
																	.equals(lastposjsonobj
																			.getString("chapter_index")
																			+ ".html")) {
																posforvarta = i
																		+ "";
															}
														}

													} catch (Exception e) {

													}
													SharedPreferences.Editor editormove = seekpref
															.edit();
													editormove
															.putBoolean(
																	"firsttimepref",
																	true);
													editormove.putBoolean(
															"bookmarkscrollpositionflag",
															true);

													// This is the rendered height in pixels: content
													// height times the current zoom scale.
													int ihe = (int) Math
															.floor(wvdetail
																	.getContentHeight()
																	* wvdetail
																			.getScale());
													float fscroll = 0;
													try {
														fscroll = ihe
																* Float.parseFloat(lastposjsonobj
																		.getString("scroll_percentage"));
													} catch (NumberFormatException e) {

													} catch (JSONException e) {

													}
													// scroll_percentage is 0 to 100. For example, a
													// content height of 2000 at scale 1.5 gives 3000; at
													// 40 percent that is 120000 / 100 = 1200 pixels. A
													// value that fails to parse leaves the position at
													// 0, the top.
													getsetlastpos = fscroll / 100;
													try {
														// If posforvarta is null, parseInt throws before
														// commit, so none of these edits, including the two
														// flags above, are saved.
														editormove
																.putInt("bookmarkscrollposition",
																		(int) getsetlastpos);
														editormove.putInt(
																"insidevarta_pos",
																Integer.parseInt(posforvarta));
														editormove.putBoolean("onstoppref", false);
														editormove.commit();
													} catch (Exception e) {
													}
													// Relaunching the same intent makes the new instance
													// read the chapter index and scroll position just
													// saved.
													startActivity(getIntent());
													overridePendingTransition(R.anim.fadein, R.anim.fadeout);
												}
											});
											dialoggetlastmove.show();
										}
									} else if (lastposmsg.equals("no data found")) {
									} else if (lastposmsg.equals("login")) {

									}
								} catch (JSONException e) {
								}
							}

						}
					}
				});
			}
		};
		last_pos_thread.start();
	}	
	
	/**
	 * Loads the counter from the private "myprefmylen" file into mylen. Mode 0 is MODE_PRIVATE,
	 * and a missing value reads as 0.
	 */
	private void getLen() {
		try {
			SharedPreferences pref = activity
					.getSharedPreferences("myprefmylen", 0);
			mylen = (int) pref.getInt("mylenvalue", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reloads the counter before incrementing, so a stored 3 becomes 4 even if mylen in memory is
	 * stale.
	 */
	private void setpreference() {
		SharedPreferences mypre = activity.getSharedPreferences(
				"myprefmylen", 0);
		SharedPreferences.Editor editor = mypre.edit();
		getLen();
		mylen++;
		editor.putInt("mylenvalue", mylen);
		
		editor.commit();
	}
}
