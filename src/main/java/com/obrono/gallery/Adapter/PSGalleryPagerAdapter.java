/*
 * Shows full-size gallery items in a recycling pager, one zoomable, rotatable GestureImageView per
 * page. Each holder gets its gesture settings and listeners once in onCreateViewHolder, and
 * onBindViewHolder loads the item's large thumbnail through ImageLoader, rotated by the item's
 * stored angle. Taps, long presses and finished user rotations are passed on to the
 * PagerAdapterListener. The animationfinished flag is shared by every page. The controller's
 * state-source listener sets it when the controller goes idle, and the next state change then
 * reports the page rotation once. refreshData and getDataSet run under one static lock.
 */
package com.obrono.gallery.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alexvasilkov.android.commons.utils.Views;
import com.alexvasilkov.gestures.GestureController;
import com.alexvasilkov.gestures.Settings;
import com.alexvasilkov.gestures.State;
import com.alexvasilkov.gestures.views.GestureImageView;
import com.obrono.gallery.Entity.PSObject;
import com.obrono.gallery.Entity.PagerAdapterListener;
import com.obrono.gallery.Utility.AppUtil;
import com.obrono.gallery.Utility.G9Utility;
import com.obrono.glock.R;
import com.obrono.intelligentgallery.adapters.GalleryViewPagerAdapter;
import com.obrono.intelligentgallery.adapters.RecyclePagerAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter showing full-size gallery items
 */
