/*
 * Shows Fresco drawee views configured in XML. layout() returns the layout resource and initView()
 * looks up eleven SimpleDraweeView fields, so no image request starts until the load button is
 * tapped. In code, ten views get only a URI; the last gets a controller with tap-to-retry.
 */
package com.ts.frescouse;

import android.net.Uri;
import android.view.View;

import com.example.frescouse.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Fresco 使用xml配置
 */
public class XmlConfigActivity extends BaseActivity {

    /**
     * One view per layout id, assigned in initView(); each stays null until then, so the click
     * handler relies on initView() having run first.
     */
    SimpleDraweeView dvProgressBar,
            dvViewAspectRatio,
            dvOverlayImage,
            dvFailureImage,
            dvPressedStateOverlayImage,
            dvRoundAsCircle,
            dvRoundedCornerRadius,
            dvRoundedCornerRadius2,
            dvRoundWithOverlayColor,
            dvRoundingBorder,
            dvRetryImage;

    @Override
    public int layout() {
        return R.layout.act_xml_config;
    }

    @Override
    public void initView() {

        // Ids run from my_image_view to my_image_view10 in field order, and each result is cast,
        // so every id must be a SimpleDraweeView or the cast throws.
        dvProgressBar = (SimpleDraweeView) find(R.id.my_image_view);
        dvViewAspectRatio = (SimpleDraweeView) find(R.id.my_image_view1);
        dvOverlayImage = (SimpleDraweeView) find(R.id.my_image_view2);
        dvFailureImage = (SimpleDraweeView) find(R.id.my_image_view3);
        dvPressedStateOverlayImage = (SimpleDraweeView) find(R.id.my_image_view4);
        dvRoundAsCircle = (SimpleDraweeView) find(R.id.my_image_view5);
        dvRoundedCornerRadius = (SimpleDraweeView) find(R.id.my_image_view6);
        dvRoundedCornerRadius2 = (SimpleDraweeView) find(R.id.my_image_view7);
        dvRoundWithOverlayColor = (SimpleDraweeView) find(R.id.my_image_view8);
        dvRoundingBorder = (SimpleDraweeView) find(R.id.my_image_view9);
        dvRetryImage = (SimpleDraweeView) find(R.id.my_image_view10);

        find(R.id.btn_load).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This parsed URI is shared by every view except the failure and retry ones.
                Uri uri = Uri.parse("http://img1.mydrivers.com/img/20130518/b38e1a36b28c47b8bdd81d2fb1792ef8.jpg");

                dvProgressBar.setImageURI(uri);
                dvViewAspectRatio.setImageURI(uri);

                dvOverlayImage.setImageURI(uri);

                // A separate URI whose path differs from the one above, given only to the failure
                // view.
                Uri fail = Uri.parse("http://img1.mydrivers.com/20130518/b38e1a36b28c47b8bdd81d2fb1792ef8.jpg");
                dvFailureImage.setImageURI(fail);

                dvPressedStateOverlayImage.setImageURI(uri);
                dvRoundAsCircle.setImageURI(uri);
                dvRoundedCornerRadius.setImageURI(uri);
                dvRoundedCornerRadius2.setImageURI(uri);
                dvRoundWithOverlayColor.setImageURI(uri);
                dvRoundingBorder.setImageURI(uri);

                Uri retry = Uri.parse("http://img1.mydrivers.com/20130518/b38e1a36b28c47b8bdd81d2fb1792ef8.jpg");
                // Passing the view's current controller as the old one lets Fresco reuse it on
                // repeated clicks instead of building a fresh one each time.
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(retry)
                        .setTapToRetryEnabled(true)
                        .setOldController(dvRetryImage.getController())
                        .build();
                dvRetryImage.setController(controller);

            }
        });
    }
}
