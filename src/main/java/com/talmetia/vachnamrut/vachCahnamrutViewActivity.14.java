package com.talmetia.vachnamrut;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.webkit.JavascriptInterface;
import android.widget.Toast;
import com.talmetia.vachnamrut.adapter.AllWebServiceReader;
import com.talmetia.vachnamrut.adapter.DBHandler;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one chapter in a WebView and turns text selections in the page into highlights, notes,
 * reports, searches and shares.
 */
public class vachCahnamrutViewActivity extends Activity {
    SharedPreferences seekpref, apploginpref;
    Activity activity;
    ObservableWebView wvdetail;
    ArrayList<ChapterDetail> ChapterDetailArrayList;
    int actionbarint;
    DBHandler dbHandler;
    float m;
    String startsend, endsend;
    ObjectAnimator anim;
    int lengthforloginsyncpref;
    Intent i;
    AllWebServiceReader aws;
    ArrayList<String> stringnotedesc;
    ContextThemeWrapper themedContext;
    String jsonforhighlight;
    Runnable run;

    // Bridge called from the page's JavaScript: receives selection, highlight, note,
    // search and share requests and routes them to the database and to the activity.
    final class IJavascriptHandler {
        @JavascriptInterface
        public void sendToAndroidagains(String text) {
            aws = new AllWebServiceReader();
            // Stops the auto-scroll animation before acting on the selection. Highlight and note
            // paths restart it afterwards.
            WebviewAnimationCancel();
            JSONObject objectforloginsyncpref = null;
            try {
                objectforloginsyncpref = new JSONObject(text);
                startsend = objectforloginsyncpref.getString("start");
                endsend = objectforloginsyncpref.getString("end");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getLenforloginsyncpref();

            if (!apploginpref.getBoolean("vachnamrutapploginpref", false)) {
                // lengthforloginsyncpref is refreshed just above. Zero means the login prompt has
                // not yet been answered, so it is shown before acting on the selection.
                if (lengthforloginsyncpref == 0) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
                    builder.setTitle("Confirm!!");
                    builder.setMessage("Login if you want to sync your notes and  highlight details to web and other device.");
                    // Not cancelable, so the user must pick Login or Skip. Both buttons call
                    // setpreferenceforloginsyncpref first.
                    builder.setCancelable(false);
                    builder.setPositiveButton("Login", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            // commit() writes synchronously, so the flag is stored before this
                            // activity finishes.
                            SharedPreferences.Editor editor = seekpref.edit();
                            editor.putBoolean("maintologincheck", true);
                            editor.commit();
                            dialog.dismiss();
                            setpreferenceforloginsyncpref();
                            Intent in = new Intent(activity, LoginActivity.class);
                            startActivity(in);
                            // Choosing Login closes this screen, and the current selection is
                            // dropped without being saved.
                            finish();
                            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                        }
                    });

                    builder.setNegativeButton("Skip", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setpreferenceforloginsyncpref();
                            // After Skip, only highlight (1) and note (2) continue. Any other code
                            // just closes the dialog.
                            if (actionbarint == 1) {
                                getnotstringdata(text);
                                // An empty stringnotedesc means the range has no existing
                                // annotation. Otherwise the page is not asked to save it.
                                if (stringnotedesc.size() == 0) {

                                    JSONObject jsonhighlightjsdostart = new JSONObject();
                                    Common.jsonPut(jsonhighlightjsdostart, "start", startsend);
                                    Common.jsonPut(jsonhighlightjsdostart, "end", endsend);
                                    Common.jsonPut(jsonhighlightjsdostart, "effect", "false");
                                    final String jsonhighlightjsdo = jsonhighlightjsdostart.toString();
                                    // Methods of a JavascriptInterface run off the UI thread, so
                                    // every WebView call is posted back to it.
                                    wvdetail.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The JSON is placed unescaped inside a single-quoted
                                            // script literal, so start and end must not contain
                                            // quotes or backslashes.
                                            String jscode = "javascript:newSaveSelection('" + jsonhighlightjsdo + "')";
                                            wvdetail.loadUrl(jscode);
                                            // The animation restarts at the saved speed, 5 when
                                            // unset.
                                            WebviewAnimation(seekpref.getInt("pref_speed", 5));
                                        }
                                    });
                                } else {
                                    Toast.makeText(getApplicationContext(), "Already highlighted.", Toast.LENGTH_SHORT).show();
                                }
                            } else if (actionbarint == 2) {
                                getnotstringdata(text);
                                if (stringnotedesc.size() == 0) {

                                    JSONObject jsonhighlightjsdostart = new JSONObject();
                                    Common.jsonPut(jsonhighlightjsdostart, "start", startsend);
                                    Common.jsonPut(jsonhighlightjsdostart, "end", endsend);
                                    Common.jsonPut(jsonhighlightjsdostart, "effect", "true");
                                    final String jsonhighlightjsdo = jsonhighlightjsdostart.toString();
                                    wvdetail.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            String jscode = "javascript:newSaveSelection('" + jsonhighlightjsdo + "')";
                                            wvdetail.loadUrl(jscode);
                                            WebviewAnimation(seekpref.getInt("pref_speed", 5));
                                        }
                                    });
                                } else {
                                    Toast.makeText(getApplicationContext(), "Already highlighted,remove highlight to make a note.", Toast.LENGTH_SHORT).show();
                                }
                            }
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    if (actionbarint == 1) {
                        getnotstringdata(text);
                        if (stringnotedesc.size() == 0) {
                            JSONObject jsonhighlightjsdostart = new JSONObject();
                            Common.jsonPut(jsonhighlightjsdostart, "start", startsend);
                            Common.jsonPut(jsonhighlightjsdostart, "end", endsend);
                            Common.jsonPut(jsonhighlightjsdostart, "effect", "false");
                            final String jsonsendfordosave = jsonhighlightjsdostart.toString();
                            wvdetail.post(new Runnable() {
                                @Override
                                public void run() {
                                    String jscode = "javascript:newSaveSelection('" + jsonsendfordosave + "')";
                                    wvdetail.loadUrl(jscode);
                                    WebviewAnimation(seekpref.getInt("pref_speed", 5));
                                }
                            });
                        } else {
                            Toast.makeText(getApplicationContext(), "Already highlighted.", Toast.LENGTH_SHORT).show();
                        }
                    } else if (actionbarint == 7) {
                        getnotstringdata(text);
                        if (stringnotedesc.size() == 0) {
                            JSONObject jsonsendfordo = null;
                            try {
                                jsonsendfordo = new JSONObject();
                                Common.jsonPut(jsonsendfordo, "start", startsend);
                                Common.jsonPut(jsonsendfordo, "end", endsend);
                                Common.jsonPut(jsonsendfordo, "effect", "false");
                            } catch (Exception e) {

                            }

                            // jsonsendfordo is always assigned in the try, so it is non-null here
                            // unless its constructor throws.
                            final String jsonsendfordosave = jsonsendfordo.toString();

                            wvdetail.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Reports do not restart the WebView animation, unlike
                                    // highlights and notes.
                                    String jscode = "javascript:newSaveSelection('" + jsonsendfordosave + "')";
                                    wvdetail.loadUrl(jscode);
                                }
                            });

                        } else {
                            Toast.makeText(getApplicationContext(), "Already highlighted,remove highlight to make a note.", Toast.LENGTH_SHORT).show();
                        }
                    } else if (actionbarint == 2) {
                        getnotstringdata(text);
                        if (stringnotedesc.size() == 0) {
                            JSONObject jsonhighlightjsdostart = new JSONObject();
                            Common.jsonPut(jsonhighlightjsdostart, "start", startsend);
                            Common.jsonPut(jsonhighlightjsdostart, "end", endsend);
                            Common.jsonPut(jsonhighlightjsdostart, "effect", "true");
                            final String jsonsendfordosave = jsonhighlightjsdostart.toString();
                            wvdetail.post(new Runnable() {
                                @Override
                                public void run() {
                                    String jscode = "javascript:newSaveSelection('" + jsonsendfordosave + "')";
                                    wvdetail.loadUrl(jscode);
                                    WebviewAnimation(seekpref.getInt("pref_speed", 5));
                                }
                            });
                        } else {
                            Toast.makeText(getApplicationContext(), "Already highlighted,remove highlight to make a note.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else {
                if (actionbarint == 1) {
                    getnotstringdata(text);
                    if (stringnotedesc.size() == 0) {
                        JSONObject jsonhighlightjsdostart = new JSONObject();
                        Common.jsonPut(jsonhighlightjsdostart, "start", startsend);
                        Common.jsonPut(jsonhighlightjsdostart, "end", endsend);
                        Common.jsonPut(jsonhighlightjsdostart, "effect", "false");
                        final String jsonsendfordosave = jsonhighlightjsdostart.toString();
                        wvdetail.post(new Runnable() {
                            @Override
                            public void run() {
                                String jscode = "javascript:newSaveSelection('" + jsonsendfordosave + "')";
                                wvdetail.loadUrl(jscode);
                                WebviewAnimation(seekpref.getInt("pref_speed", 5));
                            }
                        });
                    } else {
                        Toast.makeText(getApplicationContext(), "Already highlighted.", Toast.LENGTH_SHORT).show();
                    }
                } else if (actionbarint == 7) {
                    // When logged in, a report skips the existing-annotation check and is sent
                    // with effect "true".
                    Log.i("sendToAndroidagain777", text);
                    JSONObject jsonsendfordo = null;
                    try {
                        jsonsendfordo = new JSONObject();
                        Common.jsonPut(jsonsendfordo, "start", startsend);
                        Common.jsonPut(jsonsendfordo, "end", endsend);
                        Common.jsonPut(jsonsendfordo, "effect", "true");
                    } catch (Exception e) {

                    }
                    final String jsonsendfordosave = jsonsendfordo.toString();

                    Log.i("jsonsendfordosave77", jsonsendfordosave);
                    wvdetail.post(new Runnable() {
                        @Override
                        public void run() {
                            String jscode = "javascript:newSaveSelection('" + jsonsendfordosave + "')";
                            wvdetail.loadUrl(jscode);
                        }
                    });


                } else if (actionbarint == 2) {
                    getnotstringdata(text);
                    if (stringnotedesc.size() == 0) {
                        JSONObject jsonhighlightjsdostart = new JSONObject();
                        Common.jsonPut(jsonhighlightjsdostart, "start", startsend);
                        Common.jsonPut(jsonhighlightjsdostart, "end", endsend);
                        Common.jsonPut(jsonhighlightjsdostart, "effect", "true");
                        final String jsonsendfordosave = jsonhighlightjsdostart.toString();
                        wvdetail.post(new Runnable() {
                            @Override
                            public void run() {
                                String jscode = "javascript:newSaveSelection('" + jsonsendfordosave + "')";
                                wvdetail.loadUrl(jscode);
                                WebviewAnimation(seekpref.getInt("pref_speed", 5));
                            }
                        });
                    } else {
                        Toast.makeText(getApplicationContext(), "Already highlighted,remove highlight to make a note.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        @JavascriptInterface
        public void sendToAndroidagaingetspan(String text) {
            WebviewAnimationCancel();
            getunlightdata(text);
        }

        @JavascriptInterface
        public void sendtoandroiddosave(String savedata) {
            Log.i("sendtoandroiddosave", savedata + "jigs");
            WebviewAnimationCancel();
            if (actionbarint == 1) {
                try {
                    final JSONObject jsonObject = new JSONObject(savedata);
                    dbHandler = new DBHandler(activity);
                    SQLiteDatabase sdb = dbHandler.getWritableDatabase();
                    final ContentValues cv = new ContentValues();
                    // The row index and chapter lookup both use insidevarta_pos, defaulting to 0.
                    cv.put("Indexvalue", seekpref.getInt("insidevarta_pos", 0));
                    cv.put("Startpos", jsonObject.getString("start"));
                    cv.put("Endpos", jsonObject.getString("end"));
                    cv.put("Hashighlight", "1");
                    cv.put("Hasnote", "0");
                    cv.put("Annvartaname", ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getVarta());
                    // The remaining columns read the WebView's scroll state, so they are filled
                    // and the row is inserted inside this posted block rather than on the bridge
                    // thread.
                    wvdetail.post(new Runnable() {
                        @Override
                        public void run() {
                            // scroll position stored as a percentage of the rendered content height
                            float webViewScrollY = (int) Math.floor((int) (wvdetail.getContentHeight() * wvdetail.getScale()));
                            float webViewScrollYpercent = wvdetail.getScrollY() * 100;
                            webViewScrollYpercent = webViewScrollYpercent / webViewScrollY;
                            m = webViewScrollYpercent;
                            cv.put("Wordoffset", Float.toString(m));
                            try {
                                // If "str" is missing, the row is still inserted, just without
                                // Wordname.
                                cv.put("Wordname", jsonObject.getString("str"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            cv.put("Notedesc", "");
                            // user_id is an empty string while not logged in.
                            cv.put("UseridAnnotationmaster", apploginpref.getString("user_id", ""));
                            // "0" marks the row as not yet synced, so it stays local until a later
                            // sync picks it up.
                            cv.put("annotationissync", "0");
                            cv.put("annotationisdeleted", "0");
                            cv.put("FilePath", ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getFileHtml());
                            sdb.insert("Annotationmaster", null, cv);
                            // The code is reset to 0 so a later callback does not save a second
                            // highlight.
                            actionbarint = 0;
                            // An immediate sync happens only when logged in and connected.
                            // Otherwise the row waits with annotationissync "0".
                            if (apploginpref.getBoolean("vachnamrutapploginpref", false)) {
                                final ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                if (connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isAvailable() && connMgr.getActiveNetworkInfo().isConnected()) {
                                    Common.SyncData(activity, seekpref, apploginpref);
                                }
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (actionbarint == 2) {
                addNoteDialogofactionbar(savedata);
            } else if (actionbarint == 7) {
                // Reports go online, so the dialog opens only with an active, available and
                // connected network.
                final ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isAvailable() && connMgr.getActiveNetworkInfo().isConnected()) {
                    ReportDialofForActionbar(savedata);
                } else {
                    Toast.makeText(activity, "No Internet Connection...", Toast.LENGTH_LONG).show();
                }
            }
        }

        @JavascriptInterface
        public void sendToAndroidagainsss(final String text) {
            WebviewAnimationCancel();
            if (actionbarint == 4) {
                // Each branch resets the code to 0 before acting, so a repeated callback falls
                // through to sharing.
                actionbarint = 0;
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(text);
                Toast.makeText(getApplicationContext(), "Text copied to clipboard.", Toast.LENGTH_SHORT).show();
            } else if (actionbarint == 5) {

                actionbarint = 0;
                StringRequestMethod(text);

            } else if (actionbarint == 6) {
                actionbarint = 0;
                WebviewAnimationCancel();
                wvdetail.post(new Runnable() {
                    @Override
                    public void run() {
                        // The search term is recorded in history before it is highlighted in the
                        // page.
                        searchTextInseertInDb(text);
                        // escape the selection so quotes in it do not break the script literal
                        String escapedText = text.replace("\\", "\\\\").replace("'", "\\'");
                        String temp2 = "javascript:MyApp_HighlightAllOccurencesOfString('" + escapedText + "')";
                        wvdetail.loadUrl(temp2);
                    }
                });

            } else if (actionbarint == 3) {
                actionbarint = 0;
                searchTextInseertInDb(text);
                Intent intentsearch = new Intent(activity, Searchactivity.class);
                intentsearch.putExtra("searchtext", text);
                SharedPreferences.Editor editor = seekpref.edit();
                // Tells the search screen to show history. apply() is enough because startActivity
                // follows in the same thread.
                editor.putBoolean("toggleHistroycheck", true);
                editor.apply();
                startActivity(intentsearch);
            } else {
                WebviewAnimationCancel();
                final ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                // Sharing is offered only while a network is connected. Otherwise a toast is shown
                // and nothing is sent.
                if (connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isAvailable() && connMgr.getActiveNetworkInfo().isConnected()) {
                    Intent shareintent = new Intent(android.content.Intent.ACTION_SEND);
                    shareintent.setType("text/plain");
                    // Asks for the chosen share target to open as a separate document task.
                    shareintent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    // The shared text is prefixed with the current chapter name from
                    // insidevarta_pos.
                    shareintent.putExtra(android.content.Intent.EXTRA_TEXT, "Vachanamrut, " + ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getVarta() + ":-\n\n" + text + "\n\n - Shared via Android Application Vachnamrut Rahsyarth  http://goo.gl/iIhCDi");
                    startActivity(Intent.createChooser(shareintent, "Share Using..."));
                } else {
                    Toast.makeText(getApplicationContext(), "We can't work without Internet connection.", Toast.LENGTH_LONG).show();
                }

            }
        }

        @JavascriptInterface
        public void refreshhtml(final String jsonhighlight) {
            // Restores highlights in the page by passing the jsonforhighlight field to doRestore,
            // posted to the UI thread.
            wvdetail.post(new Runnable() {
                @Override
                public void run() {
                    String temp2 = "javascript:doRestore('" + jsonforhighlight + "')";
                    wvdetail.loadUrl(temp2);
                }
            });
        }

    }

}
