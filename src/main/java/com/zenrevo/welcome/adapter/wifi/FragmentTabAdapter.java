/*
 * Pager adapter that serves a prebuilt list of fragments by position, with the page count
 * following the list size.
 */
package com.zenrevo.welcome.adapter.wifi;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zenrevo.welcome.fragment.scan.BaseFragment;

import java.util.List;

public class FragmentTabAdapter extends FragmentPagerAdapter {

    /**
     * Held by reference. FragmentPagerAdapter calls getItem only when the FragmentManager lacks a
     * fragment for that position, so replacing an entry later may not show.
     */
    List<BaseFragment> fragments;


    public FragmentTabAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    /**
     * Delegates to FragmentPagerAdapter, which detaches the fragment instead of removing it, so
     * its instance is kept for reuse.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

}
