/*
 * Callbacks that a host uses to pass back presses, stop events and view refreshes with a Bundle to
 * a fragment.
 */
package com.obrono.gallery.glock;

import android.os.Bundle;

public interface BaseFragI
{
    public boolean onBackPressed();

    public void doOnStop();
    public void updateView(Bundle data);
}
