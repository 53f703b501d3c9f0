/*
 * A fragment base that takes the permission and document picker helpers from its host BaseActivity
 * in onCreate. It sends activity starts and finish through that host. The other hooks are empty
 * defaults for subclasses to override, and onBackPressed returns false unless overridden. The
 * toast helpers pass messages to the host only while the fragment is still attached.
 */
package com.obrono.gallery.glock;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.obrono.gallery.Utility.DocumentPikerUtil;
import com.obrono.gallery.Utility.PermissionUtil;

public abstract class BaseFragment extends Fragment implements BaseFragI {

    protected BaseActivity mContext;
    protected PermissionUtil mPermissionUtil;
    protected DocumentPikerUtil documentPikerUtil;

    public BaseFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast needs the host to be a BaseActivity, and any other host throws
        // ClassCastException. The helpers are shared with the host, not created for this fragment.
        mContext = (BaseActivity) getActivity();
        mPermissionUtil = mContext.mPermissionUtil;
        documentPikerUtil = mContext.documentPikerUtil;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        mContext.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivity(Intent intent) {
        mContext.startActivity(intent);
    }


    public void finish() {
        mContext.finish();
    }


    public void doOnStop() {
    }

    public void onLoadFinished(Cursor cursor) {
    }

    public void onAdsLoadedSuccessfully(int height) {

    }

    public void showWaitProgress() {
    }

    public void dismissWaitProgress() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void updateView(Bundle data) {
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @SuppressWarnings("ucd")
    protected void onHideUnhideFinished(boolean isImport) {

    }

    public void OnUpdateView() {
    }

    public void OnViewRemoved() {
    }

    public void OnTabReselected() {
    }

    protected void showToast(String Msg) {
        showToast(Msg, false);
    }

    protected void showToast(String Msg, boolean isLong) {
        // With no activity, or once detached, the call does nothing, so late callbacks cannot
        // reach a missing host.
        if (getActivity() != null && !isDetached())
            ((BaseActivity) getActivity()).showToast(Msg, isLong);
    }
}
