package com.obrono.gallery.Entity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrono.gallery.Utility.G9Utility;
import com.obrono.gallery.glock.BaseActivity;
import com.obrono.glock.R;

/**
 * Builder-style wrapper around one inflated layout. Setters only record flags and text, and the
 * Dialog is built from them on the first createDialog or show.
 */
public class CustomDialog {

    private Dialog dialog;
    private View vParent;
    private TextView txtTitle, txtMessage, tvCheckBoxMessage;
    private Button btn1, btn2, btn3;
    private LinearLayout llButtonsFooter, lyCheckBoxMessage;
    private View vFooterDivider, vDivider1, vDivider2;
    private FrameLayout flContent;
    private DialogInterface.OnCancelListener listener;
    private LayoutInflater inflater;
	private Context mContext;
	private int styleId;
	private boolean bShowTitle, bShowMessage, bShowContent, bShowFooterDivider, bShowbuttonsFooter,
					bShowButton1, bShowButton2, bShowButton3, bShowDivider1, bShowDivider2;
    private boolean bCanceledOnTouchOutside = true, bCancelable = true;
	private int numOfUsedButton = 0;
    private G9Utility oUtility;
    private CheckBox chConfirmMessage;
	
	public CustomDialog(Context context) {
		this(context, 0);
	}
	
