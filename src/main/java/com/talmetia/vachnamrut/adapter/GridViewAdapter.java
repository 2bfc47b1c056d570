/*
 * A RecyclerView adapter that shows one row per string in a title array, each in the row_grid
 * layout with a typeface loaded from the app assets. The constructor loads the font once and every
 * bound row reuses it. Row count, item id and view type all come straight from the array position.
 */
package com.talmetia.vachnamrut.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.vachnamrut.R;

public class GridViewAdapter extends RecyclerView.Adapter<GridViewAdapter.MyViewHolder> {

    private final Activity activity;
    String[] titlearray;
    Typeface tf;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView list_item_chapter;

        public MyViewHolder(View view) {
            super(view);
            list_item_chapter = (TextView) view.findViewById(R.id.list_item_chapter);
        }
    }


    public GridViewAdapter(Activity a, String[] title) {
        activity = a;
        titlearray = title;
        // Typeface.createFromAsset throws if the font asset is missing, so the adapter cannot be
        // built without that file.
        tf = Typeface.createFromAsset(a.getAssets(), "SHRUTIB.TTF");
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_grid, parent, false);


        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.list_item_chapter.setTypeface(tf);
        // position comes from RecyclerView and stays below getItemCount, so the array index is in
        // range as long as the array is not replaced.
        holder.list_item_chapter.setText(titlearray[position]);
    }

    @Override
    public int getItemCount() {
        return titlearray.length;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when items shift.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position has its own view type, so a holder is only reused for the same position
        // and onCreateViewHolder runs for every new position.
        return position;
    }


}
