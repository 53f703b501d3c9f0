package com.obrono.gallery.Utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that gets all the storage Paths & do a scan action (adds the files to
 * the gallery)
 */
public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
	
	private MediaScannerConnection mScanner;
	private List<String> mListPaths;
	private List<String> mStoragePaths; 
	private Context mContext;
	private CallBackMediaScanner oCallBackMediaScanner ;
    private OnMediaScannerFinished mOnMediaScannerFinished;
	private int mPendingScans;
	
	public interface CallBackMediaScanner{
		public void onMediaScannerFinished();
	}

    public interface OnMediaScannerFinished{
        public void OnMediaScannerFinished();
    }

	/**
	 * Fires only after sendBroadcast has registered this receiver. Assumes mOnMediaScannerFinished
	 * is non-null.
	 */
	BroadcastReceiver mMediaScannerReceiver =  new BroadcastReceiver() {
        @Override
        public void  onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_FINISHED))
            {
                mOnMediaScannerFinished.OnMediaScannerFinished() ;
            }
        }
    };
	/**
	 * Media Scanner to scan given paths (or all storage below KitKat)
	 * 
	 * @param iContext
	 */
	public MediaScanner(Context iContext, OnMediaScannerFinished onMediaScannerFinished) {
		mContext = iContext;
		mScanner = new MediaScannerConnection(mContext, this);
		mListPaths = new ArrayList<String>();
		mStoragePaths = GSUtilities.getStoragePaths();
        mOnMediaScannerFinished = onMediaScannerFinished;
		
	}

	/**
	 * Method that scans the specified path
	 * 
	 * @param path
	 *            target
	 */
	public void scan(String path) {
		List<String> target = new ArrayList<String>();
		target.add(path);
		scan(target);
	}
	
	/**
	 * Below KitKat the target is ignored and both storage roots are rescanned by broadcast. From
	 * KitKat on, only the listed paths are scanned. An empty list starts nothing and never reports
	 * completion.
	 */
	public void scan(List<String> target){
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {// below API Level 19
			sendBroadcast();
		} else {// API Level 19+
			// Keeps the caller's list itself, not a copy. Clear() empties that same list.
			mListPaths = target;
			if (!mListPaths.isEmpty()) {
				mScanner.connect();
			}
		}
	}

	/**
	 * Scans all the folders for API Level < 19
	 */
	private void sendBroadcast() {
		// Requires getStoragePaths to return at least two entries.
		String internalPath = mStoragePaths.get(0);
		String externalPath = mStoragePaths.get(1);
		// Registers before sending the broadcasts. The owner must call unRegisterBrodcase.
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(android.content.Intent.ACTION_MEDIA_SCANNER_FINISHED);
		iFilter.addDataScheme("file");
		mContext.registerReceiver(mMediaScannerReceiver, iFilter);
		if (!GSUtilities.isNullOrEmpty(internalPath)) {
			mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
					.parse("file://" + internalPath)));
		}
		if(!GSUtilities.isNullOrEmpty(externalPath)){
			mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
					.parse("file://" + externalPath)));
		}
	}

	public void unRegisterBrodcase(){
		try{
			// Unregistering a receiver that was never registered throws IllegalArgumentException.
			// That happens on KitKat and above, and it is caught here.
			mContext.unregisterReceiver(mMediaScannerReceiver);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Called when the media scanner is connected
	 */
	@Override
	public void onMediaScannerConnected() {
		try {
			// Scanning starts only once the connection is up, because connect() is asynchronous.
			String[] toBeScannedStr = new String[mListPaths.size()];
			toBeScannedStr = mListPaths.toArray(toBeScannedStr);
			synchronized (this) {
				mPendingScans = toBeScannedStr.length;
			}
			for (String p : toBeScannedStr) {
				mScanner.scanFile(p, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Called when a scan completes; closes the media scanner connection
	 * 
	 * @param path
	 *            - scanned path
	 * @param uri
	 *            - uri of scanned file
	 */
	@Override
	public void onScanCompleted(String path, Uri uri) {
		System.out.println("SCAN COMPLETED: " + path);
		synchronized (this) {
			if (--mPendingScans > 0) {
				return;
			}
		}
		mScanner.disconnect();
		if (mOnMediaScannerFinished != null)
			mOnMediaScannerFinished.OnMediaScannerFinished();
	}
	
	public void setCallBackMediaScanner(CallBackMediaScanner callBack){
		oCallBackMediaScanner = callBack ;
	}
	
	public void Clear(){
		mListPaths.clear();
	}

}
