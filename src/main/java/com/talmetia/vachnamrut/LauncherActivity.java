/*
 * Shows a three-image splash screen, then opens the next screen. onCreate loads a stored launch
 * count, where 0 means a first run. On a first run, if the notebook1 table is also empty, a
 * background task writes default preferences and fills notebook1 from string-array resources while
 * a progress dialog blocks input. When the task ends, a Handler-driven runnable changes the splash
 * image every two seconds. On the third image, a first run increments the count and opens
 * LoginActivity; later runs go through startActivityFromLauncher, which picks a viewer from the
 * stored preferences and, for a logged-in user with a network, first runs a background sync
 * through Common.
 */
package com.talmetia.vachnamrut;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.widget.ImageView;

import com.talmetia.vachnamrut.adapter.DBHandler;

import java.util.ArrayList;

public class LauncherActivity extends Activity {

	public static int sessionDepth = 0;
	/*****
	 * Variable Diclaration;
	 **/
	SharedPreferences seekpref, directpref, apploginpref;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute, each only when lengths is 0, so both
	 * callbacks must see the same launch count.
	 */
	ProgressDialog pd;
	Activity activity;
	ImageView imageViewsplash;
	/**
	 * The pending splash step. onPostExecute sets it, the step itself clears it on the third
	 * image, and onPause and onResume read it to drop or re-post it.
	 */
	Runnable r;
	/**
	 * Created as the activity is constructed on the main thread, so every splash step it runs
	 * changes the ImageView on the UI thread.
	 */
	final Handler handler = new Handler();
	ContextThemeWrapper themedContext;
	/**
	 * lengths holds the count stored under "length" in mypreflauncher, with 0 marking a first run;
	 * versionlength holds the count under "versionlengths" in mypreflauncherversionlength.
	 */
	int lengths = 0, versionlength = 0;

	/**
	 * Rows read from the notebook1 table
	 */
	ArrayList<String> itemEngNote, iemvartalist;
	/**
	 * Filled by getNoteData with one entry per notebook1 row, by index in step with itemEngNote
	 * and iemvartalist.
	 */
	ArrayList<String> noteText;

	DBHandler dbHandler;
	SQLiteDatabase db;
	// Array in english language
	String[] nivedanarray, Partharoarray, GadhadaPrathamarray, Sarangpurarray,
			Kariyaniarray, Loyaarray, Panchalaarray, GadhadaMadhyaarray,
			Vartalarray, Amdavadarray, Ashlaliarray, Jetalpurarray,
			GadhadaChelluarray, bhugolarray;

	// Array of english list name
	String[] Nivedanlistarray, Partharolistarray, GadhadaPrathamlistarray,
			Sarangpurlistarray, Kariyanilistarray, Loyalistarray,
			Panchalalistarray, GadhadaMadhyalistarray, Vartallistarray,
			Amdavadlistarray, Ashlalilistarray, Jetalpurlistarray,
			GadhadaChellulistarray, bhugollistarray;

	// Array of Vartatxt
	String[] txtNivedanlistarray, txtPartharolistarray,
			txtGadhadaPrathamlistarray, txtSarangpurlistarray,
			txtKariyanilistarray, txtLoyalistarray, txtPanchalalistarray,
			txtGadhadaMadhyalistarray, txtVartallistarray,
			txtAmdavadlistarray, txtAshlalilistarray, txtJetalpurlistarray,
			txtGadhadaChellulistarray, txtbhugollistarray;

	// Array of guj Vartatxt
	String[] gujtxtNivedanlistarray, gujtxtPartharolistarray,
			gujtxtGadhadaPrathamlistarray, gujtxtSarangpurlistarray,
			gujtxtKariyanilistarray, gujtxtLoyalistarray,
			gujtxtPanchalalistarray, gujtxtGadhadaMadhyalistarray,
			gujtxtVartallistarray, gujtxtAmdavadlistarray,
			gujtxtAshlalilistarray, gujtxtJetalpurlistarray,
			gujtxtGadhadaChellulistarray, gujtxtbhugollistarray;

