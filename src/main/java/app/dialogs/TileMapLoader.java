package app.dialogs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.tasks.PostedTask;

public final class TileMapLoader implements Runnable {
    public final ImageView imageView;
    public final double latitude;
    public final double longitude;
    public final String cacheKey;

    public TileMapLoader(double latitude, double longitude, String cacheKey, ImageView imageView) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.cacheKey = cacheKey;
        this.imageView = imageView;
    }

    @Override
    public final void run() {
        // Web Mercator projection at zoom level 16
        double worldSize = Math.pow(2.0, 16.0);
        double mapX = ((this.longitude + 180.0) / 360.0) * worldSize;
        double latRad = Math.toRadians(this.latitude);
        double mapY = (1.0 - (Math.log(Math.tan(latRad) + (1.0 / Math.cos(latRad))) / 3.141592653589793)) / 2.0 * worldSize;
        int centerTileX = (int) Math.round(mapX);
        int minTileX = centerTileX - 1;
        int centerTileY = (int) Math.round(mapY);
        int minTileY = centerTileY - 1;
        Bitmap resultBitmap;
        if (minTileX < 0 || minTileY < 0 || (centerTileX + 1) > worldSize || (centerTileY + 1) > worldSize) {
            resultBitmap = null;
        } else {
            resultBitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBitmap);
            // Stitch a 2x2 block of 256px tiles
            for (int col = 0; col < 2; col++) {
                for (int row = 0; row < 2; row++) {
                    int tileX = minTileX + col;
                    int tileY = minTileY + row;
                    InputStream input = null;
                    Bitmap tileBitmap;
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("tours.tiles", "https://tile.openstreetmap.org") + "/16/" + tileX + "/" + tileY + ".png").openConnection();
                        connection.setConnectTimeout(8000);
                        connection.setReadTimeout(8000);
                        connection.setRequestProperty("User-Agent", "TravelApp/1.49 (Android)");
                        input = connection.getInputStream();
                        tileBitmap = BitmapFactory.decodeStream(input);
                    } catch (Exception ignored) {
                        tileBitmap = null;
                    } finally {
                        ImageLoader.closeQuietly(input);
                    }
                    if (tileBitmap != null) {
                        canvas.drawBitmap(tileBitmap, col * 256, row * 256, null);
                    }
                }
            }
            float markerX = (float) ((mapX - minTileX) * 256.0);
            float markerY = (float) ((mapY - minTileY) * 256.0);
            Paint paint = new Paint(1);
            paint.setShadowLayer(6.0f, 0.0f, 3.0f, 1073741824);
            paint.setColor(-15419196);
            canvas.drawCircle(markerX, markerY, 16.0f, paint);
            paint.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(5.0f);
            paint.setColor(-1);
            canvas.drawCircle(markerX, markerY, 16.0f, paint);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(markerX, markerY, 6.0f, paint);
        }
        if (resultBitmap == null) {
            return;
        }
        ImageLoader.memoryCache.put(this.cacheKey, resultBitmap);
        ImageLoader.mainHandler.post(new PostedTask(11, this));
    }
}
