/*
 * Stand-in for rey5137 material's DialogFragment (see Dialog): shows the dialog its Builder builds
 * and hands the actions, cancel and dismiss back to the Builder.
 */
package com.rey.material.app;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

public class DialogFragment extends android.support.v4.app.DialogFragment {

    public interface Builder {
        Dialog build(Context context);

        void onPositiveActionClicked(DialogFragment fragment);

        void onNegativeActionClicked(DialogFragment fragment);

        void onNeutralActionClicked(DialogFragment fragment);

        void onCancel(DialogInterface dialog);

        void onDismiss(DialogInterface dialog);
    }

    /**
     * The builder lives only in this field, where the library's newInstance parcels it into the
     * fragment's arguments, so a fragment the system recreates here has no builder and shows an
     * empty Dialog.
     */
    protected Builder mBuilder;

    public static DialogFragment newInstance(Builder builder) {
        DialogFragment fragment = new DialogFragment();
        fragment.mBuilder = builder;
        return fragment;
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        if (mBuilder == null)
            return new Dialog(getActivity());
        Dialog dialog = mBuilder.build(getActivity());
        dialog.positiveActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBuilder.onPositiveActionClicked(DialogFragment.this);
            }
        });
        dialog.negativeActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBuilder.onNegativeActionClicked(DialogFragment.this);
            }
        });
        dialog.neutralActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBuilder.onNeutralActionClicked(DialogFragment.this);
            }
        });
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mBuilder != null)
            mBuilder.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mBuilder != null)
            mBuilder.onDismiss(dialog);
    }
}
