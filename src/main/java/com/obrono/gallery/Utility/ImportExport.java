/*
 * Backs up the hidden-files folder on external storage to a zip at the storage root, and restores
 * such a zip back into that folder. Export first checks that no backup zip exists and asks for
 * confirmation. It then zips the folder in a task while a progress dialog shows, cancelling the
 * lock timer on every zip callback. Import accepts the current or the older backup name and unzips
 * into a restore folder. A worker thread then copies each extracted file to its hidden path,
 * records it in the database and tells an ImportFilesListener when the copy starts and ends. A
 * static flag carries a bad-zip result from the unzip callbacks to the end of the task, where the
 * user is warned and the flag is reset.
 */
package com.obrono.gallery.Utility;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;

import com.obrono.gallery.Entity.CustomAsyncTask;
import com.obrono.gallery.Entity.FileInfo;
import com.obrono.gallery.Managers.HideUnHideManager;
import com.obrono.gallery.Managers.LockTimerManager;
import com.obrono.gallery.glock.BaseActivity;
import com.obrono.glock.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Each start method stores the activity it is given in mContext and builds a new ZipHandler and
 * HideUnHideManager, so dialogs and tasks use the activity from the latest call.
 */
public class ImportExport {

    /**
     * Static, so every instance shares it. The unzip callbacks or an exception clear it, the end
     * of the import task reads it to show the invalid-zip dialog, and then it is set back to true.
     * While it is false, doInBackground skips the unzip entirely.
     */
    public static boolean isValidZipFile = true;
    BaseActivity mContext;
    private G9Log oG9Log = new G9Log(this.getClass());
    private ZipHandler zipHandler;
    private HideUnHideManager mHideUnhideManager;
    ImportFilesListener mListener;
    /**
     * Folder that export zips, and that every imported file must land inside. isInsideFolder
     * canonicalises it before comparing.
     */
    private String exportSourceFolder = Environment.getExternalStorageDirectory() + "/.GLock/";
    /**
     * Export writes the same path that import reads first, so an export can be restored directly
     * by import.
     */
    private String exportDestinationFile = Environment.getExternalStorageDirectory() + "/Photo_Shield.zip";
    /**
     * Scratch folder the backup is unzipped into. During the merge step, files are copied from
     * here to their hidden paths.
     */
    private String importRestoreFolder = Environment.getExternalStorageDirectory() + "/Photo Shield/";
    /**
     * Backup name checked second. Import uses it only when the current name is absent.
     */
    private String oldImportSourceFile = Environment.getExternalStorageDirectory() + "/GLock_Backup.zip";
    private String importSourceFile = Environment.getExternalStorageDirectory() + "/Photo_Shield.zip";
    long lastBroadcastTime=0;
    /**
     * Created with this object, so it posts to the looper of the thread that built it. Export uses
     * it to set up and dismiss its own dialog.
     */
    Handler zipProgressHandler = new Handler();
    /**
     * Shared import progress dialog. showProgressDialog replaces it, and updateProgressdialog
     * creates one if it is still null.
     */
    ProgressDialog progressDialog;
    /**
     * Set to the list that ZipHandler filled while unzipping. The merge loop edits these entries
     * in place before storing them.
     */
    private ArrayList<FileInfo> mFilesToHideUnhide;


    public void startExporting(BaseActivity activity) {
        this.mContext = activity;
        this.zipHandler = new ZipHandler(mContext);
        this.mHideUnhideManager = new HideUnHideManager(mContext);

        // The event is tracked before any check, so it is recorded even when the export is
        // aborted.
        this.mContext.startTrackEvent(R.string.event_name_EXPORT);

        File file = new File(exportDestinationFile);

        oG9Log.i("ImportExport: Started Exporting ...");

        // An existing backup blocks the export rather than being overwritten. The else branch only
        // tells the user.
        if (!file.exists()) {

            // Local class so it can reach the outer fields. It keeps its own dialog, separate from
            // the progressDialog field that import uses.
            class asyncExportBackup extends CustomAsyncTask {

                final File sourceFolder;
                final ProgressDialog progressDialog;

                asyncExportBackup() {
                    this.sourceFolder = new File(exportSourceFolder);
                    this.progressDialog = new ProgressDialog(mContext);
                }

                @Override
                protected void onPreExecute() {
                    // The static flag stays set for the whole zip and is cleared in onPostExecute.
                    // The lock timer is cancelled here, again on each zip callback, and reset only
                    // when the export ends.
                    BaseActivity.shouldTimerBeDisabled = true;
                    oG9Log.i("ImportExport: Started async export ...");
                    oG9Log.i("ImportExport: Started calculating .Glock folder files...");
                    LockTimerManager.getInstance(mContext).cancelTimer();

                    // Dialog setup goes through the handler, so it runs on the handler's thread
                    // rather than on whichever thread calls onPreExecute.
                    zipProgressHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setTitle(mContext.getString(R.string.importing_progress_calculating_title));
                            progressDialog.setMessage(mContext.getString(R.string.exporting_progress_message));
                            progressDialog.setIndeterminate(true);
                            progressDialog.setCancelable(false);
                            progressDialog.setMax(100);
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            progressDialog.setProgressNumberFormat(null); // this hack removes the 0/100 text on progress bar
                            progressDialog.show();
                        }
                    });
                }

