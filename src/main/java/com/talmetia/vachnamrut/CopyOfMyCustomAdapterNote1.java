/*
 * Binds a list of SaveNoteDetail items to RecyclerView rows, each row a single TextView drawn in
 * the SHRUTIB.TTF asset font that shows the item's varta followed by its count in brackets. The
 * adapter keeps the very list the caller passed in, so delete also shrinks the caller's list, and
 * the position given to delete must be a current adapter position.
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

import java.util.ArrayList;

/**
 * Notes tab: one row per chapter with notes, shown as "Varta (count)". delete removes a row from
 * the list it was given.
 */
public class CopyOfMyCustomAdapterNote1 extends RecyclerView.Adapter<CopyOfMyCustomAdapterNote1.MyViewHolder> {

	Activity activity;
	ArrayList<SaveNoteDetail> items;
	Typeface tf;

	public class MyViewHolder extends RecyclerView.ViewHolder {
		public TextView text;

		public MyViewHolder(View view) {
			super(view);
			text = (TextView) view.findViewById(R.id.text);
		}
	}

	public CopyOfMyCustomAdapterNote1(Activity a, ArrayList<SaveNoteDetail> items) {
		this.activity = a;
		this.items = items;
		// The font is loaded once per adapter and reused for every row, so binding never reads the
		// asset again.
		tf = Typeface.createFromAsset(a.getAssets(), "SHRUTIB.TTF");
	}

	@NonNull
	@Override
	public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.row_listview_item, parent, false);
		return new MyViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
		holder.text.setTypeface(tf);
		// Text is built by string concatenation, so a varta of "Varta 5" with a count of 3 shows
		// as "Varta 5 (3)".
		holder.text.setText(items.get(position).getVarta() + " (" + items.get(position).getCount() + ")");
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public void delete(int position) {
		// The item is removed before notifyItemRemoved is called with the same index, so the row
		// animation matches the new list and later rows shift down by one; an index outside 0 to
		// size-1 makes ArrayList.remove throw IndexOutOfBoundsException.
		items.remove(position);
		notifyItemRemoved(position);
	}
}
