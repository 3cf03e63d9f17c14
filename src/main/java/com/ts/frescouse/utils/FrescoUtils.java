/*
 * Wraps Fresco image loading in one shared object created by getInstance(), which stores a context
 * and three default drawable resource ids. getBuilder() supplies the default placeholder and
 * failure images, and most display methods extend it with retry, progress or rounding layers
 * before installing a hierarchy. Where both are set, the hierarchy goes in before the controller.
 * Many overloads only forward to a fuller variant with 0, null or a default. A resource id of 0
 * means no image, and a null uri string is parsed as an empty one. The clear methods act on the
 * global image pipeline.
 */
package com.ts.frescouse.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ts.frescouse.view.CircleImageDrawable;

/**
 * 封装Fresco
 */

public class FrescoUtils {


  /**
   * Default drawable resource ids, fixed by the first getInstance() call; 0 disables the matching
   * image.
   */
  private int defaultLoadingImage;
  private int defaultFailureImage;
  private int defaultRetryImage;
  /**
   * Kept for drawable and resource lookups by every display method.
   */
  private Context context;

  private FrescoUtils(Context context, int defaultLoadingImage, int defaultFailureImage,
      int defaultRetryImage) {
    this.context = context;
    this.defaultLoadingImage = defaultLoadingImage;
    this.defaultFailureImage = defaultFailureImage;
    this.defaultRetryImage = defaultRetryImage;
  }

  /**
   * volatile so the double-checked read in getInstance() sees a fully built object written by
   * another thread.
   */
  private volatile static FrescoUtils instance = null;

  public static FrescoUtils getInstance(Context context, int defaultLoadingImage,
      int defaultFailureImage, int defaultRetryImage) {
    // Reading the field into a local avoids a second volatile read on the fast path. The arguments
    // only matter on the first call; later calls return the existing instance and ignore them.
    FrescoUtils fUtils = FrescoUtils.instance;
    if (fUtils == null) {
      synchronized (FrescoUtils.class) {
        // Rechecked under the class lock because another thread may have created the instance
        // between the first check and taking the lock.
        fUtils = FrescoUtils.instance;
        if (fUtils == null) {
          fUtils = new FrescoUtils(context, defaultLoadingImage, defaultFailureImage,
              defaultRetryImage);
          FrescoUtils.instance = fUtils;
        }
      }
    }
    return fUtils;
  }

  public void display(SimpleDraweeView draweeView, String uri, int loadingImage, int failureImage,
      int retryImage, ControllerListener<ImageInfo> listener, Drawable progressDrawable,
      boolean isAutoPlay) {

    // Most general variant. It ignores the getInstance() defaults, skips a null listener or
    // progress drawable, and treats a 0 id as no image. A non-zero retryImage both enables
    // tap-to-retry and supplies the retry image.
    Drawable loadingDrawable = null;
    if (loadingImage != 0) {
      loadingDrawable = ContextCompat.getDrawable(context, loadingImage);
    }
    Drawable failureDrawable = null;
    if (failureImage != 0) {
      failureDrawable = ContextCompat.getDrawable(context, failureImage);
    }

    // A null uri becomes an empty string because Uri.parse cannot take null.
    PipelineDraweeControllerBuilder pcBuilder = (PipelineDraweeControllerBuilder) Fresco
        .newDraweeControllerBuilder()
        .setUri(Uri.parse(uri == null ? "" : uri))
        .setAutoPlayAnimations(isAutoPlay);

    GenericDraweeHierarchyBuilder builder =
        new GenericDraweeHierarchyBuilder(context.getResources());
    builder
        .setFadeDuration(100)
        .setFailureImage(failureDrawable, ScalingUtils.ScaleType.FOCUS_CROP)
        .setPlaceholderImage(loadingDrawable, ScalingUtils.ScaleType.FOCUS_CROP);
    if (retryImage != 0) {
      // Only on this path is the view's old controller handed over for reuse.
      pcBuilder.setTapToRetryEnabled(true).setOldController(draweeView.getController());
      builder.setRetryImage(ContextCompat.getDrawable(context, retryImage),
          ScalingUtils.ScaleType.FOCUS_CROP);
    }
    if (listener != null) {
      pcBuilder.setControllerListener(listener);
    }
    if (progressDrawable != null) {
      builder.setProgressBarImage(progressDrawable);
    }
    draweeView.setHierarchy(builder.build());
    DraweeController controller = pcBuilder.build();
    draweeView.setController(controller);
  }

