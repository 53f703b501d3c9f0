/*
 * Stand-in for the modified copy of rey5137's material library that the app was built with (no
 * served version has contentView(View) or the onDialogListener class). Written from the app's
 * calls: a plain dialog with a title, a content area and up to three actions.
 */
package com.rey.material.app;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Dialog extends android.app.Dialog {

    private final TextView mTitle;
    private final FrameLayout mContent;
    private final Button mPositiveAction, mNegativeAction, mNeutralAction;

    public Dialog(Context context) {
        // Style 0 leaves the window to the context theme's default dialog style, unlike the
        // library's one-argument constructor, which applies its own Material dialog style.
        this(context, 0);
    }

    public Dialog(Context context, int style) {
        super(context, style);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Padding, colours, text size and plain Buttons are fixed here, while the library's Dialog
        // reads such values from the style it is given.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        mTitle = new TextView(context);
        mTitle.setTextSize(20);
        mTitle.setTextColor(0xFF212121);
        mTitle.setPadding(padding, padding, padding, 0);
        mTitle.setVisibility(View.GONE);
        root.addView(mTitle);
        mContent = new FrameLayout(context);
        mContent.setPadding(padding, padding / 2, padding, padding / 2);
        root.addView(mContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout actions = new LinearLayout(context);
        actions.setGravity(Gravity.END);
        mNeutralAction = addAction(actions);
        mNegativeAction = addAction(actions);
        mPositiveAction = addAction(actions);
        root.addView(actions, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        super.setContentView(root);
    }

    private Button addAction(LinearLayout actions) {
        Button action = new Button(getContext());
        action.setVisibility(View.GONE);
        actions.addView(action);
        return action;
    }

    private static void setAction(Button action, CharSequence text) {
        action.setText(text);
        action.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public Dialog title(CharSequence title) {
        mTitle.setText(title);
        mTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    public Dialog positiveAction(CharSequence action) {
        setAction(mPositiveAction, action);
        return this;
    }

    public Dialog negativeAction(CharSequence action) {
        setAction(mNegativeAction, action);
        return this;
    }

    public Dialog neutralAction(CharSequence action) {
        setAction(mNeutralAction, action);
        return this;
    }

    public Dialog positiveActionClickListener(View.OnClickListener listener) {
        mPositiveAction.setOnClickListener(listener);
        return this;
    }

    public Dialog negativeActionClickListener(View.OnClickListener listener) {
        mNegativeAction.setOnClickListener(listener);
        return this;
    }

    public Dialog neutralActionClickListener(View.OnClickListener listener) {
        mNeutralAction.setOnClickListener(listener);
        return this;
    }

    public Dialog contentView(View view) {
        mContent.removeAllViews();
        if (view != null)
            mContent.addView(view);
        return this;
    }

    public Dialog contentView(int layoutId) {
        return contentView(LayoutInflater.from(getContext()).inflate(layoutId, mContent, false));
    }

    /** Width and height of the dialog's window, in pixels or as MATCH_PARENT / WRAP_CONTENT. */
    public Dialog layoutParams(int width, int height) {
        getWindow().setLayout(width, height);
        return this;
    }

    /**
     * Builds the dialog that a DialogFragment shows and receives its actions.
     */
    public static class Builder implements DialogFragment.Builder {

        /**
         * This builder isn't Parcelable, unlike the library's, which writes its style, title and
         * actions to a Parcel so that a recreated DialogFragment can rebuild the dialog.
         */
        protected int mStyleId;
        protected Dialog mDialog;
        private CharSequence mTitle, mPositive, mNegative, mNeutral;
        private int mContentViewId;
        private View mContentView;

        public Builder() {
            // As in the Dialog constructor, style 0 is used here, where the library's no-argument
            // Builder uses its Material dialog style.
            this(0);
        }

        public Builder(int styleId) {
            mStyleId = styleId;
        }

        public Builder title(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder positiveAction(CharSequence action) {
            mPositive = action;
            return this;
        }

        public Builder negativeAction(CharSequence action) {
            mNegative = action;
            return this;
        }

        public Builder neutralAction(CharSequence action) {
            mNeutral = action;
            return this;
        }

        public Builder contentView(int layoutId) {
            mContentViewId = layoutId;
            return this;
        }

        public Builder contentView(View view) {
            mContentView = view;
            return this;
        }

        public Dialog getDialog() {
            return mDialog;
        }

        @Override
        public Dialog build(Context context) {
            mDialog = onBuild(context, mStyleId);
            if (mTitle != null) mDialog.title(mTitle);
            if (mPositive != null) mDialog.positiveAction(mPositive);
            if (mNegative != null) mDialog.negativeAction(mNegative);
            if (mNeutral != null) mDialog.neutralAction(mNeutral);
            if (mContentView != null) mDialog.contentView(mContentView);
            else if (mContentViewId != 0) mDialog.contentView(mContentViewId);
            onBuildDone(mDialog);
            return mDialog;
        }

        protected Dialog onBuild(Context context, int styleId) {
            return new Dialog(context, styleId);
        }

        protected void onBuildDone(Dialog dialog) {
        }

        @Override
        public void onPositiveActionClicked(DialogFragment fragment) {
            fragment.dismiss();
        }

        @Override
        public void onNegativeActionClicked(DialogFragment fragment) {
            fragment.dismiss();
        }

        @Override
        public void onNeutralActionClicked(DialogFragment fragment) {
            fragment.dismiss();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
        }
    }
}
