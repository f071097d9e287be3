/*
 * Supplies pre-built fragments to a ViewPager2 and can link it to a TabLayout. The caller's
 * fragment list is read on each createFragment and getItemCount call. The optional titles are read
 * only when the tab mediator names each tab.
 */
package com.bravoro.helper.tthree.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.bravoro.helper.tthree.base.BaseFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;

public class FragmentAdapter2 extends FragmentStateAdapter {
    private final ArrayList<BaseFragment> fragments;
    private ArrayList<String> titles;

    public FragmentAdapter2(FragmentActivity activity, ArrayList<BaseFragment> baseFragments) {
        super(activity);
        this.fragments = baseFragments;
    }

    public FragmentAdapter2(FragmentActivity activity, ArrayList<BaseFragment> baseFragments, ArrayList<String> titles) {
        super(activity);
        this.fragments = baseFragments;
        this.titles = titles;
    }

    public FragmentAdapter2(Fragment fragment, ArrayList<BaseFragment> baseFragments) {
        super(fragment);
        this.fragments = baseFragments;
    }

    public FragmentAdapter2(Fragment fragment, ArrayList<BaseFragment> baseFragments, ArrayList<String> titles) {
        super(fragment);
        this.fragments = baseFragments;
        this.titles = titles;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Returns the instance already in the list rather than creating a new one.
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

    /**
     * The ViewPager2 must already have this adapter set, because TabLayoutMediator.attach needs
     * one. autoRefresh is true, so tabs are rebuilt when the adapter reports data changes. Tabs
     * keep empty text unless the title count equals the fragment count.
     */
    public void setupWithViewPager(TabLayout tabLayout, ViewPager2 viewPager) {
        new TabLayoutMediator(tabLayout, viewPager, true, (tab, i) -> {
            if (titles != null && titles.size() == fragments.size()) {
                tab.setText(titles.get(i));
            }
        }).attach();
    }
}
