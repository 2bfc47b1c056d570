/*
 * Shows search result strings in a two-view row layout. A string containing Prashna is shown
 * unchanged in the first view; any other string loses its first eight characters and is shown with
 * Babat in front in the second view. Each position has its own view type, so holders are created
 * per position rather than shared.
 */
package com.talmetia.vachnamrut.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.vachnamrut.R;

import java.util.ArrayList;

public class SearchListLazyAdapter extends RecyclerView.Adapter<SearchListLazyAdapter.MyViewHolder> {

    Activity act;
    private ArrayList<String> items = new ArrayList<String>();


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtPrashna, txtBabat;

        public MyViewHolder(View view) {
            super(view);
            txtPrashna = (TextView) view.findViewById(R.id.textView1);
            txtBabat = (TextView) view.findViewById(R.id.textView2);
        }
    }

    /**
     * The caller's list is kept by reference, replacing the empty list made on the line before.
     */
    public SearchListLazyAdapter(Activity a, ArrayList<String> items) {
        this.items = new ArrayList<String>();
        this.items = items;
        this.act = a;
    }

    @NonNull
    @Override
    public SearchListLazyAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.searchview, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchListLazyAdapter.MyViewHolder holder, int position) {
        // The test is a case-sensitive substring match anywhere in the entry.
        if (items.get(position).contains("Prashna")) {
            holder.txtPrashna.setVisibility(View.VISIBLE);
            holder.txtBabat.setVisibility(View.INVISIBLE);
            holder.txtPrashna.setText(items.get(position));

        } else {
            String str = items.get(position);
            // Example: abcdefgh12 becomes 12 and is shown as Babat 12. An entry shorter than eight
            // characters makes substring throw StringIndexOutOfBoundsException.
            str = str.substring(8);
            // INVISIBLE keeps the hidden view's space in the layout, unlike GONE.
            holder.txtPrashna.setVisibility(View.INVISIBLE);
            holder.txtBabat.setVisibility(View.VISIBLE);
            holder.txtBabat.setText("Babat " + str);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets a separate view type, so holders are not reused across positions.
        return position;
    }
}
