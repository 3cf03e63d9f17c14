/*
 * Builds one filter item from the view_theme_item layout and shows the filter's name. It starts
 * unchecked. As an Observer it is told of each choice in the row, and checks itself only when the
 * chosen name equals its own.
 */
package com.ixvivel.bsxw.view.record;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivel.bsxw.R;
import com.ixvivel.bsxw.bean.record.VideoFilter;

import java.util.Observable;
import java.util.Observer;

/**
 * One filter of the preview screen's filter row: its icon and name, marked as selected when the row
 * (ThemeGroupLayout.mObservable) names this filter.
 */
public class ThemeView extends FrameLayout implements Observer {
    private final VideoFilter mFilter;
    private final ImageView mIcon;
    private final View mSelected;
    private final TextView mTitle;

    public ThemeView(Context context, VideoFilter filter) {
        super(context);
        this.mFilter = filter;
        LayoutInflater.from(context).inflate(R.layout.view_theme_item, this);
        mIcon = (ImageView) findViewById(R.id.icon);
        mSelected = findViewById(R.id.selected);
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText(filter.getFilterName());
        setChecked(false);
    }

    public ImageView getIcon() {
        return mIcon;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Any data that is not a string equal to this filter's name, null included, unchecks the
        // item, so choosing another filter clears this one.
        setChecked(mFilter.getFilterName().equals(data));
    }

    private void setChecked(boolean checked) {
        mSelected.setVisibility(checked ? View.VISIBLE : View.GONE);
        mTitle.setSelected(checked);
        // A colour of 0 is fully transparent, which removes the selected background.
        mTitle.setBackgroundColor(checked ? getResources().getColor(R.color.camera_theme_selected_bgcolor) : 0);
    }
}
