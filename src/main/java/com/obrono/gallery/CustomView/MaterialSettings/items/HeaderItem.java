package com.obrono.gallery.CustomView.MaterialSettings.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrono.gallery.CustomView.MaterialSettings.storage.StorageInterface;
import com.obrono.glock.R;

/**
 * The title of a group of settings.
 */
public class HeaderItem extends Item {

    private int mTitle;

    public HeaderItem(Context context) {
        super(context, null);
    }

    public HeaderItem setTitle(int title) {
        mTitle = title;
        return this;
    }

    @Override
    public View getView(ViewGroup parent, StorageInterface storage) {
        TextView header = new TextView(mContext);
        int padding = (int) (16 * mContext.getResources().getDisplayMetrics().density);
        header.setPadding(padding, padding, padding, padding / 2);
        header.setText(mTitle);
        header.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
        return header;
    }
}
