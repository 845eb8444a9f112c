/*
 * Settings screen whose rows clear cached web view data, open the feedback and about screens, and
 * show a share sheet recommending the app. Every row's click listener is set in onCreate; sharing
 * and cache clearing are handled by the two private methods.
 */
package com.obterix.zhongxue.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.app.share.wechat.WechatShare;
import com.obterix.zhongxue.AppContext;
import com.obterix.zhongxue.R;
import com.obterix.zhongxue.controls.ShareSheet;

import java.util.ArrayList;

public class SettingsActivity extends FragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_settings);

        // Tapping the cache row clears the web view databases at once, with no confirmation step.
        findViewById(R.id.cacheLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearCache();
            }
        });

		// The feedback and about rows simply start their screens on top of this one.
		findViewById(R.id.feedbackLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
		        intent.setClass(SettingsActivity.this, FeedbackActivity.class);
		        startActivity(intent);
			}
		});

        findViewById(R.id.shareLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareSheet();
            }
        });

        TextView cacheSizeText = (TextView)findViewById(R.id.cacheSizeText);

		findViewById(R.id.aboutLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
		        intent.setClass(SettingsActivity.this, AboutActivity.class);
		        startActivity(intent);
			}
		});
	}
	
	private void showShareSheet(){
        // The sheet closes on an outside touch, and the chosen tag picks the target. "wechat" and
        // "wxfriend" send the same title, fixed description, page link and app-icon thumbnail
        // through one call that differs only in the 0 or 1 argument. "qqfriend" sends a picture
        // URL list instead of the bitmap, and any other tag shares nothing.
        ShareSheet.Builder shareSheetBuilder = ShareSheet.createBuilder(this, getSupportFragmentManager());
        shareSheetBuilder
                .setCancelableOnTouchOutside(true)
                .setListener(new ShareSheet.ShareSheetListener() {
                    @Override
                    public void onShareClick(ShareSheet shareSheet, String tag) {
                        Resources res = SettingsActivity.this.getResources();
                        // The thumbnail is decoded from whichever icon resource the resource
                        // service reports.
                        Bitmap bmp = BitmapFactory.decodeResource(res, AppContext.getInstance().getResourceService().getAppIconDrawable());
                        if ("wechat".equals(tag)) {
                            WechatShare.shareWebpage(
                                    SettingsActivity.this,
                                    "YOUR_WECHAT_APP_ID",
                                    0,
                                    "初中题库",
                                    "150万道初中题目，包括答案、解析，还有各地学校的测试试卷哦。",
                                    "http://m1.quizbank.example/chuzhong/share.aspx",
                                    bmp,
                                    ""
                            );
                        }
                        if ("wxfriend".equals(tag)) {
                            WechatShare.shareWebpage(
                                    SettingsActivity.this,
                                    "YOUR_WECHAT_APP_ID",
                                    1,
                                    "初中题库",
                                    "150万道初中题目，包括答案、解析，还有各地学校的测试试卷哦。",
                                    "http://m1.quizbank.example/chuzhong/share.aspx",
                                    bmp,
                                    ""
                            );
                        }
                        else if ("qqfriend".equals(tag)) {
                            ArrayList<String> pictureUrlList = new ArrayList<String>();
                            pictureUrlList.add("http://m1.quizbank.example/chuzhongicon.png");
                            com.app.share.qq.QqShare.shareToQq(
                                    SettingsActivity.this,
                                    "YOUR_QQ_APP_ID",
                                    "初中题库",
                                    0,
                                    "初中题库",
                                    "150万道初中题目，包括答案、解析，还有各地学校的测试试卷哦。",
                                    "http://m1.quizbank.example/chuzhong/share.aspx",
                                    pictureUrlList,
                                    ""
                            );
                        }
                    }
                    // Dismissing the sheet needs no handling here.
                    @Override
                    public void onDismiss(ShareSheet shareSheet, boolean isCancel){
                    }
                }).show();
	}

    private void clearCache()
    {
        // Deletes the two web view database files by name. deleteDatabase returns false for a
        // missing file, and any exception is only printed, so the confirmation toast appears in
        // every case.
        try {
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
        } catch (Exception e){
            e.printStackTrace();
        }
        Toast.makeText(this, "缓存已清除。", Toast.LENGTH_LONG).show();
    }
}
