/*
 * Shows a single image in a zoomable PhotoView, loading it from a URL passed in the intent. The
 * URL is held in imageUrl and written to the saved-instance bundle, so a recreated activity
 * reloads the same image.
 */
package com.obterix.zhongxue.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import com.obterix.zhongxue.R;
import com.obterix.zhongxue.ImageLoader;
import com.obterix.zhongxue.util.StringUtils;

import uk.co.senab.photoview.PhotoView;

public class QuestionImageActivity extends Activity {

	private PhotoView photoView;
	private String imageUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_question_image);
		
        // On first launch the URL comes from the intent extras; after recreation it comes from the
        // state saved in onSaveInstanceState.
        if(savedInstanceState == null){
         	imageUrl=getIntent().getExtras().getString("imageUrl");
        }
        else{
        	imageUrl = savedInstanceState.getString("imageUrl");
        }
        
        View backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
        
        photoView = (PhotoView)findViewById(R.id.photoView);
        
        // Nothing loads for a null or empty URL, and a null bitmap from the loader is ignored,
        // leaving the view blank.
        if (!StringUtils.isNullOrEmpty(imageUrl))
        {
            ImageLoader imageLoader = new ImageLoader(this);
            imageLoader.loadImage(imageUrl, new ImageLoader.ImageLoadCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    if (bitmap != null)
                    	showBitmap(bitmap);
                }
            });
        }
	}
	
	@Override
	public void onSaveInstanceState(Bundle outBundle){
		super.onSaveInstanceState(outBundle);
		
        outBundle.putString("imageUrl", imageUrl);
	}
	
	private void showBitmap(Bitmap bitmap)
	{
		photoView.setImageBitmap(bitmap);
		
		// Images larger than the screen in either dimension keep the scale type set by the layout.
		// For example, a 400x300 image on a 1080x1920 display is switched to FIT_CENTER.
		Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics); 
        
        //图片的宽和高都小于屏幕时，使用 FIT_CENTER 显示
        if (bitmap.getWidth() < metrics.widthPixels && bitmap.getHeight() < metrics.heightPixels)
        	photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}
}
