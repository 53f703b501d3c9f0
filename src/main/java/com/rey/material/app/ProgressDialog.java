/*
 * Shows a material SimpleDialog inside a DialogFragment, with a message, an optional title, up to
 * three buttons, and either a spinner or a horizontal bar with a percent label. The setters only
 * record values in fields. show() reads those fields, and its builder's onBuild inflates the
 * layout and stores the dialog and ProgressView references. setProgress and dismiss later work
 * through those stored references. Before the views exist, setProgress only remembers the value so
 * that onBuild can apply it.
 */
package com.rey.material.app;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rey.material.R;
import com.rey.material.listeners.onDialogListener;
import com.rey.material.widget.ProgressView;

public class ProgressDialog{
	private FragmentActivity mContext;
	private DialogFragment fragment;
	private Dialog dialog;
	private ProgressView progress_pv_circular_colors;
	private ProgressView progress_pv_linear_colors;
	private TextView progress_tv_percent;	
	private String text;
	private boolean bCancelable=false;
	private boolean bCancleableOnOutside = false;//这个是点击外面是否取消对话框
	private boolean isShown=false;
	private int mProgressStyle=ProgressDialog.STYLE_SPINNER;
	/**
	 * A value of -1 means no progress was recorded before the views were built, so onBuild leaves
	 * the bar untouched.
	 */
	private int mProgress=-1;
	/**
	 * This is the divisor used by getProgress: with the default of 100, a progress of 40 becomes
	 * 0.4f.
	 */
	private int mMaxProgress=100;
	
	public static final int STYLE_SPINNER = 0;
	
	public static final int STYLE_HORIZONTAL = 1;
	
	private String title;
	private String PositiveButtonText=null;
	private String NegativeButtonText = null;
	private String NeutralButtonText = null;
	private onDialogListener PositiveButtonListener;
	private onDialogListener NegativeButtonListener;
	private onDialogListener NeutralButtonListener;
	/**
	 * Only the activity is kept; show() takes its support FragmentManager from it.
	 */
	public ProgressDialog(FragmentActivity context) { //这里传入的还得传入FragmentManager
		mContext = context;
	}
	
	/**
	 * This is read once in show() and handed to the fragment, so calling it after show() has no
	 * effect on the dialog already shown.
	 */
	public ProgressDialog setCancelable(boolean bCancelable){
		this.bCancelable = bCancelable;
		return ProgressDialog.this;
	}
	
	public ProgressDialog setCanceledOnTouchOutside(boolean bCancleableOnOutside){
		this.bCancleableOnOutside = bCancleableOnOutside;
		return ProgressDialog.this;
	}
	
    public ProgressDialog setMessage(String Msg){
        text=Msg;
        return ProgressDialog.this;
    }
	
    public ProgressDialog setProgressStyle(int progressStyle){
    	this.mProgressStyle = progressStyle;
    	return ProgressDialog.this;
    }
    
    public ProgressDialog setTitle(String title){
    	this.title= title;
    	return ProgressDialog.this;
    }
    
	/**
	 * Text and listener are stored per button. A whichButton value other than the three constants
	 * matches no case and stores nothing. A null text throws a NullPointerException from
	 * toString().
	 */
	public ProgressDialog setButton(int whichButton,CharSequence text, onDialogListener listener){
    	
    	switch(whichButton){
    	case DialogInterface.BUTTON_POSITIVE:
    		this.PositiveButtonText= text.toString();
    		this.PositiveButtonListener = listener;
    		break;
    		
    	case DialogInterface.BUTTON_NEGATIVE:
    		this.NegativeButtonText = text.toString();
    		this.NegativeButtonListener = listener;
            break;
    		
    	case DialogInterface.BUTTON_NEUTRAL:
    		this.NeutralButtonText = text.toString();
    		this.NeutralButtonListener = listener;
    		break;
    	}

    	return ProgressDialog.this;
    }
	
