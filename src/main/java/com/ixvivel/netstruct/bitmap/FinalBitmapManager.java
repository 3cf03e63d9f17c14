/*
 * Keeps one shared, lazily built FinalBitmap image loader for each named image style, each with
 * its own disk cache folder, memory share, size limit and, for the circle and corner styles, a
 * displayer. getFinalBitmapManager returns one process-wide instance. It holds the application
 * context and size limits taken from the screen width when it is first built. getFinalBitmap
 * returns the stored loader for a key, or builds it through the matching init method, which also
 * stores it in the map. clearFinalBitmapManager closes the caches of the five known loaders and
 * drops the instance, so the next getFinalBitmapManager call builds a fresh one.
 */
package com.ixvivel.netstruct.bitmap;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import com.ixvivel.netstruct.bitmap.core.BitmapCommonUtils;
import com.ixvivel.netstruct.bitmap.display.CircleImgDisplayer;
import com.ixvivel.netstruct.bitmap.display.CornerImgDisplayer;

import java.util.HashMap;
import java.util.Map;

/**
 * 对FinalBitmap的统一管理器
 * 
 * 
 */
public class FinalBitmapManager {

    /**
     * The single shared instance, reset to null by clearFinalBitmapManager.
     */
    private static FinalBitmapManager instance;

    /**
     * Application context, so the manager and its loaders do not keep an Activity alive.
     */
    private Context mContext;

    /**
     * Loaders keyed by the IMG_ constants; only the init methods put entries here.
     */
    private Map<String, FinalBitmap> map;

    private int screenWidth;

    private int defaultWidth;

    private int halfScreenWidth;

    /**
     * Widths are read once from the display, e.g. a 1080 px wide screen gives screenWidth 1080,
     * defaultWidth 360 and halfScreenWidth 540; rotating the screen later does not change them.
     */
    private FinalBitmapManager(Context context) {
        mContext = context.getApplicationContext();
        map = new HashMap<String, FinalBitmap>();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        defaultWidth = (int) Math.floor(dm.widthPixels / 3);
        halfScreenWidth = (int) Math.floor(dm.widthPixels / 2);
    }

    /**
     * Only the context of the first call is used; later calls return the existing instance
     * whatever context they pass.
     */
    public static FinalBitmapManager getFinalBitmapManager(Context context) {
        if (instance == null) {
            instance = new FinalBitmapManager(context);
        }
        return instance;
    }

    /**
     * Removes each of the five known keys and closes its cache, then clears the singleton; a
     * caller still holding this object gets freshly built loaders from getFinalBitmap, since the
     * map is now empty of them.
     */
    public void clearFinalBitmapManager() {
        if (map != null) {
            FinalBitmap fb = map.remove(IMG_BIG);
            if (fb != null) {
                fb.closeCache();
            }
            fb = map.remove(IMG_CIRCLE);
            if (fb != null) {
                fb.closeCache();
            }
            fb = map.remove(IMG_LHT);
            if (fb != null) {
                fb.closeCache();
            }
            fb = map.remove(IMG_SMALL);
            if (fb != null) {
                fb.closeCache();
            }
            fb = map.remove(IMG_CORNER);
            if (fb != null) {
                fb.closeCache();
            }
        }
        if (instance != null) {
            instance = null;
        }
    }

    public FinalBitmap getFinalBitmap(String strBitmap) {
        FinalBitmap mFinalBitmap = null;
        // A loader already in the map is returned as is, so each style is configured only once per
        // manager.
        if (map != null && map.get(strBitmap) != null) {
            mFinalBitmap = map.get(strBitmap);
        } else if (IMG_BIG.equals(strBitmap)) {
            mFinalBitmap = initImgBig();
        } else if (IMG_SMALL.equals(strBitmap)) {
            mFinalBitmap = initImgSmall();
        } else if (IMG_LHT.equals(strBitmap)) {
            mFinalBitmap = initImgLht();
        } else if (IMG_CIRCLE.equals(strBitmap)) {
            mFinalBitmap = initImgCircle();
        } else if (IMG_CORNER.equals(strBitmap)) {
            mFinalBitmap = initImgCorner();
        } else {
            // Any key other than the five IMG_ constants is logged and yields null, so callers
            // must pass one of those constants.
            Log.e("FinalBitmapManager", "path error:=====>>getFinalBitmap(String path)");
        }
        return mFinalBitmap;
    }

    /** 大图 **/
    public static final String IMG_BIG = "img_big";

