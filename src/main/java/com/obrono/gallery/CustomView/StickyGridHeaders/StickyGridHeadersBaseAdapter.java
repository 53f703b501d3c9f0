package com.obrono.gallery.CustomView.StickyGridHeaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A subset of {@link ListAdapter} methods which provide sticky header grouping functionality.
 */
public interface StickyGridHeadersBaseAdapter extends ListAdapter {

	/**
	 * @return The number of headers in this adapter
	 */
	int getNumHeaders();

    /**
     * @return The number of items in a header 
     */
    int getCountForHeader(final int header);
    	
	/**
	 * Gets an instance of the header View at the given position. If
	 * convert view is present it should be reused if possible.
	 */
	public View getHeaderView(int position, View convertView, ViewGroup parent);
}
