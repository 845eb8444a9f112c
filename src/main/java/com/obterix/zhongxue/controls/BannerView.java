/*
 * Shows up to six banner images in a swipeable pager with a row of dot indicators, loads each
 * image over the network behind a progress bar, and advances pages on a timer when more than one
 * banner is set. setBannerItems builds one BannerImageView per item, installs the adapter and page
 * listener, and restarts a Timer. That Timer's AutoSwitchTask only posts message 1 to the handler,
 * which moves the pager on the handler's thread. PageChangeListener keeps currentIndex and the dot
 * highlights in step with the shown page, and the single-tap callback from ChildViewPager reports
 * the banner at currentIndex. Attaching to the window restarts the timer and detaching stops it.
 */
package com.obterix.zhongxue.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.obterix.zhongxue.R;
import com.obterix.zhongxue.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 广告轮播条
 */
public class BannerView extends LinearLayout {
    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Banner图片的显示宽高
     */
    private int itemWidth;
    private int itemHeight;

    /**
     * 自动切换间隔 5s
     */
    private final int autoSwitchInterval = 5000;

    private List<BannerItem> banners;
    private List<BannerImageView> imageViews;

    private ChildViewPager viewPager;
    private LinearLayout dotGroup;

    /**
     * Index of the page now shown; it is written only by PageChangeListener and read by the tap
     * callback and by the auto-switch handler.
     */
    private int currentIndex;

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.view_banner, this);

        viewPager = (ChildViewPager) view.findViewById(R.id.banner_viewPager);
        dotGroup = (LinearLayout) view.findViewById(R.id.banner_dotGroup);

        // 获取屏幕宽度
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // A screen-width default for itemWidth; setBannerItems replaces it with the width from the
        // layout params.
        itemWidth = metrics.widthPixels;
    }

    private Timer switchTimer;
    private AutoSwitchTask switchTask;

    /**
     * 设置要显示的Banner数据，最多显示6张；多于1张时自动轮播
     *
     * @param bannerData 要显示的Banner数据
     */
    public void setBannerItems(List<BannerItem> bannerData) {
        // 获取自定义控件的实际宽高
        ViewGroup.LayoutParams params = this.getLayoutParams();
        // Reads this view's layout params, so the view must already have params (for example, be
        // placed in its parent) before this is called; these values are what each image is sized
        // and cropped to.
        itemWidth = params.width;
        itemHeight = params.height;

        // 默认最多显示6张Banner
        if (bannerData.size() > 6) {
            // Copies the first six items into a new list so the caller's list is left as it is; a
            // list of six or fewer is used directly.
            banners = new ArrayList<BannerItem>();
            for (int i = 0; i < 6; i++) {
                banners.add(bannerData.get(i));
            }
        } else {
            banners = bannerData;
        }

        // 初始化要显示的数据
        imageViews = new ArrayList<BannerImageView>();
        for (int i = 0; i < banners.size(); i++) {
            BannerImageView imageView = new BannerImageView(getContext());
            imageViews.add(imageView);
            // Shows one dot per banner, so the dot group must hold at least as many children as
            // there are banners (up to six).
            dotGroup.getChildAt(i).setVisibility(View.VISIBLE);
        }
        // Sets a new adapter on each call so the pager rebuilds its pages from the new lists.
        viewPager.setAdapter(new BannerPagerAdapter());
        viewPager.setOnPageChangeListener(new PageChangeListener());

        // 显示第1页Banner
        viewPager.setCurrentItem(0);
        // Reset directly so that the tap callback and the auto-switch both start from the first
        // page.
        currentIndex = 0;

        // 单击当前Banner时回调监听器
        viewPager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
            @Override
            public void onSingleTouch() {
                if (itemClickListener != null) {
                    // Reports the banner of the current page, not the point where the tap landed;
                    // when no listener is set the tap is ignored.
                    itemClickListener.OnItemClick(banners.get(currentIndex), currentIndex);
                }
            }
        });

        // Cancels any earlier timer and task first, so repeated calls don't leave several timers
        // switching pages.
        if (switchTimer != null) {
            switchTimer.cancel();
            switchTimer = null;
        }
        if (switchTask != null) {
            switchTask.cancel();
        }

        // 如果banner item > 1，则启动轮播，否则只显示第1个
        if (banners.size() > 1) {
            // Uses a daemon timer thread, so the timer doesn't keep the process alive.
            switchTimer = new Timer(true);

            // 使用Handler和Message的Dispatch机制来处理自动切换
            switchTask = new AutoSwitchTask();
            // A fresh task is created each time because a TimerTask can be scheduled only once;
            // the first switch comes after 5000 ms, then one every 5000 ms.
            switchTimer.schedule(switchTask, autoSwitchInterval, autoSwitchInterval);
        }
    }

    // 离开窗口时停止轮播，回到窗口时重新开始
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts auto-switching only when a detach stopped the timer and there is more than one
        // banner; a view never given banners, or given just one, stays still.
        if (switchTimer == null && banners != null && banners.size() > 1) {
            switchTimer = new Timer(true);
            switchTask = new AutoSwitchTask();
            switchTimer.schedule(switchTask, autoSwitchInterval, autoSwitchInterval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (switchTimer != null) {
            switchTimer.cancel();
            switchTimer = null;
        }
        // Drops a switch message the timer has already queued, so the pager does not move after
        // detach.
        handler.removeMessages(1);
        super.onDetachedFromWindow();
    }

    /**
     * Built with the Looper of the thread that constructs the view (the UI thread when it is
     * inflated from a layout), so handleMessage runs there; this is why the timer task posts a
     * message instead of touching the pager.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Example with three banners: from index 2, (2 + 1) % 3 = 0 wraps back to the
                // first page, and the page listener then updates currentIndex.
                case 1:
                    // 切换到下一页
                    viewPager.setCurrentItem((currentIndex + 1) % banners.size());
                    break;
            }
        }
    };

    private class AutoSwitchTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread, so it only sends message 1 and leaves the view work to the
            // handler.
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    }

    /**
     * Banner ViewPager Adapter
     */
    private class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Each position reuses the view built in setBannerItems; destroyItem removes it from
            // the container, which lets it be added again here when the page comes back, and the
            // image is requested again each time.
            BannerImageView imageView = imageViews.get(position);
            imageView.setImageUrl(banners.get(position).getImageUrl(), itemWidth, itemHeight);
            // The view's tag carries its BannerItem.
            imageView.setTag(banners.get(position));
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void startUpdate(View arg0) {
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, and restoreState ignores what it is given.
            return null;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Resets the old dot before currentIndex is overwritten. For example, moving from page
            // 0 to page 1 turns dot 0 normal and dot 1 focused.
            dotGroup.getChildAt(currentIndex).setBackgroundResource(
                    R.drawable.banner_dot_normal);
            dotGroup.getChildAt(position).setBackgroundResource(
                    R.drawable.banner_dot_focused);
            currentIndex = position;
        }
    }

    /**
     * Banner Image View
     */
    public class BannerImageView extends RelativeLayout {
        private String cacheDir;
        private String imageUrl;
        private int targetWidth;
        private int targetHeight;

        private ImageView imageView;
        private ProgressBar progressBar;

        public BannerImageView(Context context) {
            this(context, null);
        }

        public BannerImageView(Context context, AttributeSet attrs) {
            super(context, attrs);
            View view = LayoutInflater.from(context).inflate(R.layout.view_banner_image,
                    this);
            imageView = (ImageView) view.findViewById(R.id.banner_imageView);
            progressBar = (ProgressBar) view.findViewById(R.id.banner_progressBar);
            progressBar.setMax(100);
        }

        /**
         * 往ImageView里显示Bitmap，必要时按目标宽高比裁剪
         *
         * @param bmp 要显示的图片
         */
        private void showBitmap(Bitmap bmp) {
            // Shows the whole bitmap when its integer width-to-height ratio is greater than the
            // target's; otherwise it keeps only the top rows that match the target ratio. Example:
            // for a 720×360 target, a 600×600 image gives 1 against 2, so cropHeight = 600 × 360 /
            // 720 = 300 and the top 300 rows are shown.
            if (bmp.getWidth() / bmp.getHeight() > targetWidth / targetHeight) {
                // 直接显示图片
                imageView.setImageBitmap(bmp);
            } else {
                // 对图片进行裁剪
                int cropHeight = (bmp.getWidth() * targetHeight) / targetWidth;
                // When the target ratio needs more rows than the image has, the image is shown
                // uncropped.
                if (cropHeight < bmp.getHeight()) {
                    Bitmap cropBitmap = Bitmap
                            .createBitmap(bmp, 0, 0, bmp.getWidth(), cropHeight);
                    imageView.setImageBitmap(cropBitmap);
                } else {
                    imageView.setImageBitmap(bmp);
                }
            }
        }

        public void setCacheDir(String cacheDir) {
            this.cacheDir = cacheDir;
        }

        protected String getCacheDir() {
            if (com.obterix.zhongxue.util.StringUtils.isNullOrEmpty(cacheDir)) {
                // When no directory is set, falls back to "/<package name>/" as the loader's save
                // path.
                cacheDir = String.format("/%s/", getContext().getPackageName());
            }
            return cacheDir;
        }

        /**
         * 使用ImageLoader来加载网络图片，需要显示progress
         *
         * @param url 图片地址
         */
        public void setImageUrl(String url, int width, int height) {
            imageUrl = url;
            targetWidth = width;
            targetHeight = height;

            ImageLoader loader = new ImageLoader(getContext());
            loader.setNeedProgress(true);
            loader.setSavePath(getCacheDir());
            // The bar is shown when the load starts and hidden in onBitmapLoaded even when the
            // bitmap is null, so a null result leaves the image empty with no bar.
            progressBar.setVisibility(View.VISIBLE);
            loader.loadImage(imageUrl, new ImageLoader.ImageLoadCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bmp) {
                    if (bmp != null) {
                        showBitmap(bmp);
                    }
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onProgress(int percent) {
                    // The percent maps straight onto the bar, whose maximum was set to 100 in the
                    // constructor.
                    progressBar.setProgress(percent);
                }
            });
        }
    }

    /**
     * Pairs an image URL with an opaque tag that the caller gets back through OnItemClickListener.
     */
    public static class BannerItem {
        private String imageUrl;
        private Object tag;

        public BannerItem(String url, Object tag) {
            this.imageUrl = url;
            this.tag = tag;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public Object getTag() {
            return tag;
        }
    }

    public interface OnItemClickListener {
        void OnItemClick(BannerItem item, int position);
    }
}
