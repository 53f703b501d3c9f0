/*
 * One page of a tutorial, built from whatever layout resource the page was created with.
 */
package com.obrono.gallery.glock;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One page of a tutorial: shows the layout it is made with.
 */
public class SlidesFragment extends Fragment {

    private static final String LAYOUT = "layout";

    public static SlidesFragment newInstance(int layoutRes) {
        SlidesFragment fragment = new SlidesFragment();
        Bundle args = new Bundle();
        // The layout id goes into the arguments so that it is still there when the system
        // re-creates the fragment.
        args.putInt(LAYOUT, layoutRes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container adds the returned view itself.
        return inflater.inflate(getArguments().getInt(LAYOUT), container, false);
    }
}
