/*
 * An activity base that keeps the support FragmentManager in FM and passes every activity result
 * to each non-null fragment it holds. The fragment-position accessors return fixed values (true,
 * null) until a subclass overrides them.
 */
package com.obrono.gallery.glock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class BaseFragmentActivity extends BaseActivity {

    public FragmentManager FM;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FM = getSupportFragmentManager();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // FM is assigned in onCreate, and the check covers a result that arrives before that.
            // An exception from a fragment ends delivery for the fragments after it.
            if (FM != null) {
                for (Fragment fragment : FM.getFragments()) {
                    if (fragment != null) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        } catch (Exception e) {
        }
    }


    public boolean isCurrentFragment(int fragPos) {
        return true;
    }

    public BaseFragment getCurrentFrag() {
        return null;
    }

    public BaseFragment getFrag(int fragPos) {
        // fragPos is ignored, so this returns whatever getCurrentFrag gives, which is null here.
        return getCurrentFrag();
    }
}
