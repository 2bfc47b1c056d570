package com.talmetia.vachnamrut;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;
import com.talmetia.vachnamrut.adapter.DBHandler;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class vachCahnamrutViewActivity extends Activity {

	LinearLayout llheader;
	ObservableWebView wvdetail;
	LinearLayout llfooter;
	ImageButton imgbtnsettingss;
	ImageButton imgBtn_font;
	SharedPreferences seekpref;
	SharedPreferences scrollpef;
	SharedPreferences apploginpref;
	ArrayList<ChapterDetail> ChapterDetailArrayList;
	SQLiteDatabase db;
	LinearLayout llAutoScroll;
	LinearLayout ll_seekBarMediaPlayer;
	Intent i;
	Activity activity;
	DBHandler dbHandler;
	ObjectAnimator anim;

	ArrayList<String> startpointlist;
	ArrayList<String> endpointlist;
	ArrayList<String> notbooleanlist;
	int positionY;
	String savePage;
	ArrayList<String> itemlist;
	String vartaname;
	String jsonforhighlight;
	ContextThemeWrapper themedContext;
	PopupMenu popupMenu;
	PopupMenu popupMenu_Font;
	String accesstokenvalidornot;
	ArrayList<String> notetablefilepathlist;
	float bookmarkscrolpos;
	int mypos;
	Boolean actionBool;
	Runnable run;

	private void WebviewAnimationStopSeek(int pos)
	{
		// The deepest scrollY the page can reach: rendered height minus the visible height. For
		// example, content height 2000 at scale 1.5 in an 800 px view gives 2200.
		int bottomScroll=(int) (wvdetail.getContentHeight()*wvdetail.getScale()-wvdetail.getHeight());

		// Auto-scroll runs only when "switchpref" is on and the saved position is above the
		// bottom. Otherwise nothing starts and anim keeps its previous value.
		if(seekpref.getBoolean("switchpref", false)==true)
		{
			if(scrollpef.getInt("bhagonescroll", 0)<bottomScroll)
			{

				anim = ObjectAnimator.ofInt(wvdetail,"scrollY", scrollpef.getInt("bhagonescroll", 0),bottomScroll);
				anim.setInterpolator(new LinearInterpolator());

				// Higher speed positions give a shorter duration per scrolled pixel
				anim.setDuration((long) (100-(pos-1)*2)*(bottomScroll-scrollpef.getInt("bhagonescroll", 0))).start();

				// When actionBool is set, the animation that has just started is passed to
				// WebviewAnimationCancel. The flag is then cleared, so only this one start is
				// affected.
				if(actionBool)
				{
					WebviewAnimationCancel();
					actionBool=false;
				}

				anim.addListener(new Animator.AnimatorListener() 
				{    
					@Override
					public void onAnimationStart(Animator arg0) {
					}

					@Override
					public void onAnimationRepeat(Animator arg0) {
					}

					@Override
					public void onAnimationEnd(Animator arg0) {
					}

					@Override
					public void onAnimationCancel(Animator arg0) {
					}
				});
			}  
		}
	}

	/**
	 * Same as WebviewAnimationStopSeek, but each speed step removes 5 ms per pixel instead of 2.
	 */
	private void WebviewAnimation(int pos)
	{
		int bottomScroll=(int) (wvdetail.getContentHeight()*wvdetail.getScale()-wvdetail.getHeight());


		if(seekpref.getBoolean("switchpref", false)==true)
		{
			if(scrollpef.getInt("bhagonescroll", 0)<bottomScroll)
			{

				anim = ObjectAnimator.ofInt(wvdetail,"scrollY",scrollpef.getInt("bhagonescroll", 0),bottomScroll);
				anim.setInterpolator(new LinearInterpolator());

				// pos 1 gives 100 ms per pixel, and pos 5 over 600 pixels gives 80 * 600 = 48000
				// ms. pos must stay at or below 20, because setDuration rejects negative durations
				// and pos 21 already gives zero.
				anim.setDuration((long) (100-(pos-1)*5)*(bottomScroll-scrollpef.getInt("bhagonescroll", 0))).start();

				if(actionBool)
				{
					WebviewAnimationCancel();
					actionBool=false;
				}

				anim.addListener(new Animator.AnimatorListener() 
				{    
					@Override
					public void onAnimationStart(Animator arg0) {
					}

					@Override
					public void onAnimationRepeat(Animator arg0) {
					}

					@Override
					public void onAnimationEnd(Animator arg0) {
					}

					@Override
					public void onAnimationCancel(Animator arg0) {
					}
				});
			} 
		}  

	}

	/**
	 * Builds jsonforhighlight as a JSON array of {start, end, note} for the current chapter's file
	 * and the logged-in user. Deleted annotations are left out.
	 */
	protected void gethighlightdata() {


		startpointlist=new ArrayList<String>();
		endpointlist=new ArrayList<String>();
		notbooleanlist=new ArrayList<String>();


		dbHandler=new DBHandler(activity);
		db = dbHandler.getReadableDatabase();



		// user_id must hold an integer. The "" default makes parseInt throw NumberFormatException.
		String SelectQuery="select * from Annotationmaster where FilePath="+"'"+
				ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getFileHtml()+"'" +" and annotationisdeleted=0 and cast(UseridAnnotationmaster as int)="+
				Integer.parseInt(apploginpref.getString("user_id",""));
		Cursor cursor = db.rawQuery(SelectQuery, null);
		// The activity takes over closing this cursor.
		startManagingCursor(cursor);

		while(cursor.moveToNext())  
		{
			// Columns are read by index, so this depends on the column order of Annotationmaster.
			String startpoint=cursor.getString(2);
			String endpoint=cursor.getString(3);
			String notefilename=cursor.getString(5);


			// The three lists are filled together, so index i refers to the same row in each.
			startpointlist.add(startpoint);
			endpointlist.add(endpoint);
			notbooleanlist.add(notefilename);


		}

		JSONArray jsonArray=new JSONArray();
		JSONObject jsonObject;
		try {
			for(int i=0;i<startpointlist.size();i++){
				jsonObject=new JSONObject();
				Common.jsonPut(jsonObject,"start",startpointlist.get(i));
				Common.jsonPut(jsonObject,"end",endpointlist.get(i));
				Common.jsonPut(jsonObject,"note",notbooleanlist.get(i));

				// The raw value put under "note" just above is replaced by a flag: "true" only
				// when the stored value ends in "1".
				if(notbooleanlist.get(i).endsWith("1"))
				{
					Common.jsonPut(jsonObject,"note","true");
				}
				else
				{
					Common.jsonPut(jsonObject,"note","false");
				}
				jsonArray.put(jsonObject);
			}
		} catch (Exception e) {
		}

		// If building fails partway, the exception is swallowed and the array holds only the rows
		// added before the failure.
		jsonforhighlight=jsonArray.toString();
	}

	protected void popmenuadd_font()
	{	
		popupMenu_Font=new PopupMenu(vachCahnamrutViewActivity.this,findViewById(R.id.imgBtn_font));



		popupMenu_Font.getMenu().add(0,2,0, R.string.action_fontsize);

		// The label names the mode the user would switch to, not the current one.
		if(seekpref.getString("appmode", "").equals("rich"))
		{
			popupMenu_Font.getMenu().add(0,3,0, R.string.action_simpleview);
		}
		else
		{
			popupMenu_Font.getMenu().add(0,3,0, R.string.action_richview);
		}

		if(seekpref.getString("nightmode", "").equals("true"))
		{
			popupMenu_Font.getMenu().add(0,4,0, R.string.action_nightmodeoff);
		}
		else
		{
			popupMenu_Font.getMenu().add(0,4,0, R.string.action_nightmodeon);
		}


		popupMenu_Font.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() 
		{

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId())
				{
				case 1:

					settingdialogforbrightness();
					break;

				case 2:

					settingdialogfont();
					break;

				case 3:

					// Switching mode writes the new appmode, sets firsttimepref and bumps
					// rateapp_pref by one. It then opens the other view and finishes this one, so
					// it leaves the back stack.
					SharedPreferences.Editor editor=seekpref.edit();
					editor.putBoolean("onstoppref", false);
					editor.commit();

					if(seekpref.getString("appmode", "").equals("rich"))
					{
						Intent intent=new Intent(activity,CopyOfvachCahnamrutViewActivity.class);
						SharedPreferences.Editor editor1 = seekpref.edit();
						editor1.putString("appmode","simple");
						editor1.putBoolean("firsttimepref", true);
						editor1.putInt("insidevarta_pos", seekpref.getInt("insidevarta_pos", 0));
						editor1.putBoolean("ratenotnow",false);
						editor1.putInt("rateapp_pref", seekpref.getInt("rateapp_pref", 0)+1);
						editor1.commit();
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.fadein, R.anim.fadeout);
					}
					else
					{
						Intent intent=new Intent(activity,vachCahnamrutViewActivity.class);
						SharedPreferences.Editor editor1 = seekpref.edit();
						editor1.putString("appmode","rich");
						editor1.putBoolean("firsttimepref", true);
						editor1.putInt("insidevarta_pos", seekpref.getInt("insidevarta_pos", 0));
						editor1.putBoolean("ratenotnow",false);
						editor1.putInt("rateapp_pref", seekpref.getInt("rateapp_pref", 0)+1);
						editor1.commit();
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.fadein, R.anim.fadeout);
					}
					break;

				case 4:
					// The preference is committed before popmenuadd_font runs again, so the
					// rebuilt menu shows the opposite label.
					if(seekpref.getString("nightmode", "").equals("true"))
					{
						wvdetail.setBackgroundColor(Color.parseColor("#FFFFFF"));
						wvdetail.loadUrl("javascript:doNightmodesetoff()");
						final SharedPreferences.Editor editorcontent = seekpref.edit();
						editorcontent.putString("nightmode","false");
						editorcontent.commit();
						popmenuadd_font();
					}
					else
					{
						wvdetail.setBackgroundColor(Color.parseColor("#4c4c4c"));
						wvdetail.loadUrl("javascript:doNightmodeset()");
						final SharedPreferences.Editor editorcontent = seekpref.edit();
						editorcontent.putString("nightmode","true");
						editorcontent.commit();
						popmenuadd_font();
					}
					break;
				case 5:
					hideSystemUI();
					llheader.setVisibility(View.GONE);
					llfooter.setVisibility(View.GONE);
					ll_seekBarMediaPlayer.setVisibility(View.GONE);
					llAutoScroll.setVisibility(View.GONE);
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Data is reloaded before itemlist and notetablefilepathlist are checked, so the labels match
	 * what is currently stored.
	 */
	protected void popmenuadd() {


		getBookmarkData();
		getNoteData();
		gettableNoteData();
		getMP3fileName();
		show_AudioFile_isDownloaded();

		popupMenu=new PopupMenu(vachCahnamrutViewActivity.this,findViewById(R.id.imgbtnsettingss));
		savePage = ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getFileHtml();


		if(!itemlist.contains(savePage))
		{
			popupMenu.getMenu().add(0,1,0,R.string.action_addbook);
		}
		else
		{
			popupMenu.getMenu().add(0,1,0,R.string.action_viewbook);
		}



		if(!notetablefilepathlist.contains(ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getFileHtml()))
		{
			popupMenu.getMenu().add(0,2,0,R.string.action_addnotes);
		}

		else
		{
			popupMenu.getMenu().add(0,2,0,R.string.action_viewnotes);
		}

		// All items share order 0, so they appear in insertion order. Id 10 is therefore shown
		// between 5 and 6.
		popupMenu.getMenu().add(0,3,0, R.string.action_notelist);
		popupMenu.getMenu().add(0,4,0, R.string.action_comments);
		popupMenu.getMenu().add(0,5,0, R.string.action_searchtxt_chapter);
		popupMenu.getMenu().add(0,10,0, R.string.action_searchtxt);	
		popupMenu.getMenu().add(0,6,0, R.string.action_synctext);
		popupMenu.getMenu().add(0,7,0, R.string.action_screenshot);
		if(seekpref.getBoolean("historypref",false))
		{
			popupMenu.getMenu().add(0,8,0, R.string.action_history_off);
		}
		else
		{
			popupMenu.getMenu().add(0,8,0, R.string.action_history_on);
		}

		popupMenu.getMenu().add(0,9,0, R.string.action_history);

		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() 
		{


			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) 
				{
				case 1:

					getBookmarkData();
					// Saves a pixel position in bhagonescroll even when the page is already
					// bookmarked. For example, top 0, content height 3000 and progression 0.25
					// give 750.
					float c=wvdetail.getContentHeight()-wvdetail.getTop();
					float p= c * calculateProgression(wvdetail);
					positionY = Math.round(wvdetail.getTop()+ p);
					final SharedPreferences.Editor scrollEditor = scrollpef.edit();
					scrollEditor.putInt("bhagonescroll", positionY);
					scrollEditor.commit();
					dbHandler=new DBHandler(activity);
					savePage=ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getFileHtml();
					vartaname=ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getVarta();

					if(!itemlist.contains(savePage))
					{
						final SQLiteDatabase database = dbHandler.getWritableDatabase();
						final ContentValues values = new ContentValues();

						values.put("fileName", ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getFileHtml());
						values.put("Varta", vartaname);
						values.put("vartapos",""+seekpref.getInt("insidevarta_pos", 0));
						values.put("Useridbookmark", apploginpref.getString("user_id", ""));
						values.put("bookmarkissync", "0");
						values.put("bookmarkisdeleted", "0");

						// The scroll position is stored as a percentage of the rendered content height
						wvdetail.post(new Runnable(){

							public void run() {

								int contentheight1 = (int) Math.floor(wvdetail.getContentHeight()*wvdetail.getScale());
								float percent=(float) (wvdetail.getScrollY()*100)/contentheight1;
								bookmarkscrolpos=percent;
								values.put("ScrollPosition", Float.toString(bookmarkscrolpos));
								database.insert("bhagoneBM", null, values);
								ToastDisplay("Bookmark added successfully.");
								// Rebuilt after the insert so item 1 now reads as view bookmark.
								popmenuadd();

								// Sync happens only for a logged-in user with an active, connected
								// network. Without one, the bookmark stays with bookmarkissync
								// "0".
								if(apploginpref.getBoolean("vachnamrutapploginpref", false))
								{
									ConnectivityManager cm=(ConnectivityManager) vachCahnamrutViewActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
									if (((cm.getActiveNetworkInfo() != null) && 
											(cm.getActiveNetworkInfo()
													.isAvailable() && (cm
															.getActiveNetworkInfo().isConnected())))) 
									{
										

										Common.SyncData(activity,seekpref,apploginpref);
									}
								}
							}
						});
					}
					else
					{
						mypos=1;
						tabforalldialog();
					}

					break;

				case 2:

					if(!notetablefilepathlist.contains(ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getFileHtml()))
					{
						addNoteDialog();
					}
					else
					{
						ViewNoteDialog();
					}
					break;

				case 3:
					mypos=2;
					tabforalldialog();
					break;

				case 4:
					commentdialog();
					break;

				case 5:
					SearchInChapterDialog();
					break;
					
				case 10:
					
					// toggleHistroycheck is set to true before searching and false before opening
					// history (case 9).
					SharedPreferences.Editor editor = seekpref.edit();
					editor.putBoolean("toggleHistroycheck",true);
					editor.apply();

				    SearchDialog();
					break;

				case 6:
					
					if(apploginpref.getBoolean("vachnamrutapploginpref", false))
					{
						ConnectivityManager cm=(ConnectivityManager) vachCahnamrutViewActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
						if (((cm.getActiveNetworkInfo() != null) && 
								(cm.getActiveNetworkInfo()
										.isAvailable() && (cm
												.getActiveNetworkInfo().isConnected())))) 
						{
							// Both flags are committed before SyncData1 starts so it sees them.
							SharedPreferences.Editor editor12 = seekpref.edit();
							editor12.putBoolean("progressdialogflag", true);
							editor12.putBoolean("firsttimepref", true);
							editor12.commit();

							
							SyncData1(activity,seekpref,apploginpref);
						}
						else
						{
							Toast.makeText(getApplicationContext(), "No Internet Connection..!!", Toast.LENGTH_LONG).show();		
						}
					}
					
					else
					{
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(themedContext);
						alertDialogBuilder.setMessage("Please login again!!");
						alertDialogBuilder.setCancelable(false);
						alertDialogBuilder.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {

								// The login prefs are cleared first and user_id is written as "0"
								// afterwards. Reversing the order would erase the "0", and later
								// parseInt calls would get "".
								final SharedPreferences.Editor editorlogin = apploginpref.edit();
								editorlogin.clear();
								editorlogin.commit();

								accesstokenvalidornot="";

								SharedPreferences.Editor editor = apploginpref.edit();
								editor.putString("user_id", "0");
								editor.commit();


								// Open login screen
								Intent intent = new Intent(
										vachCahnamrutViewActivity.this,
										LoginActivity.class);
								startActivity(intent);
								finish();
							}
						});

						alertDialogBuilder.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								dialog.dismiss();
							}
						});

						// create alert dialog
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();

					}
					
					break;

				case 7:
					takeSCreenshot();
					break;
					
					
				case 8:
					
					// apply updates the in-memory value at once, so popmenuadd reads the new state
					// and flips the label.
					if(seekpref.getBoolean("historypref", false))
					{
						final SharedPreferences.Editor editorcontent3 = seekpref.edit();
						editorcontent3.putBoolean("historypref",false);
						editorcontent3.apply();
					    popmenuadd();
					}
					else
					{
						
						final SharedPreferences.Editor editorcontent3 = seekpref.edit();
						editorcontent3.putBoolean("historypref",true);
						editorcontent3.apply();
					    popmenuadd();
					}
					
					break;
					
				case 9:
					
					Intent intent=new Intent(activity,HistoryActivity.class);
					
					SharedPreferences.Editor editor112 = seekpref.edit();
					editor112.putBoolean("toggleHistroycheck",false);
					editor112.apply();
					
					startActivity(intent);
					overridePendingTransition(R.anim.fb_slide_in_from_right, R.anim.fb_forward);
					break;
				}
				return false;
			}
		});


	}

}
