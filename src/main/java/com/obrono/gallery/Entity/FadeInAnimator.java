package com.obrono.gallery.Entity;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * The gallery grid's item animator: added items fade in, removed ones fade out.
 */
public class FadeInAnimator extends DefaultItemAnimator {
}
