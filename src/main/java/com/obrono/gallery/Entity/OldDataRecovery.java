/*
 * Detects data left in a ".GLock" folder on the first storage path and asks the user whether to
 * restore it or delete it. The constructor fixes the folder and three file paths.
 * CheckAndRecoverOldData tests them and opens a dialog that the user cannot dismiss. Yes runs
 * RecoverData on a background thread, which copies the database and moves the pattern and
 * security-question text into preferences before VerifyUserPattern fires the confirmed callback.
 * No runs CleanOldData, which deletes the folder and then fires the canceled callback through
 * CancelRecovery. Results always reach the dialog and the callbacks via runOnUiThread.
 */
package com.obrono.gallery.Entity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.obrono.gallery.Utility.GSUtilities;
import com.obrono.gallery.glock.BaseActivity;
import com.obrono.glock.R;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.Button;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

public class OldDataRecovery
{
    /**
     * Called on the UI thread once a restored pattern is accepted.
     */
    OnRecoveryConfirmed mOnRecoveryConfirmed;
    /**
     * Called on the UI thread after the old folder is deleted or when recovery fails.
     */
    OnRecoveryCanceled mOnRecoveryCanceled;
    private BaseActivity mContext;

    private TextView mDlgText;
    /**
     * Set only by ShowRecoveryDialog, which VerifyUserPattern and CancelRecovery later dismiss.
     */
    private DialogFragment mDialogFragment;
    private CheckBox cbConfirmation;
    private Button btnYes,btnNo;

    private String mHiddenDirPath;
    private File mDBFile;
    private File mPatternFile;
    private File mSQFile ;
    /**
     * Running total shared by the recursive getFile calls, so nested folders add to one count.
     */
    private int mHiddenFilesCount;

    private FrameLayout flProgressBarHolder;

    public OldDataRecovery(BaseActivity pContext ,final OnRecoveryConfirmed pOnRecoveryConfirmed ,final OnRecoveryCanceled pOnRecoveryCanceled)
    {
        // Storage paths are refreshed before entry 0 is read, because that entry fixes every path
        // this object uses.
        GSUtilities.ForceRefreshStoragePaths();
        mContext = pContext;
        mHiddenDirPath = GSUtilities.getStoragePaths().get(0)+"/.GLock";
        mDBFile =  new File(mHiddenDirPath+"/GLockDB");
        mPatternFile =  new File(mHiddenDirPath+"/glockPattern");
        mSQFile =  new File(mHiddenDirPath+"/securityquestion");
        mHiddenFilesCount = 0;
        mOnRecoveryConfirmed=pOnRecoveryConfirmed;
        mOnRecoveryCanceled=pOnRecoveryCanceled;
    }

    /**
     * Counts files under the given directory; returns true once more than 2 files were counted
     */
    private boolean getFile(String path)
    {
        // The early return is checked before each entry, so the walk stops at the fourth file.
        // With GLockDB, glockPattern and securityquestion present the count reaches 3, and 3 > 2
        // returns true.
        File file = new File(path);
        File[] files = file.listFiles();
        if (files != null)
        {
            for (int i = 0; i < files.length; i++)
            {
                if (mHiddenFilesCount > 2)
                    return true;
                File f = files[i];
                // The recursive result is ignored; subfolder files still count through the shared
                // field.
                if (f.isDirectory())
                    getFile(f.getAbsolutePath());
                else
                    mHiddenFilesCount++;
            }
        }
        return mHiddenFilesCount > 2;
    }

    //region <<  Set Data Backup  / Recovery  >>
    /**
     * if GLock.db , PatternFile, and SecurityQuestionFile are found in .GLock folder then we show OldDataBackup / Recovery Dialog
     * If not then we simply return
     */
    public boolean CheckAndRecoverOldData()
    {
        boolean IsOldDataFound=false;
        // Short-circuit order means the folder is walked only after the database and pattern files
        // are found.
        if(mDBFile.exists() && mPatternFile.exists() && getFile(mHiddenDirPath)&& mSQFile.exists())
        {
            ShowRecoveryDialog();
            IsOldDataFound=true;
        }
        return IsOldDataFound;
    }

