/*
 * Process-wide application object that, in onCreate, fills the shared device parameters, stores
 * itself and its context in statics, creates the Tencent SDK client and the image helper, starts
 * crash-log collection, configures the global image loader with memory and disk caches, and builds
 * four display option sets. Other classes reach these through getInstance, getAppContext and the
 * public static fields, so each of them is null until onCreate has run. displayImage forwards to
 * the image helper, and onLowMemory drops the helper loader's in-memory bitmaps.
 */
package com.vellezo.happytao.views.commons;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.tauth.Tencent;
import com.vellezo.happytao.R;
import com.vellezo.happytao.utils.CrashHandler;
import com.vellezo.happytao.utils.DeviceUtils;
import com.vellezo.happytao.utils.imgage.ImageLoaderUtil;

import java.io.File;
import java.text.SimpleDateFormat;

public class KeyGuardApplication extends Application {
    /**
     * 应用缓存对象
     */
    public AppCacheInfo appCacheInfo = new AppCacheInfo();

    private static KeyGuardApplication mInstance;

    /**
     * Created once in onCreate with the application context, so it is null until then.
     */
    public static Tencent mTencent;

    /**
     * Returns the running application, which is assigned only in onCreate, so callers that run
     * before it get null.
     */
    public static KeyGuardApplication getInstance() {

        return mInstance;
    }

    private static Context context;

    /**
     * Four option sets handed to image display calls; each is built in onCreate and differs from
     * the others only in the placeholder drawable shown while loading, for an empty URI and on
     * failure.
     */
    public static DisplayImageOptions OPTIONS_USER = null;

    public static DisplayImageOptions OPTIONS_LOADING = null;

    public static DisplayImageOptions OPTIONS_LOADING2 = null;

    public static DisplayImageOptions OPTIONS_LOADING1 = null;

    /**
     * Gives code without a Context of its own the application context stored in onCreate; it
     * returns null before that.
     */
    public static Context getAppContext() {
        return context;
    }

    // 倒计时的时间显示格式
    public static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss");

    /**
     * Created in onCreate from this application; displayImage and onLowMemory both go through it,
     * so both need onCreate to have run.
     */
    public ImageLoaderUtil imageLoaderUtil;

    @Override
    public void onCreate() {
        appCacheInfo.phoneParam = DeviceUtils.getPhoneParam(this);

        // The static context must be set before the loader configuration below, which passes it to
        // both the configuration builder and the image downloader.
        context = getApplicationContext();
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        // Publishing the instance here lets getInstance work for everything that runs later in
        // this method or afterwards.
        mInstance = this;
        imageLoaderUtil = ImageLoaderUtil.getInstance(this);
        //程序崩溃日志收集
        CrashHandler.getInstance().init(getApplicationContext());
        /** 缓存根目录 */
        File cacheDir = StorageUtils.getOwnCacheDirectory(this, "Images/kxt");

        // Memory side: cached bitmaps are limited to 200x200 and held weakly, and both a size of
        // 2*1024*1024 = 2,097,152 bytes and a 13 percent share of available memory are given.
        // Three loader threads run at priority NORM_PRIORITY - 2 = 3 and take tasks first in,
        // first out. Disk side: files go under cacheDir with a 20*1024*1024 = 20,971,520 byte and
        // 50 file limit, and downloads use a 5,000 ms connect timeout and a 30,000 ms read
        // timeout.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                // 内存缓存图片的最大宽高
                .memoryCacheExtraOptions(200, 200).threadPoolSize(3)
                // 线程池内加载的数量
                .threadPriority(Thread.NORM_PRIORITY - 2).tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                // 缓存的内容 内存缓存
                .memoryCache(new WeakMemoryCache())
                .memoryCacheSize(2 * 1024 * 1024)
                // 缓存到内存中
                .memoryCacheSizePercentage(13)
                        // 内存缓存占可用内存的百分比
                .diskCache(new UnlimitedDiscCache(cacheDir))
                        // 缓存到文件的目录
                .diskCacheSize(20 * 1024 * 1024)
                        // 缓存到文件的最大空间
                .diskCacheFileCount(50)
                        // 缓存到文件中的最大数量
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                        // 将保存的时候的URI名称用HASHCODE加密
                .imageDownloader(
                        new BaseImageDownloader(context, 5 * 1000, 30 * 1000))
                        // 设置超时的时间
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                        // 将保存的时候的URI名称用MD5 加密
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .writeDebugLogs() // Not necessary in common
                .build();
        // Initializes the library's shared loader singleton; using that loader for display before
        // this call throws an IllegalStateException.
        ImageLoader.getInstance().init(config);

        // 图片加载方式
        OPTIONS_LOADING = new DisplayImageOptions.Builder()
                // 下载的时候闲置的图片
                .showImageOnLoading(R.mipmap.loading_bg)//
                        // 图片的URL为空
                .showImageForEmptyUri(R.mipmap.loading_bg)//
                        // 图片加载失败显示的图片
                .showImageOnFail(R.mipmap.loading_bg)//
                        // 是否需要缓存到内存中
                .cacheInMemory(true) //
                        // 是否需要缓存到文件中
                .cacheOnDisk(true) //
                .considerExifParams(true) //
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)//
                        // 显示图片的质量
                .bitmapConfig(Bitmap.Config.RGB_565)
                        // 延时。。。。。
                .delayBeforeLoading(0)//
                        // 重设置加附带的view
                .resetViewBeforeLoading(true)//
                .build();

