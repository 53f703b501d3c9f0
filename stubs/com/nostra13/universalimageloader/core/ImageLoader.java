/*
 * Stand-in for the modified copy of Universal Image Loader that the app calls (no served version
 * has UserInfo, MyFileNameGenerator, setUserInfo, setMaxImageWidth/Height or onReturnedValue).
 * Written from the app's calls: it loads an image for a file://, content:// or http(s):// URI on
 * its own threads through the configured decoder, keeps it in the memory cache and the disc
 * cache, and shows it in the ImageView on the main thread, telling the listener. Images of the
 * hidden store (keys marked ishidden=1) are never written to the disc cache in the clear.
 */
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ImageLoader {

    private static volatile ImageLoader instance;

    private ImageLoaderConfiguration configuration;
    private ExecutorService executor;
    private UserInfo userInfo;
    private final Object pauseLock = new Object();
    private boolean paused;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The cache key each view waits for; a view reused for another image drops the older load. */
    private final Map<View, String> viewKeys = Collections.synchronizedMap(new WeakHashMap<View, String>());

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null)
                    instance = new ImageLoader();
            }
        }
        return instance;
    }

    protected ImageLoader() {
    }

    /** Takes the configuration unless one is set already. */
    public synchronized void init(final ImageLoaderConfiguration configuration) {
        if (this.configuration != null)
            return;
        this.configuration = configuration;
        // A null configuration fails right here with a NullPointerException, after
        // this.configuration has already been set to null, unlike UIL, which throws an
        // IllegalArgumentException before it changes any state.
        executor = Executors.newFixedThreadPool(configuration.threadPoolSize, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable task) {
                Thread thread = new Thread(task, "image-loader");
                thread.setPriority(configuration.threadPriority);
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /** Forgets the configuration so that init can take a new one; loads under way finish. */
    public synchronized void resetConfiguration() {
        if (executor != null)
            executor.shutdown();
        configuration = null;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /** Loads that haven't started wait until resume. */
    public void pause() {
        synchronized (pauseLock) {
            paused = true;
        }
    }

    public void resume() {
        synchronized (pauseLock) {
            paused = false;
            pauseLock.notifyAll();
        }
    }

    public UnlimitedDiscCache getDiscCache() {
        return checkConfiguration().discCache;
    }

    public void clearMemoryCache() {
        checkConfiguration().memoryCache.evictAll();
    }

    public void clearDiscCache() {
        checkConfiguration().discCache.clear();
    }

    public void loadImage(String uri, ImageLoadingListener listener) {
        DisplayImageOptions options = new DisplayImageOptions.Builder().build();
        DisplayMetrics metrics = checkConfiguration().context.getResources().getDisplayMetrics();
        load(uri, null, options, listener, new ImageSize(metrics.widthPixels, metrics.heightPixels));
    }

    public void displayImage(String uri, ImageView view, DisplayImageOptions options, ImageLoadingListener listener) {
        DisplayMetrics metrics = checkConfiguration().context.getResources().getDisplayMetrics();
        // A null view throws a NullPointerException on this line, and null options throw one a
        // little later, unlike UIL, which rejects a null ImageView with an
        // IllegalArgumentException and falls back to the configuration's default display options
        // when the options are null.
        int width = view.getWidth() > 0 ? view.getWidth() : options.maxImageWidth > 0 ? options.maxImageWidth : metrics.widthPixels;
        int height = view.getHeight() > 0 ? view.getHeight() : options.maxImageHeight > 0 ? options.maxImageHeight : metrics.heightPixels;
        load(uri, view, options, listener, new ImageSize(width, height));
    }

    private synchronized ImageLoaderConfiguration checkConfiguration() {
        if (configuration == null)
            throw new IllegalStateException("ImageLoader must be init with configuration before using");
        return configuration;
    }

    private void load(final String uri, final View view, final DisplayImageOptions options, final ImageLoadingListener listener,
                      final ImageSize size) {
        final ImageLoaderConfiguration config = checkConfiguration();
        if (uri == null || uri.length() == 0) {
            if (view != null)
                viewKeys.remove(view);
            if (listener != null)
                listener.onLoadingStarted(uri, view);
            if (view instanceof ImageView)
                ((ImageView) view).setImageResource(options.imageForEmptyUri);
            if (listener != null)
                listener.onLoadingComplete(uri, view, null);
            return;
        }
        final String key = uri + "_" + size.getWidth() + "x" + size.getHeight();
        if (view != null)
            viewKeys.put(view, key);
        if (listener != null)
            listener.onLoadingStarted(uri, view);
        Bitmap cached = config.memoryCache.get(key);
        if (cached != null && !cached.isRecycled()) {
            show(uri, view, key, listener, cached, null);
            return;
        }
        if (view instanceof ImageView && options.imageOnLoading != 0)
            ((ImageView) view).setImageResource(options.imageOnLoading);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                FailReason failure = null;
                try {
                    synchronized (pauseLock) {
                        while (paused)
                            pauseLock.wait();
                    }
                    if (options.delayBeforeLoading > 0)
                        Thread.sleep(options.delayBeforeLoading);
                    bitmap = loadBitmap(config, uri, key, size, options);
                    if (bitmap == null)
                        failure = new FailReason(FailReason.FailType.DECODING_ERROR, null);
                    else if (options.cacheInMemory)
                        config.memoryCache.put(key, bitmap);
                } catch (IOException e) {
                    failure = new FailReason(FailReason.FailType.IO_ERROR, e);
                } catch (OutOfMemoryError e) {
                    failure = new FailReason(FailReason.FailType.OUT_OF_MEMORY, e);
                } catch (Throwable e) {
                    failure = new FailReason(FailReason.FailType.UNKNOWN, e);
                }
                final Bitmap loaded = bitmap;
                final FailReason reason = failure;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        show(uri, view, key, listener, loaded, reason);
                    }
                });
            }
        });
    }

    private void show(String uri, View view, String key, ImageLoadingListener listener, Bitmap bitmap, FailReason failure) {
        if (view != null && !key.equals(viewKeys.get(view))) {
            if (listener != null)
                listener.onLoadingCancelled(uri, view);
            return;
        }
        if (view != null)
            viewKeys.remove(view);
        if (failure != null) {
            if (listener != null)
                listener.onLoadingFailed(uri, view, failure);
            return;
        }
        if (view instanceof ImageView)
            ((ImageView) view).setImageBitmap(bitmap);
        if (listener != null)
            listener.onLoadingComplete(uri, view, bitmap);
    }

    private Bitmap loadBitmap(ImageLoaderConfiguration config, String uri, String key, ImageSize size, DisplayImageOptions options)
            throws IOException {
        ImageDownloader downloader = new BaseImageDownloader(config.context, userInfo == null ? null
                : new String[]{userInfo.guid, userInfo.password, userInfo.timeStamp, userInfo.deviceID});
        File cacheFile = config.discCache.get(uri);
        // An image reaches the disc cache only when maxImageWidthForDiscCache is positive, and it
        // is then decoded, resized and re-encoded; with that width at 0 nothing is written, unlike
        // UIL, which then saves the downloaded stream unchanged and resizes only when a width or a
        // height is set.
        if (!cacheFile.exists() && options.cacheOnDisc && !key.contains("ishidden=1") && config.maxImageWidthForDiscCache > 0) {
            ImageSize discSize = new ImageSize(config.maxImageWidthForDiscCache, config.maxImageHeightForDiscCache);
            Bitmap original = config.decoder.decode(new ImageDecodingInfo(key, uri, discSize, ImageScaleType.EXACTLY,
                    downloader, Bitmap.Config.ARGB_8888));
            if (original != null) {
                if (config.processorForDiscCache != null)
                    original = config.processorForDiscCache.process(original);
                cacheFile.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(cacheFile);
                try {
                    original.compress(config.imageCompressFormatForDiscCache, config.imageQualityForDiscCache, out);
                } finally {
                    out.close();
                }
            }
        }
        String source = cacheFile.exists() ? ImageDownloader.Scheme.FILE.wrap(cacheFile.getPath()) : uri;
        return config.decoder.decode(new ImageDecodingInfo(key, source, size, options.imageScaleType, downloader, options.bitmapConfig));
    }
}
