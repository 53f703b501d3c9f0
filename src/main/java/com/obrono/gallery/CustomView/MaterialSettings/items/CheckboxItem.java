package com.obrono.gallery.CustomView.MaterialSettings.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrono.gallery.CustomView.MaterialSettings.storage.StorageInterface;
import com.obrono.glock.R;

/**
 * An on/off setting, kept in the storage under its key (off until set).
 */
public class CheckboxItem extends Item {

    public interface OnCheckedChangeListener {
        void onCheckedChange(CheckboxItem item, boolean isChecked);
    }

    private int mTitle, mSubtitle;
    private OnCheckedChangeListener mOnCheckedChangeListener;

    public CheckboxItem(Context context, String key) {
        super(context, key);
    }

    public CheckboxItem setTitle(int title) {
        mTitle = title;
        return this;
    }

    public CheckboxItem setSubtitle(int subtitle) {
        mSubtitle = subtitle;
        return this;
    }

    public CheckboxItem setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
        return this;
    }

    @Override
    public View getView(ViewGroup parent, final StorageInterface storage) {
        int padding = (int) (16 * mContext.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(mContext);
        row.setPadding(padding, padding / 2, padding, padding / 2);
        LinearLayout texts = new LinearLayout(mContext);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(mContext);
        title.setText(mTitle);
        title.setTextSize(16);
        title.setTextColor(mContext.getResources().getColor(R.color.text_black));
        texts.addView(title);
        TextView subtitle = new TextView(mContext);
        subtitle.setText(mSubtitle);
        subtitle.setTextColor(mContext.getResources().getColor(R.color.textview_color_secondary));
        texts.addView(subtitle);
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        final CheckBox checkBox = new CheckBox(mContext);
        checkBox.setChecked(storage.load(mKey, false));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                storage.save(mKey, isChecked);
                if (mOnCheckedChangeListener != null)
                    mOnCheckedChangeListener.onCheckedChange(CheckboxItem.this, isChecked);
            }
        });
        row.addView(checkBox);
        // the whole row toggles the setting, as a tap on the box does
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.toggle();
            }
        });
        return row;
    }
}