	public void show() {
		// The builder is an anonymous subclass so that its build hook can write the dialog and
		// view references into this object's fields.
		Dialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight){
			@Override
			protected Dialog onBuild(Context context,int styleId) {
				dialog= super.onBuild(context, styleId);
				
				dialog.setCanceledOnTouchOutside(bCancleableOnOutside);
				
				dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				
				LayoutInflater inflater = (LayoutInflater) context.getSystemService
					      (Context.LAYOUT_INFLATER_SERVICE);
				View dialoglayout = inflater.inflate(R.layout.dialog_progress, null);
				
				dialog.contentView(dialoglayout);
		        TextView progress_tv= (TextView)dialoglayout.findViewById(R.id.progress_tv);
		        progress_tv.setText(text);
		        progress_pv_circular_colors = (ProgressView)dialoglayout.findViewById(R.id.progress_pv_circular_colors);
		        progress_pv_linear_colors =(ProgressView)dialoglayout.findViewById(R.id.progress_pv_linear_colors);
		        progress_tv_percent = (TextView)dialoglayout.findViewById(R.id.progress_tv_percent);
		        
		        // Any style value other than STYLE_SPINNER takes the horizontal branch.
		        if (mProgressStyle == STYLE_SPINNER){
		        	progress_pv_circular_colors.setVisibility(View.VISIBLE);
		        	progress_pv_linear_colors.setVisibility(View.GONE);
		        	progress_tv_percent.setVisibility(View.GONE);
		        }else{//STYLE_HORIZONTAL
		        	progress_pv_circular_colors.setVisibility(View.GONE);
		        	progress_pv_linear_colors.setVisibility(View.VISIBLE);
		        	progress_tv_percent.setVisibility(View.VISIBLE);
		        	// Applies progress recorded before the views existed: mProgress 40 with max
		        	// 100 sets the bar to 0.4f and the label to "40%".
		        	if (mProgress > -1){
		        		progress_pv_linear_colors.setProgress(getProgress(mProgress));
		        		progress_tv_percent.setText(mProgress+"%");
		        	}
		        }
				return dialog;
			}
			
			@Override
			public void onPositiveActionClicked(DialogFragment fragment) {
				// A listener set through setButton replaces the builder's default handling rather
				// than running in addition to it.
				if (PositiveButtonListener != null){
					PositiveButtonListener.onPositiveClickListener(fragment);
				}else{
					super.onPositiveActionClicked(fragment);
				}

			}
			
			@Override
			public void onNegativeActionClicked(DialogFragment fragment) {
				if (NegativeButtonListener != null){
					NegativeButtonListener.onNegativeClickListener(fragment);
				}else{
					super.onNegativeActionClicked(fragment);
				}

			}
			
			@Override
			public void onNeutralActionClicked(DialogFragment fragment) {
				if (NeutralButtonListener != null){
					NeutralButtonListener.onNeutralClickListener(fragment);
				}else{
					super.onNeutralActionClicked(fragment);
				}

			}
			
		};
		
		// Null and empty strings are both skipped, so a button given "" text gets no action.
		if (title != null && title.length()>0){
			builder.title(title);
		}
		
		if (PositiveButtonText != null && PositiveButtonText.length()>0){
			builder.positiveAction(PositiveButtonText);
		}
		
		if (NegativeButtonText != null && NegativeButtonText.length()>0){
			builder.negativeAction(NegativeButtonText);
		}
		
		if (NeutralButtonText != null && NeutralButtonText.length()>0){
			builder.neutralAction(NeutralButtonText);
		}
		
		fragment = DialogFragment.newInstance(builder);
		fragment.setCancelable(bCancelable);
		fragment.show(mContext.getSupportFragmentManager(),null);
		isShown=true;
	}
    
    public void dismiss(){
    	// Before show() the fragment is null, so dismiss does nothing and isShown stays false.
    	if (fragment != null){
    	    if (progress_pv_circular_colors != null)
    		    progress_pv_circular_colors.stop();
    	    // only the linear view in progress mode 1 needs stopping
    	    if (progress_pv_linear_colors != null && progress_pv_linear_colors.getProgressMode() == 1)
    		    progress_pv_linear_colors.stop();
    	    if (dialog !=null){
    		    dialog.dismiss();
    	    }
    	    fragment.dismiss();
    	    isShown=false;
    	}
    }
    
    /**
     * Only later conversions use the new maximum; a bar already set is not rescaled. A zero
     * maximum makes getProgress divide a float by zero, which gives infinity or NaN rather than an
     * exception.
     */
    public void setMax(int maxProgress){
    	this.mMaxProgress = maxProgress;
    }
    
    /**
     * Once onBuild has run, the views are updated immediately, and the label shows the raw value
     * followed by "%". Until then, the value is only stored.
     */
    public void setProgress(int progress){
    	if (progress_pv_linear_colors != null){
    		progress_pv_linear_colors.setProgress(getProgress(progress));
    		progress_tv_percent.setText(progress+"%");
    	}else{
    		mProgress=progress;
    	}
    }
    
    /**
     * The cast forces float division, so 25 out of 200 gives 0.125f instead of the integer result
     * 0.
     */
    private float getProgress(int progress){
    	return (float)progress/mMaxProgress;
    }
    
    public boolean isShown(){
    	return isShown;
    }

}
