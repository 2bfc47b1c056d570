package com.talmetia.vachnamrut;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.talmetia.vachnamrut.adapter.DBHandler;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reading screen for one chapter shown in wvdetail. The current chapter is ChapterDetailArrayList
 * at seekpref "insidevarta_pos". Text selections arrive as JSON carrying "start", "end" and "str".
 */
public class vachCahnamrutViewActivity extends Activity
{
    Intent i;
    Activity activity;
    SharedPreferences apploginpref;
    SharedPreferences seekpref;

    /**
     * Reset to 0 once a note is saved or a report response is parsed.
     */
    int actionbarint = 0;

    DBHandler dbHandler;
    SQLiteDatabase db;
    ArrayList<ChapterDetail> ChapterDetailArrayList;
    ArrayList<String> stringnotedesc;
    ArrayList<String> itemlist;
    ArrayList<String> ss;
    float m;

    ProgressDialog pdsync;

    Button btnsearchcancel;
    Button btnsearchinalls;
    Button btnsearchinchapters;
    EditText edtsearchtext;
    ToggleButton toggleHistory;
    Typeface tf;
    ContextThemeWrapper themedContext;
    ObservableWebView wvdetail;
    int length;
    Runnable run;

    /**
     * Shows the report dialog for a selection. gettedtext must be JSON with "str", "start" and
     * "end". If parsing fails, the title keeps the layout's default text.
     */
    private void ReportDialofForActionbar(final String gettedtext)
    {
        // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the window behind it, so the
        // page stays usable while the dialog is open.
        final Dialog dialog = new Dialog(themedContext, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.report_dialog);

        Window window = dialog.getWindow();

        ((Window) window).addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        final EditText note = (EditText) dialog.findViewById(R.id.edtNote);
        TextView txttitle = (TextView) dialog.findViewById(R.id.txtTitle);

        try
        {
            JSONObject jsonObject = new JSONObject(gettedtext);
            txttitle.setText(jsonObject.getString("str"));

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        note.setTypeface(tf);
        Button okbuttton = (Button) dialog.findViewById(R.id.buttonOkNote);
        Button cancelButton = (Button) dialog.findViewById(R.id.buttonCancelNote);

        // Focus is re-enabled on first touch. Returning false leaves normal EditText touch
        // handling in place.
        note.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }
        });

        okbuttton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                //hide keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(note.getWindowToken(), 0);

                if (!note.getText().toString().equals(""))
                {
                    new getReportData().execute(gettedtext);
                }
                else
                {

                    ToastDisplay("Enter note");
                }

            }

            // The task always returns null and the result is never used. Success is signalled only
            // through strMessage.
            class getReportData extends AsyncTask<String, Void, Integer>
            {
                ProgressDialog pdsync;
                String responselastposstr = "";
                String strMessage = "";

                @Override
                protected void onPreExecute()
                {
                    pdsync = new ProgressDialog(themedContext);
                    pdsync.setMessage("Please wait...");
                    pdsync.setCancelable(false);
                    pdsync.show();
                }

                @Override
                protected Integer doInBackground(String... params)
                {
                    try
                    {

                        JSONObject getobj = new JSONObject(params[0]);
                        JSONObject jsonObject = new JSONObject();
                        Common.jsonPut(jsonObject, "msg", "suggested_change");
                        Common.jsonPut(jsonObject, "user_id", apploginpref.getString("user_id", ""));
                        Common.jsonPut(jsonObject, "accesstoken", apploginpref.getString("accesstoken", ""));
                        Common.jsonPut(jsonObject, "start_offset", getobj.getString("start"));
                        Common.jsonPut(jsonObject, "end_offset", getobj.getString("end"));
                        // The chapter index is the chapter's HTML file name with ".html" removed,
                        // for example "12.html" becomes "12". The list position comes from
                        // "insidevarta_pos", which must be within the list bounds.
                        Common.jsonPut(jsonObject, "chapter_index", ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getFileHtml().replace(".html", ""));
                        Common.jsonPut(jsonObject, "selected_text", getobj.getString("str"));
                        Common.jsonPut(jsonObject, "suggested_change", note.getText().toString().trim());

                        responselastposstr = Common.excutePost(jsonObject.toString());

                        Log.i("request", jsonObject.toString());
                        Log.i("response", responselastposstr);
                        JSONObject jobj = new JSONObject(responselastposstr);

                        // If the request or the response parsing throws, strMessage stays "" and
                        // actionbarint is left unchanged. In that case onPostExecute does nothing
                        // beyond closing the progress dialog.
                        strMessage = jobj.getString("msg");
                        actionbarint = 0;
                        dialog.dismiss();
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Integer result)
                {
                    super.onPostExecute(result);
                    pdsync.dismiss();

                    // Only a "success" message removes the temporary highlight and shows the
                    // toast.
                    if (strMessage.equals("success"))
                    {
                        JSONObject jsonObject = null;
                        try
                        {
                            JSONObject getjsonObject = new JSONObject(gettedtext);
                            jsonObject = new JSONObject();
                            Common.jsonPut(jsonObject, "start", getjsonObject.getString("start"));
                            Common.jsonPut(jsonObject, "end", getjsonObject.getString("end"));
                            // The unhighlight payload reuses the selection's start/end and adds
                            // note="true". The same shape is built by both cancel buttons.
                            Common.jsonPut(jsonObject, "note", "true");
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                        Toast.makeText(activity, "Report Successfully", Toast.LENGTH_LONG).show();

                        final String noteunhighlightcancel = jsonObject.toString();

                        //Unhighlight Data
                        wvdetail.post(new Runnable()
                        {
                            @Override

                            public void run()
                            {
                                // JSONObject.quote turns the JSON text into a JavaScript string
                                // literal with quotes and backslashes escaped. unhighlight
                                // therefore receives a string, for example "{\"start\":\"3\"}".
                                String strsearchdata = "javascript:unhighlight(" + JSONObject.quote(noteunhighlightcancel) + ")";
                                wvdetail.loadUrl(strsearchdata);
                            }
                        });
                    }
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                dialog.dismiss();

                JSONObject jsonObject = null;
                JSONObject getjsonObject = null;
                try
                {
                    getjsonObject = new JSONObject(gettedtext);
                    jsonObject = new JSONObject();
                }
                catch (Exception e)
                {
                }

                // Fields are copied only when the selection text parsed as JSON.
                if (getjsonObject != null)
                {
                    try
                    {
                        Common.jsonPut(jsonObject, "start", getjsonObject.getString("start"));
                        Common.jsonPut(jsonObject, "end", getjsonObject.getString("end"));
                        Common.jsonPut(jsonObject, "note", "true");
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    catch (Exception e)
                    {

                    }
                }

                final String noteunhighlightcancel = jsonObject.toString();

                //Unhighlight Data
                wvdetail.post(new Runnable()
                {
                    @Override

                    public void run()
                    {
                        String strsearchdata = "javascript:unhighlight(" + JSONObject.quote(noteunhighlightcancel) + ")";
                        wvdetail.loadUrl(strsearchdata);
                    }
                });
            }
        });

        dialog.show();
    }

    /**
     * Shows the add-note dialog for a selection JSON with "str", "start" and "end", and saves the
     * note into Annotationmaster.
     */
    private void addNoteDialogofactionbar(final String gettedtext)
    {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.note_dialog);

        Window window = dialog.getWindow();

        ((Window) window).addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        final EditText note = (EditText) dialog.findViewById(R.id.edtNote);

        Button okbuttton = (Button) dialog.findViewById(R.id.buttonOkNote);
        Button cancelButton = (Button) dialog.findViewById(R.id.buttonCancelNote);

        note.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }
        });

        okbuttton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                //hide keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(note.getWindowToken(), 0);

                if (!note.getText().toString().equals(""))
                {
                    try
                    {
                        JSONObject jsonObject = new JSONObject(gettedtext);
                        dbHandler = new DBHandler(vachCahnamrutViewActivity.this);
                        final SQLiteDatabase sdb = dbHandler.getWritableDatabase();

                        final ContentValues cv = new ContentValues();
                        // Indexvalue is the position in ChapterDetailArrayList, not a chapter id.
                        // "Hashighlight"=0 and "Hasnote"=1 mark this row as a note rather than a
                        // highlight.
                        cv.put("Indexvalue", seekpref.getInt("insidevarta_pos", 0));
                        cv.put("Startpos", jsonObject.getString("start"));
                        cv.put("Endpos", jsonObject.getString("end"));
                        cv.put("Hashighlight", "0");
                        cv.put("Hasnote", "1");
                        cv.put("Annvartaname", ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getVarta());
                        cv.put("Notedesc", note.getText().toString());
                        cv.put("Wordname", jsonObject.getString("str"));

                        // The remaining fields and the insert run inside the posted runnable, so
                        // the scroll offset is read on the WebView's thread. The dialog is
                        // dismissed only after the row is inserted.
                        wvdetail.post(new Runnable()
                        {

                            public void run()
                            {
                                int webViewContentHeight = (int) Math.floor(wvdetail.getContentHeight() * wvdetail.getScale());

                                // Scroll position is stored as a percentage of the scaled content
                                // height. For example, a scrollY of 500 over a height of 2000
                                // gives 25.0. A content height of 0 gives Infinity or NaN, not an
                                // exception, because this is float division.
                                m = (float) (wvdetail.getScrollY() * 100) / webViewContentHeight;

                                cv.put("Wordoffset", Float.toString(m));
                                cv.put("UseridAnnotationmaster", apploginpref.getString("user_id", ""));
                                // "annotationissync"=0 marks the row as not yet synced. When the
                                // user is logged out or offline, no sync is started here and the
                                // flag stays 0.
                                cv.put("annotationissync", "0");
                                cv.put("annotationisdeleted", "0");
                                cv.put("FilePath", ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getFileHtml());
                                sdb.insert("Annotationmaster", null, cv);

                                actionbarint = 0;
                                dialog.dismiss();

                                if (apploginpref.getBoolean("vachnamrutapploginpref", false))
                                {
                                    //check the network
                                    ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                                    // getActiveNetworkInfo may return null when there is no
                                    // network, so it is checked before use.
                                    if ((connMgr.getActiveNetworkInfo() != null) && connMgr.getActiveNetworkInfo().isAvailable() && connMgr.getActiveNetworkInfo().isConnected())
                                    {
                                        Common.SyncData(activity, seekpref, apploginpref);
                                    }
                                }
                            }
                        });
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {

                    ToastDisplay("Enter note");
                }

            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                dialog.dismiss();

                JSONObject jsonObject = null;
                try
                {
                    JSONObject getjsonObject = new JSONObject(gettedtext);
                    jsonObject = new JSONObject();
                    Common.jsonPut(jsonObject, "start", getjsonObject.getString("start"));
                    Common.jsonPut(jsonObject, "end", getjsonObject.getString("end"));
                    Common.jsonPut(jsonObject, "note", "true");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                final String noteunhighlightcancel = jsonObject.toString();

                //Unhighlight Data
                wvdetail.post(new Runnable()
                {
                    @Override

                    public void run()
                    {
                        String strsearchdata = "javascript:unhighlight(" + JSONObject.quote(noteunhighlightcancel) + ")";
                        wvdetail.loadUrl(strsearchdata);
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Rebuilds the chapter list from notebook1 using the shared db, which must already be open.
     * Row order becomes list order, and "insidevarta_pos" indexes into that order elsewhere.
     * Columns 3 and 5 are read but not kept.
     */
    private void getNoteData()
    {
        ChapterDetailArrayList = new ArrayList<ChapterDetail>();
        Cursor cursor = db.rawQuery("select * from notebook1", null);
        if (cursor != null)
        {
            try
            {
                while (cursor.moveToNext())
                {
                    String fileHtml = cursor.getString(1);
                    String getvarta = cursor.getString(2);
                    cursor.getString(3);
                    String getvachnamrutfilename = cursor.getString(4);
                    cursor.getString(5);

                    ChapterDetail ChapterDetailobj = new ChapterDetail();
                    ChapterDetailobj.setIndex(cursor.getString(0));
                    ChapterDetailobj.setFileHtml(fileHtml);
                    ChapterDetailobj.setVarta(getvarta);
                    ChapterDetailobj.setFileTxt(getvachnamrutfilename);
                    ChapterDetailArrayList.add(ChapterDetailobj);
                }

                cursor.close();
            }
            finally
            {
                if (cursor != null)
                {
                    while (cursor.moveToNext())
                    {
                        String fileHtml = cursor.getString(1);
                        String getvarta = cursor.getString(2);
                        cursor.getString(3);
                        String getvachnamrutfilename = cursor.getString(4);
                        cursor.getString(5);

                        ChapterDetail ChapterDetailobj = new ChapterDetail();
                        ChapterDetailobj.setIndex(cursor.getString(0));
                        ChapterDetailobj.setFileHtml(fileHtml);
                        ChapterDetailobj.setVarta(getvarta);
                        ChapterDetailobj.setFileTxt(getvachnamrutfilename);
                        ChapterDetailArrayList.add(ChapterDetailobj);
                    }

                    cursor.close();
                }
            }
        }
    }

    private void getBookmarkData()
    {
        itemlist = new ArrayList<String>();
        dbHandler = new DBHandler(this);
        db = dbHandler.getReadableDatabase();
        // Only rows whose bookmarkisdeleted is '0' for the current user are read. Column 1 of each
        // row goes into itemlist. startManagingCursor ties the cursor's life to this activity.
        Cursor cursor = db.rawQuery("select * from bhagoneBM where bookmarkisdeleted='0' and Useridbookmark=" + apploginpref.getString("user_id", ""), null);
        startManagingCursor(cursor);
        while (cursor.moveToNext())
        {
            String getedlist = cursor.getString(1);
            itemlist.add(getedlist);
        }

    }

    protected void ToastDisplay(String message)
    {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setTypeface(tf);
        text.setText(message);
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Behaves the same as ToastDisplay.
     */
    protected void ToastDisplay1(String message)
    {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setTypeface(tf);
        text.setText(message);
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * IMMERSIVE is not sticky, so a user swipe reveals the bars and clears these flags. The
     * LAYOUT_* flags keep the content laid out as if the bars were hidden, so it does not jump
     * when they appear.
     */
    private void hideSystemUI()
    {
        getWindow().getDecorView().setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                        View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                        View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    // Shows the system bars by clearing all the flags.
    private void showSystemUI()
    {
        // Both constants are 0, so the LAYOUT_* flags set in hideSystemUI are dropped as well.
        getWindow().getDecorView()
                        .setSystemUiVisibility(
                                        View.NAVIGATION_BAR_UNHIDE | View.STATUS_BAR_VISIBLE);
    }

    private void StringRequestMethod(String searchstring)
    {
        //check the network
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // The lookup runs only when an active network is connected. Otherwise only a toast is
        // shown.
        if ((connMgr.getActiveNetworkInfo() != null) && connMgr.getActiveNetworkInfo().isAvailable() && connMgr.getActiveNetworkInfo().isConnected())
        {
            new getDefineWordService().execute(searchstring);
        }
        else
        {
            Toast.makeText(getApplicationContext(), "No Internet Connection..!!", Toast.LENGTH_LONG).show();
        }
    }

    int lengthforloginsyncpref;

    String responselastposstr;

    public void getLenforloginsyncpref()
    {
        try
        {
            SharedPreferences Sharedpref = getSharedPreferences("myprefforloginsync", 0);
            // Defaults to 0 when the counter was never stored.
            lengthforloginsyncpref = Sharedpref.getInt("length", 0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Increments the stored "length" counter by one and writes it synchronously with commit.
     */
    protected void setpreferenceforloginsyncpref()
    {
        //Read
        SharedPreferences.Editor prefseditors = activity.getSharedPreferences("myprefforloginsync", 0).edit();
        getLen();
        lengthforloginsyncpref++;
        prefseditors.putInt("length", lengthforloginsyncpref);
        prefseditors.commit();
    }

    /**
     * Opens the search dialog prefilled with text, with the cursor placed after the last
     * character.
     */
    public void searchdialogoncontextmenu(String text)
    {
        final Dialog searchdialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        searchdialog.setContentView(R.layout.searchdialog);

        Window window = searchdialog.getWindow();
        ((Window) window).addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        searchdialog.setCanceledOnTouchOutside(true);
        searchdialog.setCancelable(true);

        btnsearchinchapters = (Button) searchdialog.findViewById(R.id.btnsearchinchapter);
        edtsearchtext = (EditText) searchdialog.findViewById(R.id.edtsearchtext);
        btnsearchinalls = (Button) searchdialog.findViewById(R.id.btnsearchinall);
        edtsearchtext.setText(text);
        edtsearchtext.setSelection(edtsearchtext.getText().length());
        btnsearchcancel = (Button) searchdialog.findViewById(R.id.btnsearchcancel);

        Typeface typefaceSearch = Typeface.createFromAsset(activity.getAssets(), "fonts/Shruti-Bold.ttf");
        edtsearchtext.setTypeface(typefaceSearch);

        toggleHistory = (ToggleButton) searchdialog.findViewById(R.id.toggleHistory);
        // The toggle mirrors "historypref" and writes it asynchronously with apply.
        toggleHistory.setChecked(seekpref.getBoolean("historypref", false));
        toggleHistory.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    SharedPreferences.Editor edt = seekpref.edit();
                    edt.putBoolean("historypref", true);
                    edt.apply();
                }
                else
                {
                    SharedPreferences.Editor edt1 = seekpref.edit();
                    edt1.putBoolean("historypref", false);
                    edt1.apply();
                }
            }
        });

        edtsearchtext.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }
        });

        btnsearchcancel.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                searchdialog.dismiss();
                WebviewAnimationCancel();
            }
        });

        btnsearchinchapters.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                searchdialog.dismiss();

                wvdetail.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The query is recorded before the page highlights its matches. Both steps
                        // run on the WebView's thread.
                        searchTextInseertInDb(edtsearchtext.getText().toString());

                        // The search text is quoted as a JavaScript string literal so that quotes
                        // inside it cannot break the javascript: URL. This path runs with no
                        // empty-text check, unlike search-in-all.
                        final String strsearchdata = "javascript:MyApp_HighlightAllOccurencesOfString(" + JSONObject.quote(edtsearchtext.getText().toString()) + ")";
                        wvdetail.loadUrl(strsearchdata);
                    }
                });
            }
        });

        btnsearchinalls.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                WebviewAnimationCancel();

                // Trim makes a whitespace-only query count as empty here.
                if (!edtsearchtext.getText().toString().trim().equals(""))
                {
                    searchTextInseertInDb(edtsearchtext.getText().toString());

                    Intent searchintentobj = new Intent(activity, Searchactivity.class);
                    searchintentobj.putExtra("searchtext", edtsearchtext.getText().toString());
                    startActivity(searchintentobj);
                }
                else
                {
                    ToastDisplay("Enter Text");
                }
            }
        });

        searchdialog.show();
    }

    /**
     * Fills stringnotedesc from annotations overlapping the selected range in the current chapter.
     * The argument must be JSON with "start" and "end".
     */
    public void getnotstringdata(String getsttingfromweb)
    {
        stringnotedesc = new ArrayList<String>();
        dbHandler = new DBHandler(activity);
        db = dbHandler.getReadableDatabase();
        Cursor cursor = null;
        String qry = "";
        try
        {
            JSONObject json = new JSONObject(getsttingfromweb);
            String start = json.getString("start");
            String end = json.getString("end");
            // Finds this user's live annotations on the same file that overlap the selection. It
            // matches when the annotation's start or end falls inside the selection, or when the
            // selection's start or end falls inside the annotation. For example, annotation 10..20
            // matches selection 15..30 through its end, and selection 12..18 through the selection
            // start. Offsets are stored as text, so every comparison casts to int. Casting instead
            // would compare "9" and "10" as strings.
            qry = "select * from Annotationmaster" + " where FilePath=? AND annotationisdeleted=0 AND cast(UseridAnnotationmaster as int)=" +Integer.parseInt(apploginpref.getString("user_id", ""))+" AND ((cast(Startpos as int) BETWEEN cast(? as int) AND cast(? as int)) OR (cast(Endpos as int) BETWEEN cast(? as int) AND cast(? as int)) OR (cast(? as int) BETWEEN cast(Startpos as int)  AND cast(Endpos as int) ) OR ((cast(? as int) BETWEEN cast(Startpos as int)  AND cast(Endpos as int))))";
            Log.i("qry", qry);
            // The bind order must follow the placeholders: FilePath, then start/end for the
            // Startpos test, start/end for the Endpos test, start for the third test, and end for
            // the fourth.
            cursor = db.rawQuery(qry, new String[] { ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getFileHtml(), start, end, start, end, start, end });
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        startManagingCursor(cursor);
        // Column 2 of "select *" is collected by position, so reordering the table's columns
        // changes what is read.
        while (cursor.moveToNext())
        {
            String getedlist = cursor.getString(2);
            stringnotedesc.add(getedlist);
        }
    }
}
