/*
 * Wraps a platform Dialog around an inflated progress layout whose message text is revealed only
 * once a message has been set. Setters record the message and cancel options in fields. The
 * instance show builds the Dialog from those fields on first use, displays it and then makes the
 * message visible, while dismiss, cancel and isShowing all act on that same Dialog. A static show
 * builds a separate one-off dialog that only the caller can close.
 */
package com.obrono.gallery.Entity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obrono.gallery.Utility.G9Utility;
import com.obrono.gallery.glock.BaseActivity;
import com.obrono.glock.R;

public class CustomProgressDialog {

    private Dialog dialog;
    private View vParent;
    private TextView txtMessage;
    private DialogInterface.OnCancelListener listener;
    private LayoutInflater inflater;
	private Context mContext;
	private boolean bShowMessage;
    /**
     * By default, touching outside does not cancel, but the dialog stays cancelable in other ways.
     */
    private boolean bCanceledOnTouchOutside = false, bCancelable = true;
	
	public CustomProgressDialog(Context context) {
        mContext = context;

		inflater = LayoutInflater.from(mContext);
		vParent = inflater.inflate(R.layout.custom_progress_dialog_layout, null);
        txtMessage = (TextView) vParent.findViewById(android.R.id.message);
        txtMessage.setSingleLine(false);

        // The message is resized to 14 only when the context is a BaseActivity; other contexts
        // keep the layout's own size.
        if(mContext instanceof BaseActivity){
            G9Utility oUtility = G9Utility.getInstance(mContext);
            oUtility.handleTextSize((BaseActivity)mContext, 14, txtMessage);
        }
	}

    /**
	 * Set text to message by resource id.
	 * */
	public void setMessage(int messageId) {
		setMessage(mContext.getString(messageId));
	}
	
	/**
	 * Set text to message by string.
	 * */
	public void setMessage(CharSequence message) {
        txtMessage.setText(message);
        bShowMessage = true;
	}
	
	/**
	 * Sets whether this dialog is canceledable.
	 * */
	public void setCancelable(boolean cancel) {
		bCancelable = cancel;
	}
	
	/**
	 * Sets whether this dialog is canceled when touched outside the window's
	 * bounds.
	 * */
	public void setCanceledOnTouchOutside(boolean cancel) {
		bCanceledOnTouchOutside = cancel;
	}

	/**
	 * Sets the callback that will be called if the dialog is canceled.
	 * */
	public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
		listener = onCancelListener;
	}

    /**
     * If the dialog is showing, dismiss it.
     */
    public void dismiss() {
        try{
            if(isShowing())
                dialog.dismiss();
        }
        catch (Exception e){}
    }

    /**
     * If the dialog is showing, cancel it.
     */
    public void cancel() {
        try{
            if(isShowing())
                dialog.cancel();
        }
        catch (Exception e){}
    }

    /**
     * Check whether dialog is showing or not.
     */
    public boolean isShowing() {
        // False before the first show, since the Dialog is created lazily.
        return dialog != null ? dialog.isShowing() : false;
    }

	/**
	 * Built only once, so the cancel flags and listener are copied in on the first call only;
	 * setter calls made after that do not reach the existing Dialog.
	 */
	private Dialog getDialog() {
        if(dialog == null){
            dialog = new Dialog(mContext);

            // Set some dialog properties
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(bCanceledOnTouchOutside);
            dialog.setCancelable(bCancelable);

            dialog.setContentView(vParent);
            dialog.setOnCancelListener(listener);
        }

        return dialog;
    }

    public void show(){
        try{
            dialog = getDialog();
            dialog.show();

            // Runs after show, so the message view becomes visible only if setMessage was called;
            // any exception from building or showing is swallowed.
            handleViewsVisibility();
        }
        catch (Exception e){}
    }

    private void handleViewsVisibility(){
        if(bShowMessage)
            txtMessage.setVisibility(View.VISIBLE);
    }

    /**
     * Independent of any instance: cancelable is never set, so the Dialog keeps its own default,
     * and the returned Dialog is the only handle for closing it.
     */
    public static Dialog show(Context context, String message){
        View vDialog = LayoutInflater.from(context).inflate(R.layout.custom_progress_dialog_layout, null);
        TextView txtMessage = (TextView) vDialog.findViewById(android.R.id.message);
        txtMessage.setSingleLine(false);
        txtMessage.setText(message);

        Dialog dialog = new Dialog(context);

        // Set some dialog properties
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setContentView(vDialog);
        dialog.show();

        return dialog;
    }
}