  /**
   * 展示式样
   * @param draweeView
   * @param uri 展示的图片Uri
   */
  public void displayDefault(SimpleDraweeView draweeView, String uri) {
    // Leaves the view's current hierarchy untouched, so the placeholder and failure images are
    // whatever the view already has.
    Uri u = Uri.parse(uri == null ? "" : uri);
    draweeView.setImageURI(u);
  }

  /**
   * 生成默认的构建Hierarchy，默认加载的图片和错误图片，使用loadingImage和failureImage值为0的不显示
   * @return
   */
  public GenericDraweeHierarchyBuilder getBuilder() {

    Drawable loadingDrawable = null;
    if (defaultLoadingImage != 0) {
      loadingDrawable = ContextCompat.getDrawable(context, defaultLoadingImage);
    }
    Drawable failureDrawable = null;
    if (defaultFailureImage != 0) {
      failureDrawable = ContextCompat.getDrawable(context, defaultFailureImage);
    }

    // A new builder is made on every call, so callers can chain extra setters without affecting
    // other calls; a null drawable leaves that layer empty.
    GenericDraweeHierarchyBuilder builder =
        new GenericDraweeHierarchyBuilder(context.getResources());
    // The 100 ms fade and FOCUS_CROP scaling are shared by every method built on this builder.
    builder
        .setFadeDuration(100)
        .setFailureImage(failureDrawable, ScalingUtils.ScaleType.FOCUS_CROP)
        .setPlaceholderImage(loadingDrawable, ScalingUtils.ScaleType.FOCUS_CROP);
    return builder;
  }

  /**
   * 使用默认的构建Hierarchy加载一张图
   * @param draweeView
   * @param uri
   */
  public void display(SimpleDraweeView draweeView, String uri) {
    // Same result as the four-argument display with 0 for both ids: default images only.
    GenericDraweeHierarchy hierarchy = getBuilder().build();

    draweeView.setHierarchy(hierarchy);

    draweeView.setImageURI(Uri.parse(uri == null ? "" : uri));

  }

  /**
   * 显示带有默认错误图的图片
   * 
   * @param draweeView
   * @param uri
   * @param loadingImage （占位图）
   */
  public void displayDefaultFailure(SimpleDraweeView draweeView, String uri, int loadingImage) {
    // Passing 0 for failure keeps the default failure image from getBuilder() rather than removing
    // it.
    display(draweeView, uri, loadingImage, 0);
  }

  /**
   * 显示带有默认加载图的图片
   * 
   * @param draweeView
   * @param uri
   * @param failureImage （错误符）
   */
  public void displayDefaultLoad(SimpleDraweeView draweeView, String uri, int failureImage) {
    // Passing 0 for loading keeps the default placeholder from getBuilder().
    display(draweeView, uri, 0, failureImage);
  }

  /**
   * 显示不使用默认图片显示加载和加载失败
   * 
   * @param draweeView
   * @param uri
   * @param loadingImage （占位图）
   * @param failureImage （错误符）
   */
  public void display(SimpleDraweeView draweeView, String uri, int loadingImage, int failureImage) {

    GenericDraweeHierarchy hierarchy = getBuilder().build();
    // Starts from the defaults, so a 0 argument keeps the default image. For example,
    // displayDefaultFailure(v, u, R.drawable.x) shows x as the placeholder and the default failure
    // image. The placeholder is set by resource id, while the failure image is resolved to a
    // Drawable first.
    if (loadingImage != 0) {
      hierarchy.setPlaceholderImage(loadingImage);
    }
    if (failureImage != 0) {
      hierarchy.setFailureImage(ContextCompat.getDrawable(context, failureImage));
    }
    draweeView.setHierarchy(hierarchy);
    draweeView.setImageURI(Uri.parse(uri == null ? "" : uri));
  }

