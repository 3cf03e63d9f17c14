/*
 * Saves images for sharing into one folder on external storage. It handles either a single icon
 * image, downloaded from a URL or taken from the app's launcher drawable, or a list of images
 * fetched one after another. The instance from getInstance holds the context, URL, file name and
 * icon listener set by the latest downloadWebIcon or downloadImage call, and the private helpers
 * read those fields, so each public call must set them before its helpers run. Before any network
 * fetch, imageIsExists checks whether a decodable image is already stored under the name built
 * from the URL, so earlier files act as a cache. Icon images are scaled through compressImage
 * before the listener hears of them; batch images are kept as downloaded.
 */
package com.ixvivel.bsxw.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ixvivel.bsxw.R;
import com.ixvivel.libs.tools.ToastUtil;
import com.ixvivel.libs.tools.ZLog;
import com.ixvivel.okhttputils.callback.FileCallBack;
import com.ixvivel.okhttputils.encrypt.JKYMD5Util;
import com.ixvivel.okhttputils.utils.OkHttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class ShareImageUtil {

    public static final String TAG = "ShareImageUtil";

    private static ShareImageUtil instance = null;

    /**
     * Every path built in this class is this folder plus a file name; iconImage and downloadImage
     * create the folder with mkdirs when it is absent.
     */
    private final String rootFileName = Environment.getExternalStorageDirectory().toString() + "/jky/100赚/";

    private Context context;
    private String imageUrl;
    private String fileName;

    /**
     * 单例
     * */
    public static ShareImageUtil getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // building an instance.
            synchronized (ShareImageUtil.class) {
                if (instance == null) {
                    instance = new ShareImageUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Each downloadWebIcon call replaces this with its own listener.
     */
    private DownloadLister onDownloadLister;

    /**
     * finish receives the path of the saved icon file; error reports that no file could be
     * produced.
     */
    public interface DownloadLister {
        void finish(String path);
        void error();
    }

    /**
     * 下载图片
     * */
    public void downloadWebIcon(Context context, String imageUrl, DownloadLister onDownloadLister) {
        this.context = context;
        this.onDownloadLister = onDownloadLister;
        this.imageUrl = imageUrl;
        // TextUtils.isEmpty is true for both null and an empty URL, and either one falls back to
        // saving the launcher icon instead of downloading.
        if (TextUtils.isEmpty(this.imageUrl)) {
            iconImage();
        } else {
            downloadIconImage();
        }
    }

    /**
     * Always rewrites the launcher icon into the same PNG, because the name depends only on the
     * resource id, so repeated calls overwrite one file rather than adding files.
     */
    private void iconImage() {
        // 文件名中拼接的是资源 id 数值
        fileName = rootFileName + "icon" + R.string.app_name + ".png";
        Bitmap mBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        //判断文件夹是否存在
        File dirFile = new File(rootFileName);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        //如果文件不存在，创建文件
        File file = new File(fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                onDownloadLister.error();
            }
        }
        try {
            // Scales toward 32 KB as measured by compressImage, then writes the result over the
            // file as PNG.
            mBitmap = compressImage(mBitmap, 32);
            FileOutputStream fos = new FileOutputStream(file);
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            onDownloadLister.finish(fileName);
        } catch (Exception e) {
            e.printStackTrace();
            onDownloadLister.error();
        }
    }

    private void downloadIconImage() {
        fileName = rootFileName + urlToFileName(imageUrl);
        // The asynchronous callback uses this final copy, so it reports to this call's listener
        // even if a later call replaces the field meanwhile.
        final DownloadLister lister = onDownloadLister;
        // A stored image that still decodes is reported at once; a damaged one has already been
        // deleted by imageIsExists and is fetched again.
        if (imageIsExists(fileName)) {
            onDownloadLister.finish(fileName);
        } else {
            OkHttpUtils.download(imageUrl, null, new FileCallBack(rootFileName, urlToFileName(imageUrl), imageUrl) {
                @Override
                public void onResponse(File file, String url) {
                    //保存图片
                    try {
                        // This decodes the file that this download wrote.
                        Bitmap mBitmap = BitmapFactory.decodeFile(file.getPath());
                        // If decodeFile could not read the file and returned null, compressImage
                        // substitutes the launcher icon, so the saved file then holds that icon.
                        mBitmap = compressImage(mBitmap, 32);
                        // Opening the downloaded file for output replaces its bytes in place with
                        // the scaled image.
                        FileOutputStream outputStream = new FileOutputStream(file);
                        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                        outputStream.flush();
                        outputStream.close();
                        lister.finish(file.getPath());
                    } catch (Exception e) {
                        e.printStackTrace();
                        lister.error();
                    }
                }

                @Override
                public void onError(Call call, @Nullable Response response, @Nullable Exception e, String url) {
                    lister.error();
                }
            });
        }
    }

    /**
     * 保存图片
     * */
    public void downloadImage(Context context, final List<String> imgUrls, final DownLoadFinishListener listener) {
        this.context = context;
        //判断文件夹是否存在
        File dirFile = new File(rootFileName);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        // An empty list shows a toast and reports onError without starting any download; the
        // listener may be null here and throughout the batch.
        if (imgUrls.size() <= 0) {
            ToastUtil.showToastLong(context, "图片下载失败");
            if (listener != null) {
                listener.onError();
            }
        } else {
            // Each batch collects its paths in a new list, so batches do not mix and lists
            // already handed out stay intact.
            downloading(imgUrls, listener, 0, new ArrayList<String>());
        }
    }

    /**
     * Downloads go one at a time: the next index starts only from inside the callback of the
     * previous one. The finish callback fires once the collected paths equal the URL count. An
     * error stops the chain, and the batch's list stays partly filled.
     */
    private void downloading(final List<String> imgUrls, final DownLoadFinishListener listener, final int i, final ArrayList<String> files) {
        if (i < imgUrls.size()) {
            // A given URL always maps to the same path, so a later batch with the same URLs finds
            // the earlier files and skips the network.
            final String path = rootFileName + urlToFileImageName(imgUrls.get(i));
            // Cached entries recurse at once on the same thread, so a fully cached batch finishes
            // before downloadImage returns. Example with three URLs and only the first cached:
            // files becomes [p0] and onDownload(1) fires, then index 1 downloads; after the third
            // success onDownload(3) and finish fire, and the call with index 3 ends the chain.
            if (imageIsExists(path)) {
                files.add(path);
                if (listener != null) {
                    listener.onDownload(files.size());
                }
                if (files.size() == imgUrls.size()) {
                    if (listener != null) {
                        listener.finish(files);
                    }
                }
                downloading(imgUrls, listener, i + 1, files);
            } else {
                OkHttpUtils.download(imgUrls.get(i), null, new FileCallBack(rootFileName, urlToFileImageName(imgUrls.get(i)), imgUrls.get(i)) {
                    @Override
                    public void onResponse(File file, String url) {
                        // This adds the precomputed path rather than the callback's file, so the
                        // list holds the same strings that the cache check builds.
                        files.add(path);
                        /**
                         * scan the file added by download directly
                         */
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));

                        if (listener != null) {
                            listener.onDownload(files.size());
                        }
                        if (files.size() == imgUrls.size()) {
                            if (listener != null) {
                                listener.finish(files);
                            }
                        }
                        downloading(imgUrls, listener, i + 1, files);
                    }

                    @Override
                    public void onError(Call call, @Nullable Response response, @Nullable Exception e, String url) {
                        if (listener != null) {
                            listener.onError();
                        }
                    }
                }, TAG);
            }
        }
    }

    public interface DownLoadFinishListener {
        void finish(ArrayList<String> path);
        void onDownload(int downloadCount);
        void onError();
    }

    /**
     * 判断图片是否存在
     * */
    private boolean imageIsExists(String path) {
        // Any exception while checking counts as the image being absent.
        try {
            File file = new File(path);
            if (file.exists()) {
                BitmapFactory.Options options = null;
                if (options == null) {
                    options = new BitmapFactory.Options();
                }
                // With inJustDecodeBounds only the header is read. A file that cannot be decoded
                // leaves outWidth and outHeight at -1 and is deleted, so the next lookup downloads
                // it again.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
                    file.delete();
                    ZLog.e("图片损坏");
                    return false;
                }
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The MD5 of the whole URL, so two URLs that end alike get their own files, then the part
     * after the last "/" (the whole URL when it has no slash). The "icon" prefix keeps icon files
     * apart from the plain image names made below.
     */
    private String urlToFileName(String iamgeUrl) {
        return "icon" + urlToFileImageName(iamgeUrl);
    }

    private String urlToFileImageName(String iamgeUrl) {
        int index = iamgeUrl.lastIndexOf("/");
        String name = iamgeUrl.substring(index + 1);
        return JKYMD5Util.getMD5(iamgeUrl) + name;
    }

    /**
     * 压缩图片大小
     */
    private Bitmap compressImage(Bitmap image, int size) {
        Bitmap bitmap = null;
        // A null image yields the launcher icon without scaling.
        if (image == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        } else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 85, baos);// 质量压缩，把压缩后的数据存放到baos中
            // size is in kilobytes. With size 32 the limit is 32768 bytes; if the first JPEG at
            // quality 85 is 131072 bytes, zoom is sqrt(32768 / 131072) = 0.5, which halves both
            // sides so the area, and roughly the encoded size, drops to a quarter. A 8192-byte
            // image gives zoom 2, so small images are scaled up.
            float zoom = (float)Math.sqrt(size * 1024 / (float) baos.toByteArray().length);
            Matrix matrix = new Matrix();
            matrix.setScale(zoom, zoom);
            bitmap = Bitmap.createBitmap(image, 0, 0, image.getWidth(),
                    image.getHeight(), matrix, true);
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
            // 若下面的条件为true，则进行循环压缩直到满足条件为止
            while (baos.toByteArray().length > size * 1024) {
                matrix.setScale(0.9f, 0.9f);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
            }
        }
        return bitmap;
    }
}
