package com.obrono.gallery.CustomView.StickyGridHeaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A subset of {@link ListAdapter} methods which provide sticky header grouping functionality.
 */
public interface StickyGridHeadersSimpleAdapter extends ListAdapter {
	/**
	 * Gets the id of the section header for the given position.
	 * 
	 * @return id of the section header
	 */
	long getHeaderId(int position);

	/**
	 * Gets an instance of the View represented by {@link #getHeaderId} at the given position. If
	 * convert view is present it should be reused if possible.
	 */
	View getHeaderView(int position, View convertView, ViewGroup parent);

}
