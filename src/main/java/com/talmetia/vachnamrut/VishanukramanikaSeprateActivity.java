/*
 * Shows one asset HTML page from an index array in a WebView. Note names are read from the
 * database in onCreate, before any link tap. Each link tap is intercepted: its query part and
 * flags are saved to preferences, and the row whose note name matches the tapped page is stored as
 * a position before the chapter viewer starts. When a page finishes loading, the page's own
 * JavaScript is called to scroll to the saved section. onStart and onStop share a global session
 * counter so that the last reading position is posted to the server only when the app itself is
 * left.
 */
package com.talmetia.vachnamrut;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talmetia.vachnamrut.adapter.DBHandler;

import java.util.ArrayList;

import org.json.JSONObject;

public class VishanukramanikaSeprateActivity extends Activity {
	WebView wvdetail;
	String vartalistenglish[] ;
	SharedPreferences seekpref,apploginpref,scrollpef;
	DBHandler dbHandler;
	
	ArrayList<String> itemEngNote;
	SQLiteDatabase db;
	String temp="";
	/**
	 * Snapshot of the shared session counter; onStart refreshes it and onStop compares against it.
	 */
	int tempSession = LauncherActivity.sessionDepth;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.separatemenuitem);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE); 
		// setSystemUiVisibility replaces the whole flag set, so after these two calls only the
		// light status bar flag is in effect.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		wvdetail=(WebView)findViewById(R.id.wvMeghaMenu);
		vartalistenglish=getResources().getStringArray(R.array.vishanukramanika_htmlarray);
		seekpref=getSharedPreferences("prefforstore", MODE_PRIVATE);
		apploginpref= getSharedPreferences("apploginpref", MODE_PRIVATE);
		scrollpef=getSharedPreferences("prefforscroll", MODE_PRIVATE);
		
		getNoteData();
		
		// The stored index picks the asset file name from the string array, defaulting to 0; an
		// index outside the array throws.
		wvdetail.loadUrl("file:///android_asset/"+vartalistenglish[seekpref.getInt("vishnukramnika_pos", 0)]);
		wvdetail.setWebViewClient(new HelloWebViewclient("1123263626"));
		
	}
	
	
/**
 * Reads every row of table notebook1 and keeps column 1 in cursor order, so a list index matches
 * the row position used later as "insidevarta_pos".
 */
