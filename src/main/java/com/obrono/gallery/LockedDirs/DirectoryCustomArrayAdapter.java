/*
 * Binds a list of directory paths to rows that show a folder icon, a display name, a child count
 * and a lock state. Each path is looked up in the hidden-directory map passed in. A path missing
 * from the map gets a fresh record marked not hidden, named after a storage root or its last path
 * segment. Clicks on a row's directory area or lock area are forwarded to one
 * AdapterView.OnItemClickListener, which must be set through setOnItemClickListener before any
 * click; the row position is read back from view tags.
 */
package com.obrono.gallery.LockedDirs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrono.gallery.Utility.AppUtil;
import com.obrono.gallery.Utility.GSUtilities;
import com.obrono.glock.R;

import java.util.HashMap;
import java.util.List;

/**
 * ArrayAdapter for listing of list of directory items
 */
public class DirectoryCustomArrayAdapter extends ArrayAdapter<String> implements View.OnClickListener {

    /**
     * Removable storage root, compared against each path to pick the external storage label. It
     * falls back to GSUtilities.getSdcardPath when AppUtil returns an empty value.
     */
    String externalPath;
    private Context mContext;
    private Handler mHandler;
    private HashMap<String, GLockHiddenDirs> gLockDirsMap;// all hidden dirs Map from DB
    private String tempDirName;
    // AdapterView.OnItemClickListener for list item click listener
    private AdapterView.OnItemClickListener mOnItemClickListener;
    /**
     * Constructor for the adapter
     * @param context
     * @param textViewResourceId
     * @param objects
     * @param gLockDirMap
     */
    public DirectoryCustomArrayAdapter(Context context, int textViewResourceId,
                                 List<String> objects, HashMap<String, GLockHiddenDirs> gLockDirMap) {
        super(context, textViewResourceId, objects);
        this.mContext = context;
        this.gLockDirsMap = gLockDirMap;
        mHandler = new Handler();
        externalPath = AppUtil.getExternalStoragePath();
        if (TextUtils.isEmpty(externalPath)) {
            externalPath = GSUtilities.getSdcardPath();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String dirPath = getItem(position);
        // Last path segment, e.g. "/storage/emulated/0/DCIM" gives "DCIM"; a path without '/' is
        // kept whole, since lastIndexOf returns -1.
        tempDirName = dirPath.substring(dirPath.lastIndexOf("/") + 1);
        GLockHiddenDirs mHiddenDir;
        // Known paths use the stored record as is. Other paths get a throwaway record that is
        // never put back into the map, so it is rebuilt on every bind.
        if (gLockDirsMap.containsKey(dirPath)) {
            mHiddenDir = gLockDirsMap.get(dirPath);
        }else{
            mHiddenDir= new GLockHiddenDirs();
            // set directory name
            if ( Environment.getExternalStorageDirectory().getPath().equals(dirPath))
                mHiddenDir.setDirName(mContext.getResources().getString(R.string.general_internalStorage));
            else if(dirPath.equals(externalPath)){
                mHiddenDir.setDirName(mContext.getResources().getString(R.string.general_externalStorage));
            }else{
                mHiddenDir.setDirName(tempDirName);
            }
        // set path
            mHiddenDir.setDirPath(dirPath);
        // set if hidden or not
            mHiddenDir.setIsHidden(0);
        }

        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        // Rows are recycled: only a new row is inflated and wired with this adapter as click
        // listener, and its ViewHolder is stored in the row tag for reuse.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.dir_list_item, null);
            // Initialize View Holder
            holder = new ViewHolder();
            holder.txtTitle = (TextView) convertView.findViewById(R.id.dirName);
            holder.noOfItems = (TextView) convertView.findViewById(R.id.dirNoOfChildren);
            holder.imageView = (ImageView) convertView.findViewById(R.id.dirLockIcon);
            holder.dirIcon = (ImageView) convertView.findViewById(R.id.dirIcon);
            holder.dirLayout = (LinearLayout) convertView.findViewById(R.id.dirLayout);
            holder.lockLayout = (FrameLayout) convertView.findViewById(R.id.lockLayout);
            holder.dirLayout.setOnClickListener(this);
            holder.lockLayout.setOnClickListener(this);
            holder.lockShap = (ImageView) convertView.findViewById(R.id.lockShap);
            convertView.setTag(holder);
        } else
            // view holder for recycling view
            holder = (ViewHolder) convertView.getTag();

        // tags are refreshed on every bind so recycled rows point at the current item
        holder.lockLayout.setTag(R.string.gLock_dir_Path,dirPath);
        // Only the lock area carries the path and name tags, which the click listener needs to
        // identify the directory; the directory area carries just the position.
        holder.lockLayout.setTag(R.string.gLock_dir_Name,mHiddenDir.getDirName());
        holder.lockLayout.setTag(R.string.position, position);
        holder.dirLayout.setTag(R.string.position, position);

        //sets icons
        Drawable drawableDir = UIUtil.getDrawable(mContext, R.drawable.ic_folder_white_24dp, R.attr.colorPrimary);
        holder.dirIcon.setImageDrawable(drawableDir);
        //Sets Title
        holder.txtTitle.setText(mHiddenDir.getDirName());
        holder.noOfItems.setText(String.valueOf(mHiddenDir.getNoOfChildren()));
        // isHidden 1 shows the closed lock and its overlay shape. Any other value shows the
        // accent-tinted open lock and hides the overlay, which must be reset on recycled rows.
        if (mHiddenDir.getIsHidden() == 1){
            holder.imageView.setImageResource(R.drawable.ic_lock_outline_white_24dp);
            holder.lockShap.setVisibility(View.VISIBLE);
        }else{
            Drawable drawableLock = UIUtil.getDrawable(mContext, R.drawable.ic_lock_open, R.attr.colorAccent);
            holder.imageView.setImageDrawable(drawableLock);
            holder.lockShap.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ViewHolder {
        TextView txtTitle;
        TextView noOfItems;
        GLockHiddenDirs mHidderDir;
        ImageView imageView;
        ImageView dirIcon;
        ImageView lockShap;
        LinearLayout dirLayout;
        FrameLayout lockLayout;
    }

    @Override
    public void onClick(View v) {
       // Position comes from the tag set in getView. The parent is passed as null and the id as
       // -1, so listeners must rely on the view and position only.
       mOnItemClickListener.onItemClick(null,v,Integer.parseInt(v.getTag(R.string.position).toString()),-1);
    }
    // set OnItemClickListener for the Array adapter
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
