package com.ts.frescouse;

import android.content.Context;

import com.example.frescouse.R;
import com.ts.frescouse.utils.FrescoUtils;

import java.util.List;

/**
 * One image cell per url: the list's adapter with the grid's cell layout.
 */
public class GridViewAdapter extends ListViewAdapter {

    /**
     * Same urls and loading as the list; only the cell layout differs.
     */
    public GridViewAdapter(Context context, List<String> urls, FrescoUtils fbitmap) {
        super(context, urls, fbitmap, R.layout.adapter_image_grid);
    }
}