private void getNoteData() {
		
		
		itemEngNote=new ArrayList<String>();
		
		dbHandler = new DBHandler(this);
		db = dbHandler.getReadableDatabase();
		Cursor cursor = db.query("notebook1", null, null, null, null, null, null);
		// The activity manages the cursor's lifecycle, so it is not closed here.
		startManagingCursor(cursor);

		while (cursor.moveToNext())
		{
		    String temp1 = cursor.getString(1);
		    itemEngNote.add(temp1);
		}
		
	}
	

	@Override
	protected void onStart() {
		super.onStart();
		// Android runs the next activity's onStart before this one's onStop, so moving to another
		// screen that also increments the counter makes the snapshot stale.
		LauncherActivity.sessionDepth++;
	tempSession = LauncherActivity.sessionDepth;
	}


	@Override
	protected void onStop() {
		super.onStop();		

		// Example: this onStart sets depth 3 and the snapshot to 3. If the viewer then starts, it
		// raises the depth to 4 and nothing is posted here. If the user leaves the app, the depth
		// stays 3 and the position is sent.
		if(LauncherActivity.sessionDepth == tempSession)
		{
			if(apploginpref.getBoolean("vachnamrutapploginpref", false))
			{
				// The counter is reset only when the user is logged in and the position is posted.
				LauncherActivity.sessionDepth = 0;
				JSONObject jsonobj = new JSONObject();
				Common.jsonPut(jsonobj, "msg", "set_last_position");
				Common.jsonPut(jsonobj, "user_id", apploginpref.getString("user_id", ""));
				Common.jsonPut(jsonobj, "accesstoken", apploginpref.getString("accesstoken", ""));
				Common.jsonPut(jsonobj, "chapter_index", scrollpef.getString("chapter_index", ""));
				// The stored int is sent as a float string, so 42 becomes "42.0".
				Common.jsonPut(jsonobj, "scroll_percentage", Float.toString(scrollpef.getInt("bhagonescroll", 0)));

				Common.excutePost(jsonobj.toString());
			}
		}
		

	}


	private class HelloWebViewclient extends WebViewClient{
       
       /**
        * The string argument is not stored or used.
        */
       public HelloWebViewclient(String string) {
       }

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			// The split is on a literal "?". For example, ".../page.html?sec5" sets temp to
			// "sec5". A URL without a query leaves temp at its previous value, "" at first.
			String[] temp1= url.split("\\?");
			if (temp1.length>1)
			{
				temp=temp1[1];
			}
			SharedPreferences.Editor ed=seekpref.edit();
		 	ed.putBoolean("vishaynamnukatempboolean", true);
		 	ed.putBoolean("vishaynamnukaback", true);
		 	ed.putString("vishaynamnukatempvalue", temp);
		 	ed.commit();
		 	// Every matching note overwrites the stored position, so the last match in the list
		 	// wins; with no match, the key is left unchanged.
		 	for (int i=0;i<itemEngNote.size();i++)
			{
				// compare against the page name after the "file:///android_asset/" prefix
				if (itemEngNote.get(i).equals(temp1[0].substring(22)))
				{
					SharedPreferences.Editor editor=seekpref.edit();
					editor.putInt("insidevarta_pos", i);
					editor.commit();
					
				}
				
				
			}
		 	// A separate commit, made after the loop, marks the first-time flag before the viewer
		 	// starts.
		 	SharedPreferences.Editor editor=seekpref.edit();
			editor.putBoolean("firsttimepref", true);
			editor.commit();
		 	Intent inItent = new Intent(VishanukramanikaSeprateActivity.this, vachCahnamrutViewActivity.class);
			startActivity(inItent);
			
			
			// Returning true stops the WebView from loading the tapped URL itself; the new
			// activity shows it instead.
			return true;
		}


       
		
		@Override
		public void onReceivedSslError(WebView webview,
				final SslErrorHandler handler, SslError error) {
			AlertDialog.Builder builder = new AlertDialog.Builder(VishanukramanikaSeprateActivity.this);
			String message = "SSL Certificate error.";
			
			// Error codes not listed here keep the generic message.
			switch (error.getPrimaryError()) {
				case SslError.SSL_UNTRUSTED:
					 message = "The certificate authority is not trusted.";
					break;
				case SslError.SSL_EXPIRED:
					message = "The certificate has expired.";
					break;
				case SslError.SSL_IDMISMATCH:
					message = "The certificate Hostname mismatch.";
					break;
				case SslError.SSL_NOTYETVALID:
					message = "The certificate is not yet valid.";
					break;
			}
			
			message += " The page is not loaded.";
			
			builder.setTitle("SSL Certificate Error");
			builder.setMessage(message);
			// Both buttons cancel the handler, so a page with a certificate error is never loaded.
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {              
				@Override
				public void onClick(DialogInterface dialog, int which) {
			       
						handler.cancel();
				}
			});
			builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					handler.cancel();
				}
			});
			final AlertDialog dialog = builder.create();
			dialog.show();
	    }
		
		
		
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
		}


		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}


		@Override
		public void onPageFinished(WebView view, String url) {
			
			new Handler().postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            }
	        }, 100);
			
			// The page's androidResponse() runs first, then scrolldiv() with the saved section. On
			// this activity's own load, temp is still "".
			wvdetail.loadUrl("javascript:androidResponse();void(0)");
			String s = "javascript:scrolldiv('"+temp+"')";
			wvdetail.loadUrl(s);
		}
		
		
		
		}


}