	public CustomDialog(Context context, int Style) {
        mContext = context;
        oUtility = G9Utility.getInstance(mContext);

		inflater = LayoutInflater.from(mContext);
		styleId = Style;
		// The same view tree is reused for the dialog's whole life, so setText calls made after
		// showing still update the visible dialog.
		vParent = inflater.inflate(R.layout.custom_dialog_layout, null);
        txtTitle = (TextView) vParent.findViewById(android.R.id.title);
        txtMessage = (TextView) vParent.findViewById(android.R.id.message);
        btn1 = (Button) vParent.findViewById(android.R.id.button1);
        btn2 = (Button) vParent.findViewById(android.R.id.button2);
        btn3 = (Button) vParent.findViewById(android.R.id.button3);
        vFooterDivider = vParent.findViewById(R.id.vFooterDivider);
        vDivider1 = vParent.findViewById(R.id.vDivider1);
        vDivider2 = vParent.findViewById(R.id.vDivider2);
        flContent = (FrameLayout) vParent.findViewById(R.id.flContent);
        llButtonsFooter = (LinearLayout) vParent.findViewById(R.id.llButtonsFooter);
        chConfirmMessage = (CheckBox) vParent.findViewById(R.id.ch_confirm);
        lyCheckBoxMessage = (LinearLayout) vParent.findViewById(R.id.ly_confrm_message);
        tvCheckBoxMessage = (TextView) vParent.findViewById(R.id.tv_confrm_message);

        txtTitle.setSingleLine(true);
        txtMessage.setSingleLine(false);
        btn1.setSingleLine(false);
        btn2.setSingleLine(false);
        btn3.setSingleLine(false);

        // Text sizes are adjusted only when hosted by a BaseActivity; with any other context the
        // layout's own sizes stay.
        if(mContext instanceof BaseActivity){
            oUtility.handleTextSize((BaseActivity) mContext, 18, txtTitle);
            oUtility.handleTextSize((BaseActivity)mContext, 14, txtMessage);
        }

        // Tapping the label toggles the checkbox, so the whole row acts as one control.
        tvCheckBoxMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = chConfirmMessage.isChecked();
                chConfirmMessage.setChecked(!isChecked);
            }
        });
	}
	
	// #################### Title Section ####################
	/**
	 * Set Title text by resource id.
	 * */
	public void setTitle(int resId) {
		setTitle(mContext.getString(resId));
	}
	
	/**
	 * Set Title text by string.
	 * */
	public void setTitle(CharSequence title) {
        txtTitle.setText(title);
        bShowTitle = true;
	}
	
	/**
	 * Set Icon by resource id. Icon displayed left to all of title text.
	 * */
	public void setIcon(int iconId) {
		setIcon(mContext.getResources().getDrawable(iconId));
	}
	
	
	// #################### Icon Section ####################
	/**
	 * Set Icon by drawable. Icon displayed left to all of title text.
	 * */
	public void setIcon(Drawable icon) {
        txtTitle.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        bShowTitle = true;
	}

    // #################### Message Section ####################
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

    // #################### Content Section ####################
	/**
	 * Inflate view from xml resource.
	 * */
	public void setContentView(int resId) {
		setContentView(inflater.inflate(resId, null));
	}
	
	/**
	 * Set content view.
	 * */
	public void setContentView(View view) {
        flContent.removeAllViews();
        flContent.addView(view);
        bShowContent = true;
	}

    // #################### Positive Section ####################
	/**
	 * Set Positive button by resource id and click listener.
	 * */
	public void setPositiveButton(int textId, android.view.View.OnClickListener listener) {
		setPositiveButton(textId, listener, true);
	}

    public void setPositiveButton(int textId, android.view.View.OnClickListener listener, Boolean DismissDialog) {
        setPositiveButton(mContext.getString(textId), listener, DismissDialog);
	}
	
	/**
	 * Set Positive button by string and click listener.
	 * */
	public void setPositiveButton(CharSequence text, android.view.View.OnClickListener listener) {
		setPositiveButton(text, listener, true);
	}

    public void setPositiveButton(CharSequence text, android.view.View.OnClickListener listener, Boolean DismissDialog) {
        // The first button of any kind turns on the footer and its divider. The counter rises on
        // every call, even for the same button, but it is only ever compared with zero.
        if(numOfUsedButton == 0) {
			bShowFooterDivider = true;
			bShowbuttonsFooter = true;
		}
		
		numOfUsedButton++;
		
		btn1.setText(text);
		// Each call replaces the previous listener for this button.
		btn1.setOnClickListener(new CustomClickListener(listener, DismissDialog));
		bShowButton1 = true;
	}
	
	// #################### NEUTRAL Button Section ####################
	/**
	 * Set Neutral button by resource id and click listener.
	 * */
	public void setNeutralButton(int textId, android.view.View.OnClickListener listener) {
		setNeutralButton(textId, listener, true);
	}

    public void setNeutralButton(int textId, android.view.View.OnClickListener listener, Boolean DismissDialog) {
        setNeutralButton(mContext.getString(textId), listener, DismissDialog);
	}
	
	/**
	 * Set Neutral button by string and click listener.
	 * */
	public void setNeutralButton(CharSequence text, android.view.View.OnClickListener listener) {
		setNeutralButton(text, listener, true);
	}

    public void setNeutralButton(CharSequence text, android.view.View.OnClickListener listener, Boolean DismissDialog) {
        if(numOfUsedButton == 0) {
			bShowFooterDivider = true;
			bShowbuttonsFooter = true;
		}
		
		numOfUsedButton++;
		
		btn2.setText(text);
		btn2.setOnClickListener(new CustomClickListener(listener, DismissDialog));
		bShowButton2 = true;
        // Divider 1 is tied to the neutral button and divider 2 to the negative one, whatever
        // other buttons exist.
        bShowDivider1 = true;
	}
	
	// #################### NEGATIVE Button Section ####################
	/**
	 * Set Negative button by resource id and click listener.
	 * */
	public void setNegativeButton(int textId, android.view.View.OnClickListener listener) {
		setNegativeButton(textId, listener, true);
	}

    public void setNegativeButton(int textId, android.view.View.OnClickListener listener, Boolean DismissDialog) {
        setNegativeButton(mContext.getString(textId), listener, DismissDialog);
	}
	
	/**
	 * Set Negative button by string and click listener.
	 * */
	public void setNegativeButton(CharSequence text, android.view.View.OnClickListener listener) {
		setNegativeButton(text, listener, true);
	}

    public void setNegativeButton(CharSequence text, android.view.View.OnClickListener listener, Boolean DismissDialog) {
        if(numOfUsedButton == 0) {
			bShowFooterDivider = true;
			bShowbuttonsFooter = true;
		}
		
		numOfUsedButton++;
		
		btn3.setText(text);
		btn3.setOnClickListener(new CustomClickListener(listener, DismissDialog));

		bShowButton3 = true;
        bShowDivider2 = true;
	}

    // #################### Confirm Message Checkbox Section ####################
    /**
     * Set Confirm Message.
     * */
    public void setConfirmCheck(String text) {
        tvCheckBoxMessage.setText(text);
        lyCheckBoxMessage.setVisibility(View.VISIBLE);
    }

    // #################### Other Section ####################
	/**
	 * Sets whether this dialog is canceledable.
	 * */
	public void setCancelable(boolean cancel) {
		bCancelable = cancel;
	}
	
	/**
	 * Sets whether this dialog is canceled when touched outside the window's
	 * bounds. Has no effect if the dialog is not cancelable.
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
	 * Finds a view that was identified by the id attribute from the
	 * XML that was processed in the dialog's layout.
	 * 
	 * @param id the identifier of the view to be found
	 * */
	public View findViewById(int id) {
		return vParent.findViewById(id);
	}
	
	/**
	 * Layout Parameters for CustomDialog's content layout.
	 * */
	public ViewGroup.LayoutParams GetLayoutParameters() {
		return flContent.getLayoutParams();
	}
	
	/**
	 * Set the Layout Parameters for CustomDialog's content layout. 
	 * */
	public void SetLayoutParameters(ViewGroup.LayoutParams LP) {
		flContent.setLayoutParams(LP);
	}

    /**
     * Reuses an already built dialog. Any exception while building or showing is dropped, so a
     * failed show leaves no trace.
     */
    public void show(){
        try{
            dialog = createDialog();
            dialog.show();
        }
        catch (Exception e){}
    }

    public Dialog createDialog(){
        // Built once only. Cancelable flags or visibility flags changed after this point never
        // reach the dialog.
        if(dialog == null){
            dialog = new Dialog(mContext, styleId);

            // Set some dialog properties
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // A non-cancelable dialog is never closed by an outside touch, whatever
            // setCanceledOnTouchOutside asked for.
            if(bCancelable)
                dialog.setCanceledOnTouchOutside(bCanceledOnTouchOutside);
            else
                dialog.setCanceledOnTouchOutside(false);

            dialog.setCancelable(bCancelable);

            // vParent can belong to only one window, which is one reason the Dialog is cached
            // rather than rebuilt.
            dialog.setContentView(vParent);
            dialog.setOnCancelListener(listener);
            // Height correction needs laid-out sizes, so it waits until the window is shown.
            dialog.setOnShowListener(onShowListener);

            handleViewsVisibility();
        }

        return dialog;
    }

    private DialogInterface.OnShowListener onShowListener = new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialog) {
            handleContentHeight();
        }
    };

	/**
	 * Only ever switches views to VISIBLE. Sections whose flag stays false keep the visibility
	 * given in the layout.
	 */
	private void handleViewsVisibility(){
		try{
			if(bShowTitle)
				txtTitle.setVisibility(View.VISIBLE);

			if(bShowMessage)
				txtMessage.setVisibility(View.VISIBLE);

			if(bShowContent)
				flContent.setVisibility(View.VISIBLE);

			if(bShowFooterDivider)
				vFooterDivider.setVisibility(View.VISIBLE);

			if(bShowbuttonsFooter)
				llButtonsFooter.setVisibility(View.VISIBLE);

			if(bShowButton1)
				btn1.setVisibility(View.VISIBLE);

			if(bShowButton2)
				btn2.setVisibility(View.VISIBLE);

			if(bShowButton3)
				btn3.setVisibility(View.VISIBLE);

			if(bShowDivider1)
				vDivider1.setVisibility(View.VISIBLE);

			if(bShowDivider2)
				vDivider2.setVisibility(View.VISIBLE);
		}
		catch (Exception e){}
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
        // False before the dialog has been built.
        return dialog != null ? dialog.isShowing() : false;
    }

    public boolean isConfirmCheck() {
        // The checkbox state counts only once setConfirmCheck has shown the row; otherwise the
        // answer is always false.
        if (lyCheckBoxMessage.getVisibility() != View.VISIBLE) {
            return false;
        }
        return chConfirmMessage.isChecked();
    }

    /**
     * If the buttons footer was squeezed below dialog_button_height, the content is shrunk by the
     * shortfall. For example, a valid height of 48 and a real height of 30 give a Diff of 18, so a
     * 400 px content area becomes 382.
     */
    private void handleContentHeight(){
        try{
            // With no buttons the footer is not shown, so there is nothing to correct.
            if(numOfUsedButton == 0)
                return;

            Rect bounds = new Rect();
            llButtonsFooter.getHitRect(bounds);
            int RealHeight = bounds.height();
            int ValidHeight = mContext.getResources().getDimensionPixelSize(R.dimen.dialog_button_height);
            int Diff = ValidHeight - RealHeight;
            // Shortfalls up to convertValue(2) are accepted as they are.
            if(Diff <= oUtility.convertValue(2))
                return;

            //get height of child
            bounds = new Rect();
            flContent.getHitRect(bounds);
            int height = bounds.height();

            //shrink the content so the buttons footer gets its full height
            ViewGroup.LayoutParams layoutParams = flContent.getLayoutParams();
            layoutParams.height = height - Diff;
            flContent.setLayoutParams(layoutParams);
        }
        catch (Exception e){}
    }

	/**
	 * Runs the caller's listener and then, if asked, dismisses the dialog.
	 */
	private class CustomClickListener implements View.OnClickListener{
		private View.OnClickListener listener;
		private Boolean DismissDialog;

        public CustomClickListener(View.OnClickListener onClickListener, Boolean dismissDialog){
            listener = onClickListener;
            DismissDialog = dismissDialog;
        }
		
		@Override
		public void onClick(View v) {
			// The caller's listener runs before dismissal, so it can still read dialog state such
			// as isConfirmCheck.
			if(listener != null)
				listener.onClick(v);

			// DismissDialog is unboxed here, so callers must pass a non-null value.
			if(DismissDialog)
				CustomDialog.this.dismiss();
		}
	}
}
