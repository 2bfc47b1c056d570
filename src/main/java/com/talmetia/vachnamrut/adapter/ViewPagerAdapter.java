/*
 * Supplies the pages of a ViewPager, building each page through the newInstance factory of
 * LayoutOne, LayoutTwo, LayoutThree or LayoutFour with the stored context. FragmentPagerAdapter
 * asks getItem for a page only when its FragmentManager has no fragment for that position yet.
 */
package com.talmetia.vachnamrut.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.talmetia.vachnamrut.LayoutFour;
import com.talmetia.vachnamrut.LayoutOne;
import com.talmetia.vachnamrut.LayoutThree;
import com.talmetia.vachnamrut.LayoutTwo;

public class ViewPagerAdapter extends FragmentPagerAdapter {
    /**
     * Public, static and not final, so getCount reports whatever value it holds at that moment.
     */
    public static int totalPage = 4;
    private Context _context;

    public ViewPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        _context = context;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Any position above 3 falls through the switch and gets this empty Fragment.
        Fragment fragment = new Fragment();
        switch (position) {
            case 0:
                fragment = LayoutOne.newInstance(_context);
                break;
            case 1:
                fragment = LayoutTwo.newInstance(_context);
                break;
            case 2:
                fragment = LayoutThree.newInstance(_context);
                break;
            case 3:
                fragment = LayoutFour.newInstance(_context);
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return totalPage;
    }
}
