package com.ixvivel.bsxw.utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Row holder of CommonAdapter: inflates the row once, keeps it as the row's tag and remembers the
 * views found in it.
 */
public class ViewHolder {
    private final SparseArray<View> mViews;
    private final View mConvertView;
    private int mPosition;

    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.mViews = new SparseArray<View>();
        this.mPosition = position;
        // Inflating against the parent but not attaching it gives the row the parent's layout
        // params; the list attaches it itself.
        this.mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag is how get() finds this holder again when the row is recycled.
        mConvertView.setTag(this);
    }

    /**
     * The holder of a recycled row, or a new row when there is none to recycle.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        // A recycled row whose tag is not a ViewHolder is replaced by a fresh row, so the cast
        // below cannot fail.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            return new ViewHolder(context, parent, layoutId, position);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // A recycled row now shows a different item, so its position must be updated.
        holder.mPosition = position;
        return holder;
    }

    /**
     * The view with this id in the row.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        // Lookups are cached per id. The id must exist in the row layout: otherwise null is
        // returned and setText or click throws.
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // Unchecked: asking for the wrong view type throws ClassCastException at the caller.
        return (T) view;
    }

    public ViewHolder setText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    public ViewHolder click(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public int getPosition() {
        return mPosition;
    }
}
