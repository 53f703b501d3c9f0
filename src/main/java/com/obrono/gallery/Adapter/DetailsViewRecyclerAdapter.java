/*
 * Shows a list of name/value detail rows in a RecyclerView, inflating one row layout that holds
 * three alternative value views. On each bind, the row's name decides which of these shows the
 * value. The data is replaced wholesale through refreshDataSet, which also triggers a full redraw.
 */
package com.obrono.gallery.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrono.gallery.Entity.DetailsItemModel;
import com.obrono.glock.R;

import java.util.ArrayList;

public class DetailsViewRecyclerAdapter extends RecyclerView.Adapter<DetailsViewRecyclerAdapter.ViewHolder> {

    /**
     * Holds the name view plus three value views, of which onBindViewHolder makes exactly one
     * visible per row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView mItemName;
        TextView mItemDesc;
        TextView mItemDescNormalTV;
        TextView mItemDescNormalMultiLine;

        public ViewHolder(View v) {

            super(v);
            mItemName = (TextView) v.findViewById(R.id.details_name);
            mItemDesc = (TextView) v.findViewById(R.id.details_value);
            mItemDescNormalTV = (TextView) v.findViewById(R.id.tv_details_value);
            mItemDescNormalMultiLine = (TextView) v.findViewById(R.id.tv_details_value_multiline);

        }
    }

    /**
     * Starts as an empty list so getItemCount returns 0 before the first refreshDataSet call.
     */
    private ArrayList<DetailsItemModel> mDataset = new ArrayList<>();
    private Context mContext;

    /**
     * The context is kept only to look up the label strings that onBindViewHolder compares row
     * names against.
     */
    public DetailsViewRecyclerAdapter(Context oContext) {

        mContext = oContext;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.details_view_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    /**
     * After the first call the adapter holds the caller's own list, so passing a different list
     * later empties the earlier one. Passing the same list again skips the clear and only redraws.
     * The argument must not be null, because getItemCount calls size on it.
     */
    public void refreshDataSet(ArrayList<DetailsItemModel> oDataSet) {

        if (mDataset != oDataSet) {
            mDataset.clear();
        }
        mDataset = oDataSet;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        DetailsItemModel mItem = mDataset.get(position);
        // All three value views are hidden first because holders are recycled; otherwise a view
        // shown for an earlier row would stay visible.
        holder.mItemDesc.setVisibility(View.GONE);
        holder.mItemDescNormalTV.setVisibility(View.GONE);
        holder.mItemDescNormalMultiLine.setVisibility(View.GONE);
        holder.mItemName.setText(mItem.getItemName());

        // Rows are told apart by comparing their name with localized strings. A row named with the
        // details_name string uses the single-line view, a row named with details_path uses the
        // multi-line view, and any other row, such as a size entry, uses details_value.
        if (mItem.getItemName().equals(mContext.getString(R.string.details_name))) {

            holder.mItemDescNormalTV.setVisibility(View.VISIBLE);
            holder.mItemDescNormalTV.setText(mItem.getItemValue());



        } else if (mItem.getItemName().equals(mContext.getString(R.string.details_path))) {


            holder.mItemDescNormalMultiLine.setVisibility(View.VISIBLE);
            holder.mItemDescNormalMultiLine.setText(mItem.getItemValue());



        } else {

            holder.mItemDesc.setVisibility(View.VISIBLE);
            holder.mItemDesc.setText(mItem.getItemValue());



        }
    }

    @Override
    public int getItemCount() {

        return mDataset.size();
    }
}
