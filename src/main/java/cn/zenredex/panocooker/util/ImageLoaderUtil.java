/*
 * Shows a remote image in an ImageView through Universal Image Loader, after passing the URL
 * through Downloading.rewrite. Every call shares one option set.
 */
package cn.zenredex.panocooker.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import cn.zenredex.panocooker.httpUtil.Downloading;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageLoaderUtil {
    /**
     * Caches in memory and on disk, and decodes as RGB_565, which takes two bytes per pixel and
     * has no alpha.
     */
    private static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * 加载网络图片（内存和磁盘缓存）
     */
    public static void disPlayBig(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(Downloading.rewrite(url), imageView, options);
    }
}
