/*
 * Loads images from URLs into ImageViews through a shared in-memory bitmap cache and a single
 * background executor. loadInto either shows a cached bitmap at once or clears the view and queues
 * an ImageLoadTask. downloadBitmap fetches and decodes one image, shrunk to fit a size limit. The
 * cache, executor and main-thread handler are static, so all callers share one cache and one
 * download queue.
 */
package app.dialogs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.runnables.ImageLoadTask;
import app.tasks.PostedTask;

public abstract class ImageLoader {

    /**
     * Cache of decoded bitmaps keyed by image URL, shared by every loadInto call. Its 24 MB limit
     * counts each bitmap's bytes.
     */
    public static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(24 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /**
     * One worker thread, so queued loads run one at a time in submission order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Handler bound to the main looper, for passing work from the worker back to the UI thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Closes the stream if there is one and swallows any close error, so the finally blocks below
     * never throw.
     */
    public static void closeQuietly(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Fetches the URL twice: once to read the dimensions and once to decode a subsampled bitmap.
     * Returns null if the second fetch or decode fails.
     */
    public static Bitmap downloadBitmap(String url, int maxSize) {
        InputStream inputStream = null;

        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = true;

        // First pass only reads the image bounds
        try {
            inputStream = (InputStream) new URL(url).getContent();
            BitmapFactory.decodeStream(inputStream, null, decodeOptions);
        } catch (Exception ignored) {
        } finally {
            closeQuietly(inputStream);
        }

        // Doubles the sample size until both sides fit maxSize. For example, 3000x2000 with
        // maxSize 1000 goes 1, 2, 4 and gives scale 4 (750x500). If the first pass read no size,
        // the dimensions stay non-positive and scale stays 1.
        int scale = 1;
        int width = decodeOptions.outWidth;
        int height = decodeOptions.outHeight;

        while (width / scale > maxSize || height / scale > maxSize) {
            scale *= 2;
        }

        // A fresh Options object, so inJustDecodeBounds from the first pass does not carry over
        // and real pixels are decoded.
        BitmapFactory.Options decodeOptions2 = new BitmapFactory.Options();
        decodeOptions2.inSampleSize = scale;

        Bitmap bitmap = null;
        try {
            // The image is opened again because the first stream has already been read and closed.
            inputStream = (InputStream) new URL(url).getContent();
            bitmap = BitmapFactory.decodeStream(inputStream, null, decodeOptions2);
        } catch (Exception ignored) {
        } finally {
            closeQuietly(inputStream);
        }

        return bitmap;
    }

    /**
     * A null or empty URL only blanks the view and queues nothing.
     */
    public static void loadInto(ImageView imageView, String url) {
        if (url == null || url.isEmpty()) {
            imageView.setImageDrawable(null);
            return;
        }

        // The tag names the url this view waits for, so PostedTask kind 10 sets the bitmap only
        // here.
        imageView.setTag(url);
        Bitmap cached = memoryCache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }

        // The view is cleared on a cache miss, so a recycled view does not show the previous image
        // while the new one loads.
        imageView.setImageDrawable(null);

        // Kind 7 is passed to ImageLoadTask along with the URL and the view. The task runs on the
        // single executor, behind any loads already queued.
        ImageLoadTask task2 = new ImageLoadTask(url, imageView, 7);
        executor.execute(task2);
    }
}
