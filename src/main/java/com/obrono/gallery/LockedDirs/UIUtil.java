/*
 * Resolves theme attributes to resource IDs and uses them to colour a SwipeRefreshLayout and to
 * tint drawables, both helpers going through getColorFromTheme.
 */
package com.obrono.gallery.LockedDirs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;

import com.obrono.glock.R;

public class UIUtil {

    /**
     * Returns the resolved resource ID, which is 0 when the attribute is missing or resolves to a
     * literal value rather than a resource reference.
     */
    public static int getColorFromTheme(Context mContext, int attributeResId) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = mContext.getTheme();
        theme.resolveAttribute(attributeResId, typedValue, true);
        return typedValue.resourceId;
    }

    public static void setSwipeRefreshColor(Context mContext,
                                            SwipeRefreshLayout swipeRefreshLayout) {
        int colorPrimary = getColorFromTheme(mContext, R.attr.colorPrimary);
        int colorAccent = getColorFromTheme(mContext, R.attr.colorAccent);
        swipeRefreshLayout.setColorSchemeResources(colorPrimary, colorAccent);
    }

    public static Drawable getDrawable(Context mContext, int resId,
                                       int resIdFromTheme) {
        int color = mContext.getResources().getColor(
                getColorFromTheme(mContext, resIdFromTheme));
        // mutate keeps the filter off other drawables sharing this resource's state; MULTIPLY
        // turns white pixels into the theme colour and leaves black ones black.
        Drawable mDrawable = mContext.getResources().getDrawable(resId).mutate();
        mDrawable.setColorFilter(new PorterDuffColorFilter(color,
                PorterDuff.Mode.MULTIPLY));
        return mDrawable;
    }
}
