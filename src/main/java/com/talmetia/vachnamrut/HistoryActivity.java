/*
 * Shows two history lists, opened chapters from the historymaster table and past searches from
 * searchhistorymaster, each loaded newest first into its own RecyclerView and switched by two
 * buttons. A tap on a row looks up that row's file in notebook1, writes the resume position,
 * scroll offset and several flags into the prefforstore preferences, and then starts a viewer or
 * search screen. A long press starts an action mode where rows are toggled, all selected, or
 * deleted after confirmation, with deletions applied to both the in-memory list and the table.
 * Each list has a selection list shared by reference with its adapter, so whenever a list object
 * is replaced the adapter must be pointed at the new one before redrawing.
 */
package com.talmetia.vachnamrut;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.vachnamrut.adapter.DBHandler;
import com.talmetia.vachnamrut.adapter.PaginationAdapter;
import com.talmetia.vachnamrut.adapter.SearchPaginationAdapter;

import java.util.ArrayList;

public class HistoryActivity extends Activity {

    public static String TAG= "HistoryActivity";
    Activity activity;
    Button btnChapter,btnSearch;
    RecyclerView lvSearch,lvChapter;
    /**
     * Rebuilt on every chapterDetail call; tap positions from the chapter RecyclerView are used
     * directly as indexes into it.
     */
    public ArrayList<ChapterHistory> chapterHistoryArrayList;
    public ArrayList<ChapterHistory> wordHistoryArrayList;