  public void displayRetry(SimpleDraweeView draweeView, String uri) {
    // 0 means fall back to defaultRetryImage, or to a plain display if that is also 0.
    displayRetry(draweeView, uri, 0);
  }

  /**
   * 显示带有重试功能的图片
   *
   * @param draweeView
   * @param uri
   * @param retryImage 重试图，为0时使用默认重试图
   */
  public void displayRetry(SimpleDraweeView draweeView, String uri, int retryImage) {

    // Precedence is the explicit retryImage, then defaultRetryImage, then no retry. For example,
    // with both at 0 the call reduces to display(view, uri).
    if (retryImage != 0) {
      DraweeController controller = Fresco.newDraweeControllerBuilder()
          .setUri(Uri.parse(uri == null ? "" : uri))
          .setTapToRetryEnabled(true)
          .setOldController(draweeView.getController())
          .build();

      // The retry image is layered on top of the default placeholder and failure images.
      draweeView.setHierarchy(getBuilder()
          .setRetryImage(ContextCompat.getDrawable(context, retryImage),
            ScalingUtils.ScaleType.FOCUS_CROP)
          .build());

      draweeView.setController(controller);

    } else if (defaultRetryImage != 0) {
      DraweeController controller = Fresco.newDraweeControllerBuilder()
          .setUri(Uri.parse(uri == null ? "" : uri))
          .setTapToRetryEnabled(true)
          .setOldController(draweeView.getController())
          .build();

      draweeView.setHierarchy(getBuilder()
          .setRetryImage(ContextCompat.getDrawable(context, defaultRetryImage),
            ScalingUtils.ScaleType.FOCUS_CROP)
          .build());

      draweeView.setController(controller);

    } else {
      // No retry image is available, so tap-to-retry stays off.
      display(draweeView, uri);
    }
  }