                @Override
                protected void doInBackground() {
                    // Every callback only cancels the lock timer again, so a long zip keeps
                    // pushing it back. No progress value is fed to the dialog, which stays
                    // indeterminate, and an invalid-file report is ignored during export.
                    zipHandler.zip(exportSourceFolder, exportDestinationFile, new ZipHandler.ZipHandlerCallBack() {
                        @Override
                        public void start() {
                            LockTimerManager.getInstance(mContext).cancelTimer();
                        }

                        @Override
                        public void OnStartedCalculating() {
                            LockTimerManager.getInstance(mContext).cancelTimer();
                        }

                        @Override
                        public void OnFinishedCalculating() {
                            LockTimerManager.getInstance(mContext).cancelTimer();
                        }

                        @Override
                        public void OnStartedExtraction() {
                            LockTimerManager.getInstance(mContext).cancelTimer();
                        }

                        @Override
                        public void onExtractionUpdate(long alenght) {
                            LockTimerManager.getInstance(mContext).cancelTimer();
                        }

                        @Override
                        public void finish() {
                            LockTimerManager.getInstance(mContext).cancelTimer();
                        }

                        @Override
                        public void onFinishedExtraction() {
                            LockTimerManager.getInstance(mContext).cancelTimer();
                        }

                        @Override
                        public void onStartedMerge() {
                            LockTimerManager.getInstance(mContext).cancelTimer();
                        }

                        @Override
                        public void onFinishedMerge() {
                            LockTimerManager.getInstance(mContext).cancelTimer();
                        }

						@Override
						public void onFileNotValid() {
						}
                    });
                }

