/*
 * Stand-in for the listener class of the modified rey5137 material library (see app/Dialog): the
 * callbacks of AppUtil.ShowDialog and ProgressDialog. Each does nothing unless overridden, so an
 * action whose callback is not overridden leaves the dialog open.
 */
package com.rey.material.listeners;

import android.content.Context;
import android.content.DialogInterface;

import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;

public class onDialogListener {

    public void onBuildListener(Context context, int styleId) {
    }

    public void onBuildDoneListener(Dialog dialog) {
    }

    public void onCancelListener(DialogInterface dialog) {
    }

    public void onPositiveClickListener(DialogFragment fragment) {
    }

    public void onNegativeClickListener(DialogFragment fragment) {
    }

    public void onNeutralClickListener(DialogFragment fragment) {
    }
}
