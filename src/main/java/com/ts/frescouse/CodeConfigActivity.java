/*
 * Demo screen where each button loads the same remote image into one of five drawee views through
 * a different fbitmap display call, varying the overlay, retry and shape arguments. initView binds
 * the views and registers six buttons with click, and onClick picks the action from the clicked
 * view's id.
 */
package com.ts.frescouse;

import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.example.frescouse.R;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

public class CodeConfigActivity extends BaseActivity {
    SimpleDraweeView draweeView;
    SimpleDraweeView draweeView2;
    SimpleDraweeView draweeView3;
    SimpleDraweeView draweeView4;
    SimpleDraweeView draweeView5;
    @Override
    public int layout() {
        return R.layout.act_code_config;
    }

    @Override
    public void initView() {
        draweeView = (SimpleDraweeView) find(R.id.my_image_view);
        draweeView2 = (SimpleDraweeView) find(R.id.my_image_view2);
        draweeView3 = (SimpleDraweeView) find(R.id.my_image_view3);
        draweeView4 = (SimpleDraweeView) find(R.id.my_image_view4);
        draweeView5 = (SimpleDraweeView) find(R.id.my_image_view5);
        click(R.id.btn_load);
        click(R.id.btn_change);
        click(R.id.btn_load2);
        click(R.id.btn_load3);
        click(R.id.btn_load4);
        click(R.id.btn_load5);
    }

    @Override
    public void onClick(View v) {
        // The base handler runs before the id chain; a click whose id matches none of the six
        // buttons does nothing further here.
        super.onClick(v);
        if (v.getId() == R.id.btn_load){
            fbitmap.display(draweeView,"http://img1.mydrivers.com/img/20130518/b38e1a36b28c47b8bdd81d2fb1792ef8.jpg");
        }else if (v.getId() == R.id.btn_change){
            //修改成浮层
            GenericDraweeHierarchy hierarchy = fbitmap.getBuilder()
                    .setOverlay(ContextCompat.getDrawable(this, R.drawable.overlay_image))
                    .build();
            // The hierarchy is built from fbitmap's builder with an overlay drawable added, and it
            // replaces draweeView's whole hierarchy, which is why the URI has to be set again
            // right after.
            draweeView.setHierarchy(hierarchy);
            //需要重新设置图片
            draweeView.setImageURI(Uri.parse("http://img1.mydrivers.com/img/20130518/b38e1a36b28c47b8bdd81d2fb1792ef8.jpg"));
        }else if (v.getId() == R.id.btn_load2){
            fbitmap.displayRetry(draweeView2, "http://img1.mydrivers.com/im/20130518/b38e1a36b28c47b8bdd81d2fb1792ef8.jpg",0);
        }else if (v.getId() == R.id.btn_load3){
            //设置带颜色的边框
            fbitmap.displayCircle(draweeView3, "http://img1.mydrivers.com/img/20130518/b38e1a36b28c47b8bdd81d2fb1792ef8.jpg",
                    0x77FFFFFF,4);
        }
        else if (v.getId() == R.id.btn_load4){
            fbitmap.displayRound(draweeView4, "http://img1.mydrivers.com/img/20130518/b38e1a36b28c47b8bdd81d2fb1792ef8.jpg",14);

        }

        else if (v.getId() == R.id.btn_load5){
            // This is the longer displayRound overload; the arguments after 14 are passed through
            // unchanged, so their meaning is set by that method, not here.
            fbitmap.displayRound(draweeView5, "http://img1.mydrivers.com/img/20130518/b38e1a36b28c47b8bdd81d2fb1792ef8.jpg",14,0,28,0,0xFFFFFFFF,4);

        }
    }
}
