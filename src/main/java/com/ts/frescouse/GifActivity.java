/*
 * Demo screen for animated images across two drawee views. The first button loads through
 * displayGif with its defaults. The second loads a GIF through an overload taking false and a
 * listener, and that listener enables and relabels the toggle button once an animatable arrives.
 * The toggle button then starts or stops that animation, reading it from draweeView2's controller,
 * so it has an effect only after the second load.
 */
package com.ts.frescouse;

import android.graphics.drawable.Animatable;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.example.frescouse.R;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

public class GifActivity extends BaseActivity {
    SimpleDraweeView draweeView;
    SimpleDraweeView draweeView2;
    Button btnStartAnim;
    @Override
    public int layout() {
        return R.layout.act_gif;
    }

    @Override
    public void initView() {
        draweeView = (SimpleDraweeView) find(R.id.my_image_view);
        draweeView2 = (SimpleDraweeView) find(R.id.my_image_view2);
        btnStartAnim = (Button) find(R.id.btn_start_anim);
        click(R.id.btn_load);
        click(R.id.btn_load2);
        click(btnStartAnim);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_load){
            fbitmap.displayGif(draweeView,"http://g.hiphotos.baidu.com/zhidao/wh%3D600%2C800/sign=8761ab575b82b2b7a7ca31c2019de7d7/622762d0f703918f86c90e99533d269759eec44c.jpg");
        }else if (v.getId() == R.id.btn_load2){
            ControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(
                        String id,
                        @Nullable ImageInfo imageInfo,
                        @Nullable Animatable anim) {
                    // anim is null for a still image, so only an animated result enables the
                    // toggle button.
                    if (anim != null) {
                        btnStartAnim.setEnabled(true);
                        btnStartAnim.setText("开始动画");
                    }
                }

                @Override
                public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
                    Log.d("loadimage", "Intermediate image received");
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    // A failure is only logged; the toggle button keeps its state.
                    Log.e("loadimage", String.format("Error loading %s", id));
                    throwable.printStackTrace();
                }
            };
            fbitmap.displayGif(draweeView2,"http://img4.duitang.com/uploads/item/201206/19/20120619164039_dGskk.gif",false,controllerListener);

        }else if (v.getId() == R.id.btn_start_anim){
            Animatable animatable = draweeView2.getController().getAnimatable();
            // A null animatable leaves everything as is. Otherwise the running state decides: a
            // running animation is stopped and the label offers start again, and a stopped one is
            // started and the label offers stop.
            if (animatable != null) {
                if (animatable.isRunning()) {
                    animatable.stop();
                    btnStartAnim.setText("开始动画");
                } else {
                    animatable.start();
                    btnStartAnim.setText("停止动画");
                }
            }
        }
    }
}
