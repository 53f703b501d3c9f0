/*
 * Adapts a list of PSObject gallery items to a RecyclerView, building grid or list holders
 * according to the gallery view's layout type and loading each thumbnail through Universal Image
 * Loader, rotating it by the item's stored angle. Taps and long presses from the holders are
 * passed back to the gallery view (mGalleryView), while toggleItemSelection flips an item's
 * selected flag, animates its check mark and records its adapter position in selectedFilesList.
 * Those stored positions must stay in step with data, so removeItem shifts them after each
 * removal, and clearSelectedItems resets them together with the selection mode. Selecting an item
 * also queues its permissions that are not yet granted into mPermissionsList, and a separate hash
 * list maps item hashes back to positions.
 */
package com.obrono.gallery.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alexvasilkov.android.commons.state.InstanceState;
import com.alexvasilkov.gestures.animation.ViewPositionAnimator;
import com.obrono.gallery.Entity.PSObject;
import com.obrono.gallery.Utility.AppUtil;
import com.obrono.gallery.Utility.Enumeration.FolderQueryType;
import com.obrono.gallery.Utility.G9Utility;
import com.obrono.gallery.Utility.PermissionUtil;
import com.obrono.glock.R;
import com.obrono.intelligentgallery.adapters.GalleryViewAdapter_new;
import com.obrono.intelligentgallery.entities.Enumeration;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class PSGalleryRecyclerAdapter extends GalleryViewAdapter_new<PSObject> implements ViewPositionAnimator.PositionUpdateListener, View.OnClickListener, View.OnLongClickListener {
    Context mContext;
    PermissionUtil mPermissionUtil;
    /**
     * Reset to false by clearSelectedItems and removeSMSSelection; nothing in this class sets it
     * to true.
     */
    public boolean shouldRequestSmsDefaultAppDialog = false;
    /**
     * Turns true on the first toggle and back to false when the last selected position is removed
     * or the selection is cleared; while true, a plain tap is handled as a long press.
     */
    private boolean isSelectionEnabled = false;
    /**
     * Holds each permission of a selected object that PermissionUtil reports as not fully granted;
     * entries are added without a duplicate check, so two selected objects needing the same
     * permission add it twice.
     */
    ArrayList<PermissionUtil.GPermissions> mPermissionsList = new ArrayList<>();
    /**
     * Checked only when an unselected item is about to be selected, so deselection is never
     * blocked by this cap.
     */
    private int selectionLimitSize = 10000;
    private int selectedYetProcessingCount = 0;
    @InstanceState
    private int savedPagerPosition = -1;
    /**
     * Adapter positions of the selected items, in the order they were selected; removals use
     * Integer.valueOf so ArrayList.remove matches by value rather than treating the int as an
     * index.
     */
    private ArrayList<Integer> selectedFilesList = new ArrayList<>();
    /**
     * Looked up by getItemPositionByHash, which returns an index into this list as the item's
     * position.
     */
    private List<String> itemsIDHashes = new ArrayList<>();
    /**
     * Position whose object removeSMSSelection unmarks; it defaults to 0.
     */
    private int smsObjectPosition;

    public int getSelectionLimitSize() {
        return selectionLimitSize;
    }

    public int getSelectedYetProccessingCount() {
        return selectedYetProcessingCount;
    }

    /**
     * Keeps the context for image-loader options and builds a PermissionUtil from it for the
     * permission checks in queueObjectPermissions.
     */
    public PSGalleryRecyclerAdapter(Context oContext) {
        super(oContext);
        mContext = oContext;
        mPermissionUtil = new PermissionUtil(mContext);

        if (savedPagerPosition != -1) {
            onPositionUpdate(1.0f, false);
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateView(LayoutInflater mInflater, ViewGroup parent, int viewType) {
        DefaultViewHolder holder;

        if (mGalleryView.getLayoutType() == Enumeration.LayoutType.GRID) {
            ViewGroup gridViewItem = (ViewGroup) mInflater.inflate(R.layout.ps_gallery_item_photo_grid, parent, false);
            holder = new GridViewHolder(gridViewItem);
        } else {
            ViewGroup listViewItem = (ViewGroup) mInflater.inflate(R.layout.ps_gallery_item_photo_list, parent, false);
            holder = new ListViewHolder(listViewItem);
        }
        return holder;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateLoadingView(LayoutInflater mInflater, ViewGroup parent) {
        ViewGroup loadingView = (ViewGroup) mInflater.inflate(R.layout.item_extra_loading, parent, false);

        return new LoadingViewHolder(loadingView);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateErrorView(LayoutInflater mInflater, ViewGroup parent) {
        ViewGroup mItem = (ViewGroup) mInflater.inflate(R.layout.item_extra_error, parent, false);

        return new ErrorViewHolder(mItem);
    }

    /**
     * Binds the thumbnail, selection look, action icon and list-only details in that order; the
     * highest bound position is also recorded in reachedPosition.
     */
    @Override
    protected void onBindView(RecyclerView.ViewHolder holder, int position) {
        final PSObject mItem = data.get(position);
        DefaultViewHolder mHolder = (DefaultViewHolder) holder;
        FolderQueryType mItemType = mItem.getFileTypeEnum();

        // Recycled holders may still carry a color filter from earlier use, so it is cleared
        // before each bind.
        mHolder.image.setColorFilter(null);

        // Photos, Video and Music use the file-thumbnail loader, Albums use the album loader that
        // also shows the name tag; any other type gets no new image request.
        switch (mItemType) {
            case Photos:
            case Video:
            case Music:
                loadItemThumb(mHolder, mItem);
                break;
            case Albums:
                loadAlbumView(mHolder, mItem);
                break;
        }

        if (reachedPosition < position)
            reachedPosition = position;

        //set vies selected or not of selected state is changed
        if (mItem.isSelected()) {
            mHolder.image.setScaleX(0.8f);
            mHolder.image.setScaleY(0.8f);

            mHolder.mSelectedView.setVisibility(View.VISIBLE);
        } else {
            mHolder.image.setScaleX(1f);
            mHolder.image.setScaleY(1f);

            mHolder.mSelectedView.setVisibility(View.GONE);
        }

        if (mHolder instanceof GridViewHolder) {
            // Only video and music items in grid mode show the action icon overlay.
            if (mItemType == FolderQueryType.Video || mItemType == FolderQueryType.Music) {
                ((GridViewHolder) mHolder).itemActionIcon.setVisibility(View.VISIBLE);
            } else {
                ((GridViewHolder) mHolder).itemActionIcon.setVisibility(View.GONE);
            }
        }
        handleLayoutTypeDifference(mHolder, mItem);
    }

    /**
     * Grid holders need nothing extra; list holders show size and modification date, hiding each
     * view when its value is null or 0, so an item of size 0 shows no size line.
     */
    private void handleLayoutTypeDifference(DefaultViewHolder holder, final PSObject mItem) {
        if (holder instanceof GridViewHolder) {

        } else if (holder instanceof ListViewHolder) {
            if (mItem.getFileSize() != null && mItem.getFileSize() != 0l) {
                ((ListViewHolder) holder).mItemSize.setText(AppUtil.formatSize(mItem.getFileSize()));

                ((ListViewHolder) holder).mItemSize.setVisibility(View.VISIBLE);
            } else {
                ((ListViewHolder) holder).mItemSize.setVisibility(View.GONE);
            }

            if (mItem.getModificationDate() != null && mItem.getModificationDate() != 0l) {
                ((ListViewHolder) holder).mItemModDate.setText(AppUtil.getDateTime(mItem.getModificationDate()));

                ((ListViewHolder) holder).mItemModDate.setVisibility(View.VISIBLE);
            } else {
                ((ListViewHolder) holder).mItemModDate.setText("");

                ((ListViewHolder) holder).mItemModDate.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The gallery view is told before the superclass removes the item, so it still sees the old
     * position. Selected positions then follow the shift: with [2,5,7] selected, removing 5 drops
     * 5 and moves 7 to 6, leaving [2,6].
     */
    @Override
    public void removeItem(int position) {
        mGalleryView.onItemRemoved(position);

        super.removeItem(position);

        selectedFilesList.remove(Integer.valueOf(position));
        for (int i = 0; i < selectedFilesList.size(); i++) {
            if (selectedFilesList.get(i) > position) {
                selectedFilesList.set(i, selectedFilesList.get(i) - 1);
            }
        }
    }

    /**
     * Builds the URI from the file thumbnail plus "&type=s" for hidden items or "?type=s"
     * otherwise, and shows the item's default icon until the bitmap arrives.
     */
    private void loadItemThumb(final DefaultViewHolder holder, final PSObject mItem) {
        holder.mItemNameTagView.setVisibility(View.GONE);

        final ImageView mImageView = holder.image;
        ImageLoader.getInstance().displayImage(mItem.getFileThumb() + (mItem.isHidden() ? "&type=s" : "?type=s"), mImageView, G9Utility.getInstance(mContext).getSmallThumbOptions(), new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Log.i("LoadingStarted:: ", String.valueOf(imageUri));
                // The placeholder photo icon gets 50 px padding on every side, other types fill
                // the view.
                mImageView.setImageResource(mItem.getDefaultThumbResID());

                if (mItem.getFileTypeEnum() == FolderQueryType.Photos) {
                    mImageView.setPadding(50, 50, 50, 50);
                } else {
                    mImageView.setPadding(0, 0, 0, 0);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // On failure the default icon is restored; the padding is adjusted only for grid
                // holders, so list holders keep whatever padding they had.
                mImageView.setImageResource(mItem.getDefaultThumbResID());

                if (holder instanceof GridViewHolder) {
                    if (mItem.getFileTypeEnum() == FolderQueryType.Photos) {
                        mImageView.setPadding(50, 50, 50, 50);
                    } else {
                        mImageView.setPadding(0, 0, 0, 0);
                    }
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A null bitmap is handled like a failure so the placeholder stays; otherwise
                // padding is removed and the rotated bitmap is shown.
                if (loadedImage == null) {
                    onLoadingFailed(imageUri, view, new FailReason(FailReason.FailType.UNKNOWN, new Throwable("Null Bitmap Returned")));
                } else {
                    Bitmap bitmap = rotateBitmap(loadedImage, mItem.getRotation());

                    mImageView.setPadding(0, 0, 0, 0);
                    mImageView.setImageBitmap(bitmap);

                    Log.i("LoadingCompleted :: ", imageUri + " :: full uri :: " + mItem.getFileThumb());
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }

            @Override
            public void onReturnedValue(String imageUri, View view, String value) {

            }
        });
    }

    private void loadAlbumView(final DefaultViewHolder holder, final PSObject mItem) {
        //for the view type album we have custom bitmap loading logic
        //to handle properly all possible cases

        holder.mItemNameTagView.setVisibility(View.VISIBLE);
        holder.itemName.setText(mItem.getDisplayName());

        final ImageView mImageView = holder.image;
        ImageLoader.getInstance().displayImage(mItem.isHidden() ? ((mItem.getFileThumb().startsWith("file://") ? mItem.getFileThumb() : "file://" + mItem.getFileThumb()) + "&type=s") : mItem.getSmallThumbPath() + "?type=s", mImageView, G9Utility.getInstance(mContext).getSmallThumbOptions(), new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Log.i("LoadingStarted:: ", imageUri);

                mImageView.setImageResource(mItem.getDefaultThumbResID());

                if (mItem.getFileTypeEnum() == FolderQueryType.Photos) {
                    mImageView.setPadding(50, 50, 50, 50);
                } else {
                    mImageView.setPadding(0, 0, 0, 0);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                mImageView.setImageResource(mItem.getDefaultThumbResID());

                if (holder instanceof GridViewHolder) {
                    if (mItem.getFileTypeEnum() == FolderQueryType.Photos) {
                        mImageView.setPadding(50, 50, 50, 50);
                    } else {
                        mImageView.setPadding(0, 0, 0, 0);
                    }
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage == null) {
                    // Same null-bitmap handling as loadItemThumb: it falls back to the failure
                    // path and the default icon.
                    onLoadingFailed(imageUri, view, new FailReason(FailReason.FailType.UNKNOWN, new Throwable("Null Bitmap Returned")));
                } else {
                    Bitmap bitmap = rotateBitmap(loadedImage, mItem.getRotation());

                    mImageView.setPadding(0, 0, 0, 0);
                    mImageView.setImageBitmap(bitmap);

                    Log.i("LoadingCompleted :: ", imageUri);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }

            @Override
            public void onReturnedValue(String imageUri, View view, String value) {

            }
        });
    }

    @Override
    protected int getItemType(int position) {
        // Every item reports the same type, so one holder kind per layout is created.
        return 0;
    }

    @Override
    protected void onBindLoadingView(RecyclerView.ViewHolder holder) {

    }

    @Override
    protected void onBindErrorView(RecyclerView.ViewHolder holder) {

    }

    /**
     * In selection mode a tap goes down the long-press path so the gallery view gets one callback
     * for toggling; the error view also uses this listener.
     */
    @Override
    public void onClick(@NonNull View view) {
        if (isSelectionEnabled) {
            onLongClick(view);
        } else {
            mGalleryView.onGridItemClicked(view);
        }
    }

    /**
     * Returns true so the long press is consumed and no click follows it.
     */
    @Override
    public boolean onLongClick(View view) {
        mGalleryView.onGridItemLongClicked(view);

        return true;
    }

    @Override
    public ImageView getImage(RecyclerView.ViewHolder holder) {
        return ((DefaultViewHolder) holder).image;
    }

    @Override
    public void onPositionUpdate(float state, boolean isLeaving) {
        mGalleryView.onPositionUpdate(state, isLeaving);
    }

    public boolean isSelectionEnabled() {
        return isSelectionEnabled;
    }

    /**
     * The limit blocks only adding: with 10000 positions stored, tapping an unselected item calls
     * onSelectionLimitReached and changes nothing, while tapping a selected one still deselects
     * it. Holders that are neither grid nor list are ignored.
     */
    public void toggleItemSelection(final PSObject clickedObject, final RecyclerView.ViewHolder vh, final int position) {
        if (!clickedObject.isSelected() && this.selectedFilesList.size() >= this.selectionLimitSize) {
            this.mGalleryView.onSelectionLimitReached();
        } else if (vh instanceof GridViewHolder) {
            toggleGridItemSelection(clickedObject, vh, position);
        } else if (vh instanceof ListViewHolder) {
            toggleListItemSelection(clickedObject, vh, position);
        }
    }

    /**
     * The flag is flipped first, so the isSelected checks below and in queueObjectPermissions read
     * the new state. Selecting shrinks the thumbnail to 0.75 and grows the check mark from 0 to
     * full size over 200 ms; deselecting shrinks the check mark and hides it in the end action.
     */
    private void toggleGridItemSelection(final PSObject clickedObject, final RecyclerView.ViewHolder vh, final int position) {
        isSelectionEnabled = true;
        clickedObject.setSelected(!clickedObject.isSelected());

        if (vh instanceof GridViewHolder) {
            final GridViewHolder mHolder = (GridViewHolder) vh;

            if (clickedObject.isSelected()) {
                mHolder.image.animate().scaleX(0.75f).scaleY(0.75f).start();
                mHolder.mSelectedView.setScaleX(0f);
                mHolder.mSelectedView.setScaleY(0f);

                mHolder.mSelectedView.setVisibility(View.VISIBLE);
                mHolder.mSelectedView.animate().scaleX(1f).scaleY(1f).setDuration(200L).start();
            } else {
                mHolder.image.animate().scaleX(1f).scaleY(1f).start();
                mHolder.mSelectedView.animate().scaleX(0f).scaleY(0f).setDuration(200L).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mHolder.mSelectedView.setVisibility(View.GONE);
                    }
                }).start();
                mHolder.mSelectedView.setScaleX(1f);
                mHolder.mSelectedView.setScaleY(1f);
            }
        }

        // When the last position is removed, selection mode ends and the item is rebound so
        // onBindView applies the unselected scale.
        if (clickedObject.isSelected()) {
            this.selectedFilesList.add(position);
        } else {
            this.selectedFilesList.remove(Integer.valueOf(position));

            if (this.selectedFilesList.size() == 0) {
                this.isSelectionEnabled = false;

                notifyItemChanged(position);
            }
        }
        queueObjectPermissions(clickedObject, position);
    }

    /**
     * Works like the grid toggle, except that selecting does not shrink the thumbnail; deselecting
     * still animates it back to full size.
     */
    private void toggleListItemSelection(PSObject clickedObject, final RecyclerView.ViewHolder vh, final int position) {
        isSelectionEnabled = true;
        clickedObject.setSelected(!clickedObject.isSelected());

        final DefaultViewHolder mHolder = (DefaultViewHolder) vh;
        if (clickedObject.isSelected()) {
            mHolder.mSelectedView.setScaleX(0f);
            mHolder.mSelectedView.setScaleY(0f);

            mHolder.mSelectedView.setVisibility(View.VISIBLE);
            mHolder.mSelectedView.animate().scaleX(1f).scaleY(1f).setDuration(200L).start();

            selectedFilesList.add(position);
        } else {
            mHolder.image.animate().scaleX(1f).scaleY(1f).start();
            mHolder.mSelectedView.animate().scaleX(0f).scaleY(0f).setDuration(200L).withEndAction(new Runnable() {
                @Override
                public void run() {
                    mHolder.mSelectedView.setVisibility(View.GONE);
                }
            }).start();
            mHolder.mSelectedView.setScaleX(1f);
            mHolder.mSelectedView.setScaleY(1f);

            // Removed by value, so a stale position that is not in the list leaves it unchanged.
            selectedFilesList.remove(Integer.valueOf(position));

            if (this.selectedFilesList.size() == 0) {
                this.isSelectionEnabled = false;

                notifyItemChanged(position);
            }
        }
        queueObjectPermissions(clickedObject, position);
    }

    /**
     * An angle of 0 returns the same bitmap; any other angle builds a new filtered bitmap, so 90
     * degrees turns a 400x300 image into 300x400.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, int rotateAngle) {
        if (rotateAngle != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotateAngle);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    /**
     * Maps each stored position to its data item in selection order, building a new list each
     * call; a position past the end of data makes data.get throw.
     */
    public ArrayList<PSObject> getSelectedFilesList() {
        ArrayList<PSObject> list = new ArrayList<>();

        for (Integer item : selectedFilesList) {
            PSObject psObject = data.get(item);
            list.add(psObject);
        }

        return list;
    }

    public ArrayList<Integer> getSelectedPositions() {
        // Returns the adapter's own list, so any change a caller makes alters the stored
        // selection.
        return selectedFilesList;
    }

    /**
     * Marks the item selected and appends its position without checking for duplicates or the
     * limit, without turning on selection mode and without queueing permissions.
     */
    public void setSelectedFilesPrositions(int pos) {
        selectedFilesList.add(pos);
        data.get(pos).setSelected(true);
    }

    public int getSelectedItemsCount() {
        return selectedFilesList.size();
    }

    /**
     * With no items, only the state is reset. Otherwise every stored item is unmarked and its
     * visible holder animated back to full size before notifyDataSetChanged rebinds everything;
     * the list is cleared only after the loop, since the loop iterates it.
     */
    public void clearSelectedItems() {
        if (getItemCount() == 0) {
            this.selectedFilesList.clear();
            this.isSelectionEnabled = false;
            shouldRequestSmsDefaultAppDialog = false;
        } else {
            for (final Integer mPosition : selectedFilesList) {
                data.get(mPosition).setSelected(false);

                final DefaultViewHolder mHolder = (DefaultViewHolder) mGalleryView.getRecyclerView().findViewHolderForAdapterPosition(mPosition);
                if (mHolder != null) {
                    mHolder.image.animate().scaleX(1f).scaleY(1f).setDuration(200L).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            mHolder.mSelectedView.setVisibility(View.GONE);
                        }
                    }).start();
                }
            }
            notifyDataSetChanged();
            this.selectedFilesList.clear();
            this.isSelectionEnabled = false;
            shouldRequestSmsDefaultAppDialog = false;
        }
    }

    /**
     * Only the object at smsObjectPosition is unmarked and the whole adapter rebound; the stored
     * positions are left as they are.
     */
    public void removeSMSSelection() {
        data.get(smsObjectPosition).setSelected(false);
        notifyDataSetChanged();
        shouldRequestSmsDefaultAppDialog = false;
    }

    /**
     * Runs after the selected flag has been flipped. Selecting adds each of the object's
     * permissions that is not fully granted, and deselecting removes one occurrence of each of its
     * permissions, whether or not it had been added.
     */
    private void queueObjectPermissions(PSObject mObjectToAdd, int position) {
        if (mObjectToAdd.isSelected()) {
            for (PermissionUtil.GPermissions mPermissionToAdd : mObjectToAdd.getObjectPermissions()) {
                if (!mPermissionUtil.checkIfAllPermissionsGranted(mPermissionToAdd)) {
                    mPermissionsList.add(mPermissionToAdd);
                }
            }
        } else {
            for (PermissionUtil.GPermissions mPermissionToAdd : mObjectToAdd.getObjectPermissions()) {
                mPermissionsList.remove(mPermissionToAdd);
            }
        }
    }

    /**
     * Holds the error row; a tap on it goes through this adapter's onClick.
     */
    public class ErrorViewHolder extends RecyclerView.ViewHolder {
        ErrorViewHolder(ViewGroup mItem) {
            super(mItem);

            mItem.setOnClickListener(PSGalleryRecyclerAdapter.this);
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        LoadingViewHolder(ViewGroup mItem) {
            super(mItem);
        }
    }

    /**
     * Grid cell that also has the action icon; both tap and long press go to this adapter.
     */
    public class GridViewHolder extends DefaultViewHolder {
        ImageView itemActionIcon;

        GridViewHolder(View mItem) {
            super(mItem);

            this.itemActionIcon = (ImageView) mItem.findViewById(R.id.discover_itemActionIcon);

            mItem.setOnClickListener(PSGalleryRecyclerAdapter.this);
            mItem.setOnLongClickListener(PSGalleryRecyclerAdapter.this);
        }
    }

    /**
     * Adds nothing to ListViewHolder and is never created by onCreateView.
     */
    public class ListMachineItemViewHolder extends ListViewHolder {
        public ListMachineItemViewHolder(View mItem) {
            super(mItem);
        }
    }

    /**
     * The field initializers run after the superclass constructor, so itemView is already set when
     * the size and date views are looked up.
     */
    public class ListViewHolder extends DefaultViewHolder {
        TextView mItemSize = (TextView) itemView.findViewById(R.id.discover_item_size);
        TextView mItemModDate = (TextView) itemView.findViewById(R.id.discover_item_modification_date);

        ListViewHolder(View mItem) {
            super(mItem);

            mItem.setOnClickListener(PSGalleryRecyclerAdapter.this);
            mItem.setOnLongClickListener(PSGalleryRecyclerAdapter.this);
        }
    }

    /**
     * Shared view lookups for grid and list rows; mSelectedView is the check mark that the
     * selection code shows and animates.
     */
    class DefaultViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView itemName;
        final View mItemNameTagView, mSelectedView;

        DefaultViewHolder(View mItem) {
            super(mItem);

            mSelectedView = mItem.findViewById(R.id.discover_grid_selection_check_mark);
            image = (ImageView) itemView.findViewById(R.id.discover_item_small_thumb);
            itemName = (TextView) itemView.findViewById(R.id.discover_item_name);
            mItemNameTagView = mItem.findViewById(R.id.item_name_tag);
        }
    }

    /**
     * A full refresh replaces the list before appending, otherwise hashes are added after the ones
     * already there; with ["a","b"] stored, a partial call with ["c"] gives ["a","b","c"].
     */
    public void setItemsIDHashes(boolean fulllRefresh, List<String> idHashes) {
        if (fulllRefresh) {
            itemsIDHashes = new ArrayList<>();
        }
        itemsIDHashes.addAll(idHashes);
    }

    /**
     * Returns -1 when the hash is absent and the first index when it occurs more than once.
     */
    public int getItemPositionByHash(String hash) {
        return itemsIDHashes.indexOf(hash);
    }

    /**
     * Returns the stored list itself rather than a copy.
     */
    public List<String> getItemsIDHashes() {
        return itemsIDHashes;
    }
}
