/*
 * A RecyclerView adapter that lists each string in an array as one row of the row_listview_item
 * layout. The custom typeface is loaded once in the constructor and applied to the text of every
 * bound row.
 */
package com.talmetia.vachnamrut.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.vachnamrut.R;

public class LazyAdapter extends RecyclerView.Adapter<LazyAdapter.MyViewHolder> {

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView text;

        public MyViewHolder(View view) {
            super(view);
            text = (TextView) view.findViewById(R.id.text);
        }
    }


    public static final String TAG = LazyAdapter.class.getSimpleName();
    private final Activity activity;
    String[] ar;
    Typeface tf;

    public LazyAdapter(Activity a, String[] titlename) {
        // Logs every time an adapter is constructed, at info level under the class name tag.
        Log.i(TAG, "@@@@@ LazyAdapter...");
        activity = a;

        ar = titlename;
        // The font is loaded once here rather than per row; a missing asset makes createFromAsset
        // throw.
        tf = Typeface.createFromAsset(a.getAssets(), "SHRUTIB.TTF");
    }

    @Override
    public LazyAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_listview_item, parent, false);


        return new LazyAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(LazyAdapter.MyViewHolder holder, final int position) {
        holder.text.setTypeface(tf);
        // Reading ar[position] relies on position staying below ar.length, which getItemCount
        // guarantees.
        holder.text.setText(ar[position]);


    }

    @Override
    public int getItemCount() {

        // A null array passed to the constructor would fail here, because nothing checks it
        // earlier.
        return ar.length;
    }


}
