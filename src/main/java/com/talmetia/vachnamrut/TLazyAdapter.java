/*
 * Binds a fixed array of strings to RecyclerView rows, one row_listview_item layout per entry,
 * each shown in the SHRUTIB.TTF typeface. The typeface is loaded once in the constructor and
 * reused for every bound row, and the item count is the array length.
 */
package com.talmetia.vachnamrut;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class TLazyAdapter extends RecyclerView.Adapter<TLazyAdapter.MyViewHolder> {

    String items[];
    Typeface font;

    private Activity activity;

    /*implementing constructor to initialize the variables*/
    public TLazyAdapter(Activity activity, String[] items) {
        this.activity = activity;
        this.items = items;
        this.font = Typeface.createFromAsset(activity.getAssets(),"SHRUTIB.TTF");

    }

    /**
     * Keeps the TextView found once per row view, so binding does not search the view tree again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView text;

        public MyViewHolder(View view) {
            super(view);
            text = (TextView) view.findViewById(R.id.text);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_listview_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.text.setTypeface(font);
        holder.text.setText(items[position]);
    }

    @Override
    public int getItemCount() {
        return items.length;
    }
}
