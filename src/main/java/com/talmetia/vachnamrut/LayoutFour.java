/*
 * Fragment whose whole view is a TextView built in code, centred and reading "Page 4", with no
 * layout resource.
 */
package com.talmetia.vachnamrut;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Page 4 of the ViewPagerAdapter pager: a single centred text.
 */
public class LayoutFour extends Fragment {

	/**
	 * The context argument is unused. Each call returns a new fragment that has no arguments
	 * bundle.
	 */
	public static Fragment newInstance(Context context) {
		return new LayoutFour();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView textView = new TextView(getActivity());
		textView.setGravity(Gravity.CENTER);
		textView.setText("Page 4");
		return textView;
	}
}
