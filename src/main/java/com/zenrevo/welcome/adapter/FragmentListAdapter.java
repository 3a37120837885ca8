package com.zenrevo.welcome.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.g_2;
import androidx.fragment.app.j;

import java.util.List;

public class FragmentListAdapter extends j {

    /**
     * Kept by reference, not copied, so changes to the caller's list show up in both overrides
     * below.
     */
    private List<Fragment> fragments;

    public FragmentListAdapter(g_2 fragmentManager, List<Fragment> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public int e() {
        return fragments.size();
    }

    @Override
    public Fragment v(int i) {
        return fragments.get(i);
    }
}
