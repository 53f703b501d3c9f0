/*
 * Shows a three-slide swipeable tutorial inside the albums activity, with a row of dot indicators
 * and a Got it button that appears only on the last slide. The host activity must be passed in
 * through setContext before the view is created, because the button, the dots and the lock-timer
 * calls all use it. The pager is only built when storage permission is granted; each page change
 * highlights the matching dot, and the pager background turns transparent while the second-to-last
 * page scrolls forward. The lock timer is cancelled when the pager is built and on every pause and
 * resume.
 */
package com.obrono.gallery.LockedDirs;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obrono.gallery.CustomView.MaterialSettings.storage.PreferencesStorageInterface;
import com.obrono.gallery.Entity.OldDataRecovery;
import com.obrono.gallery.LockPattern.CreatePatternActivity;
import com.obrono.gallery.Managers.LockTimerManager;
import com.obrono.gallery.Utility.G9Log;
import com.obrono.gallery.glock.BaseActivity;
import com.obrono.gallery.glock.BaseFragment;
import com.obrono.gallery.glock.SlidesFragment;
import com.obrono.glock.R;
import com.rey.material.widget.Button;

public class AutoLockTutorialFragment extends BaseFragment implements OldDataRecovery.OnRecoveryCanceled, OldDataRecovery.OnRecoveryConfirmed {
    AutoLockAlbumsActivityNew mContext;
    ViewPager pager;
    PagerAdapter pagerAdapter;
    LinearLayout circles;
    /**
     * Tracks the pager background so the color is only set when it has to switch.
     */
    boolean isOpaque = true;
    Button gotItButton;
    /**
     * Sets the adapter count, the number of dots and the last-page index.
     */
    static final int NUM_PAGES = 3;
    private View mMainView;

    /**
     * Must be called before the view is created, since buildCircles and the Got it button use this
     * reference.
     */
    public void setContext(AutoLockAlbumsActivityNew mContext) {
        this.mContext = mContext;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_auto_lock_tutorial, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mMainView = view;
        gotItButton = (Button) mMainView.findViewById(R.id.gotIt);
        gotItButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mContext.closeAutoLockTutorialView();
            }
        });

        // Without storage permission the pager, dots and timer cancel are skipped, and resetPager
        // does nothing because pager stays null.
        if(BaseActivity.mPermissions.storagePermissionGranted())
            setViewPager(view);
    }

    public void resetPager() {
        if (pager != null) {
            pager.setCurrentItem(0);
        }
    }

    private void setViewPager(View view) {
        pager = (ViewPager) view.findViewById(R.id.pager);
        pagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setPageTransformer(true, new CrossfadePageTransformer());
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // With 3 pages this matches position 1 while moving toward page 2, so the
                // background is transparent during that swipe and opaque otherwise.
                if (position == NUM_PAGES - 2 && positionOffset > 0) {
                    if (isOpaque) {
                        pager.setBackgroundColor(Color.TRANSPARENT);
                        isOpaque = false;
                    }
                } else {
                    if (!isOpaque) {
                        pager.setBackgroundColor(getResources().getColor(R.color.primary_material_light));
                        isOpaque = true;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                setIndicator(position);
                // Got it shows only on index 2, the last page; INVISIBLE keeps its space so the
                // layout does not shift between pages.
                if (position == NUM_PAGES - 1) {
                    if (gotItButton != null) {
                        gotItButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (gotItButton != null) {
                        gotItButton.setVisibility(View.INVISIBLE);
                    }
                }
            }

        });
        buildCircles();

        //disable lock timer while showing tutorial
        LockTimerManager.getInstance(mContext).cancelTimer();
    }

    public class CrossfadePageTransformer implements ViewPager.PageTransformer {

        public CrossfadePageTransformer() {
        }

        @Override
        public void transformPage(View view, float position) {
            view.getWidth();
            view.findViewById(R.id.tutorial_fragment);
            view.findViewById(R.id.tutorial_header);
            view.findViewById(R.id.tutorial_body);
            view.findViewById(R.id.tutorial_image);
        }
    }

    private void buildCircles() {

        circles = LinearLayout.class.cast(mMainView.findViewById(R.id.circles));

        float scale = getResources().getDisplayMetrics().density;
        // Converts 5 dp to pixels with rounding; at density 2.0 this is (int) 10.5 = 10 px on each
        // side.
        int padding = (int) (5 * scale + 0.5f);

        for (int i = 0; i < NUM_PAGES; i++) {
            // Built with the host activity, so setContext must already have run.
            ImageView circle = new ImageView(mContext);
            circle.setImageResource(R.drawable.ic_swipe_indicator_white_18dp);
            circle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            circle.setAdjustViewBounds(true);
            circle.setPadding(padding, 0, padding, 0);
            circles.addView(circle);
        }

        // The first dot is highlighted before any page change arrives.
        setIndicator(0);
    }

    private void setIndicator(int index) {
        // Indexes at or past NUM_PAGES are ignored; the loop relies on circles holding the
        // NUM_PAGES children that buildCircles added.
        if (index < NUM_PAGES) {
            for (int i = 0; i < NUM_PAGES; i++) {
                ImageView circle = (ImageView) circles.getChildAt(i);
                // The selected dot is tinted black and every other dot gets a transparent filter.
                if (i == index) {
                    circle.setColorFilter(getResources().getColor(R.color.text_black));
                } else {

                    circle.setColorFilter(getResources().getColor(android.R.color.transparent));
                }

            }
        }
    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside 0 to 2 return null; getCount keeps the pager to those three.
            SlidesFragment tp = null;
            switch (position) {
                case 0:
                    tp = SlidesFragment.newInstance(R.layout.fragment_autolock_tutorial1);
                    break;
                case 1:
                    tp = SlidesFragment.newInstance(R.layout.fragment_autolock_tutorial2);
                    break;
                case 2:
                    tp = SlidesFragment.newInstance(R.layout.fragment_autolock_tutorial3);
                    break;
                default:
                    break;
            }
            return tp;
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }

    @Override
    public void OnRecoveryCanceled() {
        Intent intent = new Intent(mContext, CreatePatternActivity.class);
        // The static flag is set for CreatePatternActivity before it is started.
        CreatePatternActivity.isInitialWizardCreation = true;
        startActivity(intent);
    }

    @Override
    public void OnRecoveryConfirmed() {
        PreferencesStorageInterface preferencesStorageInterface = new PreferencesStorageInterface(mContext);
        // Reloads the advanced-log switch from stored preferences, off by default, before the
        // device id is forced and the host closed.
        G9Log.IS_ENABLE = preferencesStorageInterface.load("enable_advance_log", false);
        mContext.mUtility.forceSetCurrentDeviceId();
        mContext.finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        //disable lock timer while showing tutorial
        LockTimerManager.getInstance(mContext).cancelTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        //disable lock timer while showing tutorial
        LockTimerManager.getInstance(mContext).cancelTimer();
    }
}