                @Override
                protected void onPostExecute() {
                    super.onPostExecute();
                    // Reset rather than only cancelled, so the timer counts again from the end of
                    // the export.
                    LockTimerManager.getInstance(mContext).resetTimer();

                    // Dismissed through the same handler that showed the dialog.
                    zipProgressHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                        }
                    });
                    BaseActivity.shouldTimerBeDisabled = false;
                    oG9Log.i("ImportExport: Export completed.");
                    // The OK listener does nothing; tapping the button just closes the dialog.
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    };

                    AlertDialog.Builder innerBuilder = new AlertDialog.Builder(mContext);
                    innerBuilder.setTitle(mContext.getString(R.string.all_done_title));
                    innerBuilder
                            .setMessage(mContext.getString(R.string.export_backup_complete))
                            .setNegativeButton(mContext.getString(R.string.ok_button),
                                    dialogClickListener).show();
                }

            }

            // Only the positive button starts the task, and a new task is built on each
            // confirmation.
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int choice) {
                    switch (choice) {
                        case DialogInterface.BUTTON_POSITIVE:
                            asyncExportBackup zipBackup = new asyncExportBackup();
                            oG9Log.i("ImportExport: User confirmed export ...");
					/* zip folder */
                            oG9Log.i("ImportExport: Started Zipping .GLock Folder ...");
                            zipBackup.start();
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            oG9Log.i("ImportExport: User cancelled export, doing nothing ...");
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(mContext.getString(R.string.export_prompt_message))
                    .setPositiveButton(mContext.getString(R.string.proceed_button), dialogClickListener)
                    .setNegativeButton(mContext.getString(R.string.cancel_button), dialogClickListener).show();
        } else {

            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int choice) {

                }
            };

            oG9Log.i("ImportExport: a previous export already exists, user was prompted to remove it ... Aborting ..");
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(mContext.getString(R.string.export_already_exists))
                    .setNegativeButton(mContext.getString(R.string.ok_button), dialogClickListener).show();
        }
    }

    /**
     * Entry point for import. The listener kept in mListener is called from the merge thread
     * through UI posts, so it must stay usable until onImportFinished.
     */
    public void startImporting(BaseActivity activity, ImportFilesListener listener) {
        this.mListener = listener;
        this.mContext = activity;
        this.zipHandler = new ZipHandler(mContext);
        this.mHideUnhideManager = new HideUnHideManager(mContext);
        // Tracked before the file check, so it is recorded even when no backup is found.
        this.mContext.startTrackEvent(R.string.event_name_IMPORT);
        this.oG9Log.i("ImportExport: Started Importing ...");
        File oldFile = new File(oldImportSourceFile);
        File file = new File(importSourceFile);

        // Import needs either the current or the older backup name to exist. With neither, the
        // user is only told that no backup was found.
        if (!file.exists() && !oldFile.exists()) {

            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int choice) {

                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(mContext.getString(R.string.backup_file_not_found_title));
            builder.setMessage(mContext.getString(R.string.backup_file_not_found_message))
                    .setNegativeButton(mContext.getString(R.string.ok_button), dialogClickListener).show();

            oG9Log.i("ImportExport: No backup file found, user prompted to move to Internal root ...");
        } else {

            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int choice) {
                    switch (choice) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // A fresh instance of the private task below is created for each
                            // confirmation.
                            asyncImportBackup unzipBackup = new asyncImportBackup();
                            oG9Log.i("ImportExport: Started Unzipping, User approved imported process ...");
                /* unzip backup */
                            unzipBackup.start();
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            oG9Log.i("ImportExport: Import cancelled by user ... doing nothing.");
                            break;
                    }
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(mContext.getString(R.string.backup_file_found_title));
            builder.setMessage(mContext.getString(R.string.backup_file_found_message))
                    .setPositiveButton(mContext.getString(R.string.proceed_button), dialogClickListener)
                    .setNegativeButton(mContext.getString(R.string.cancel_button), dialogClickListener).show();
        }
    }

    /**
     * Called on the UI thread by the merge step: onImportStarted before any file is copied, and
     * onImportFinished after the backup zip is deleted.
     */
    public interface ImportFilesListener {

        void onImportStarted();

        void onImportProgress(long current, long total);

        void onImportFinished();
    }

    /**
     * Task that unzips the backup, then hands the copy and database work to a worker thread
     * started from onFinishedMerge.
     */
    private class asyncImportBackup extends CustomAsyncTask {

        final File sourceFolder;

        asyncImportBackup() {
            this.sourceFolder = new File(exportSourceFolder);

        }

        @Override
        protected void onPreExecute() {
            oG9Log.i("ImportExport: Started Importing in the background, progress displayed...");
            LockTimerManager.getInstance(mContext).cancelTimer();
            // Creates the shared progressDialog field that later updates and hideProgressDialog
            // reuse.
            showProgressDialog(mContext.getString(R.string.importing_progress_calculating_title));
        }

        @Override
        protected void doInBackground() {
            try {
                // A flag left false would skip the unzip. onPostExecute sets it back to true
                // whenever it finds it false, so it normally reads true here.
                if (isValidZipFile == true) {
                    String importFile = "";
                    // The current name wins when both files exist. In that case the older file is
                    // left untouched, and only the current one is deleted after merging.
                    if (new File(importSourceFile).exists()) {
                        importFile = importSourceFile;
                    } else if (new File(oldImportSourceFile).exists()) {
                        importFile = oldImportSourceFile;
                    }
                    // Final copy so the merge thread can delete the zip once copying ends.
                    final String finalImportFile = importFile;
                    zipHandler.unzip(mContext, importFile, importRestoreFolder, new ZipHandler.ZipHandlerCallBack() {
                        @Override
                        public void start() {
                            LockTimerManager.getInstance(mContext).cancelTimer();
                        }

                        @Override
                        public void OnStartedCalculating() {

                        }

                        @Override
                        public void OnFinishedCalculating() {
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    oG9Log.i("ImportExport: Finished Calculating imported files size ...");
                                    LockTimerManager.getInstance(mContext).cancelTimer();
                                }
                            });
                        }


                        @Override
                        public void OnStartedExtraction() {
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    oG9Log.i("ImportExport: Started extracting imported files ...");
                                    LockTimerManager.getInstance(mContext).cancelTimer();
                                }
                            });
                        }

                        @Override
                        public void onExtractionUpdate(long alenght) {
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Progress comes from ZipHandler's static counters, not from
                                    // alenght. Both counters are cast to int for the dialog.
                                    updateProgressdialog(false, (int) ZipHandler.updatedProgress, (int) ZipHandler.UncompressedFileSize,
                                            mContext.getString(R.string.general_preparing));
                                }
                            });
                        }

                        @Override
                        public void onFinishedExtraction() {
                            oG9Log.i("ImportExport: Finished extracting imported files ...");
                            LockTimerManager.getInstance(mContext).cancelTimer();
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Extraction is done. The bar turns indeterminate under the
                                    // database-preparation title until the copy loop posts its
                                    // first update.
                                    updateProgressdialog(true, 100, 100, mContext.getString(R.string.preparing_database));
                                }
                            });
                        }

                        @Override
                        public void onStartedMerge() {
                            // A NullPointerException here is only printed, so it does not
                            // propagate out of the unzip callback.
                            try {
                                LockTimerManager.getInstance(mContext).cancelTimer();
                                mContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        oG9Log.i("ImportExport: Started merging imported database ...");
                                    }
                                });
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }

                        // Returns as soon as the worker thread starts, so the copy loop runs after
                        // this callback, possibly after unzip itself has returned.
                        @Override
                        public void onFinishedMerge() {
                            LockTimerManager.getInstance(mContext).cancelTimer();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    oG9Log.i("ImportExport: Finished merging imported database ...");
                                    // This whole merge step runs on a worker thread, so progress
                                    // updates posted from the loop through runOnUiThread are shown
                                    // while it runs.
                                    mFilesToHideUnhide = ZipHandler.listOFUncompressedFiles;
                                    mContext.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mListener.onImportStarted();
                                        }
                                    });
                                    // One handler is opened for the whole loop, and every copied
                                    // file is added through it.
                                    LockDBHandler mDBHandler = new LockDBHandler(mContext);
                                    mDBHandler.open();
                                    // Running total of bytes copied. It is shown against
                                    // ZipHandler.UncompressedFileSize, which serves as the
                                    // dialog's max.
                                    int importProgress = 0;
                                    long uncompressedSize = ZipHandler.UncompressedFileSize;
                                    for (FileInfo mFile : mFilesToHideUnhide) {
                                        // src is the extracted copy in the restore folder. dest is
                                        // the recorded hidden path after
                                        // AppUtil.replaceStoragePathWithVariable with false.
                                        File src = new File(mFile.getFilePath());
                                        File dest = new File(AppUtil.replaceStoragePathWithVariable(mFile.getFileHiddenPath(), false));
                                        // Rejects any entry whose hidden path resolves outside the
                                        // hidden folder, such as one with ../ segments, so a
                                        // backup cannot write elsewhere on storage.
                                        if (!isInsideFolder(dest, exportSourceFolder)) {
                                            oG9Log.i("ImportExport: Skipping imported file outside the hidden folder ...");
                                            continue;
                                        }
                                        // Parent folders are created first so copyFile has a
                                        // directory to write into.
                                        if (!new File(dest.getParent()).exists())
                                            new File(dest.getParent()).mkdirs();
                                        // if the glock name already exists, and if it is a different file, we should rename the file to be imported
                                        if (dest.exists()) {
                                            // an existing hidden file 11 bytes longer than the imported one
                                            // is treated as the same file, so it is not re-imported
                                            if (dest.length() == mFile.getFileSize() + 11L) {
                                                // Skipped entries jump past the progress update
                                                // below, so the bar moves only for files that were
                                                // actually attempted.
                                                continue;
                                            }
                                        }
                                        // Renames until a free name is found, and records each new
                                        // path in mFile so the database row matches. For example,
                                        // /h/a.glock of 5000 bytes gives /h/a_5000.glock. If that
                                        // also exists at 7000 bytes, the next try is
                                        // /h/a_5000_7000.glock. The size-match skip above is not
                                        // re-applied to the renamed paths.
                                        while (dest.exists()) {
                                            // the file exists with a different size than the one being imported
                                            // add to the name the new length ( therefore a unique one )
                                            String newPath = dest.getPath().substring(0, dest.getPath().lastIndexOf(".")) + "_" +
                                                    dest.length() + ".glock";
                                            dest = new File(newPath);
                                            mFile.setFileHiddenPath(dest.getPath());
                                        }
                                        // Only successful copies are stored and counted. A failed
                                        // copy still posts an update with the unchanged total.
                                        boolean copyResult = G9Utility.getInstance(mContext).copyFile(src, dest);

                                        if (copyResult) {
                                            // update mFile entity for db
                                            mFile.setFilePath(mFile.getFileMergedAbsolutePath());
                                            mFile.setFileName(mFile.getFilePath().substring(mFile.getFilePath().lastIndexOf("/"),
                                                    mFile.getFilePath().length()));
                                            // The folder path goes through the same storage-path
                                            // replacement as the hidden path above.
                                            mFile.setFolderFullPath(AppUtil.replaceStoragePathWithVariable(mFile.getFolderFullPath(), false));
                                            // Each copied file gets one row in the hidden-files
                                            // table.
                                            mDBHandler.vAddFile(mFile, LockDBHandler.TableType.HIDDENFILES, false);
                                            importProgress += mFile.getFileSize();
                                        }

                                        updateProgressdialog(false, importProgress, (int) ZipHandler.UncompressedFileSize,
                                                mContext.getString(R.string.copying_files));

                                    }
                                    // The dialog is dismissed before the zip is deleted and the
                                    // listener is told.
                                    hideProgressDialog();
                                    // The backup zip is removed after the loop whether or not
                                    // every copy succeeded.
                                    new File(finalImportFile).delete();
                                    mContext.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mListener.onImportFinished();
                                        }
                                    });
                                }
                            }).start();
                        }

						@Override
						public void onFileNotValid() {
							// Marks the zip invalid for onPostExecute, closes BaseActivity's
							// shared dialog fragment if it is attached, then calls finish() to
							// cancel the timer.
							isValidZipFile = false;
                            if (BaseActivity.mDialogFragment.isAdded()) {
                                BaseActivity.mDialogFragment.dismiss();
                            }
							finish();							
						}

                        @Override
                        public void finish() {
                            LockTimerManager.getInstance(mContext).cancelTimer();
                        }
                    });
                }
            } catch (Exception e) {
                // Any exception during the unzip is treated as an invalid zip: the flag is
                // cleared, the dialog closed, and onPostExecute reports it.
                e.printStackTrace();
                isValidZipFile = false;
                hideProgressDialog();
            }
        }

        @Override
        protected void onPostExecute() {
            super.onPostExecute();
            // Cancels rather than resets the timer, unlike the export's onPostExecute.
            LockTimerManager.getInstance(mContext).cancelTimer();
            if (isValidZipFile == false) {
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.invalid_zip_file_title)
                        .setMessage(R.string.invalid_zip_file_message)
                        .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert).show();
                // Reset so the next import, which shares this static flag, starts out valid.
                isValidZipFile = true;
            }
            oG9Log.i("ImportExport: Import async completed.");
        }
    }

    /**
     * Containment check on canonical paths. The separator appended to the base stops prefix
     * matches on sibling names. With folder /s/.h, /s/.h/a.glock passes but /s/.hx/a.glock does
     * not, and /s/.h/../a resolves to /s/a and fails. Any IOException counts as outside.
     */
    private boolean isInsideFolder(File file, String folder) {
        try {
            String base = new File(folder).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Posts the dismiss, so it can be called from any thread. It expects progressDialog to have
     * been created already.
     */
    private void hideProgressDialog() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Refreshes the shared import dialog on the UI thread, creating it first if none exists. With
     * indetem true it shows the please-wait message. With false it shows done and total sizes,
     * where any value below 1024 is shown as zero, so 700 of 5000 displays as zero out of the
     * formatted 5000.
     */
    private void updateProgressdialog(final boolean indetem, final int value, final int total, final String title) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    // showProgressDialog assigns the field at once and posts its setup behind this
                    // runnable, so the setters below still have a dialog to act on.
                    showProgressDialog(title);
                }

                oG9Log.i("ImportExport: Started exporting files to zip file...");
                progressDialog.setIndeterminate(indetem);
                progressDialog.setTitle(title);
                progressDialog.setProgress(value);
                progressDialog.setMax(total);
                String newMessage ;
                if(indetem){
                    newMessage = mContext.getString(R.string.dialog_message_please_wait);
                }
                else {
                    newMessage = mContext.getString(R.string.importing_progress_message) +
                            "\n" + " " + "\n" + mContext.getString(R.string.processing_text) + " " + "\n" +
                            AppUtil.convertToStringRepresentation(value < 1024 ? 0L : value) + " " + mContext.getString(R.string.processing_out_of) +
                            " " + AppUtil.convertToStringRepresentation(total < 1024 ? 0L : total);
                }
                progressDialog.setMessage(newMessage);

            }
        });
    }

    /**
     * Builds the dialog on the calling thread so the field is non-null immediately, then posts
     * setup and show to the UI thread. Each call replaces the field with a new dialog.
     */
    private void showProgressDialog(final String title) {
        progressDialog = new ProgressDialog(mContext);
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.setTitle(title);
                progressDialog.setMessage(mContext.getString(R.string.importing_progress_message));
                progressDialog.setIndeterminate(true);

                progressDialog.setCancelable(false);
                progressDialog.setMax(100);

                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setProgressNumberFormat(null); // this hack removes the 0/100 text on progress bar
                progressDialog.show();

            }
        });
    }
}
