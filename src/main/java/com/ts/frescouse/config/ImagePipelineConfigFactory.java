/*
 * Builds Fresco's ImagePipelineConfig once and caches it in a static field, so later calls return
 * the same object whatever context they pass. The bitmap memory cache is limited only by a byte
 * size derived from the device's memory class. Two disk caches sit under the app's cache
 * directory: a main one and one for small images. Downsampling is on, and memory chunks use buffer
 * memory.
 */
package com.ts.frescouse.config;

import android.app.ActivityManager;
import android.content.Context;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

/**
 * Builds the one Fresco pipeline configuration of the app: a memory cache sized by the device's
 * memory class, and a disk cache under the app's cache folder.
 */
public class ImagePipelineConfigFactory {
    /**
     * Folder name of the main disk cache; the small-image cache uses this name with "_small"
     * appended.
     */
    private static final String IMAGE_PIPELINE_CACHE_DIR = "imagepipeline_cache";
    /**
     * 40 MiB for the main disk cache and, on the next line, 10 MiB for the small-image cache.
     */
    private static final int MAX_DISK_CACHE_SIZE = 40 * 1024 * 1024;
    private static final int MAX_SMALL_DISK_CACHE_SIZE = 10 * 1024 * 1024;

    private static ImagePipelineConfig sImagePipelineConfig;

    public static ImagePipelineConfig getImagePipelineConfig(Context context) {
        if (sImagePipelineConfig == null) {
            // Only the first call's context is used, and only its application context, so the
            // cached config holds no activity.
            final Context appContext = context.getApplicationContext();
            ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
            // a quarter of the app's heap for decoded bitmaps, at most 64 MB
            final int maxMemoryCacheSize = Math.min(am.getMemoryClass() * 1024 * 1024 / 4, 64 * 1024 * 1024);
            // Fresco's argument order is max cache bytes, max entries, eviction queue bytes,
            // eviction queue entries and max single entry size. Counts and entry size are left
            // unbounded, so bytes alone limit the cache. For example, memory class 128 gives
            // 128·1024·1024/4 = 32 MiB, while 512 would give 128 MiB, which the cap cuts to 64
            // MiB.
            final MemoryCacheParams memoryCacheParams = new MemoryCacheParams(
                    maxMemoryCacheSize, Integer.MAX_VALUE, maxMemoryCacheSize, Integer.MAX_VALUE, Integer.MAX_VALUE);
            sImagePipelineConfig = ImagePipelineConfig.newBuilder(appContext)
                    .setBitmapMemoryCacheParamsSupplier(new Supplier<MemoryCacheParams>() {
                        @Override
                        public MemoryCacheParams get() {
                            // Returns the same params object on every call, so the limits fixed at
                            // the first build never change.
                            return memoryCacheParams;
                        }
                    })
                    .setMainDiskCacheConfig(DiskCacheConfig.newBuilder(appContext)
                            .setBaseDirectoryPath(appContext.getCacheDir())
                            .setBaseDirectoryName(IMAGE_PIPELINE_CACHE_DIR)
                            .setMaxCacheSize(MAX_DISK_CACHE_SIZE)
                            .build())
                    .setSmallImageDiskCacheConfig(DiskCacheConfig.newBuilder(appContext)
                            .setBaseDirectoryPath(appContext.getCacheDir())
                            .setBaseDirectoryName(IMAGE_PIPELINE_CACHE_DIR + "_small")
                            .setMaxCacheSize(MAX_SMALL_DISK_CACHE_SIZE)
                            .build())
                    .setDownsampleEnabled(true)
                    .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                    .build();
        }
        return sImagePipelineConfig;
    }
}
