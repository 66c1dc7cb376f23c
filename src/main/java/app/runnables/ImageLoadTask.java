package app.runnables;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.tasks.PostedTask;

import app.dialogs.ImageLoader;

/**
 * Kind 7 downloads one image off the UI thread, caches it and hands it to PostedTask kind 10, which
 * sets it on the view if the view still wants that url.
 */
public final class ImageLoadTask implements Runnable {
    public final String url;
    public final ImageView imageView;
    public final int kind;

    public ImageLoadTask(String url, ImageView imageView, int kind) {
        this.url = url;
        this.imageView = imageView;
        this.kind = kind;
    }

    @Override
    public final void run() {
        Bitmap bitmap = ImageLoader.downloadBitmap(url, 1280);
        if (bitmap == null) {
            return;
        }
        ImageLoader.memoryCache.put(url, bitmap);
        ImageLoader.mainHandler.post(new PostedTask(10, this));
    }
}
