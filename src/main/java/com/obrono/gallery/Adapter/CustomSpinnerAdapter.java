/*
 * Provides a spinner adapter whose rows use the platform single-line list layout, restyled in
 * code. The closed spinner shows the selected text in the colour chosen at construction, and the
 * opened list uses a fixed secondary colour over a selector background.
 */
package com.obrono.gallery.Adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obrono.glock.R;

import java.util.ArrayList;

public class CustomSpinnerAdapter extends ArrayAdapter<String> {

	private Activity mContext;
	private Resources res;

	private int colorResId;

	/**
	 * Used by the two-argument constructor when no colour resource is passed.
	 */
	private static final int DEFAULT_COLOR = R.color.textview_color_primary;

	public CustomSpinnerAdapter(Activity context, ArrayList<String> objects) {
		this(context, objects, DEFAULT_COLOR);
	}

	/**
	 * colorResId is a colour resource id, resolved through the activity's Resources each time the
	 * closed view is drawn; it has no effect on drop-down rows.
	 */
	public CustomSpinnerAdapter(Activity context, ArrayList<String> objects,
			int colorResId) {
		super(context, android.R.layout.simple_list_item_1, objects);
		this.mContext = context;

		res = mContext.getResources();

		this.colorResId = colorResId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base adapter inflates or reuses the simple_list_item_1 TextView, so the cast holds;
		// the styling is reapplied on every call because convertView may be a recycled row.
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setTextSize(15);
		view.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		// Keeps the selected item on one line so long names don't grow the closed spinner's
		// height.
		view.setSingleLine();
		view.setTextColor(res.getColor(colorResId));
		return view;
	}

	// Affects the rows of the opened drop-down list
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getDropDownView(position, convertView,
				parent);
		view.setTextSize(15);
		view.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		view.setBackgroundResource(R.drawable.textview_selector);
		// Drop-down rows always use the secondary colour, whatever colorResId was given.
		view.setTextColor(res.getColor(R.color.textview_color_secondary));
		return view;
	}
}
