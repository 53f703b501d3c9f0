/*
 * Floating action button subclass with no added behaviour; MyFloatingActionMenu uses this type to
 * tell its item buttons apart from the menu's own button.
 */
package com.obrono.gallery.CustomView;

import android.content.Context;
import android.util.AttributeSet;

import com.github.clans.fab.FloatingActionButton;

public class MyFloatingActionButton extends FloatingActionButton {

    public MyFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyFloatingActionButton(Context context) {
        super(context);
    }

    public MyFloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
