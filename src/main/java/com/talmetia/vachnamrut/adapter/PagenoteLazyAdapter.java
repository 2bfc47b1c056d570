/*
 * Feeds a ListView of notes in which each row shows a word name and its note text from the
 * Getsetfornote list, both in a Shruti bold font. getView reuses a recycled row when one is passed
 * in and inflates custom_single_note only when convertView is null.
 */
package com.talmetia.vachnamrut.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talmetia.vachnamrut.Getsetfornote;
import com.talmetia.vachnamrut.R;

import java.util.ArrayList;

public class PagenoteLazyAdapter extends BaseAdapter {

    private Activity activity;
    ArrayList<Getsetfornote> samplenamelist;
    /**
     * Static, so each constructor call replaces the inflater that every instance of this adapter
     * uses.
     */
    private static LayoutInflater inflater = null;
    ProgressDialog pd;

    public PagenoteLazyAdapter(Activity a, ArrayList<Getsetfornote> samplenamelist) {
        activity = a;

        this.samplenamelist = samplenamelist;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return samplenamelist.size();
    }

    /**
     * Returns the position itself rather than the note object, so callers must index
     * samplenamelist to get the note.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.custom_single_note, null);
        }

        TextView txtwordname = (TextView) vi.findViewById(R.id.txtwordname);

        TextView txtnotedesc = (TextView) vi.findViewById(R.id.txtnotedesc);

        // The font is read from assets again on every getView call, once for each row drawn.
        Typeface myTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Shruti-Bold.ttf");
        txtwordname.setTypeface(myTypeface);
        txtnotedesc.setTypeface(myTypeface);


        txtwordname.setText(samplenamelist.get(position).getWordname());

        txtnotedesc.setText(samplenamelist.get(position).getNotedesc());


        return vi;
    }
}
