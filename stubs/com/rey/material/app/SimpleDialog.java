/*
 * Stand-in for rey5137 material's SimpleDialog (see Dialog): a dialog with a message, or a list of
 * items of which one is chosen.
 */
package com.rey.material.app;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class SimpleDialog extends Dialog {

    private final LinearLayout mBody;
    private final TextView mMessage;
    private RadioGroup mItems;
    private CharSequence[] mItemValues;

    public SimpleDialog(Context context, int style) {
        super(context, style);
        mBody = new LinearLayout(context);
        mBody.setOrientation(LinearLayout.VERTICAL);
        mMessage = new TextView(context);
        mMessage.setTextColor(0xFF616161);
        mMessage.setVisibility(View.GONE);
        mBody.addView(mMessage);
        super.contentView(mBody);
    }

    /** Content views go below the message and the items. */
    @Override
    public Dialog contentView(View view) {
        while (mBody.getChildCount() > (mItems == null ? 1 : 2))
            mBody.removeViewAt(mBody.getChildCount() - 1);
        if (view != null)
            mBody.addView(view);
        return this;
    }

    public SimpleDialog message(CharSequence message) {
        mMessage.setText(message);
        mMessage.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
        return this;
    }

    /**
     * The items become radio buttons with ids from 1 in a RadioGroup under the message, where the
     * library lists them in a ListView; a selectedIndex of -1 checks id 0, which no button has, so
     * getSelectedIndex stays -1.
     */
    public SimpleDialog items(CharSequence[] items, int selectedIndex) {
        mItemValues = items;
        mItems = new RadioGroup(getContext());
        for (int i = 0; i < items.length; i++) {
            RadioButton item = new RadioButton(getContext());
            item.setId(i + 1);
            item.setText(items[i]);
            mItems.addView(item);
        }
        mItems.check(selectedIndex + 1);
        mBody.addView(mItems, 1);
        return this;
    }

    public int getSelectedIndex() {
        return mItems == null ? -1 : mItems.getCheckedRadioButtonId() - 1;
    }

    public CharSequence getSelectedValue() {
        int index = getSelectedIndex();
        return index < 0 ? null : mItemValues[index];
    }

    public static class Builder extends Dialog.Builder {

        private CharSequence mMessage;
        private CharSequence[] mItems;
        private int mSelectedIndex;

        public Builder() {
            super();
        }

        public Builder(int styleId) {
            super(styleId);
        }

        public Builder message(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder items(CharSequence[] items, int selectedIndex) {
            mItems = items;
            mSelectedIndex = selectedIndex;
            return this;
        }

        /** The chosen item of the list, or null while nothing is chosen. */
        public CharSequence getSelectedValue() {
            return mDialog instanceof SimpleDialog ? ((SimpleDialog) mDialog).getSelectedValue() : null;
        }

        @Override
        protected Dialog onBuild(Context context, int styleId) {
            SimpleDialog dialog = new SimpleDialog(context, styleId);
            if (mMessage != null) dialog.message(mMessage);
            if (mItems != null) dialog.items(mItems, mSelectedIndex);
            return dialog;
        }
    }
}