    /**
     * Large images: decoded up to twice defaultWidth on each side, e.g. 720 px on a 1080 px
     * screen, with 20% memory share.
     */
    private FinalBitmap initImgBig() {
        if (map == null) {
            map = new HashMap<String, FinalBitmap>();
        }
        FinalBitmap mFinalBitmap = new FinalBitmap(mContext.getApplicationContext());
        mFinalBitmap.configDiskCachePath(BitmapCommonUtils.getDiskCacheDir(mContext, IMG_BIG)
                .getAbsolutePath());
        mFinalBitmap.configMemoryCachePercent(0.2f);
        mFinalBitmap.configBitmapMaxHeight(defaultWidth * 2);
        mFinalBitmap.configBitmapMaxWidth(defaultWidth * 2);
        // The loader is configured, then init() is called, then it is stored in the map so later
        // getFinalBitmap calls reuse it.
        mFinalBitmap.init();
        map.put(IMG_BIG, mFinalBitmap);
        return mFinalBitmap;
    }

    /** 分辨率较高 限制比较大的图 **/
    public static final String IMG_LHT = "img_lht";

    /**
     * Limits both sides to the full screen width, e.g. 1080 px, with a 10% memory share.
     */
    private FinalBitmap initImgLht() {
        if (map == null) {
            map = new HashMap<String, FinalBitmap>();
        }
        FinalBitmap mFinalBitmap = new FinalBitmap(mContext.getApplicationContext());
        mFinalBitmap.configDiskCachePath(BitmapCommonUtils.getDiskCacheDir(mContext, IMG_LHT)
                .getAbsolutePath());
        mFinalBitmap.configBitmapMaxHeight(screenWidth);
        mFinalBitmap.configBitmapMaxWidth(screenWidth);
        mFinalBitmap.configMemoryCachePercent(0.1f);
        mFinalBitmap.init();
        map.put(IMG_LHT, mFinalBitmap);
        return mFinalBitmap;
    }

    /** 小图 **/
    public static final String IMG_SMALL = "img_small";

    /**
     * Small images: limited to defaultWidth, e.g. 360 px on a 1080 px screen, with size calculated
     * during decode and a 10% memory share.
     */
    private FinalBitmap initImgSmall() {
        if (map == null) {
            map = new HashMap<String, FinalBitmap>();
        }
        FinalBitmap mFinalBitmap = new FinalBitmap(mContext.getApplicationContext());
        mFinalBitmap.configDiskCachePath(BitmapCommonUtils.getDiskCacheDir(mContext, IMG_SMALL)
                .getAbsolutePath());
        mFinalBitmap.configBitmapMaxHeight(defaultWidth);
        mFinalBitmap.configBitmapMaxWidth(defaultWidth);
        mFinalBitmap.configCalculateBitmapSizeWhenDecode(true);
        mFinalBitmap.configMemoryCachePercent(0.1f);
        mFinalBitmap.init();
        map.put(IMG_SMALL, mFinalBitmap);
        return mFinalBitmap;
    }

    /** 圆形图 **/
    public static final String IMG_CIRCLE = "img_circle";

    /**
     * Same limits as the small style but with a 20% memory share; the circle displayer is set
     * after init().
     */
    private FinalBitmap initImgCircle() {
        if (map == null) {
            map = new HashMap<String, FinalBitmap>();
        }
        FinalBitmap mFinalBitmap = new FinalBitmap(mContext.getApplicationContext());
        mFinalBitmap.configDiskCachePath(BitmapCommonUtils.getDiskCacheDir(mContext, IMG_CIRCLE)
                .getAbsolutePath());
        mFinalBitmap.configBitmapMaxHeight(defaultWidth);
        mFinalBitmap.configBitmapMaxWidth(defaultWidth);
        mFinalBitmap.configCalculateBitmapSizeWhenDecode(true);
        mFinalBitmap.configMemoryCachePercent(0.2f);

        mFinalBitmap.init();
        mFinalBitmap.configDisplayer(new CircleImgDisplayer());
        map.put(IMG_CIRCLE, mFinalBitmap);
        return mFinalBitmap;
    }

    /** 圆角 **/
    public static final String IMG_CORNER = "img_corner";

    /**
     * Same size and memory settings as the circle style, but drawn through CornerImgDisplayer, set
     * after init().
     */
    private FinalBitmap initImgCorner() {
        if (map == null) {
            map = new HashMap<String, FinalBitmap>();
        }
        FinalBitmap mFinalBitmap = new FinalBitmap(mContext.getApplicationContext());
        mFinalBitmap.configDiskCachePath(BitmapCommonUtils.getDiskCacheDir(mContext, IMG_CIRCLE)
                .getAbsolutePath());
        mFinalBitmap.configBitmapMaxHeight(defaultWidth);
        mFinalBitmap.configBitmapMaxWidth(defaultWidth);
        mFinalBitmap.configCalculateBitmapSizeWhenDecode(true);
        mFinalBitmap.configMemoryCachePercent(0.2f);

        mFinalBitmap.init();
        mFinalBitmap.configDisplayer(new CornerImgDisplayer());
        map.put(IMG_CORNER, mFinalBitmap);
        return mFinalBitmap;

    }

}
