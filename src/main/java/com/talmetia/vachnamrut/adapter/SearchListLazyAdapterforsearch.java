/*
 * Shows a plain list of strings, one per row in a single TextView, using a Shruti bold font. The
 * font is read from assets once in the constructor and set on each row as it binds. The caller's
 * list is kept by reference, so changes to it appear once the adapter is notified.
 */
package com.talmetia.vachnamrut.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.vachnamrut.R;

import java.util.ArrayList;

public class SearchListLazyAdapterforsearch extends RecyclerView.Adapter<SearchListLazyAdapterforsearch.MyViewHolder> {

    Activity act;
    private ArrayList<String> items = new ArrayList<String>();
    Typeface tf;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtsearch;
        public MyViewHolder(View view) {
            super(view);

            txtsearch = (TextView) view.findViewById(R.id.text);
        }
    }

    public SearchListLazyAdapterforsearch(Activity a, ArrayList<String> items) {
        this.items = new ArrayList<String>();
        // Replaces the empty list made on the line before with the caller's list.
        this.items = items;
        this.act = a;
        tf = Typeface.createFromAsset(a.getAssets(), "fonts/Shruti-Bold.ttf");
    }

    @NonNull
    @Override
    public SearchListLazyAdapterforsearch.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_listview_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchListLazyAdapterforsearch.MyViewHolder holder, int position) {

        // The typeface is set on every bind because a recycled row could carry another font.
        holder.txtsearch.setTypeface(tf);
        holder.txtsearch.setText(items.get(position));

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever items move.
        return position;
    }
}
