/*
 * Searches the text of asset files listed in the notebook1 table, counting how often a word occurs
 * in each file and listing the matching titles with their counts in a RecyclerView. On create,
 * getNoteData loads the table rows into three parallel lists and starts getdata, which scans every
 * file in the background for the word from the launching intent. The search button runs the same
 * scan on the main thread for the text in the box and also records that text in
 * searchhistorymaster. vartaidlistsend and searchedvartalist stay index-aligned with the adapter
 * rows, so a tapped position maps to its row id, which is written to the "prefforstore"
 * preferences before a reader screen opens.
 */
package com.talmetia.vachnamrut;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.vachnamrut.adapter.DBHandler;
import com.talmetia.vachnamrut.adapter.SearchListLazyAdapterforsearch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class Searchactivity extends Activity {

    SharedPreferences seekpref;
    Intent intent;
    String searchtext;
    TextView txtsearchCount;
    Typeface rt;
    DBHandler dbHandler;
    SQLiteDatabase db;
    ProgressDialog pd;
    /**
     * itemEngNote, vartagujlist and vartaidlist are parallel lists filled by getNoteData from
     * columns 4, 5 and 0 of notebook1; index j in all three describes the same row.
     */
    ArrayList<String> itemEngNote;
    ArrayList<String> vartagujlist;
    ArrayList<String> vartaidlist;
    /**
     * vartaidlistsend and searchedvartalist get one entry per matching file, in the same order, so
     * adapter position i in searchedvartalist has its row id at index i here.
     */
    ArrayList<String> vartaidlistsend;
    ArrayList<String> searchedvartalist;
    EditText editSearch;
    Button btnSearchText;
    Button search;
    ToggleButton toggleHistory;
    TextView txtHistory;
    LinearLayout searchLayout;
    Activity activity;
    SharedPreferences scrollpef;
    /**
     * Running sum of matches across all files; the search button resets it before each scan.
     */
    int totalSearchCount=0;

    RecyclerView  lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appsearch);

        // setSystemUiVisibility replaces the whole flag value, so the second call wins and only
        // the light status bar flag stays set.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        getWindow().getDecorView()

                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        activity = this;

        lv = (RecyclerView) findViewById(R.id.lvAppStatsCategory);

        seekpref = getSharedPreferences("prefforstore", Context.MODE_PRIVATE);
        scrollpef= getSharedPreferences("prefforscroll", Context.MODE_PRIVATE);

        rt = Typeface.createFromAsset(getAssets(), "shruti.ttf");

        intent = getIntent();
        // This text is what getdata searches on start and what a tapped result highlights unless a
        // new search replaces it.
        searchtext = intent.getStringExtra("searchtext");

        editSearch = (EditText) findViewById(R.id.editSearch);
        editSearch.setTypeface(rt);
        editSearch.setText(searchtext);

        txtsearchCount = (TextView) findViewById(R.id.txtsearchCount);

        btnSearchText = (Button) findViewById(R.id.btnSearchText);

        toggleHistory = (ToggleButton) findViewById(R.id.toggleHistory);
        txtHistory = (TextView) findViewById(R.id.txtHistory);


        searchLayout = (LinearLayout)findViewById(R.id.searchLayout);

        // The result lists must exist before getNoteData starts getdata, whose background scan
        // adds to them.
        vartaidlistsend = new ArrayList<String>();
        searchedvartalist = new ArrayList<String>();
        getWindow()

                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Runs after the views are found because getdata's onPostExecute writes to txtsearchCount
        // and lv; it also opens db, which the search button later writes to.
        getNoteData();

        // "toggleHistroycheck" decides whether the history toggle and its label are shown;
        // INVISIBLE keeps their space in the layout.
        if(seekpref.getBoolean("toggleHistroycheck", false))
        {
            txtHistory.setVisibility(View.VISIBLE);
            toggleHistory.setVisibility(View.VISIBLE);
        }
        else
        {
            txtHistory.setVisibility(View.INVISIBLE);
            toggleHistory.setVisibility(View.INVISIBLE);
        }
        // The toggle starts from the stored "historypref", so leaving the screen keeps it unless
        // the user switches it.
        toggleHistory.setChecked(seekpref.getBoolean("historypref", false));
        // Each change is written at once with apply, which updates the preferences in memory and
        // writes to disk later.
        toggleHistory
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            SharedPreferences.Editor edit = seekpref.edit();
                            edit.putBoolean("historypref", true);
                            edit.apply();
                        } else {
                            SharedPreferences.Editor edit = seekpref.edit();
                            edit.putBoolean("historypref", false);
                            edit.apply();
                        }
                    }
                });

        btnSearchText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Text that is empty after trimming, including spaces only, gets the toast and no
                // search runs.
                if (editSearch.getText().toString().trim().equals("")) {

                    Toast.makeText(Searchactivity.this, "Enter Text",

                            Toast.LENGTH_SHORT).show();
                } else {

                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
                    // Fresh lists keep results of an earlier search out of the new one, and the
                    // item click handler reads the new vartaidlistsend, which matches the new
                    // adapter.
                    vartaidlistsend = new ArrayList<String>();
                    searchedvartalist = new ArrayList<String>();

                    totalSearchCount=0;
                    // A result tapped later highlights the word of this search.
                    searchtext = editSearch.getText().toString();
                    // Seconds since the epoch, as a decimal string.
                    String searchtimestamp = Long.toString(System.currentTimeMillis() / 1000L);
                    // the search word is bound as an argument so quotes in it cannot break the statement
                    String sql="INSERT OR REPLACE INTO searchhistorymaster(Varta,vartapos,fileName,ScrollPosition,timestamp,searchword) VALUES ('','0','gp1.html','" + Float.toString(0) + "','"+ searchtimestamp+"',?" +
                            ")";
                    Log.i("insertQuery", sql);
                    // INSERT OR REPLACE replaces an existing row whose unique key collides with
                    // the new one. The stored word is trimmed, while the scan below searches the
                    // box text as typed, spaces included.
                    db.execSQL(sql, new Object[]{editSearch.getText().toString().trim()});

                    // Runs on the main thread over every file; j indexes all three parallel lists.
                    for (int j = 0; j < itemEngNote.size(); j++) {
                        StringBuilder bulider = new StringBuilder();

                        try {
                            InputStream is = getAssets().open(itemEngNote.get(j));

                            BufferedReader reader = new BufferedReader(

                                    new InputStreamReader(is, "utf8"));
                            String line;
                            // the first line of each file is skipped
                            reader.readLine();

                            // Each line is followed by "\n\t", so lines "ab" and "cd" become
                            // "ab\n\tcd\n\t" and a search for "bc" finds nothing across the join.
                            while ((line = reader.readLine()) != null) {

                                bulider.append(line);

                                bulider.append("\n");
                                bulider.append("\t");

                            }
                            reader.close();
                            // countMatches counts non-overlapping occurrences: in "aaaa" the word
                            // "aa" counts 2. A file titled X with 3 matches is listed as "X(3)".
                            if (bulider.toString().contains(editSearch.getText().toString())) {

                                int count=StringUtils.countMatches(bulider.toString(),editSearch.getText().toString());
                                totalSearchCount=totalSearchCount+count;
                                searchedvartalist.add(vartagujlist.get(j) + "("+count+")" );
                                vartaidlistsend.add(vartaidlist.get(j));
                            }
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    // For example, 5 matches spread over 2 files shows "5 words found in 2 Files".
                    txtsearchCount.setText(totalSearchCount+" words found in "+vartaidlistsend.size()+" Files");
                    // A new adapter and layout manager are built for each search, so the list
                    // shows only the latest results.
                    SearchListLazyAdapterforsearch adb = new SearchListLazyAdapterforsearch(
                            activity,
                            searchedvartalist);
                    LinearLayoutManager llm = new LinearLayoutManager(activity);
                    lv.setLayoutManager(llm);
                    lv.setItemAnimator( new DefaultItemAnimator());
                    lv.setNestedScrollingEnabled(false);
                    lv.setAdapter(adb);


                }
            }
        });
        // The search bar hides while the list scrolls down and returns when it scrolls up; the
        // visibility checks stop repeated calls on every scroll step, and GONE lets the list take
        // the freed space.
        lv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (dy > 0 && searchLayout.getVisibility()==View.VISIBLE) {
                    // Scrolling down
                    searchLayout.setVisibility(View.GONE);
                } else if (dy < 0 && searchLayout.getVisibility()!=View.VISIBLE) {
                    // Scrolling up
                    searchLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // position indexes vartaidlistsend, which matches the adapter built from
        // searchedvartalist.
        lv.addOnItemTouchListener(new RecyclerItemClickListener(activity, lv , new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                // In "rich" mode the reader opens with highlighting of the search text; any other
                // mode opens the other reader class with only the position set.
                if(seekpref.getString("appmode", "").equals("rich")) {
                    // When the toggle is shown, its checked state is copied into "historypref"
                    // before leaving.
                    if(seekpref.getBoolean("toggleHistroycheck", false))
                    {
                        if (!toggleHistory.isChecked()) {
                            SharedPreferences.Editor edit = seekpref.edit();
                            edit.putBoolean("historypref", false);
                            edit.apply();
                        }
                        else
                        {
                            SharedPreferences.Editor edit = seekpref.edit();
                            edit.putBoolean("historypref", true);
                            edit.apply();
                        }

                    }
                        // insidevarta_pos holds the row id minus one, so id "12" is stored as 11.
                        int identity = Integer.parseInt(vartaidlistsend.get(position));
                        SharedPreferences.Editor edit = seekpref.edit();
                        edit.putBoolean("searchtexthighlightflag", true);
                        edit.putInt("insidevarta_pos", identity - 1);
                        // The highlight uses the text of the latest search: the launching intent's
                        // text, or the text searched again from the box.
                        edit.putString("searchtexthighlight", searchtext);
                        edit.putBoolean("firsttimepref", true);
                        edit.putBoolean("onstoppref", false);

                        // commit writes synchronously and returns whether it succeeded, unlike the
                        // apply used for the toggle.
                        edit.commit();
                        SharedPreferences.Editor editscr = scrollpef.edit();
                        // Resets the stored scroll value under "bhagonescroll" to 0 for the
                        // reader.
                        editscr.putInt("bhagonescroll", 0);
                        editscr.commit();
                        Intent intent = new Intent(Searchactivity.this,
                                vachCahnamrutViewActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fb_slide_in_from_right,
                                R.anim.fb_forward);
                }
                else {

                    // This branch does not touch "searchtexthighlightflag", so that key keeps
                    // whatever value it had before.
                    int identity = Integer.parseInt(vartaidlistsend.get(position));
                    SharedPreferences.Editor edit = seekpref.edit();
                    edit.putInt("insidevarta_pos", identity - 1);
                    edit.putBoolean("firsttimepref", true);

                    edit.commit();

                    Intent intent = new Intent(Searchactivity.this,
                            CopyOfvachCahnamrutViewActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fb_slide_in_from_right,
                            R.anim.fb_forward);
                }
            }

            @Override public void onItemLongClick(View view, int position) {
            }
        }));

    }

    /**
     * Starts the first search off the main thread: onPreExecute shows a dialog the user cannot
     * cancel, doInBackground fills the result lists, and onPostExecute, back on the main thread,
     * dismisses it and builds the adapter.
     */
    private void getdata()
    {
        new AsyncTask<Void, Void, Void>() {


            @Override
            protected void onPreExecute() {
                pd = new ProgressDialog(Searchactivity.this);
                pd.setMessage("Please wait");
                pd.setCancelable(false);
                pd.show();

                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {

                // Same scan as the search button, but it uses searchtext from the launching intent
                // and does not write history.
                for (int j = 0; j < itemEngNote.size(); j++) {
                    StringBuilder bulider = new StringBuilder();

                    try {
                        InputStream is = getAssets().open(itemEngNote.get(j));

                        BufferedReader reader = new BufferedReader(

                                new InputStreamReader(is, "utf8"));
                        String line;


                        // The first line of each file is skipped, as in the button's scan.
                        reader.readLine();

                        while ((line = reader.readLine()) != null) {

                            bulider.append(line);

                            bulider.append("\n");
                            bulider.append("\t");
                        }
                        reader.close();
                        if (bulider.toString().contains(searchtext)) {
                            int count=StringUtils.countMatches(bulider.toString(),searchtext);
                            totalSearchCount=totalSearchCount+count;
                            searchedvartalist.add(vartagujlist.get(j) + "("+count+")" );
                            vartaidlistsend.add(vartaidlist.get(j));
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                pd.dismiss();

                txtsearchCount.setText(totalSearchCount+" words found in "+vartaidlistsend.size()+" Files");

                SearchListLazyAdapterforsearch adb = new SearchListLazyAdapterforsearch(
                        activity,
                        searchedvartalist);
                LinearLayoutManager llm = new LinearLayoutManager(activity);
                lv.setLayoutManager(llm);
                lv.setItemAnimator( new DefaultItemAnimator());
                lv.setNestedScrollingEnabled(false);
                lv.setAdapter(adb);


            }

        }.execute();

    }
    /**
     * Queries every row and column of notebook1; columns are read by position, so 0, 4 and 5
     * depend on the table's column order.
     */
    private void getNoteData() {
        itemEngNote = new ArrayList<String>();
        vartagujlist = new ArrayList<String>();
        vartaidlist = new ArrayList<String>();
        dbHandler = new DBHandler(Searchactivity.this);
        db = dbHandler.getReadableDatabase();
        Cursor cur;
        cur = db.query("notebook1", null, null, null, null, null, null);
        // The cursor's lifecycle is tied to this activity instead of being closed here.
        startManagingCursor(cur);

        while (cur.moveToNext()) {
            String itEN = cur.getString(4);
            String itGU = cur.getString(5);
            String vartaid = cur.getString(0);

            vartaidlist.add(vartaid);
            itemEngNote.add(itEN);
            vartagujlist.add(itGU);
        }
        // Started only after the three lists are full, since the scan reads them.
        getdata();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // An unchecked toggle leaves "historypref" false after the screen stops.
        if (!toggleHistory.isChecked()) {
            SharedPreferences.Editor edit = seekpref.edit();
            edit.putBoolean("historypref", false);
            edit.apply();
        }

    }


    @Override
        public void onBackPressed() {
            super.onBackPressed();
            // Set after super so the back transition slides to the right.
            overridePendingTransition(com.talmetia.vachnamrut.R.anim.anim_slide_in_right, com.talmetia.vachnamrut.R.anim.anim_slide_out_right);
    }
}