    /**
     * If User select Yes button then we start Old Data Recovery for these 3 files GLock database, Lockpattern and SecurityQuestionn
     */
    private void RecoverData()
    {
        // File copying and reading run off the UI thread; the dialog shows a progress holder
        // meanwhile.
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                try
                {
                    //region <<  Set Data Backup / Recovery  >>
                    File destDB = mContext.getDatabasePath("GLockDB");
                    // Any existing app database is removed first so the copy replaces it.
                    mContext.mUtility.delete(destDB.getPath());
                    // Keeps the text before the last '/', e.g. "/a/databases/GLockDB" gives
                    // "/a/databases".
                    String strDir = destDB.getPath().substring(0, destDB.getPath().lastIndexOf("/"));
                    mContext.mUtility.copy(strDir, mDBFile, destDB);
                    String strLockPattern="";
                    InputStream patternStream = new FileInputStream(mPatternFile);
                    byte[] buffer = new byte[32768];
                    int len;
                    while((len = patternStream.read(buffer)) > 0) strLockPattern=strLockPattern.concat(new String(buffer, 0, len));
                    patternStream.close();
                    mContext.mSharedPreferences.SetStringPreferences("Pattern", strLockPattern);

                    String sWholeString="";
                    InputStream sqStream = new FileInputStream(mSQFile);
                    buffer = new byte[32768];
                    while((len = sqStream.read(buffer) )> 0) sWholeString=sWholeString.concat(new String(buffer, 0, len));
                    sqStream.close();
                    // The file holds "index;answer"; "2;blue" stores index 2 and answer "blue". A
                    // file with no ';' or a non-numeric index throws, which the catch below turns
                    // into a cancel.
                    String strSQIndex = sWholeString.split(";")[0];
                    String strSQANswer = sWholeString.split(";")[1];
                    mContext.mSharedPreferences.SetIntPreferences("SecurityQuestionIndex",Integer.valueOf(strSQIndex));
                    mContext.mSharedPreferences.SetStringPreferences("SecurityQuestionAnswer", strSQANswer);
                    //endregion
                    final String pattern = strLockPattern;
                    mContext.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            VerifyUserPattern(pattern);
                        }});
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    CancelRecovery();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    CancelRecovery();
                }
            }
        }).start();
    }

    /**
     * Closes the dialog on the UI thread and goes on as if the user said No: after the old files are
     * removed, or when they can't be read back (they are then kept)
     */
    private void CancelRecovery()
    {
        mContext.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mDialogFragment.dismiss();
                mOnRecoveryCanceled.OnRecoveryCanceled();
            }});
    }

    /**
     * If user select No button then we remove all OLD files and abort RecoverData operation
     */
    private void CleanOldData()
    {
        // Runs off the UI thread; the finally block fires the cancel callback whether or not the
        // delete succeeded.
        new Thread(new Runnable() {
            public void run()
            {
                try
                {
                    // Rebuilt from the storage paths at delete time; this local hides the field of
                    // the same name.
                    String mHiddenDirPath = GSUtilities.getStoragePaths().get(0)+"/.GLock";
                    FileUtils.deleteDirectory(new File(mHiddenDirPath));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    CancelRecovery();
                }
            }
        }).start();
    }

    /**
     * Show the Old Data Backup / Recovery Dialog
     */
    private void ShowRecoveryDialog()
    {
        // onBuild runs when the DialogFragment builds its dialog, so the view fields below are set
        // only after show() is called.
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight){
            @Override
            protected Dialog onBuild(Context context, int i)
            {
                Dialog dialog = super.onBuild(context, i);
                // -1 and -2 are Android's MATCH_PARENT width and WRAP_CONTENT height.
                dialog.layoutParams(-1, -2);
                LayoutInflater factory = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View DialogView = factory.inflate(R.layout.data_recovery_dlg, null);
                dialog.contentView(DialogView);
                // Neither back nor an outside tap closes it, so the flow ends only through Yes or
                // No.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                flProgressBarHolder = (FrameLayout) DialogView.findViewById(R.id.flProgressBarHolder);
                mDlgText=(TextView)DialogView.findViewById(R.id.tvMsg);
                cbConfirmation=(CheckBox)DialogView.findViewById(R.id.cbConfirmation);
                // Refers to btnNo, which is assigned further down; this works because clicks
                // arrive only after onBuild returns.
                cbConfirmation.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if(cbConfirmation.isChecked())
                        {
                            btnNo.setEnabled(true);
                            btnNo.setTextColor(mContext.getResources().getColor(R.color.highlighted_text_material_light));
                        }
                        else
                        {
                            btnNo.setEnabled(false);
                            btnNo.setTextColor(mContext.getResources().getColor(R.color.dim_foreground_disabled_material_dark));
                        }
                    }
                });

                btnNo=(Button)DialogView.findViewById(R.id.btnNo);
                // No starts disabled, so deleting old data first needs the confirmation box to be
                // ticked.
                btnNo.setEnabled(false);
                btnNo.setTextColor(mContext.getResources().getColor(R.color.dim_foreground_disabled_material_dark));
                btnNo.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Hiding all three controls before the work starts keeps a second tap from
                        // launching another run.
                        flProgressBarHolder.setVisibility(View.VISIBLE);
                        mDlgText.setText(mContext.getString(R.string.data_recovery_msg_Delete));
                        cbConfirmation.setVisibility(View.GONE);
                        btnNo.setVisibility(View.GONE);
                        btnYes.setVisibility(View.GONE);
                        CleanOldData();
                    }
                });

                btnYes=(Button)DialogView.findViewById(R.id.btnYes);
                btnYes.setEnabled(true);
                btnYes.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        flProgressBarHolder.setVisibility(View.VISIBLE);
                        mDlgText.setText(mContext.getString(R.string.data_recovery_msg_Recover));
                        cbConfirmation.setVisibility(View.GONE);
                        btnNo.setVisibility(View.GONE);
                        btnYes.setVisibility(View.GONE);
                        RecoverData();
                    }
                });
                return dialog;
            }
        };

        builder.title(mContext.getString(R.string.data_recovery_dialog_title));
        // The fragment keeps the builder and calls its onBuild when it builds the dialog.
        mDialogFragment = DialogFragment.newInstance(builder);
        mDialogFragment.show(mContext.getSupportFragmentManager(), null);
    }

    /**
     * Verify UsePattern
     * @param pPattern : Pattern to be tested for
     */
    private void VerifyUserPattern(String pPattern)
    {
        char[] mPattern = pPattern.toCharArray();
        // The app is only marked as set up when the restored pattern is non-empty.
        if (mPattern.length != 0)
        {
            // Static flag read by BaseActivity; marking first run as done keeps the restored
            // pattern from being replaced by setup.
            BaseActivity.shouldActivateLockPattern = true;
            mContext.mSharedPreferences.setBooleanPreferences("AppFirstTimeRun", false);
            mOnRecoveryConfirmed.OnRecoveryConfirmed();
            mDialogFragment.dismiss();
        }
    }
    //endregion

    public interface OnRecoveryConfirmed
    {
        void OnRecoveryConfirmed();
    }

    public interface OnRecoveryCanceled
    {
        void OnRecoveryCanceled();
    }
}
