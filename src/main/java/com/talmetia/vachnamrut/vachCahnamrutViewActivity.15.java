package com.talmetia.vachnamrut;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Handler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class vachCahnamrutViewActivity extends Activity {

	String temp;
	Runnable run;
	Activity activity;
	final Handler handler = new Handler();
	boolean isInternetPresent;
	ConnectionDetector cd;
	Intent i;
	SharedPreferences apploginpref;

	Handler mHandler;

	int length;
	ArrayList<ChapterDetail> ChapterDetailArrayList;
	ArrayList<String> ss;
	SharedPreferences seekpref;
	float pagescrollvaluefloat;
	SharedPreferences scrollpef;
	ObservableWebView wvdetail;
	String jsonforhighlight;

	// Handles link clicks, SSL errors and the script setup once a chapter page has loaded.
		private class HelloWebViewclient extends WebViewClient 
		{

			public HelloWebViewclient(String object) 
			{

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) 
			{
						String[] convert=null;

						 try {
							 convert=url.split("\\?");

							 if (convert.length!=0)
								{
								 // convert[1] is the text after the first '?'. With no '?' the
								 // array has one element, so this index throws and the catch
								 // leaves temp empty.
								 temp=convert[1];
								}
						} catch (Exception e) {
							// no query part: keep the whole url as the page
							convert[0] =url;
							temp = "";
						}

						 // remember which chapter the clicked link points to
						 for(int i=0;i<ChapterDetailArrayList.size();i++)
					     {

					      // Drops the first 22 characters of the page part before comparing it
					      // with each chapter's file name. With no match insidevarta_pos keeps its
					      // old value, and with several matches the last index wins.
					      if(ChapterDetailArrayList.get(i).getFileHtml().equals(convert[0].substring(22)))
					      {
					    	  SharedPreferences.Editor editorclick = seekpref.edit();

					    	  editorclick.putInt("insidevarta_pos", i);
					    	  editorclick.commit();
					      }
					     }

						SharedPreferences.Editor editor2 = seekpref.edit();
	       	     		editor2.putBoolean("firsttimepref", true);
	       	     		editor2.putString("vartaviewtemp", temp);
	       	     		editor2.putBoolean("vartaviewboolean", true);
	       	     		editor2.commit();

		        	  // Restarts this activity with the same intent. The new page reads
		        	  // vartaviewboolean and vartaviewtemp in onPageFinished and scrolls to temp
		        	  // there.
		        	  startActivity(getIntent());

				// Returning true stops the WebView from loading the clicked url itself.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) 
			{
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
			}

			@Override
			public void onReceivedSslError(final WebView view,
					final SslErrorHandler handler, final SslError error) 
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(vachCahnamrutViewActivity.this);
				String message = "SSL Certificate error.";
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
				message += " Do you want to continue anyway?";

				builder.setTitle("SSL Certificate Error");
				builder.setMessage(message);
				builder.setPositiveButton("continue",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								handler.proceed();
							}
						});
				builder.setNegativeButton("cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								handler.cancel();
							}
						});
				final AlertDialog dialog = builder.create();
				dialog.show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				System.out.println("onPageFinished....");

				   // plain jQuery first, then the encrypted page script
				   String fileName[]=new String[]{"jquery-1.11.0.min.jsf","masterSelection.jsf"};
				   AssetManager assetManager = getAssets();
				   for(int i=0;i<fileName.length;i++)
				   {
					   String tempString = "";
					   try {
					        InputStream input = assetManager.open(fileName[i]);
					        if (input != null) {
					        	 InputStreamReader inputStreamReader = new InputStreamReader(input);
					 			 BufferedReader receiveBuffer = new BufferedReader(inputStreamReader);

					 			 String tempBuffer = "";
					 			 try
					 			 {
					 				// readLine drops line ends, so the file's lines are joined
					 				// with no separator.
					 				while ((tempBuffer = receiveBuffer.readLine()) != null)
					 				{
					 					tempString = tempString + tempBuffer;
					 				}
					 			 }
					 			 catch (Exception e)
					 			 {
					 				 e.printStackTrace();
					 			 }
					        }
					   } catch (Exception e) {
					        e.getMessage();
					   }

					   // Compares references. This holds only because both sides are the same
					   // literal, which Java interns.
					   if (fileName[i]=="jquery-1.11.0.min.jsf") 
					   {
						   view.loadUrl("javascript:" + tempString);
					   }
					   else
					   {
						   try 
						   {
								// If decryption throws, this script is not injected, but the calls
								// below still run.
								tempString=new CryptLib().decrypt(tempString,CryptLib.SHA256("YOUR_CRYPT_KEY",32),"YOUR_IV_16_BYTES");
								view.loadUrl("javascript:" + tempString);
							} catch (Exception e) {
								e.printStackTrace();
							}
					   }
				   }
				   // Runs only after both scripts have been injected.
				   view.loadUrl("javascript:myLoadStart()");

					String caller3="javascript:doRestore('"+jsonforhighlight+"')";
	            	wvdetail.loadUrl(caller3);

				// The dialog is offered only at stack depth 1 or less, with a connection, and when
				// vachnamrutapploginpref is set.
				if (LauncherActivity.sessionDepth <= 1) 
				{
						cd = new ConnectionDetector(getBaseContext());
						// Check for internet connection
						isInternetPresent = cd.isConnectingToInternet();
						if (isInternetPresent) {
							if (apploginpref.getBoolean("vachnamrutapploginpref", false))
							getMoveDialog();
					    }
			    }

				// This must stay above the blocks that clear these three flags. Pages opened
				// through those flags are positioned by scrolldiv instead.
				if(!seekpref.getBoolean("vartaviewboolean", false) && !seekpref.getBoolean("vishaynamnukatempboolean", false) && !seekpref.getBoolean("vishaynamnukatempbooleancopy", false)) 
				{
					// highlight search text or restore the scroll position, retrying until the page has content
					 final Handler mHandler = new Handler();
				        mHandler.postDelayed(new Runnable() {
				            @Override
				            public void run() 
				            {
				            	// Each flag is cleared before it is acted on, so a highlight or
				            	// bookmark is applied only once.
				            	if(seekpref.getBoolean("searchtexthighlightflag", false))
					        	{
					        		SharedPreferences.Editor editor2 = seekpref.edit();
					        		editor2.putBoolean("searchtexthighlightflag", false);
					        		editor2.commit();

					        		// Backslashes are doubled before quotes are escaped, so the
					        		// added escape backslashes are not doubled again.
					        		String searchText=seekpref.getString("searchtexthighlight", "").replace("\\", "\\\\").replace("'", "\\'");
					        		String caller3="javascript:MyApp_HighlightAllOccurencesOfString('"+searchText+"')";
					            	wvdetail.loadUrl(caller3);
					        	}
					        	else if(seekpref.getBoolean("bookmarkscrollpositionflag", false))
					        	{

					        		SharedPreferences.Editor editor2 = seekpref.edit();
					        		editor2.putBoolean("bookmarkscrollpositionflag", false);
					        		editor2.commit();

					        		if(seekpref.getBoolean("maipagescrollpositionflag", false))
					        		{
					        			SharedPreferences.Editor editor4 = seekpref.edit();
						        		editor4.putBoolean("maipagescrollpositionflag", false);
						        		editor4.commit();

						        		// stored position is a percentage of the content height
						        		int contentdivheight=(int) Math.floor(wvdetail.getContentHeight()*wvdetail.getScale());
						    			// Example: content height 2000 at scale 1.5 gives 3000 px,
						    			// and a stored 40 gives a scroll of 1200 px.
						    			pagescrollvaluefloat=(float)contentdivheight*seekpref.getInt("bookmarkscrollposition",0)/100;
						    			int pagescrollvalueint=(int) pagescrollvaluefloat;
						    			wvdetail.scrollTo(0, pagescrollvalueint);

						    			// stop repeat. 
						                  mHandler.removeCallbacks(this);
					        		}
					        		else
					        		{
					        			// Here the stored value is used as a pixel offset, not a
					        			// percentage.
					        			wvdetail.scrollTo(0, seekpref.getInt("bookmarkscrollposition", 0));

					        			// stop repeat. 
						                  mHandler.removeCallbacks(this);
					        		}

					        	}
					        	else
					        	{

					        		// A height of 0 means the content is not laid out yet. This is
					        		// the only branch that retries, every 100 ms with no limit.
					        		if(wvdetail.getContentHeight()>0)
					    			{
					            	wvdetail.scrollTo(0, scrollpef.getInt("bhagonescroll", 0));
					    			// stop repeat. 
					                  mHandler.removeCallbacks(this);
					    			}
					    			else
					    			{
					    				mHandler.postDelayed(this, 100);
					    			}
					        	}
				            }

				        }, 100);
				}

				// If more than one of these flags is set, the last block that runs decides temp.
				if(seekpref.getBoolean("vartaviewboolean", false))
	        	 {
	        		 temp= seekpref.getString("vartaviewtemp", "");

	        		SharedPreferences.Editor editor2 = seekpref.edit();
		        	  editor2.putBoolean("vartaviewboolean", false);
		        	  editor2.putString("vartaviewtemp", "");
		        	  editor2.commit();
	        	 }

					 if(seekpref.getBoolean("vishaynamnukatempboolean", false))
			        	 {
				 		 temp= seekpref.getString("vishaynamnukatempvalue", "");

			        		SharedPreferences.Editor editor2 = seekpref.edit();
				        	  editor2.putBoolean("vishaynamnukatempboolean", false);
				        	  editor2.putString("vishaynamnukatempvalue", "");
				        	  editor2.commit();
			        	 }

					 if(seekpref.getBoolean("vishaynamnukatempbooleancopy", false))
			        	 {
				 		 temp= seekpref.getString("vishaynamnukatempvaluecopy", "");

			        		SharedPreferences.Editor editor2 = seekpref.edit();
				        	  editor2.putBoolean("vishaynamnukatempbooleancopy", false);
				        	  editor2.putString("vishaynamnukatempvaluecopy", "");
				        	  editor2.commit();
			        	 }

					 wvdetail.loadUrl("javascript:androidResponse();void(0)");
					 // A null temp becomes an empty string. Escaping keeps the value inside the
					 // single-quoted JS argument.
					 String scrollTarget=(temp==null ? "" : temp).replace("\\", "\\\\").replace("'", "\\'");
					 String caller="javascript:scrolldiv('"+scrollTarget+"')";
					 wvdetail.loadUrl(caller);

				  new Handler().postDelayed(new Runnable() {

					  	@Override
						public void run()
						{
				             // Uses a default speed of 5 when pref_speed is unset.
				             WebviewAnimation(seekpref.getInt("pref_speed", 5));
				        }
				    }, 100);

				  // Night mode is stored as the string "true", not as a boolean.
				  if (seekpref.getString("nightmode", "").equals("true")) 
			        {
			        	wvdetail.setBackgroundColor(Color.parseColor("#4c4c4c"));
			        	wvdetail.loadUrl("javascript:doNightmodeset()");
			        }
					else
					{
						wvdetail.setBackgroundColor(Color.parseColor("#FFFFFF"));
		                wvdetail.loadUrl("javascript:doNightmodesetoff()");
					}

			}
		}

}
