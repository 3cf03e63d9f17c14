/*
 * Adapts a list of image urls to a list or grid view. Each position's item is its url and its id
 * is the position itself. getView inflates the item layout chosen by the constructor only when no
 * recycled view is offered, then hands the view and its url to the shared FrescoUtils.
 * GridViewAdapter keeps all of this and changes only the layout.
 */
package com.ts.frescouse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.example.frescouse.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ts.frescouse.utils.FrescoUtils;

import java.util.List;

/**
 * One image row per url, loaded through the shared FrescoUtils.
 */
public class ListViewAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<String> urls;
    private final FrescoUtils fbitmap;
    private final int layoutId;

    public ListViewAdapter(Context context, List<String> urls, FrescoUtils fbitmap) {
        this(context, urls, fbitmap, R.layout.adapter_image_list);
    }

    /**
     * The same adapter with another item layout (GridViewAdapter's cells).
     */
    protected ListViewAdapter(Context context, List<String> urls, FrescoUtils fbitmap, int layoutId) {
        // The inflater comes from the context given here, so the item views take that context's
        // theme.
        this.inflater = LayoutInflater.from(context);
        // The list is kept by reference, not copied. getCount and getItem read it as it is at each
        // call.
        this.urls = urls;
        this.fbitmap = fbitmap;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public String getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled convertView is cast without checking, so the root of every layout passed in must
     * be a SimpleDraweeView, or the cast throws.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // the item layout is the image view itself
        SimpleDraweeView draweeView = (SimpleDraweeView) (convertView != null ? convertView
                : inflater.inflate(layoutId, parent, false));
        // This runs for new and recycled views alike, so each returned view is handed the url of
        // its current position.
        fbitmap.display(draweeView, getItem(position));
        return draweeView;
    }
}
