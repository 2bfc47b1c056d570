/*
 * A RecyclerView adapter that shows one row per meaning item, using the single_meaning_details
 * layout. Each row gets a heading built from the item's dictionary type, vyutpatti and type joined
 * by tabs, with the meaning text underneath. The list passed to the constructor is kept as given,
 * so the adapter reads whatever the list holds when it binds rows.
 */
package com.talmetia.vachnamrut.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.vachnamrut.MeaningItem;
import com.talmetia.vachnamrut.R;

import java.util.ArrayList;

public class LazyMeaningAdapter extends RecyclerView.Adapter<LazyMeaningAdapter.MyViewHolder> {


    private Activity activity;
    ArrayList<MeaningItem> meaningItemArrayList;

    public LazyMeaningAdapter(Activity a, ArrayList<MeaningItem> meaningItemArrayList1) {
        super();
        this.activity = a;

        // The list is kept by reference, so changes made to it later only show after a notify call
        // on this adapter.
        this.meaningItemArrayList = meaningItemArrayList1;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_meaning_details, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final MeaningItem meaningItem = this.meaningItemArrayList.get(position);
        // A null vyutpatti or type becomes an empty string, so the heading shows an empty gap
        // instead of the word null.
        String vyutpatti = (meaningItem.getVyutpatti() != null) ? meaningItem.getVyutpatti() : "";
        String type = (meaningItem.getType() != null) ? meaningItem.getType() : "";
        // The dictionary type is not guarded, so string concatenation renders a null value as the
        // text "null"; for example a type "A" with vyutpatti null and type "B" gives "A\t\tB".
        holder.txtWord.setText(meaningItem.getDictionaryType() + "\t" + vyutpatti + "\t" + type);
        holder.txtMeaning.setText(meaningItem.getMeaning());

    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position means holders are never shared between rows, so each new
        // position inflates its own layout.
        return position;
    }

    @Override
    public int getItemCount() {
        // The row count follows the current list size, so it changes whenever the list it shares
        // with the caller changes.
        return meaningItemArrayList.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtMeaning, txtWord;

        public MyViewHolder(View view) {
            super(view);
            txtWord = view.findViewById(R.id.txtWord);
            txtMeaning = view.findViewById(R.id.txtMeaning);


        }

    }


}
