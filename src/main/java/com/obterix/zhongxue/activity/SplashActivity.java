/*
 * Shows a splash image supplied by the resource service for three seconds, then opens MainActivity
 * and finishes itself.
 */
package com.obterix.zhongxue.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.obterix.zhongxue.AppContext;
import com.obterix.zhongxue.R;

public class SplashActivity extends Activity {

    private int launchStep = 0;
    /**
     * Created on the main thread; onDestroy clears its queue, so leaving the splash early does not
     * launch the main screen later.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        ImageView splashImage = (ImageView)findViewById(R.id.splashImage);
        splashImage.setImageResource(AppContext.getInstance().getResourceService().getSplashDrawable());

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                openMain();
            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void openMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so pressing back from the main screen
        // does not return here.
        finish();
    }
}
