package com.zenrevo.welcome.adapter.wifi;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.j;

import com.zenrevo.welcome.fragment.scan.BaseFragment;

import java.util.List;

/**
 * Pages are served straight from the given list, which is kept by reference. Its size and
 * positions therefore follow later changes to it.
 */
public class FragmentTabAdapter extends j {

    List<BaseFragment> fragments;


    public FragmentTabAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public void b(ViewGroup container, int position, Object object) {
        super.b(container, position, object);
    }

    @Override
    public int e() {
        return fragments.size();
    }

    @Override
    public Fragment v(int position) {
        return fragments.get(position);
    }

}
