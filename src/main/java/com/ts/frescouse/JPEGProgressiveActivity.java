/*
 * One-button screen that loads a progressive JPEG into a single drawee view via
 * fbitmap.displayJPEGProgressive. The listener is attached straight to the button instead of going
 * through click and onClick as the other screens do.
 */
package com.ts.frescouse;

import android.view.View;

import com.example.frescouse.R;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * JPEG渐进式加载
 */

public class JPEGProgressiveActivity extends BaseActivity {
    SimpleDraweeView draweeView;
    @Override
    public int layout() {
        return R.layout.act_jpeg_progressive;
    }

    @Override
    public void initView() {
        draweeView = (SimpleDraweeView) find(R.id.my_image_view);
        find(R.id.btn_load).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fbitmap.displayJPEGProgressive(draweeView,"http://pooyak.com/p/progjpeg/jpegload.cgi?o=3");
            }
        });
    }
}