  /**
   * 带有监听的图片
   * @param draweeView
   * @param uri
   * @param listener
   */
  public void displayWithListener(SimpleDraweeView draweeView, String uri,
      ControllerListener<ImageInfo> listener) {

    // Default images plus a listener for the controller's load events. The uri string goes to the
    // builder's String overload without the empty-string substitution used elsewhere.
    draweeView.setHierarchy(getBuilder().build());
    DraweeController controller = ((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder().setUri(uri)
        .setOldController(draweeView.getController()))
        .setControllerListener(listener)
        .build();
    draweeView.setController(controller);

  }

  /**
   * 显示带有进度条图片
   * @param draweeView
   * @param uri
   * @param drawable 进度条样式
   */
  public void displayWithProgress(SimpleDraweeView draweeView, String uri, Drawable drawable) {

    // A null drawable falls back to a new ProgressBarDrawable, the library's stock progress bar.
    GenericDraweeHierarchy hierarchy = getBuilder()
        .setProgressBarImage(drawable == null ? new ProgressBarDrawable() : drawable)
        .build();

    draweeView.setHierarchy(hierarchy);
    draweeView.setImageURI(Uri.parse(uri == null ? "" : uri));

  }


  /**
   * 显示带有系统进度条图片
   * 
   * @param draweeView
   * @param uri
   * 
   */
  public void displayWithProgress(SimpleDraweeView draweeView, String uri) {

    displayWithProgress(draweeView, uri, null);
  }


  /**
   * 显示渐进式JPEG
   * @param draweeView
   * @param uri
   */
  public void displayJPEGProgressive(SimpleDraweeView draweeView, String uri) {

    // Only the controller changes, so the view keeps its current hierarchy. Progressive rendering
    // lets the pipeline show partial JPEG scans as they arrive.
    Uri u = Uri.parse(uri == null ? "" : uri);
    ImageRequest request =
        ImageRequestBuilder.newBuilderWithSource(u).setProgressiveRenderingEnabled(true).build();
    PipelineDraweeController controller =
        (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
            .setImageRequest(request)
            .setOldController(draweeView.getController())
            .build();
    draweeView.setController(controller);
  }

  /**
   * 圆圈图片
   * @param draweeView
   * @param uri
   */
  public void displayCircle(SimpleDraweeView draweeView, String uri, int borderColor, float borderWidth) {

    // A borderWidth of 0 or less means no border, which the two-argument overload relies on by
    // passing 0f.
    RoundingParams params = RoundingParams.asCircle();
    if (borderWidth > 0) {
      params.setBorder(borderColor, borderWidth);
    }
    GenericDraweeHierarchy hierarchy = getBuilder().setRoundingParams(params).build();

    draweeView.setHierarchy(hierarchy);
    draweeView.setImageURI(Uri.parse(uri == null ? "" : uri));

  }

  public void displayCircle(SimpleDraweeView draweeView, String uri) {
    displayCircle(draweeView, uri, 0, 0f);
  }

  public void displayCircle(SimpleDraweeView draweeView, String uri, int borderColor, float borderWidth,
      int loadingImage) {

    RoundingParams params = RoundingParams.asCircle();
    if (borderWidth > 0) {
      params.setBorder(borderColor, borderWidth);
    }

    Drawable loadingDrawable = null;
    if (loadingImage != 0) {
      loadingDrawable = ContextCompat.getDrawable(context, loadingImage);
    }

    // Built from a fresh builder rather than getBuilder(), so no failure image is set and the
    // default placeholder is not applied.
    GenericDraweeHierarchyBuilder builder =
        new GenericDraweeHierarchyBuilder(context.getResources());
    builder.setFadeDuration(100)
        .setPlaceholderImage(loadingDrawable, ScalingUtils.ScaleType.FOCUS_CROP)
        .setRoundingParams(params);

    draweeView.setHierarchy(builder.build());
    draweeView.setImageURI(Uri.parse(uri == null ? "" : uri));

  }

  public void displayCircle(SimpleDraweeView draweeView, String uri, int borderColor, float borderWidth,
      int loadingImage, int failureImage) {

    RoundingParams params = RoundingParams.asCircle();
    if (borderWidth > 0) {
      params.setBorder(borderColor, borderWidth);
    }

    Drawable loadingDrawable = null;
    if (loadingImage != 0) {
      loadingDrawable = ContextCompat.getDrawable(context, loadingImage);
    }
    Drawable failureDrawable = null;
    if (failureImage != 0) {
      failureDrawable = ContextCompat.getDrawable(context, failureImage);
    }

    GenericDraweeHierarchyBuilder builder =
        new GenericDraweeHierarchyBuilder(context.getResources());
    // The failure drawable is cast to BitmapDrawable to hand its bitmap to CircleImageDrawable, so
    // failureImage must name a bitmap resource or the cast throws ClassCastException.
    builder.setFadeDuration(100)
        .setPlaceholderImage(loadingDrawable, ScalingUtils.ScaleType.FOCUS_CROP)
        .setFailureImage(failureDrawable == null ? null
                : new CircleImageDrawable(((BitmapDrawable) failureDrawable).getBitmap()),
            ScalingUtils.ScaleType.FOCUS_CROP)
        .setRoundingParams(params);

    draweeView.setHierarchy(builder.build());
    draweeView.setImageURI(Uri.parse(uri == null ? "" : uri));

  }

  /**
   * @param draweeView
   * @param uri
   * @param topLeft 左上
   * @param topRight 右上
   * @param bottomRight 右下
   * @param bottomLeft 左下
   * @param borderColor 边框颜色
   * @param borderWidth 边框宽度
   */
  public void displayRound(SimpleDraweeView draweeView, String uri, float topLeft, float topRight,
      float bottomRight, float bottomLeft, int borderColor, float borderWidth) {

    // Radii go clockwise from top-left, matching the argument order of fromCornersRadii.
    RoundingParams roundingParams =
        RoundingParams.fromCornersRadii(topLeft, topRight, bottomRight, bottomLeft);
    if (borderWidth > 0) {
      roundingParams.setBorder(borderColor, borderWidth);
    }
    GenericDraweeHierarchy hierarchy = getBuilder().setRoundingParams(roundingParams).build();
    draweeView.setHierarchy(hierarchy);
    draweeView.setImageURI(Uri.parse(uri == null ? "" : uri));
  }

  public void displayRound(SimpleDraweeView draweeView, String uri, float topLeft, float topRight,
      float bottomRight, float bottomLeft) {
    displayRound(draweeView, uri, topLeft, topRight, bottomRight, bottomLeft, 0, 0f);
  }

  /**
   * 显示圆角矩形
   * @param draweeView
   * @param uri
   * @param Radii 圆角半径
   * @param borderColor 边框颜色
   * @param borderWidth 边框宽度
   */
  public void displayRound(SimpleDraweeView draweeView, String uri, float Radii, int borderColor,
      float borderWidth) {
    // For example, displayRound(v, u, 8f, c, 2f) calls the full variant with 8f for all four
    // corners and a 2f border of colour c.
    displayRound(draweeView, uri, Radii, Radii, Radii, Radii, borderColor, borderWidth);
  }

  public void displayRound(SimpleDraweeView draweeView, String uri, float Radii) {
    // No border, because width 0f fails the greater-than-zero check.
    displayRound(draweeView, uri, Radii, Radii, Radii, Radii, 0, 0f);
  }


  /**
   * 显示Gif图片
   * 
   * @param draweeView
   * @param uri
   * @param isAutoPlay 是否自动播放
   */
  public void displayGif(SimpleDraweeView draweeView, String uri, boolean isAutoPlay,
      ControllerListener<ImageInfo> listener) {

    // Only the controller is replaced, so the hierarchy stays. isAutoPlay decides whether an
    // animated image starts playing once loaded.
    Uri u = Uri.parse(uri == null ? "" : uri);
    PipelineDraweeControllerBuilder pcBuilder =
        (PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
            .setUri(u)
            .setAutoPlayAnimations(isAutoPlay);
    if (listener != null) {
      pcBuilder.setControllerListener(listener);
    }

    DraweeController controller = pcBuilder.build();
    draweeView.setController(controller);
  }

  public void displayGif(SimpleDraweeView draweeView, String uri, boolean isAutoPlay) {
    displayGif(draweeView, uri, isAutoPlay, null);
  }

  public void displayGif(SimpleDraweeView draweeView, String uri) {
    // Defaults to autoplay with no listener.
    displayGif(draweeView, uri, true);
  }


  // *********清空Fresco缓存

  public void clearMemoryCaches() {
    // Memory caches only; disk entries stay, so a later load may still be served from disk.
    ImagePipeline imagePipeline = Fresco.getImagePipeline();
    imagePipeline.clearMemoryCaches();
  }

  public void clearDiskCaches() {
    ImagePipeline imagePipeline = Fresco.getImagePipeline();
    imagePipeline.clearDiskCaches();
  }

  public void clearAllCaches() {
    ImagePipeline imagePipeline = Fresco.getImagePipeline();
    // clearCaches empties both the memory and disk caches.
    imagePipeline.clearCaches();
  }

  public void clearMemoryCaches(String uri) {
    ImagePipeline imagePipelineUri = Fresco.getImagePipeline();
    Uri u = Uri.parse(uri == null ? "" : uri);
    // Removes entries for this one Uri from memory only; a null uri is parsed as the empty Uri, as
    // in the display methods.
    imagePipelineUri.evictFromMemoryCache(u);
  }

  public void clearDiskCaches(String uri) {
    ImagePipeline imagePipelineUri = Fresco.getImagePipeline();
    Uri u = Uri.parse(uri == null ? "" : uri);
    // Removes entries for this one Uri from the disk cache only.
    imagePipelineUri.evictFromDiskCache(u);
  }

  public void clearAllCaches(String uri) {
    ImagePipeline imagePipelineUri = Fresco.getImagePipeline();
    Uri u = Uri.parse(uri == null ? "" : uri);
    // evictFromCache removes this Uri from both the memory and disk caches.
    imagePipelineUri.evictFromCache(u);
  }

}
