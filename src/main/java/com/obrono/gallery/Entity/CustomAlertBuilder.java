/*
 * Builds an AlertDialog that can carry a confirmation checkbox, with its label inflated from a
 * layout and its text set from a string resource; callers read the checkbox state afterwards with
 * isConfirmCheck.
 */
package com.obrono.gallery.Entity;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obrono.glock.R;

public class CustomAlertBuilder extends AlertDialog.Builder
{
    private Context mContext;

    private CheckBox mConfirmMessage;

    private TextView mTvCheckBoxMessage;

    public CustomAlertBuilder(Context context)
    {
        super(context);
        mContext = context;
    }

    public void setCheckBox(int resId)
    {
        View checkBox = LayoutInflater.from(mContext).inflate(R.layout.layout_custom_check_box, null);
        mConfirmMessage = (CheckBox) checkBox.findViewById(R.id.ch_confirm);
        mTvCheckBoxMessage = (TextView) checkBox.findViewById(R.id.tv_confrm_message);
        mTvCheckBoxMessage.setText(resId);
        // Tapping the label text toggles the checkbox, so the label can be tapped as well as the
        // box.
        mTvCheckBoxMessage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                boolean isCheked = mConfirmMessage.isChecked();
                mConfirmMessage.setChecked(!isCheked);
            }
        });
        // setView replaces any custom view set earlier on this builder.
        setView(checkBox);
    }

    public boolean isConfirmCheck()
    {
        // Returns false when setCheckBox was never called.
        return mTvCheckBoxMessage == null ? false : mConfirmMessage.isChecked();
    }
}
