package com.obrono.gallery.CustomView.MaterialSettings.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrono.gallery.CustomView.MaterialSettings.storage.StorageInterface;
import com.obrono.glock.R;

/**
 * A setting that acts when it is tapped.
 */
public class TextItem extends Item {

    public interface OnClickListener {
        void onClick(TextItem item);
    }

    private int mTitle;
    private OnClickListener mOnClickListener;

    public TextItem(Context context, String key) {
        super(context, key);
    }

    public TextItem setTitle(int title) {
        mTitle = title;
        return this;
    }

    public TextItem setOnclick(OnClickListener listener) {
        mOnClickListener = listener;
        return this;
    }

    @Override
    public View getView(ViewGroup parent, StorageInterface storage) {
        TextView row = new TextView(mContext);
        int padding = (int) (16 * mContext.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setText(mTitle);
        row.setTextColor(mContext.getResources().getColor(R.color.text_black));
        row.setTextSize(16);
        row.setBackgroundResource(R.drawable.textview_selector);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null)
                    mOnClickListener.onClick(TextItem.this);
            }
        });
        return row;
    }
}