public class PSGalleryPagerAdapter extends GalleryViewPagerAdapter<PSObject>
                                     implements OnClickListener,
                                     OnLongClickListener {

    /**
     * The same distance is used for horizontal and vertical overscroll.
     */
    float OVERSCROLL = 32f;
    Context mContext;
    private PagerAdapterListener mListener;
    /**
     * Set true when a gesture controller's state source becomes NONE, and cleared again after a
     * single rotation report or when a new gesture starts.
     */
    private boolean animationfinished = false;

    private static final long PROGRESS_DELAY = 300L;

    /**
     * Static, so the lock is shared by every instance of this adapter, not only by one pager.
     */
    private static Object mLockObject = new Object();

    public PSGalleryPagerAdapter(Context oContext,PagerAdapterListener oListener)
    {
        super(oContext);
        this.mContext = oContext;
        this.mListener = oListener;
    }

    @Override
    public RecyclePagerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup container) {
        final DefaultViewHolder holder = new DefaultViewHolder(container);
        holder.image.getController().getSettings().setFillViewport(true).setMaxZoom(3f);
        holder.itemView.setOnClickListener(this);
        holder.itemView.setOnLongClickListener(this);


        // Rotation is enabled but restricted, and the image is fitted inside the page and centred.
        // Fill-viewport is set here again after the earlier call.
        holder.image.getController().getSettings()
                .setPanEnabled(true)
                .setZoomEnabled(true)
                .setDoubleTapEnabled(true)
                .setOverscrollDistance(mContext,OVERSCROLL,OVERSCROLL)
                .setOverzoomFactor(2f)
                .setRotationEnabled(true)
                .setRestrictRotation(true)
                .setFillViewport(true)
                .setFitMethod(Settings.Fit.INSIDE)
                .setGravity(Gravity.CENTER);


        holder.image.getController().addOnStateChangeListener(new GestureController.OnStateChangeListener() {
            @Override
            public void onStateChanged(State state) {
                // The flag makes only the first state change after the controller went idle report
                // a rotation. Changes made during a gesture are not reported, because the source
                // is then not NONE.
                if (animationfinished) {
                    animationfinished = false;
                    if (mListener != null) {
                        // The cast truncates the angle, so 89.7 degrees is reported as 89;
                        // currentPage comes from the base adapter, not from this holder's
                        // position.
                        mListener.onPageRotated(currentPage, (int) state.getRotation());
                    }
                }
            }

            @Override
            public void onStateReset(State state, State state1) {

            }
        });

        // The state source is NONE once no gesture or animation drives the image, which arms the
        // one-shot rotation report above.
        holder.image.getController().setOnStateSourceChangeListener(new GestureController.OnStateSourceChangeListener() {
            @Override
            public void onStateSourceChanged(GestureController.StateSource stateSource) {
                if (stateSource == GestureController.StateSource.NONE){
                    animationfinished=true;
                }
                else{
                    animationfinished=false;
                }
            }
        });

        holder.image.getController().setOnGesturesListener(new GestureController.OnGestureListener() {
            @Override
            public void onDown(@NonNull MotionEvent motionEvent) {

            }

            @Override
            public void onUpOrCancel(@NonNull MotionEvent motionEvent) {

            }

            @Override
            public boolean onSingleTapUp(@NonNull MotionEvent motionEvent) {
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(@NonNull MotionEvent motionEvent) {
                // A confirmed single tap is sent to the shared onClick with the image view, so the
                // listener gets the image, not the page root.
                PSGalleryPagerAdapter.this.onClick(holder.image);
                return false;
            }

            @Override
            public void onLongPress(@NonNull MotionEvent motionEvent) {

            }

            @Override
            public boolean onDoubleTap(@NonNull MotionEvent motionEvent) {
                return false;
            }
        });
        // The image also carries the click and long-click handlers, so taps reach the listener
        // whichever view receives them.
        holder.image.setClickable(true);
        holder.image.setOnClickListener(this);
        holder.image.setOnLongClickListener(this);
        return holder;
    }

    @Override
    public void refreshData(List newData, boolean fullRefresh) {
        synchronized (mLockObject){
            // A full refresh replaces the items, and a partial one appends newData after the
            // existing ones.
            if (fullRefresh){
                mItems.clear();
            }
            mItems.addAll(newData);
            super.refreshData(newData, fullRefresh);
        }
    }

    @Override
    public void onRecycleViewHolder(@NonNull RecyclePagerAdapter.ViewHolder holder) {
        super.onRecycleViewHolder(holder);

        DefaultViewHolder mHolder = (DefaultViewHolder) holder;
        // Re-enables gestures on a holder marked as disabled, so a reused page starts with
        // gestures on.
        if (mHolder.gesturesDisabled){
            mHolder.image.getController().getSettings().enableGestures();
            mHolder.gesturesDisabled = false;
        }
        // Clearing the drawable keeps a recycled page from briefly showing its previous image
        // before the new load finishes.
        mHolder.image.setImageDrawable(null);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclePagerAdapter.ViewHolder holder, int position) {

        final DefaultViewHolder mHolder = (DefaultViewHolder) holder;
        final PSObject mItem = mItems.get(position);
        // The spinner is shown before loading and is hidden by the loader callbacks; only Photos,
        // Music and Video items start a load.
        mHolder.progress.setVisibility(View.VISIBLE);
        switch (mItem.getFileTypeEnum()) {
            case Photos:
            case Music:
            case Video:
                loadItemThumb(mHolder,mItem);
                break;
            default:
                break;
        }
        super.onBindViewHolder(holder, position);
    }


    private void loadItemThumb(final DefaultViewHolder mHolder, final PSObject mItem) {

        // Loads the item's thumb URI with the large-thumbnail display options, and the listener
        // below fills the image and hides the spinner.
        ImageLoader.getInstance().displayImage(mItem.getFileThumb(), mHolder.image,
                G9Utility.getInstance(mContext).getLargeThumbOptions(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        ((ImageView) view).setImageResource(mItem.getDefaultThumbResID());
                        // On failure the item's default thumbnail resource is shown in place of
                        // the image.
                        mHolder.progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                    {

                        // The loaded image no longer matches the item's thumb; treat it as a failure
                        if(!imageUri.equals(mItem.getFileThumb())){
                            onLoadingFailed(imageUri,view,new FailReason(FailReason.FailType.UNKNOWN,new Throwable("Null Bitmap Returned")));
                            return;
                        }
                        // Applies the item's stored rotation to the bitmap before showing it, so a
                        // photo saved with 90 degrees is displayed turned.
                        Bitmap mBitmap = applyItemExtras(loadedImage,mItem.getRotation());
                        ((ImageView) view).setImageBitmap(mBitmap);
                        switch(mItem.getFileTypeEnum()){
                            case Music:
                            case Video:
                                // A Music or Video item without a thumb URI shows its default
                                // thumbnail resource instead of the loaded bitmap.
                                if(AppUtil.isNullOrEmpty(mItem.getFileThumb()))
                                    ((ImageView) view).setImageResource(mItem.getDefaultThumbResID());
                                break;
                        }
                        mHolder.progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                        // A cancelled load only hides the spinner and leaves whatever the image
                        // view already shows.
                        mHolder.progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onReturnedValue(String imageUri, View view, String mValue) {

                    }
                });

    }

    @Override
    public void onClick(View view) {
        // Unlike the rotation callback, the click handlers call the listener without a null check,
        // so a listener is required here.
        mListener.onPageClicked(view);
    }

    @Override
    public boolean onLongClick(View view) {
        mListener.onPageLongClicked(view);
        // Returning false leaves the long press unconsumed, so other handlers can still react to
        // it.
        return false;
    }

    @Override
    public PSObject getItem(int pos) {
        return super.getItem(pos);
    }



    public static class DefaultViewHolder extends  RecyclePagerAdapter.ViewHolder {
        /**
         * These field initializers run after the super constructor has set itemView from the
         * inflated item_photo_full layout, so the lookups find their views.
         */
        final GestureImageView image = (GestureImageView) Views.find(itemView, R.id.photo_full_image);
        public final View progress = Views.find(itemView, R.id.photo_full_progress);
        boolean gesturesDisabled;
        DefaultViewHolder(ViewGroup parent) {
            super(Views.inflate(parent, R.layout.item_photo_full));
        }
    }

    @Override
    public GestureImageView getImage(RecyclePagerAdapter.ViewHolder holder){
        return ((DefaultViewHolder)holder).image;
    }

    private Bitmap applyItemExtras(Bitmap mBitmap, int rotation) {
        // A zero angle or a null bitmap returns the input unchanged.
        if ((rotation != 0) && (mBitmap != null)) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            // Rotating through the matrix swaps the sides for quarter turns, so a 400x300 bitmap
            // rotated 90 degrees becomes 300x400. The result is then copied into a mutable
            // ARGB_8888 bitmap.
            mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap
                    .getWidth(), mBitmap.getHeight(),
                    matrix, true).copy(Bitmap.Config.ARGB_8888, true);
        }
        return mBitmap;
    }

    @Override
    public ArrayList<PSObject> getDataSet() {
        // Reads the data set under the same lock as refreshData, so it never overlaps a
        // clear-and-add in progress.
        synchronized (mLockObject){
            return super.getDataSet();
        }
    }
}
