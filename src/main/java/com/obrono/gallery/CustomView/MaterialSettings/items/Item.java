package com.obrono.gallery.CustomView.MaterialSettings.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obrono.gallery.CustomView.MaterialSettings.storage.StorageInterface;

/**
 * One row of a MaterialSettings screen, stored under its key.
 */
public abstract class Item {

    protected final Context mContext;
    protected final String mKey;

    protected Item(Context context, String key) {
        mContext = context;
        mKey = key;
    }

    public abstract View getView(ViewGroup parent, StorageInterface storage);
}
