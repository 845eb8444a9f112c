/*
 * Loads an image off the UI thread and delivers the bitmap, or null on failure, to the callback on
 * the UI thread. When a save path is set, it first looks for a cached file in the cache directory,
 * named by a digest of the URL. Otherwise it downloads the bytes with HttpURLConnection, decodes
 * them, and writes images that decode back to that file. Progress reaches the callback only when
 * progress is enabled and the server reports a length. The task reads savePath and needProgress
 * when it runs, so set them before calling loadImage.
 */
package com.obterix.zhongxue;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.jalbelia.util.DigestUtil;
import com.obterix.zhongxue.util.BitmapUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台下载图片，结果在UI线程回调
 */
public class ImageLoader {
    private Context context;
    /**
     * Directory name under the cache directory; null turns off both the cache lookup and the cache
     * write.
     */
    private String savePath;
    private boolean needProgress;

    public static abstract class ImageLoadCallback {
        // 加载失败时bitmap为null
        public abstract void onBitmapLoaded(Bitmap bitmap);

        public void onProgress(int percent) {
        }
    }

    public ImageLoader(Context context) {
        this.context = context;
    }

    // 图片保存的目录(在缓存目录下)，下次从这里读取
    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setNeedProgress(boolean needProgress) {
        this.needProgress = needProgress;
    }

    public void loadImage(final String url, final ImageLoadCallback callback) {
        new AsyncTask<Void, Integer, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                File file = savePath == null ? null : new File(new File(context.getCacheDir(), savePath), DigestUtil.digest(url));
                if (file != null && file.exists()) {
                    return BitmapUtils.decodeFile(file.getPath());
                }
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // This is -1 when the response has no length; the total > 0 check below then
                    // turns progress off.
                    int total = conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                        if (needProgress && total > 0) {
                            // Example: 4096 of 16384 bytes read gives 4096 * 100 / 16384 = 25.
                            // Multiplying before dividing keeps integer division from rounding
                            // every partial read down to 0.
                            publishProgress(out.size() * 100 / total);
                        }
                    }
                    in.close();
                    byte[] data = out.toByteArray();
                    // Decoding from the buffered copy keeps the raw bytes available for the cache
                    // write below.
                    Bitmap bitmap = BitmapUtils.decodeStream(new ByteArrayInputStream(data));
                    // 只缓存能解码的图片
                    if (file != null && bitmap != null) {
                        // Creates the savePath directory on the first write.
                        file.getParentFile().mkdirs();
                        FileOutputStream fos = new FileOutputStream(file);
                        fos.write(data);
                        fos.close();
                    }
                    return bitmap;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Removes a cache file that may be half-written, so a later call won't find it
                    // and decode a truncated image.
                    if (file != null) file.delete();
                    return null;
                } finally {
                    // Runs after every download attempt, including failed ones; the cache-hit path
                    // returns before a connection exists.
                    if (conn != null) conn.disconnect();
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                callback.onProgress(values[0]);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                callback.onBitmapLoaded(bitmap);
            }
        }.execute();
    }
}
