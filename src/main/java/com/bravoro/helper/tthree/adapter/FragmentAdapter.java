/*
 * Feeds a fixed list of pre-built fragments to a classic ViewPager, with optional tab titles. Both
 * constructors replace a null list with an empty one, so getCount returns 0 instead of failing.
 */
package com.bravoro.helper.tthree.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bravoro.helper.tthree.base.BaseFragment;

import java.util.ArrayList;

public class FragmentAdapter extends FragmentPagerAdapter {

    private ArrayList<BaseFragment> fragments;
    private ArrayList<String> titles;

    public FragmentAdapter(@NonNull FragmentManager fm, ArrayList<BaseFragment> baseFragments) {
        super(fm);
        fragments = baseFragments;
        if (fragments == null) {
            fragments = new ArrayList<>();
        }
    }

    public FragmentAdapter(@NonNull FragmentManager fm, ArrayList<BaseFragment> baseFragments, ArrayList<String> titles) {
        super(fm);
        fragments = baseFragments;
        if (fragments == null) {
            fragments = new ArrayList<>();
        }
        this.titles = titles;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are used only when there is exactly one per fragment. Otherwise the base
        // PagerAdapter result, null, is returned, so 3 titles for 4 fragments gives no titles at
        // all.
        if (titles != null && titles.size() == fragments.size()) {
            return titles.get(position);
        }
        return super.getPageTitle(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

}