    DBHandler dbHandler;
    /**
     * Rows selected in the chapter list; the same object is handed to the chapter adapter, and
     * because it is replaced rather than cleared on long press and when the action mode ends,
     * refreshAdapter must re-point the adapter after each swap.
     */
    public ArrayList<ChapterHistory> multiselect_list = new ArrayList<ChapterHistory>();
    public ArrayList<ChapterHistory> multiselect_list1 = new ArrayList<ChapterHistory>();
    /**
     * Each is non-null only while its action mode is on screen; multi_select and multi_select1 do
     * nothing while it is null, and the destroy callbacks reset it.
     */
    ActionMode mActionMode,mActionMode1;
    Menu context_menu;
    PaginationAdapter adapter;
    SearchPaginationAdapter searchAdapter;
    /**
     * True while the matching list is in selection mode, which turns a single tap into a toggle
     * instead of opening the entry.
     */
    boolean isMultiSelect = false,isMultiSelect1 = false;
    /**
     * Reassigned by every chapterDetail and wordSearchDetail call, so both tap handlers and both
     * delete handlers query whichever database handle was opened last.
     */
    android.database.sqlite.SQLiteDatabase db;
    LinearLayoutManager linearLayoutManager;
    private boolean loading = true;
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * The prefforstore preferences, into which the tap handlers write where reading should resume.
     */
    SharedPreferences seekpref;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_view);
        setupviews();
    }

    private void setupviews() {
        activity = this;
        seekpref = getSharedPreferences("prefforstore", MODE_PRIVATE);
        btnChapter = (Button) findViewById(R.id.btnChapter);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        lvChapter = (RecyclerView) findViewById(R.id.lvChapter);
        lvSearch = (RecyclerView) findViewById(R.id.lvSearch);
        // The chapter history is loaded before any listener is attached, so it is the list shown
        // first and db is already open when the first tap arrives.
        chapterDetail();
        btnChapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lvChapter.setVisibility(View.VISIBLE);
                lvSearch.setVisibility(View.GONE);
                btnChapter.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                btnSearch.setBackgroundColor(getResources().getColor(R.color.white));
                btnSearch.setTextColor(getResources().getColor(R.color.colorPrimary));
                btnChapter.setTextColor(getResources().getColor(R.color.white));
                // Every press reloads the chapter history from the table with a new adapter, so
                // the list always reflects current table contents.
                chapterDetail();
            }
        });
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The search history is not loaded at startup; wordHistoryArrayList and
                // searchAdapter stay null until this button is first pressed, and each press
                // reloads them.
                wordSearchDetail();
                lvChapter.setVisibility(View.GONE);
                lvSearch.setVisibility(View.VISIBLE);
                btnChapter.setBackgroundColor(getResources().getColor(R.color.white));
                btnSearch.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                btnSearch.setTextColor(getResources().getColor(R.color.white));
                btnChapter.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        });
        lvSearch.addOnItemTouchListener(new RecyclerItemClickListener(activity, lvSearch,new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view , int position) {
                if (isMultiSelect1)
                    //if multiple selection is enabled then select item on single click else perform normal click on item.
                    multi_select1(position);
                else {
                    // onstoppref is cleared and committed on its own before the file lookup, apart
                    // from the batch of values written further down.
                    SharedPreferences.Editor editor = seekpref.edit();
                    editor.putBoolean("onstoppref", false);
                    editor.commit();
                    // The stored scroll position is a decimal string truncated toward zero, for
                    // example "123.7" becomes 123; a non-numeric value throws
                    // NumberFormatException and a null one NullPointerException.
                    int scrollpos  = (int) Float.parseFloat(wordHistoryArrayList.get(position).getScrollposition());
                    int temppos = 0;
                    // Finds every notebook1 row whose FilepathEng equals this row's file name and
                    // keeps only the last match's first column minus one, so a last match starting
                    // with "5" gives 4 and no match leaves 0.
                    android.database.Cursor  varta = db.rawQuery("select * from notebook1 where FilepathEng=?", new String[]{String.valueOf(wordHistoryArrayList.get(position).getFilename())});
                    // The activity takes over the cursor's lifecycle, which is why the handler
                    // never closes it.
                    activity.startManagingCursor(varta);
                    while (varta.moveToNext()) {
                        temppos = Integer.parseInt(varta.getString(0)) - 1;
                    }
                    // The resume position, the bookmark scroll offset and their flags are
                    // committed together, before any screen is started.
                    SharedPreferences.Editor editor1 = seekpref.edit();
                    editor1.putInt("insidevarta_pos", temppos);
                    editor1.putBoolean("firsttimepref", true);
                    editor1.putBoolean("maipagescrollpositionflag", true);
                    editor1.putInt("bookmarkscrollposition", scrollpos);
                    editor1.putBoolean("bookmarkscrollpositionflag", true);
                    editor1.commit();
                    // Only the rich app mode opens the search screen, passing the remembered
                    // search word; in any other mode the preferences are still written but no
                    // screen starts.
                    if (seekpref.getString("appmode", "").equals("rich")) {
                        Intent in = new Intent(activity, Searchactivity.class);
                        in.putExtra("searchtext", wordHistoryArrayList.get(position).getSearchword());
                        startActivity(in);
                        overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
                    }
                }
            }       @Override
            public void onItemLongClick(View view , int position) {
                //if longpress is clicked, check if multiple selection is enabled then go to else enable mActionMode
                if (!isMultiSelect1) {
                    // Each selection session begins with a fresh list object; multi_select1 then
                    // hands it to the adapter through refreshAdapter1.
                    multiselect_list1 = new ArrayList<ChapterHistory>();
                    isMultiSelect1 = true;
                    if (mActionMode1 == null) {
                        mActionMode1 = startActionMode(mActionModeCallback1); // Start action mode.
                    }
                }
                // Toggles the pressed row, so on the press that opens a session that row becomes
                // the first selected one.
                multi_select1(position);
            }}));
        lvChapter.addOnItemTouchListener(new RecyclerItemClickListener(activity, lvChapter,new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view , int position) {
                if (isMultiSelect)
                    //if multiple selection is enabled then select item on single click else perform normal click on item.
                    multi_select(position);
                else {
                    SharedPreferences.Editor editor = seekpref.edit();
                    editor.putBoolean("onstoppref",false);
                    editor.commit();
                    // Same truncation and notebook1 lookup as in the search list, keyed by this
                    // chapter row's file name.
                    int scrollpos  = (int) Float.parseFloat(chapterHistoryArrayList.get(position).getScrollposition());
                    int temppos = 0;
                    android.database.Cursor  varta = db.rawQuery("select * from notebook1 where FilepathEng=?", new String[]{String.valueOf(chapterHistoryArrayList.get(position).getFilename())});
                    activity.startManagingCursor(varta);
                    while (varta.moveToNext()) {
                        temppos = Integer.parseInt(varta.getString(0)) - 1;
                    }
                    SharedPreferences.Editor editor1 = seekpref.edit();
                    editor1.putInt("insidevarta_pos",temppos);
                    editor1.putBoolean("firsttimepref",true);
                    editor1.putBoolean("maipagescrollpositionflag",true);
                    editor1.putInt("bookmarkscrollposition",scrollpos);
                    editor1.putBoolean("bookmarkscrollpositionflag",true);
                    editor1.commit();
                    // Rich mode opens vachCahnamrutViewActivity; any other value, including the
                    // empty default when appmode is unset, opens CopyOfvachCahnamrutViewActivity,
                    // and neither intent carries extras, so the chosen screen gets only the
                    // preferences written above.
                    if (seekpref.getString("appmode","").equals("rich")){
                        Intent in = new Intent(activity, vachCahnamrutViewActivity.class);
                        activity.startActivity(in);

                    } else {
                        Intent in = new Intent(activity, CopyOfvachCahnamrutViewActivity.class);
                        activity.startActivity(in);
                    }
                }
            }       @Override
            public void onItemLongClick(View view , int position) {
                //if longpress is clicked, check if multiple selection is enabled then go to else enable mActionMode
                if (!isMultiSelect) {
                    multiselect_list = new ArrayList<ChapterHistory>();
                    isMultiSelect = true;
                    if (mActionMode == null) {
                        mActionMode = startActionMode(mActionModeCallback); // Start action mode.
                    }
                }
                multi_select(position);
            }}));
    }

    /**
     * Builds a new list, database handle and adapter on every call, reading searchhistorymaster
     * newest first by its timestamp column.
     */
    private void wordSearchDetail() {
        wordHistoryArrayList = new ArrayList<>();
        dbHandler = new DBHandler(activity);
        db = dbHandler.getReadableDatabase();
        android.database.Cursor result = db.rawQuery("SELECT * FROM searchhistorymaster ORDER BY timestamp DESC ", null);
        while (result.moveToNext()) {
            ChapterHistory bean = new ChapterHistory();
            // Columns are read by position from SELECT *, so the table's column order must be
            // varta, vartapos, file name, scroll position, timestamp, search word.
            bean.setVarta(result.getString(0));
            bean.setVartapos(result.getString(1));
            bean.setFilename(result.getString(2));
            bean.setScrollposition(result.getString(3));
            bean.setTimestamp(result.getString(4));
            bean.setSearchword(result.getString(5));
            wordHistoryArrayList.add(bean);
        }
        result.close();
        // An empty result only shows a toast; the empty list is still attached below, so rows from
        // an earlier load disappear.
        if (wordHistoryArrayList.size() == 0){
            Toast.makeText(getApplicationContext(), "No Search History found.", Toast.LENGTH_LONG).show();
        }
        searchAdapter = new SearchPaginationAdapter(activity, wordHistoryArrayList,multiselect_list1);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        lvSearch.setLayoutManager(linearLayoutManager);
        lvSearch.setItemAnimator(new DefaultItemAnimator());
        lvSearch.setAdapter(searchAdapter);
    }

    /**
     * Same loading pattern as wordSearchDetail but from historymaster with five columns and no
     * search word; the chapter adapter also receives lvChapter itself.
     */
    private void chapterDetail() {

        chapterHistoryArrayList = new ArrayList<>();
        dbHandler = new DBHandler(activity);
        db = dbHandler.getReadableDatabase();
        String query ="SELECT * FROM historymaster ORDER BY timestamp DESC ";
        Log.i("query",query);
        android.database.Cursor result = db.rawQuery(query, null);
        while (result.moveToNext()) {
            ChapterHistory bean = new ChapterHistory();
            bean.setVarta(result.getString(0));
            bean.setVartapos(result.getString(1));
            bean.setFilename(result.getString(2));
            bean.setScrollposition(result.getString(3));
            bean.setTimestamp(result.getString(4));
            chapterHistoryArrayList.add(bean);
        }
        result.close();
        if (chapterHistoryArrayList.size() == 0){
            Toast.makeText(getApplicationContext(), "No History found.", Toast.LENGTH_LONG).show();}
        adapter = new PaginationAdapter(activity, chapterHistoryArrayList,multiselect_list,lvChapter);
        linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        lvChapter.setLayoutManager(linearLayoutManager);
        lvChapter.setItemAnimator(new DefaultItemAnimator());
        lvChapter.setAdapter(adapter);
    }

    //    multi select
    private ActionMode.Callback mActionModeCallback1 = new ActionMode.Callback() {

        // Selection-mode callbacks for the search list; both lists inflate the same
        // menu_multi_select menu and share context_menu, which holds whichever menu was created
        // last.
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu context_menu1) {
            // inflate a menu resource providing context menu items
            android.view.MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_multi_select, context_menu1);
            context_menu = context_menu1;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed, so its items stay as
            // inflated.
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {

            switch (item.getItemId()) {
                case R.id.action_all:

                    // Select-all acts only once at least one row is selected, which a long press
                    // always ensures. It adds every row not yet selected.
                    if(multiselect_list1.size()>0)
                    {
                        for(int i=0;i<wordHistoryArrayList.size();i++)
                        {
                            if (!multiselect_list1.contains(wordHistoryArrayList.get(i))) multiselect_list1.add(wordHistoryArrayList.get(i));
                        }
                        searchAdapter.notifyDataSetChanged();
                        if (multiselect_list1.size() > 0) {
                            mActionMode1.setTitle("" + multiselect_list1.size());
                        } else mActionMode1.setTitle("");
                    }

                    return true;
                case R.id.action_delete:
                    // Deletion waits for Yes in a dialog that back or an outside touch cannot
                    // dismiss; No only closes the dialog, leaving the action mode and selection as
                    // they were.
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
                    builder.setMessage("Do you want to Delete?");
                    builder.setCancelable(false);

                    builder.setPositiveButton(
                            "Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    try {
                                        if(multiselect_list1.size()>0)
                                        {
                                            for(int i=0;i<multiselect_list1.size();i++)
                                            {
                                                wordHistoryArrayList.remove(multiselect_list1.get(i));
                                                // Deletes by search word, so every stored row with
                                                // that word is removed from the table, while
                                                // remove(Object) above drops only the first list
                                                // element equal to the selected one.
                                                String query = "DELETE FROM searchhistorymaster where searchword=?";
                                                Log.i("delete",query);
                                                db.execSQL(query, new Object[]{multiselect_list1.get(i).getSearchword()});
                                            }
                                            searchAdapter.notifyDataSetChanged();
                                            // Finishing the mode runs onDestroyActionMode, which
                                            // clears the selection and redraws; if an exception is
                                            // thrown partway, rows already deleted stay deleted
                                            // and the mode stays open.
                                            if (mActionMode1 != null)
                                                mActionMode1.finish();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            });
                    builder.setNegativeButton(
                            "No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    dialog.cancel();
                                }
                            });
                    android.app.AlertDialog alert11 = builder.create();
                    alert11.show();

                    // True marks the click as handled; any other item id falls through to false.
                    return true;
                default:
                    break;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Resetting all three fields lets the next long press start a new session; the list is
            // replaced rather than cleared, so refreshAdapter1 must hand it to the adapter or the
            // adapter would keep drawing the old selection.
            mActionMode1 = null;
            isMultiSelect1 = false;
            multiselect_list1 = new ArrayList<ChapterHistory>();
            refreshAdapter1();
        }
    };

    //    multi select
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        // Mirror of the search-list callbacks for the chapter list, working on mActionMode,
        // multiselect_list and adapter.
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu context_menu1) {
            // inflate a menu resource providing context menu items
            android.view.MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_multi_select, context_menu1);
            context_menu = context_menu1;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {

            switch (item.getItemId()) {
                case R.id.action_all:

                    // As in the search list, select-all only acts once a row is already selected
                    // and adds each chapter row not yet in the selection.
                    if(multiselect_list.size()>0)
                    {
                        for(int i=0;i<chapterHistoryArrayList.size();i++)
                        {
                            if (!multiselect_list.contains(chapterHistoryArrayList.get(i))) multiselect_list.add(chapterHistoryArrayList.get(i));
                        }
                        adapter.notifyDataSetChanged();
                        if (multiselect_list.size() > 0) {
                            mActionMode.setTitle("" + multiselect_list.size());
                        } else mActionMode.setTitle("");
                    }

                    return true;
                case R.id.action_delete:
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
                    builder.setMessage("Do you want to Delete?");
                    builder.setCancelable(false);
                    builder.setPositiveButton(
                            "Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    try {
                                        if(multiselect_list.size()>0)
                                        {
                                            for(int i = 0;i<multiselect_list.size();i++)
                                            {
                                                chapterHistoryArrayList.remove(multiselect_list.get(i));
                                                // Deletes every historymaster row with the selected
                                                // row's file name, so several history entries for
                                                // one file are removed together.
                                                String query = "DELETE FROM historymaster where Filename=?";
                                                Log.i("delete",query);
                                                db.execSQL(query, new Object[]{multiselect_list.get(i).getFilename()});
                                            }
                                            adapter.notifyDataSetChanged();
                                            if (mActionMode != null)
                                                mActionMode.finish();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                    builder.setNegativeButton(
                            "No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    dialog.cancel();
                                }
                            });
                    android.app.AlertDialog alert11 = builder.create();
                    alert11.show();

                    return true;
                default:
                    break;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Same reset as the search list; refreshAdapter re-points the chapter adapter at the
            // new empty selection.
            mActionMode = null;
            isMultiSelect = false;
            multiselect_list = new ArrayList<ChapterHistory>();
            refreshAdapter();
        }
    };


    /**
     * Toggles the chapter row at position and shows the selection size as the mode title, for
     * example a third selected row sets "3" and deselecting the last row clears it; when
     * mActionMode is null nothing changes.
     */
    public void multi_select(int position) {
        if (mActionMode != null) {
            if (multiselect_list.contains(chapterHistoryArrayList.get(position)))
                multiselect_list.remove(chapterHistoryArrayList.get(position));
            else
                multiselect_list.add(chapterHistoryArrayList.get(position));

            if (multiselect_list.size() > 0)
                mActionMode.setTitle("" + multiselect_list.size());
            else
                mActionMode.setTitle("");

            refreshAdapter();
        }
    }

    /**
     * Search-list twin of multi_select, working on multiselect_list1, wordHistoryArrayList and
     * mActionMode1.
     */
    public void multi_select1(int position) {
        if (mActionMode1 != null) {
            if (multiselect_list1.contains(wordHistoryArrayList.get(position)))
                multiselect_list1.remove(wordHistoryArrayList.get(position));
            else
                multiselect_list1.add(wordHistoryArrayList.get(position));

            if (multiselect_list1.size() > 0)
                mActionMode1.setTitle("" + multiselect_list1.size());
            else
                mActionMode1.setTitle("");

            refreshAdapter1();
        }
    }

    public void refreshAdapter1()
    {
        // Both lists can be swapped for new instances by the loaders and the action-mode
        // callbacks, so the adapter's fields are reassigned before every redraw.
        searchAdapter.selectedList = multiselect_list1;
        searchAdapter.historyArrayList = wordHistoryArrayList;
        searchAdapter.notifyDataSetChanged();
    }

    public void refreshAdapter() {
        // Same re-pointing for the chapter adapter, needed after each long press and after the
        // action mode ends.
        adapter.selectedList = multiselect_list;
        adapter.historyArrayList = chapterHistoryArrayList;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide-right animation is applied after the default back handling has finished the
        // activity.
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }
}
