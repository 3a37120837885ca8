package com.zenrevo.welcome.fragment.scan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Base of the Wi-Fi panel guide pages: a subclass builds its view, then binds it and loads its
 * data.
 */
public abstract class BaseFragment extends Fragment {

    protected View rootView;

    protected abstract View createView(LayoutInflater inflater, ViewGroup container);

    protected abstract void initViews(View view);

    protected abstract void initData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createView(inflater, container);
        initViews(rootView);
        initData();
        return rootView;
    }
}
