/*
 * An ImageView that loads its picture from a URL through ImageLoader, which saves it under a cache
 * directory, and keeps the last shown bitmap for getBitmap. Each setImageUrl starts a new load;
 * when loads overlap, only the result for the latest URL is shown.
 */
package com.obterix.zhongxue.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obterix.zhongxue.ImageLoader;
import com.obterix.zhongxue.util.StringUtils;

public class CacheableImageView extends ImageView {
    private String imageUrl;
    private Bitmap bitmap;
    private String cacheDir;

    public CacheableImageView(Context context) {
        this(context, null);
    }

    public CacheableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    public String getCacheDir() {
        if (StringUtils.isNullOrEmpty(cacheDir)) {
            // When no directory is set, defaults the save path to "/<package name>/".
            cacheDir = "/" + getContext().getPackageName() + "/";
        }
        return cacheDir;
    }

    public void setImageUrl(final String url) {
        this.imageUrl = url;
        ImageLoader loader = new ImageLoader(getContext());
        loader.setSavePath(getCacheDir());
        loader.loadImage(imageUrl, new ImageLoader.ImageLoadCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                // 加载期间换了地址时不显示旧图片
                if (bitmap != null && url.equals(imageUrl)) {
                    // url is the value captured for this load and imageUrl is the latest one
                    // requested, so a late result for an older URL is dropped; a null bitmap
                    // leaves the previous image in place.
                    CacheableImageView.this.bitmap = bitmap;
                    setImageBitmap(bitmap);
                }
            }
        });
    }


}
