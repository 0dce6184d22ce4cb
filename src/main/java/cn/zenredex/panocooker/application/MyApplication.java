/*
 * Process-wide holder set up in onCreate. It stores the application instance, resets the current
 * shop and configures the shared image loader with an unbounded disk cache. It also lazily builds
 * one Volley request queue whose URLs pass through Downloading.rewrite. A list of registered
 * activities lets finishAllActivity close them together, and static slots hold the selected map
 * position. getRq and getInstance depend on onCreate having run first.
 */
package cn.zenredex.panocooker.application;

import android.app.Activity;
import android.app.Application;

import cn.zenredex.panocooker.entity.Shop;
import cn.zenredex.panocooker.httpUtil.Downloading;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
    /**
     * Set in onCreate. getRq dereferences it, so calling getRq before the application is created
     * throws a NullPointerException.
     */
    private static MyApplication instance;
    //当前店铺信息
    private static Shop shop = new Shop();
    //地图上选中的位置
    private static double respond_longitude;
    /**
     * Both stay at the default 0.0 until a setter stores a picked location.
     */
    private static double respond_latitude;
    /**
     * Only activities passed to addActivity are tracked, and they stay listed until
     * finishAllActivity runs.
     */
    private List<Activity> activityList = new ArrayList<>();
    private RequestQueue rq;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Replaces the field-initialised shop, so each onCreate starts from a fresh Shop object.
        shop = new Shop();
        //图片缓存放在外部存储的 cn.zenredex.panocooker/cache 下
        File cacheDir = StorageUtils.getOwnCacheDirectory(this, "cn.zenredex.panocooker/cache");
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .build();
        //同一进程里再次创建 Application 时（如测试宿主）用新的配置
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        ImageLoader.getInstance().init(config);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static RequestQueue getRq() {
        // Created on the first call and reused afterwards, so every request shares one queue and
        // one rewriting HTTP stack.
        if (instance.rq == null) {
            instance.rq = Volley.newRequestQueue(instance, new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return Downloading.rewrite(originalUrl);
                }
            }));
        }
        return instance.rq;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    //退出登录时关闭所有记录的界面
    public void finishAllActivity() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        // Clearing after the loop drops the finished activities, so a later call does not finish
        // them again.
        activityList.clear();
    }

    public static Shop getShop() {
        return shop;
    }

    public static void setShop(Shop shop) {
        MyApplication.shop = shop;
    }

    public static double getRespond_longitude() {
        return respond_longitude;
    }

    public static void setRespond_longitude(double respond_longitude) {
        MyApplication.respond_longitude = respond_longitude;
    }

    public static double getRespond_latitude() {
        return respond_latitude;
    }

    public static void setRespond_latitude(double respond_latitude) {
        MyApplication.respond_latitude = respond_latitude;
    }
}
