/*
 * Serves a fixed list of fragments and optional titles to a ViewPager through the older
 * single-argument FragmentPagerAdapter constructor. It has no null guard, so a null fragment list
 * fails on the first getCount.
 */
package com.melrivel.wallpager.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.melrivel.wallpager.base.BaseFragment;

import java.util.ArrayList;

public class FragmentAdapter1 extends FragmentPagerAdapter {

    private ArrayList<BaseFragment> fragments;
    private ArrayList<String> titles;

    @Override
    public int getCount() {
        return fragments.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are used only when there is one per fragment; otherwise the default title is
        // returned.
        if (titles==null||titles.size()!=fragments.size()){
        	return super.getPageTitle(position);
        }else{
            return titles.get(position);
        }
    }

    /**
     * Protected, so it can only be created from this package or a subclass.
     */
    protected FragmentAdapter1(@NonNull FragmentManager fm, ArrayList<BaseFragment> fragments, ArrayList<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }
}
