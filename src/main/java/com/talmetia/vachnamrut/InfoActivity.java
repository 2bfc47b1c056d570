/*
 * Shows an info page whose home button opens MainActivity and closes this screen, and whose footer
 * opens a web page through an ACTION_VIEW intent. onStart raises the static
 * LauncherActivity.sessionDepth counter and records it; if onStop finds it unchanged and the
 * vachnamrutapploginpref flag is true, the counter is reset to 0 and the saved chapter index and
 * scroll value are posted through Common.excutePost.
 */
package com.talmetia.vachnamrut;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import org.json.JSONObject;

public class InfoActivity extends Activity{
	ImageButton imagbtnhome;
	LinearLayout llfooter;
	SharedPreferences scrollpef,apploginpref;
	/**
	 * The counter value this screen saw in its last onStart; onStop compares against it to tell
	 * whether another screen raised the counter since.
	 */
	int tempSession = LauncherActivity.sessionDepth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infopage);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		// setSystemUiVisibility replaces the whole flag set, so after this call only the light
		// status bar flag is in effect.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		
		
		imagbtnhome=(ImageButton)findViewById(R.id.imagbtnhome);
		llfooter=(LinearLayout)findViewById(R.id.llfooter);
		scrollpef = getSharedPreferences("prefforscroll", MODE_PRIVATE);
        apploginpref = getSharedPreferences("apploginpref", MODE_PRIVATE);
		imagbtnhome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in=new Intent(InfoActivity.this,MainActivity.class);
				startActivity(in);
				finish();
				overridePendingTransition(R.anim.copy_of_slide_enter, R.anim.copy_of_slide_outer);
			}
		});
		
		llfooter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("http://footer-site.example/");
                Intent gotoWebsite = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(gotoWebsite);
				
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	protected void onStart() {
		super.onStart();
		 LauncherActivity.sessionDepth++;
		  
		  tempSession = LauncherActivity.sessionDepth;
	}
	
	protected void onStop() {
		super.onStop();
		if(LauncherActivity.sessionDepth == tempSession){
			 
			  //here the user has honestly left the building.
			  if (apploginpref.getBoolean("vachnamrutapploginpref", false)){
				  
				  LauncherActivity.sessionDepth = 0;
				  
             	  JSONObject jsonobj = new JSONObject();
         		 Common.jsonPut(jsonobj, "msg", "set_last_position");
         		 Common.jsonPut(jsonobj, "user_id", apploginpref.getString("user_id", ""));
         		 Common.jsonPut(jsonobj, "accesstoken", apploginpref.getString("accesstoken", ""));
         		Common.jsonPut(jsonobj, "chapter_index", scrollpef.getString("chapter_index", ""));
         		// The int scroll value is sent as a float string, for example 42 becomes "42.0".
         		Common.jsonPut(jsonobj, "scroll_percentage",Float.toString(scrollpef.getInt("bhagonescroll", 0)));
         		Common.excutePost(jsonobj.toString());
              
			  }
		  }
	}
}
