/*
 * Binds ChapterHistory entries to search history rows that show a timestamp formatted by
 * Common.getDateTime. The selection state comes from selectedList, owned and edited by the caller;
 * this adapter only reads it when a row binds. Both lists are held by reference, so the caller
 * notifies the adapter after changing either one.
 */
package com.talmetia.vachnamrut.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.vachnamrut.ChapterHistory;
import com.talmetia.vachnamrut.Common;
import com.talmetia.vachnamrut.R;

import java.util.ArrayList;

/**
 * Adapter for the search history list. The title is the searched word, and rows found in
 * selectedList are drawn inverted: primary background with white text.
 */
public class SearchPaginationAdapter extends RecyclerView.Adapter<SearchPaginationAdapter.MyViewHolder> {

    private Activity activity;
    public ArrayList<ChapterHistory> historyArrayList = new ArrayList<>();
    /**
     * The caller adds and removes entries in this list to mark rows as selected.
     */
    public ArrayList<ChapterHistory> selectedList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtTitle, txttime;
        public LinearLayout ll_listitem;

        public MyViewHolder(View view) {
            super(view);

            txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            txttime = (TextView) view.findViewById(R.id.txttime);
            ll_listitem = (LinearLayout) view.findViewById(R.id.ll_listitem);
        }
    }

    public SearchPaginationAdapter(Activity act,
                                   ArrayList<ChapterHistory> histories,
                                   ArrayList<ChapterHistory> selected) {
        // The field initializer's list and this new one are both replaced by the caller's list two
        // lines later.
        this.historyArrayList = new ArrayList<>();
        this.activity = act;
        this.historyArrayList = histories;
        this.selectedList = selected;
    }

    @NonNull
    @Override
    public SearchPaginationAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_history_details, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchPaginationAdapter.MyViewHolder holder, int position) {
        ChapterHistory history = historyArrayList.get(position);
        holder.txttime.setText(Common.getDateTime(history.getTimestamp()));
        holder.txtTitle.setText(history.getSearchword());

        // highlight the item if it is selected
        if(selectedList.contains(historyArrayList.get(position))){
            // All three colours are set in both branches, so a recycled row never keeps the
            // previous row's highlight.
            holder.ll_listitem.
                    setBackgroundColor((ContextCompat.getColor(activity, R.color.colorPrimary)));
            holder.txttime.setTextColor(activity.getResources().getColor(R.color.white));
            holder.txtTitle.setTextColor(activity.getResources().getColor(R.color.white));
        } else {
            holder.ll_listitem.setBackgroundColor(
                    (ContextCompat.getColor(activity, R.color.white)));
            holder.txttime.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
            holder.txtTitle.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
        }
    }

    @Override
    public int getItemCount() {
        return historyArrayList.size();
    }

    /**
     * Each position is its own view type, so holders are created per position and never shared
     * between positions.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