        // Same settings as OPTIONS_LOADING: bitmaps cached in memory and on disk, EXIF orientation
        // applied, decoded with an integer sample size as RGB_565 (2 bytes per pixel instead of 4
        // for ARGB_8888), no delay, and the view reset before loading. Only the placeholder
        // drawable changes.
        OPTIONS_LOADING2 = new DisplayImageOptions.Builder()
                // 下载的时候闲置的图片
                .showImageOnLoading(R.mipmap.loading_bg_2)//
                        // 图片的URL为空
                .showImageForEmptyUri(R.mipmap.loading_bg_2)//
                        // 图片加载失败显示的图片
                .showImageOnFail(R.mipmap.loading_bg_2)//
                        // 是否需要缓存到内存中
                .cacheInMemory(true) //
                        // 是否需要缓存到文件中
                .cacheOnDisk(true) //
                .considerExifParams(true) //
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)//
                        // 显示图片的质量
                .bitmapConfig(Bitmap.Config.RGB_565)
                        // delayBeforeLoading
                .delayBeforeLoading(0)//
                        // 重设置加附带的view
                .resetViewBeforeLoading(true)//
                .build();

        // Third variant with the same pipeline, using loading_bg_1 for the loading, empty and
        // failed cases.
        OPTIONS_LOADING1 = new DisplayImageOptions.Builder()
                // 下载的时候闲置的图片
                .showImageOnLoading(R.mipmap.loading_bg_1)//
                        // 图片的URL为空
                .showImageForEmptyUri(R.mipmap.loading_bg_1)//
                        // 图片加载失败显示的图片
                .showImageOnFail(R.mipmap.loading_bg_1)//
                        // 是否需要缓存到内存中
                .cacheInMemory(true) //
                        // 是否需要缓存到文件中
                .cacheOnDisk(true) //
                .considerExifParams(true) //
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)//
                        // 显示图片的质量
                .bitmapConfig(Bitmap.Config.RGB_565)
                        // delayBeforeLoading
                .delayBeforeLoading(0)//
                        // 重设置加附带的view
                .resetViewBeforeLoading(true)//
                .build();

        // Variant whose placeholder for all three cases is the user drawable.
        OPTIONS_USER = new DisplayImageOptions.Builder()
                // 下载的时候闲置的图片
                .showImageOnLoading(R.mipmap.user)//
                        // 图片的URL为空
                .showImageForEmptyUri(R.mipmap.user)//
                        // 图片加载失败显示的图片
                .showImageOnFail(R.mipmap.user)//
                        // 是否需要缓存到内存中
                .cacheInMemory(true) //
                        // 是否需要缓存到文件中
                .cacheOnDisk(true) //
                .considerExifParams(true) //
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)//
                        // 显示图片的质量
                .bitmapConfig(Bitmap.Config.RGB_565)
                        // delayBeforeLoading
                .delayBeforeLoading(0)//
                        // 重设置加附带的view
                .resetViewBeforeLoading(true)//
                .build();
    }

    /**
     * Forwards to the image helper created in onCreate, so it must not be called before onCreate.
     */
    public void displayImage(String imagePath, ImageView imgView) {
        imageLoaderUtil.displayImage(imagePath, imgView);
    }

    /**
     * Clears only the in-memory bitmap cache of the helper's loader; files in the disk cache are
     * left as they are.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // 清理图片内存缓存
        imageLoaderUtil.getImageLoader().clearMemoryCache();
    }

}
