/*
 * Checks that tapping an image inside an HTML question opens the image viewer and loads the
 * picture from the test backend. The tap is simulated by calling showImage on the JavaScript
 * interface that the detail screen registered on its WebView as "jsBridge", found by reflection.
 * The intent that call starts is then used to launch QuestionImageActivity, and its PhotoView is
 * awaited until the bitmap arrives.
 */
package com.obterix.zhongxue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;

import com.obterix.zhongxue.activity.QuestionDetailActivity;
import com.obterix.zhongxue.activity.QuestionImageActivity;

import org.junit.Test;

import java.lang.reflect.Method;

import uk.co.senab.photoview.PhotoView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class QuestionImageTest extends AppTestSupport {
    @Test
    public void tappedImageOpensAndLoadsIntoThePhotoView() throws Exception {
        String url = "https://" + backend.host + "/images/numberline.png";
        QuestionDetailActivity detail = start(QuestionDetailActivity.class, new Intent()
                .putExtra("questions", new android.os.Parcelable[] { question(1027, "cz01", "<p>如图</p><img src=\"" + url + "\"/>") })
                .putExtra("index", 0));
        WebView web = (WebView) detail.findViewById(R.id.contentText).findViewById(R.id.webView);
        Object bridge = shadowOf(web).getJavascriptInterface("jsBridge");
        Method showImage = bridge.getClass().getMethod("showImage", String.class);
        // setAccessible lets invoke reach the method even when the bridge's class is not public.
        showImage.setAccessible(true);
        showImage.invoke(bridge, url);

        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(QuestionImageActivity.class.getName(), intent.getComponent().getClassName());
        QuestionImageActivity image = start(QuestionImageActivity.class, intent);
        final PhotoView photo = (PhotoView) image.findViewById(R.id.photoView);
        waitFor(() -> photo.getDrawable() != null);
        // The bitmap must be the backend's picture; 160 is its pixel width.
        assertEquals(160, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
    }
}
