/*
 * Application subclass that initializes Fresco with the pipeline config from
 * ImagePipelineConfigFactory, and only then creates the FrescoUtils instance with loading, error
 * and retry drawables.
 */
package com.ts.frescouse;

import android.app.Application;

import com.example.frescouse.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.ts.frescouse.config.ImagePipelineConfigFactory;
import com.ts.frescouse.utils.FrescoUtils;

public class FrescoAPP extends Application {
    /**
     * Public field assigned once in onCreate; it is null before that.
     */
    public FrescoUtils fbitmap;
    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this, ImagePipelineConfigFactory.getImagePipelineConfig(this));
        fbitmap = FrescoUtils.getInstance(this,R.drawable.loading,R.drawable.error,R.drawable.retry);
    }
}
