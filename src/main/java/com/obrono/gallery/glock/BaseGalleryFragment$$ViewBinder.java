/*
 * Looks up each view that BaseGalleryFragment marks with a bind annotation in the inflated layout
 * and stores it in that fragment field, then clears the same fields on unbind. bind runs when
 * onCreateView calls ButterKnife.bind(this, view), and it must run before any of those fields is
 * used. Plain View fields take the found view as it is. Typed fields go through finder.castView,
 * which checks the view's class against the field. unbind nulls every field that bind set, so the
 * fragment keeps no view references once its view is gone.
 */
package com.obrono.gallery.glock;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obrono.gallery.CustomView.TextViewWithImages;
import com.obrono.glock.R;
import com.obrono.intelligentgallery.views.GalleryView;
import com.rey.material.widget.Button;

public class BaseGalleryFragment$$ViewBinder<T extends BaseGalleryFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the quoted field description when the id is absent from the
   * layout, so every id listed here must exist in fragment_gallery. The description string is used
   * only in that error message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rl_general_error_layout, "field 'mErrorview'");
    target.mErrorview = view;
    view = finder.findRequiredView(source, R.id.discover_gallery_view, "field 'mGalleryView'");
    // A cast is needed here because the field is the concrete GalleryView type. If the layout
    // holds a view of another class under this id, binding fails and reports the same field
    // description.
    target.mGalleryView = finder.castView(view, R.id.discover_gallery_view, "field 'mGalleryView'");
    view = finder.findRequiredView(source, R.id.gallery_bottom_actions, "field 'mBottomActionsView'");
    target.mBottomActionsView = view;
    view = finder.findRequiredView(source, R.id.gallery_bottom_action_right, "field 'mBottomActionRight'");
    target.mBottomActionRight = view;
    view = finder.findRequiredView(source, R.id.gallery_bottom_action_left, "field 'mBottomActionLeft'");
    target.mBottomActionLeft = view;
    view = finder.findRequiredView(source, R.id.discover_main_pull_to_refresh, "field 'mDiscoverPullToRefresh'");
    target.mDiscoverPullToRefresh = finder.castView(view, R.id.discover_main_pull_to_refresh, "field 'mDiscoverPullToRefresh'");
    view = finder.findRequiredView(source, R.id.discover_syncing_view, "field 'discover_syncing_view'");
    target.discover_syncing_view = view;
    view = finder.findRequiredView(source, R.id.replacedevice_empty_layout, "field 'mEmptyView'");
    target.mEmptyView = view;
    // The main_empty_view id is stored in main_empty_view_hidden. showEmptyView sets it to GONE
    // when it shows the replace-device empty layout (mEmptyView).
    view = finder.findRequiredView(source, R.id.main_empty_view, "field 'main_empty_view_hidden'");
    target.main_empty_view_hidden = view;
    view = finder.findRequiredView(source, R.id.emptyTextViewText, "field 'emptyTextViewText'");
    target.emptyTextViewText = finder.castView(view, R.id.emptyTextViewText, "field 'emptyTextViewText'");
    view = finder.findRequiredView(source, R.id.tv_general_ErrMessage, "field 'tv_general_ErrMessage'");
    target.tv_general_ErrMessage = finder.castView(view, R.id.tv_general_ErrMessage, "field 'tv_general_ErrMessage'");
    view = finder.findRequiredView(source, R.id.btn_general_Err_retry, "field 'btn_general_Err_retry'");
    target.btn_general_Err_retry = finder.castView(view, R.id.btn_general_Err_retry, "field 'btn_general_Err_retry'");
    view = finder.findRequiredView(source, R.id.empty_view_filter_icon, "field 'emptyViewFilterImg'");
    target.emptyViewFilterImg = finder.castView(view, R.id.empty_view_filter_icon, "field 'emptyViewFilterImg'");
    view = finder.findRequiredView(source, R.id.text_empty, "field 'emptyViewText'");
    target.emptyViewText = finder.castView(view, R.id.text_empty, "field 'emptyViewText'");
    view = finder.findRequiredView(source, R.id.layout_offline_mode_discover, "field 'layoutTopModeBanner'");
    target.layoutTopModeBanner = view;
    view = finder.findRequiredView(source, R.id.no_permission_error, "field 'no_permission_error'");
    target.no_permission_error = view;
    view = finder.findRequiredView(source, R.id.layout_additional_header_view, "field 'layoutAdditionalHeaderView'");
    target.layoutAdditionalHeaderView = finder.castView(view, R.id.layout_additional_header_view, "field 'layoutAdditionalHeaderView'");
  }

  @Override public void unbind(T target) {
// Nulls exactly the set of fields that bind fills. Any field added to bind must also be cleared
// here, or the fragment keeps a stale view after its view is destroyed.
target.mErrorview = null;
    target.mGalleryView = null;
    target.mBottomActionsView = null;
    target.mBottomActionRight = null;
    target.mBottomActionLeft = null;
    target.mDiscoverPullToRefresh = null;
    target.discover_syncing_view = null;
    target.mEmptyView = null;
    target.main_empty_view_hidden = null;
    target.emptyTextViewText = null;
    target.tv_general_ErrMessage = null;
    target.btn_general_Err_retry = null;
    target.emptyViewFilterImg = null;
    target.emptyViewText = null;
    target.layoutTopModeBanner = null;
    target.no_permission_error = null;
    target.layoutAdditionalHeaderView = null;
  }
}
