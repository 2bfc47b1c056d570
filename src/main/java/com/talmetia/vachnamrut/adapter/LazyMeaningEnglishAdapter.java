/*
 * A RecyclerView adapter that shows one row per g2eItem, putting only that item's meaning into the
 * single_meaning_english_details layout. Rows, count and view type all come from the g2e list
 * given to the constructor, read by position.
 */
package com.talmetia.vachnamrut.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.vachnamrut.R;
import com.talmetia.vachnamrut.g2eItem;
import com.talmetia.vachnamrut.g2gItem;

import java.util.ArrayList;

public class LazyMeaningEnglishAdapter extends RecyclerView.Adapter<LazyMeaningEnglishAdapter.MyViewHolder> {


    private Activity activity;
    ArrayList<g2eItem> g2eArrayList;
    ArrayList<g2gItem> g2gArraylist;

    public LazyMeaningEnglishAdapter(Activity a, ArrayList<g2eItem> g2eArylist, ArrayList<g2gItem> g2gArrylist) {
        super();
        this.activity = a;
        // Only the g2e list is kept, and the adapter reads it directly, so later changes to it
        // need a notify call before they show.
        this.g2eArrayList = g2eArylist;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_meaning_english_details, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final g2eItem g2eitem = this.g2eArrayList.get(position);
        // Only the meaning is bound; no other field of the item reaches the row.
        holder.txtMeaningEnglish.setText(g2eitem.getMeaning());

    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position as the view type keeps each holder tied to one position, so views
        // are not recycled across rows.
        return position;
    }

    @Override
    public int getItemCount() {
        // A null g2e list passed to the constructor fails here, the first time RecyclerView asks
        // for the count.
        return g2eArrayList.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtMeaningEnglish;

        public MyViewHolder(View view) {
            super(view);
            txtMeaningEnglish = view.findViewById(R.id.txtMeaningEnglish);


        }

    }


}
