package com.ixvivel.bsxw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixvivel.bsxw.utils.ViewHolder;

import java.util.List;

/**
 * Adapter over a list of models, one row layout for all rows; subclasses fill a row in convert.
 * The adapter keeps the list it is given (callers change it and call notifyDataSetChanged); a null
 * list shows no rows.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mDatas;
    protected final int mLayoutId;

    public CommonAdapter(Context context, List<T> datas, int layoutId) {
        this.mContext = context;
        this.mDatas = datas;
        this.mLayoutId = layoutId;
    }

    /**
     * Shows this list from now on and refreshes the view.
     */
    public void setData(List<T> datas) {
        this.mDatas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        // Not null-guarded like getCount. With a null list the count is 0, so no item is asked
        // for.
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change whenever the list changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows may be recycled, so convert must set every view it touches or a row shows an older
        // item's values.
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mLayoutId, position);
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }

    /**
     * Fills one row for model at position; model may be null if the list holds nulls.
     */
    public abstract void convert(ViewHolder holder, T model, int position);
}
