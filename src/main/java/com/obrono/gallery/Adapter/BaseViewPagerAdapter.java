package com.obrono.gallery.Adapter;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.obrono.gallery.glock.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a ViewPager with tabs, each a fragment with a title. The fragment whose page comes
 * into view is told (OnUpdateView), as are the one that leaves it (OnViewRemoved) and the one whose
 * tab is tapped again (OnTabReselected).
 */
public class BaseViewPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();
    private ViewPager mViewPager;

    public BaseViewPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void addFrag(Fragment fragment, String title) {
        mFragments.add(fragment);
        mTitles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }

    public Fragment getFragmentForPosition(int position) {
        return mFragments.get(position);
    }

    public BaseFragment getCurrentFragment() {
        Fragment current = mFragments.get(mViewPager == null ? 0 : mViewPager.getCurrentItem());
        return current instanceof BaseFragment ? (BaseFragment) current : null;
    }

    /**
     * Shows the pages in the pager and their titles in the tabs, starting at a page, with as many
     * pages kept alive on each side as offscreenPageLimit says.
     */
    public void setupAdapter(final ViewPager viewPager, TabLayout tabLayout, int startPosition, int offscreenPageLimit) {
        mViewPager = viewPager;
        viewPager.setOffscreenPageLimit(offscreenPageLimit);
        viewPager.setAdapter(this);
        viewPager.setCurrentItem(startPosition);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            private int mPrevious = viewPager.getCurrentItem();

            @Override
            public void onPageSelected(int position) {
                if (mFragments.get(mPrevious) instanceof BaseFragment)
                    ((BaseFragment) mFragments.get(mPrevious)).OnViewRemoved();
                mPrevious = position;
                if (mFragments.get(position) instanceof BaseFragment)
                    ((BaseFragment) mFragments.get(position)).OnUpdateView();
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                BaseFragment current = getCurrentFragment();
                if (current != null) current.OnTabReselected();
            }
        });
    }
}