	/**
	 * The order matters: setUpView must set themedContext, seekpref and imageViewsplash, and
	 * getLen must load lengths, before startThread's task reads them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcher);

		setUpView();
		getLen();
		startThread();

	}

	/**
	 * Initializing Components.
	 */
	public void setUpView() {
		// Kept as the Context passed to SyncData1 and to the MainActivity intents.
		activity = this;
		themedContext = new ContextThemeWrapper(this,
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

		// prefforstore holds appmode, staticvalue, historypref and firsttimepref.
		seekpref = getSharedPreferences("prefforstore", MODE_PRIVATE);
		directpref = getSharedPreferences("directpref", MODE_PRIVATE);
		// Holds the login flag vachnamrutapploginpref that startActivityFromLauncher tests to
		// decide whether to sync first.
		apploginpref = getSharedPreferences("apploginpref", MODE_PRIVATE);

		imageViewsplash = (ImageView) findViewById(R.id.imageViewsplash);

	}

	private void startThread() {

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				// A launch count of 0 marks the first run, which alone shows the dialog and seeds
				// notebook1. The count rises only through setpreference at the third splash step.
				// If the activity is killed before then, the count stays 0 and the next launch is
				// a first run again, but notebook1 is seeded only while it is empty.
				if (lengths == 0) {

					// Built on the themed wrapper so it uses the light dialog style without an
					// action bar.
					pd = new ProgressDialog(themedContext);
					pd.setMessage("Please wait...");
					// Not cancelable, so the user cannot dismiss it while notebook1 is being
					// filled.
					pd.setCancelable(false);
					pd.show();
				}
			}

			@Override
			protected Void doInBackground(Void... params) {
				// Runs off the UI thread, and fills the table only when both tests pass: a launch
				// count of 0 and no rows in notebook1. A first run whose table already has rows
				// skips the inserts but still reads versionlength below.
				if (lengths == 0 && DatabaseUtils.queryNumEntries(new DBHandler(LauncherActivity.this).getReadableDatabase(), "notebook1") == 0) {

					SharedPreferences.Editor editor = seekpref.edit();
					// Defaults are committed synchronously before any insert. Because appmode is
					// "rich", the routing in startActivityFromLauncher and SyncData1 later picks
					// vachCahnamrutViewActivity.
					editor.putInt("staticvalue", 10);
					editor.putString("appmode", "rich");
					editor.commit();

					// There are fourteen groups, each loaded as four arrays: html path, list name,
					// text and Gujarati name. The loops below pair a group's arrays by index, and
					// the html array's length sets how many rows are read, so the other three must
					// be at least that long.
					nivedanarray = getResources().getStringArray(
							R.array.nivedan_htmlarray);
					Partharoarray = getResources().getStringArray(
							R.array.partharo_htmlarray);
					GadhadaPrathamarray = getResources().getStringArray(
							R.array.gadhada_pratham_htmlarray);
					Sarangpurarray = getResources().getStringArray(
							R.array.Sarangpur_htmlarray);
					Kariyaniarray = getResources().getStringArray(
							R.array.kariyani_htmlarray);
					Loyaarray = getResources().getStringArray(
							R.array.loya_htmlarray);
					Panchalaarray = getResources().getStringArray(
							R.array.panchala_htmlarray);
					GadhadaMadhyaarray = getResources().getStringArray(
							R.array.gadhada_madhya_htmlarray);
					Vartalarray = getResources().getStringArray(
							R.array.vartal_htmlarray);
					Amdavadarray = getResources().getStringArray(
							R.array.amdavad_htmlarray);
					Ashlaliarray = getResources().getStringArray(
							R.array.ashlali_htmlarray);
					Jetalpurarray = getResources().getStringArray(
							R.array.jetalpur_htmlarray);
					GadhadaChelluarray = getResources().getStringArray(
							R.array.gadhada_chellu_htmlarray);
					bhugolarray = getResources().getStringArray(
							R.array.bhugol_htmlarray);

					/** List Array From List.xml **/

					Nivedanlistarray = getResources().getStringArray(
							R.array.nivedan_list_array);
					Partharolistarray = getResources().getStringArray(
							R.array.partharo_list_array);
					GadhadaPrathamlistarray = getResources().getStringArray(
							R.array.gadhada_pratham_list_array);
					Sarangpurlistarray = getResources().getStringArray(
							R.array.sarangpur_list_array);
					Kariyanilistarray = getResources().getStringArray(
							R.array.kariyani_list_array);
					Loyalistarray = getResources().getStringArray(
							R.array.loya_list_array);
					Panchalalistarray = getResources().getStringArray(
							R.array.panchala_list_array);
					GadhadaMadhyalistarray = getResources().getStringArray(
							R.array.gadhada_madhya_list_array);
					Vartallistarray = getResources().getStringArray(
							R.array.vartal_list_array);
					Amdavadlistarray = getResources().getStringArray(
							R.array.amdavad_list_array);
					Ashlalilistarray = getResources().getStringArray(
							R.array.ashlali_list_array);
					Jetalpurlistarray = getResources().getStringArray(
							R.array.jetalpur_list_array);
					GadhadaChellulistarray = getResources().getStringArray(
							R.array.gadhada_chellu_list_array);
					bhugollistarray = getResources().getStringArray(
							R.array.bhugol_list_array);

					/** Vartatxt From List.xml **/
					txtNivedanlistarray = getResources().getStringArray(
							R.array.nivedan_txtarray);
					txtPartharolistarray = getResources().getStringArray(
							R.array.partharo_txtarray);
					txtGadhadaPrathamlistarray = getResources()
							.getStringArray(R.array.gadhada_pratham_txtarray);
					txtSarangpurlistarray = getResources().getStringArray(
							R.array.Sarangpur_txtarray);
					txtKariyanilistarray = getResources().getStringArray(
							R.array.kariyani_txtarray);
					txtLoyalistarray = getResources().getStringArray(
							R.array.loya_txtarray);
					txtPanchalalistarray = getResources().getStringArray(
							R.array.panchala_txtarray);
					txtGadhadaMadhyalistarray = getResources()
							.getStringArray(R.array.gadhada_madhya_txtarray);
					txtVartallistarray = getResources().getStringArray(
							R.array.vartal_txtarray);
					txtAmdavadlistarray = getResources().getStringArray(
							R.array.amdavad_txtarray);
					txtAshlalilistarray = getResources().getStringArray(
							R.array.ashlali_txtarray);
					txtJetalpurlistarray = getResources().getStringArray(
							R.array.jetalpur_txtarray);
					txtGadhadaChellulistarray = getResources().getStringArray(
							R.array.gadhada_chellu_txtarray);
					txtbhugollistarray = getResources().getStringArray(
							R.array.bhugol_txtarray);

					/** Guj Vartatxt From List.xml **/
					gujtxtNivedanlistarray = getResources().getStringArray(
							R.array.nivedan_txtvartaname_array);
					gujtxtPartharolistarray = getResources().getStringArray(
							R.array.partharo_txtvartaname_array);
					gujtxtGadhadaPrathamlistarray = getResources()
							.getStringArray(
									R.array.gadhada_pratham_txtvartaname_array);
					gujtxtSarangpurlistarray = getResources().getStringArray(
							R.array.Sarangpur_txtvartaname_array);
					gujtxtKariyanilistarray = getResources().getStringArray(
							R.array.kariyani_txtvartaname_array);
					gujtxtLoyalistarray = getResources().getStringArray(
							R.array.loya_txtvartaname_array);
					gujtxtPanchalalistarray = getResources().getStringArray(
							R.array.panchala_txtvartaname_array);
					gujtxtGadhadaMadhyalistarray = getResources()
							.getStringArray(
									R.array.gadhada_madhya_txtvartaname_array);
					gujtxtVartallistarray = getResources().getStringArray(
							R.array.vartal_txtvartaname_array);
					gujtxtAmdavadlistarray = getResources().getStringArray(
							R.array.amdavad_txtvartaname_array);
					gujtxtAshlalilistarray = getResources().getStringArray(
							R.array.ashlali_txtvartaname_array);
					gujtxtJetalpurlistarray = getResources().getStringArray(
							R.array.jetalpur_txtvartaname_array);
					gujtxtGadhadaChellulistarray = getResources()
							.getStringArray(
									R.array.gadhada_chellu_txtvartaname_array);
					gujtxtbhugollistarray = getResources().getStringArray(
							R.array.bhugol_txtvartaname_array);

					dbHandler = new DBHandler(LauncherActivity.this);
					// This local db is separate from the field db that getNoteData uses.
					SQLiteDatabase db = dbHandler.getWritableDatabase();

					try {
						// Each entry becomes one notebook1 row, with Note starting as an empty
						// string.
						for (int i = 0; i < nivedanarray.length; i++) {
							ContentValues cv = new ContentValues();
							cv.put("FilepathEng", nivedanarray[i]);
							cv.put("Note", "");
							cv.put("Varta", Nivedanlistarray[i]);

							cv.put("Vartatxt", txtNivedanlistarray[i]);
							cv.put("Vartanameguj", gujtxtNivedanlistarray[i]);
							// SQLiteDatabase.insert returns -1 instead of throwing when a row is
							// rejected; the result is not checked, so the loop goes on.
							db.insert("notebook1", null, cv);
						}

						for (int i = 0; i < Partharoarray.length; i++) {
							ContentValues cv = new ContentValues();
							cv.put("FilepathEng", Partharoarray[i]);
							cv.put("Note", "");
							cv.put("Varta", Partharolistarray[i]);
							cv.put("Vartatxt", txtPartharolistarray[i]);
							cv.put("Vartanameguj", gujtxtPartharolistarray[i]);
							db.insert("notebook1", null, cv);
						}

						for (int i = 0; i < GadhadaPrathamarray.length; i++) {
							ContentValues cv = new ContentValues();
							cv.put("FilepathEng", GadhadaPrathamarray[i]);
							cv.put("Note", "");
							cv.put("Varta", GadhadaPrathamlistarray[i]);
							cv.put("Vartatxt", txtGadhadaPrathamlistarray[i]);
							cv.put("Vartanameguj",
									gujtxtGadhadaPrathamlistarray[i]);
							db.insert("notebook1", null, cv);
						}

						for (int i = 0; i < Sarangpurarray.length; i++) {
							ContentValues cv = new ContentValues();
							cv.put("FilepathEng", Sarangpurarray[i]);
							cv.put("Note", "");
							cv.put("Varta", Sarangpurlistarray[i]);
							cv.put("Vartatxt", txtSarangpurlistarray[i]);
							cv.put("Vartanameguj", gujtxtSarangpurlistarray[i]);
							db.insert("notebook1", null, cv);
						}

						for (int i = 0; i < Kariyaniarray.length; i++) {
							ContentValues cv = new ContentValues();
							cv.put("FilepathEng", Kariyaniarray[i]);
							cv.put("Note", "");
							cv.put("Varta", Kariyanilistarray[i]);
							cv.put("Vartatxt", txtKariyanilistarray[i]);
							cv.put("Vartanameguj", gujtxtKariyanilistarray[i]);
							db.insert("notebook1", null, cv);
						}

						for (int i = 0; i < Loyaarray.length; i++) {
							ContentValues cv = new ContentValues();
							cv.put("FilepathEng", Loyaarray[i]);
							cv.put("Note", "");
							// Only the Loya and GadhadaMadhya loops double single quotes, in Varta
							// and Vartanameguj. ContentValues binds values as parameters, so the
							// doubled quotes are stored as they are: a name with one apostrophe is
							// stored with two.
							String str = Loyalistarray[i];
							String c = str.replaceAll("'", "''");
							cv.put("Varta", c);

							cv.put("Vartatxt", txtLoyalistarray[i]);
							str = gujtxtLoyalistarray[i];
							c = str.replaceAll("'", "''");
							cv.put("Vartanameguj", c);
							db.insert("notebook1", null, cv);
						}

						for (int i = 0; i < Panchalaarray.length; i++) {
							ContentValues cv = new ContentValues();
							cv.put("FilepathEng", Panchalaarray[i]);
							cv.put("Note", "");
							cv.put("Varta", Panchalalistarray[i]);
							cv.put("Vartatxt", txtPanchalalistarray[i]);
							cv.put("Vartanameguj", gujtxtPanchalalistarray[i]);
							db.insert("notebook1", null, cv);
						}

						for (int i = 0; i < GadhadaMadhyaarray.length; i++) {
							ContentValues cv = new ContentValues();
							cv.put("FilepathEng", GadhadaMadhyaarray[i]);
							cv.put("Note", "");
							// The same quote doubling as in the Loya loop, for the same two
							// columns.
							String str = GadhadaMadhyalistarray[i];
							String c = str.replaceAll("'", "''");
							cv.put("Varta", c);

							cv.put("Vartatxt", txtGadhadaMadhyalistarray[i]);
							str = gujtxtGadhadaMadhyalistarray[i];
							c = str.replaceAll("'", "''");
							cv.put("Vartanameguj", c);

							db.insert("notebook1", null, cv);
						}

						for (int i = 0; i < Vartalarray.length; i++) {
							ContentValues cv = new ContentValues();
							cv.put("FilepathEng", Vartalarray[i]);
							cv.put("Note", "");
							cv.put("Varta", Vartallistarray[i]);

							cv.put("Vartatxt", txtVartallistarray[i]);
							cv.put("Vartanameguj", gujtxtVartallistarray[i]);
							db.insert("notebook1", null, cv);
						}

						for (int i = 0; i < Amdavadarray.length; i++) {
							ContentValues cv = new ContentValues();
							cv.put("FilepathEng", Amdavadarray[i]);
							cv.put("Note", "");
							cv.put("Varta", Amdavadlistarray[i]);

							cv.put("Vartatxt", txtAmdavadlistarray[i]);
							cv.put("Vartanameguj", gujtxtAmdavadlistarray[i]);
							db.insert("notebook1", null, cv);
						}

						for (int i = 0; i < Ashlaliarray.length; i++) {
							ContentValues cv = new ContentValues();
							cv.put("FilepathEng", Ashlaliarray[i]);
							cv.put("Note", "");
							cv.put("Varta", Ashlalilistarray[i]);

							cv.put("Vartatxt", txtAshlalilistarray[i]);
							cv.put("Vartanameguj", gujtxtAshlalilistarray[i]);
							db.insert("notebook1", null, cv);
						}

						for (int i = 0; i < Jetalpurarray.length; i++) {
							ContentValues cv = new ContentValues();
							cv.put("FilepathEng", Jetalpurarray[i]);
							cv.put("Note", "");
							cv.put("Varta", Jetalpurlistarray[i]);

							cv.put("Vartatxt", txtJetalpurlistarray[i]);
							cv.put("Vartanameguj", gujtxtJetalpurlistarray[i]);
							db.insert("notebook1", null, cv);
						}

						for (int i = 0; i < GadhadaChelluarray.length; i++) {
							ContentValues cv = new ContentValues();
							cv.put("FilepathEng", GadhadaChelluarray[i]);
							cv.put("Note", "");
							cv.put("Varta", GadhadaChellulistarray[i]);

							cv.put("Vartatxt", txtGadhadaChellulistarray[i]);
							cv.put("Vartanameguj",
									gujtxtGadhadaChellulistarray[i]);
							db.insert("notebook1", null, cv);
						}

						for (int i = 0; i < bhugolarray.length; i++) {
							ContentValues cv = new ContentValues();
							cv.put("FilepathEng", bhugolarray[i]);
							cv.put("Note", "");
							cv.put("Varta", bhugollistarray[i]);

							cv.put("Vartatxt", txtbhugollistarray[i]);
							cv.put("Vartanameguj", gujtxtbhugollistarray[i]);
							db.insert("notebook1", null, cv);
						}
						// Closed only after all fourteen groups are inserted.
						db.close();
					} catch (Exception e) {
						// Any exception, such as an index past the end of a shorter parallel
						// array, stops filling at that point. Rows already inserted stay, so
						// notebook1 is no longer empty and later launches do not fill it again.
						e.printStackTrace();
					}

				}
				// Runs on every launch, whether or not the table was filled.
				getLenversionlength();

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				if (lengths == 0) {
					// Removes the dialog only after the background work is finished.
					pd.dismiss();
				}

				// Each run shows one image and then either posts itself again or ends the splash.
				// Timeline from the first post: step 1 at 2 s, step 2 at 4 s, step 3 at 6 s,
				// followed at once by the move to the next screen.
				r = new Runnable() {
					int step = 1;

					public void run() {
						// The images appear in the order splashone, splashthree, splashtwo.
						switch (step) {
						case 1:
							imageViewsplash.setImageResource(R.drawable.splashone);
							break;
						case 2:
							imageViewsplash.setImageResource(R.drawable.splashthree);
							break;
						case 3:
							imageViewsplash.setImageResource(R.drawable.splashtwo);
							break;
						default:
							imageViewsplash.setImageResource(R.drawable.splashone);
							break;
						}

						// Condition - to stop the handler after the splash
						// image is displayed for 3 times
						if (step == 3) {
							// The splash is over: onResume has no step left to post again.
							r = null;
							// Go to next activity
							if (lengths == 0) {

								// Raises the stored count, for example from 0 to 1, so the next
								// launch takes the later-run path and no longer shows the dialog.
								setpreference();

								Intent myintent = new Intent(
										LauncherActivity.this,
										LoginActivity.class);
								startActivity(myintent);
								// Finishing removes the launcher from the back stack, so Back from
								// the next screen does not return to the splash.
								finish();
							} else {

								getLenversionlength();

								// historypref is set with apply, which updates the in-memory value
								// at once, so startActivityFromLauncher reads it as true right
								// after.
								if (!seekpref.getBoolean("historypref", false)) {
									SharedPreferences.Editor ed = seekpref
											.edit();
									ed.putBoolean("historypref", true);
									ed.apply();
								}

								startActivityFromLauncher();

							}
						} else {
							step++;
							// Steps 1 and 2 each post the next step 2000 ms later.
							handler.postDelayed(this, 2000); // run again after
																// 2 sec
						}
					}
				};
				// The first step runs 2000 ms after the background work ends.
				handler.postDelayed(r, 2000);
			}
		};
		// Runs onPreExecute on the UI thread, doInBackground on a worker thread, then
		// onPostExecute on the UI thread.
		task.execute();

	}

	/**
	 * Chooses the screen after the splash on a later run. Both branches set firsttimepref. A
	 * logged-in user with a connected network goes through SyncData1, which opens the viewer
	 * itself. Otherwise the stored historypref and appmode pick between MainActivity and the two
	 * viewer screens.
	 */
	private void startActivityFromLauncher() {
		if (apploginpref.getBoolean("vachnamrutapploginpref", false)) {
			// Committed synchronously, so the flag is stored before the launcher finishes.
			if (!seekpref.getBoolean("firsttimepref", false)) {
				SharedPreferences.Editor ed = seekpref.edit();
				ed.putBoolean("firsttimepref", true);
				ed.commit();

			}

			ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo returns null with no active network, so the null test must come
			// first; the same object is then checked to be available and connected.
			if (connectivity.getActiveNetworkInfo() != null
					&& connectivity.getActiveNetworkInfo().isAvailable()
					&& connectivity.getActiveNetworkInfo().isConnected()) {
				// No intent is started here; SyncData1 starts the viewer after its background sync
				// ends.
				SyncData1(activity, seekpref, apploginpref);

			} else {

				if (seekpref.getBoolean("historypref", false)) {
					// appmode defaults to an empty string when absent, so any value except "rich",
					// including a missing one, opens CopyOfvachCahnamrutViewActivity.
					if (seekpref.getString("appmode", "").equals("rich")) {
						Intent intent = new Intent(getApplicationContext(),
								vachCahnamrutViewActivity.class);
						startActivity(intent);
						finish();
						// Called after startActivity and finish so the new screen slides in from
						// the right.
						overridePendingTransition(
								R.anim.fb_slide_in_from_right, R.anim.fb_forward);
					} else {
						Intent intent = new Intent(getApplicationContext(),
								CopyOfvachCahnamrutViewActivity.class);
						startActivity(intent);
						finish();
						overridePendingTransition(
								R.anim.fb_slide_in_from_right, R.anim.fb_forward);
					}

				} else {
					// Opened when historypref is false.
					Intent intent = new Intent(activity, MainActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.fb_slide_in_from_right,
							R.anim.fb_forward);
				}

			}

		} else {
			// The user is not logged in: routing is the same as the offline case above, with no
			// sync attempted.
			if (!seekpref.getBoolean("firsttimepref", false)) {
				SharedPreferences.Editor ed = seekpref.edit();
				ed.putBoolean("firsttimepref", true);
				ed.commit();

			}
			if (seekpref.getBoolean("historypref", false)) {
				if (seekpref.getString("appmode", "").equals("rich")) {
					Intent intent = new Intent(getApplicationContext(),
							vachCahnamrutViewActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.fb_slide_in_from_right,
							R.anim.fb_forward);
				} else {
					Intent intent = new Intent(getApplicationContext(),
							CopyOfvachCahnamrutViewActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.fb_slide_in_from_right,
							R.anim.fb_forward);
				}

			} else {
				Intent intent = new Intent(activity, MainActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.fb_slide_in_from_right,
						R.anim.fb_forward);
			}

		}
	}

	/**
	 * The parameters share names with the fields and hide them inside this method; the only caller
	 * passes those fields. It collects pending bookmark, chapter-note and annotation changes,
	 * sends them to the server in one call, and then opens a viewer.
	 */
	private void SyncData1(final Activity activity,
			final SharedPreferences seekpref,
			final SharedPreferences apploginpref) {

		// Six lists are created here, filled in doInBackground by the Common getters, and then
		// passed to SendDataToServer.
		final ArrayList<String> bookmarkdeletesynclist = new ArrayList<String>();
		final ArrayList<String> bookmarkinsertsynclist = new ArrayList<String>();
		final ArrayList<String> notedeletesynclist = new ArrayList<String>();
		final ArrayList<String> noteinsertsynclist = new ArrayList<String>();

		final ArrayList<String> annotationdeletesynclist = new ArrayList<String>();
		final ArrayList<String> annotationinsertsynclist = new ArrayList<String>();

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {

					// All six lists are gathered first. SendDataToServer then gets them in one
					// call, with the three delete lists before the three insert lists.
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

					Common.SendDataToServer(activity, apploginpref,
							annotationdeletesynclist, bookmarkdeletesynclist,
							notedeletesynclist, annotationinsertsynclist,
							bookmarkinsertsynclist, noteinsertsynclist);

				} catch (Exception e) {
					// An exception in any step skips the steps after it, but onPostExecute still
					// runs, so the user reaches a viewer even when the sync fails.
					e.printStackTrace();

				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Only appmode decides the screen here; historypref is not checked on this path.
				if (seekpref.getString("appmode", "").equals("rich")) {
					Intent intent = new Intent(getApplicationContext(),
							vachCahnamrutViewActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.fb_slide_in_from_right,
							R.anim.fb_forward);
				} else {
					Intent intent = new Intent(getApplicationContext(),
							CopyOfvachCahnamrutViewActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.fb_slide_in_from_right,
							R.anim.fb_forward);
				}

			}
		};
		task.execute();
	}

	/**
	 * Reads every notebook1 row into three lists that stay in step by index: the file path, the
	 * varta name and the note for each row.
	 */
	protected void getNoteData() {
		itemEngNote = new ArrayList<String>();
		noteText = new ArrayList<String>();

		iemvartalist = new ArrayList<String>();

		dbHandler = new DBHandler(LauncherActivity.this);
		db = dbHandler.getReadableDatabase();
		// All columns come back in table order, which is why the reads below use column positions
		// rather than names.
		Cursor c = db.query("notebook1", null, null, null, null, null, null);

		// Hands the cursor's lifecycle to the activity, so it is not closed here.
		startManagingCursor(c);

		while (c.moveToNext()) {
			// Positions 1, 2 and 3 hold the file path, the varta name and the note, in the column
			// order that DBHandler's table defines.
			String noteEng = c.getString(1);
			String note = c.getString(3);
			String varta = c.getString(2);
			itemEngNote.add(noteEng);
			iemvartalist.add(varta);
			// An empty note is stored as an empty string, so noteText keeps the same length as the
			// other two lists.
			if (!note.equals("")) {
				noteText.add(note);
			} else {
				noteText.add("");
			}
		}
	}

	/**
	 * Loads the launch count into lengths; a missing key gives 0, which marks a first run.
	 */
	private void getLen() {
		try {
			SharedPreferences myPrefs = getSharedPreferences("mypreflauncher",
					MODE_PRIVATE);

			int len = myPrefs.getInt("length", 0);

			lengths = len;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Increments the stored launch count and commits it synchronously.
	 */
	private void setpreference() {
		SharedPreferences myPrefs = getSharedPreferences("mypreflauncher",
				MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		// Re-reads the stored value before incrementing, so the base is the stored count rather
		// than the field: a stored 4 is written back as 5.
		getLen();
		lengths++;
		int len = lengths;
		prefsEditor.putInt("length", len);
		prefsEditor.commit();
	}

	/**
	 * Loads the second counter into versionlength, with 0 when the key is missing.
	 */
	private void getLenversionlength() {
		try {
			SharedPreferences myPrefs = getSharedPreferences(
					"mypreflauncherversionlength", MODE_PRIVATE);

			int len = myPrefs.getInt("versionlengths", 0);

			versionlength = len;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Re-reads the stored counter, adds one and commits it: a stored 2 becomes 3.
	 */
	private void setpreferenceversionlength() {
		SharedPreferences myPrefs = getSharedPreferences(
				"mypreflauncherversionlength", MODE_PRIVATE);
		getLenversionlength();
		versionlength++;
		int len = versionlength;
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putInt("versionlengths", len);
		prefsEditor.commit();
	}

	@Override
	protected void onPause() {
		// Drops the pending splash step, so the image does not change and the next screen does not
		// open while the activity is paused.
		handler.removeCallbacks(r);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posts again the splash step that onPause dropped, so the splash goes on where it stopped;
		// a step posted while paused is not posted twice.
		if (r != null) {
			handler.removeCallbacks(r);
			handler.postDelayed(r, 2000);
		}
	}

}
