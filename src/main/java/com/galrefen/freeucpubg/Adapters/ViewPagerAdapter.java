/*
 * Serves the home screen's ViewPager its pages. Each page is a fragment and tab title that
 * addFragment appends in step. The pager then reads them back by position through getItem,
 * getCount and getPageTitle.
 */
package com.galrefen.freeucpubg.Adapters;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of the home screen, one fragment and tab title each, in the order they are added.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    /**
     * Kept parallel to titles: index i of both lists is one page, so pages must only be added
     * through addFragment.
     */
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private final ArrayList<String> titles = new ArrayList<>();

    public ViewPagerAdapter(@NonNull FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The position comes from the pager, which stays below getCount; a larger one would throw
        // IndexOutOfBoundsException.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The count comes from fragments alone, which is safe only while titles grows with it.
        return fragments.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
