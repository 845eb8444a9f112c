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

import com.jalbelia.share.wechat.WeChatShare;
import com.obterix.zhongxue.AppContext;
import com.obterix.zhongxue.AppResources;
import com.obterix.zhongxue.controls.ShareSheet;

import java.util.ArrayList;

public class SettingsActivity extends FragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(AppResources.layout.activity_settings);

        findViewById(AppResources.id.cacheLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearCache();
            }
        });

		findViewById(AppResources.id.feedbackLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
		        intent.setClass(SettingsActivity.this, FeedbackActivity.class);
		        startActivity(intent);
			}
		});

        findViewById(AppResources.id.shareLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareSheet();
            }
        });

        TextView cacheSizeText = (TextView)findViewById(AppResources.id.cacheSizeText);

		findViewById(AppResources.id.aboutLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
		        intent.setClass(SettingsActivity.this, AboutActivity.class);
		        startActivity(intent);
			}
		});
	}
	
	private void showShareSheet(){
        ShareSheet.Builder shareSheetBuilder = ShareSheet.createBuilder(this, getSupportFragmentManager());
        shareSheetBuilder
                .setCancelableOnTouchOutside(true)
                .setListener(new ShareSheet.ShareSheetListener() {
                    @Override
                    public void onShareClick(ShareSheet shareSheet, String tag) {
                        Resources res = SettingsActivity.this.getResources();
                        Bitmap bmp = BitmapFactory.decodeResource(res, AppContext.getInstance().getResourceService().getAppIconDrawable());
                        if ("wechat".equals(tag)) {
                            WeChatShare.share(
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
                            WeChatShare.share(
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
                            com.jalbelia.share.qq.QQShare.share(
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
                    @Override
                    public void onDismiss(ShareSheet shareSheet, boolean isCancel){
                    }
                }).show();
	}

    private void clearCache()
    {
        try {
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
        } catch (Exception e){
            e.printStackTrace();
        }
        Toast.makeText(this, "缓存已清除。", Toast.LENGTH_LONG).show();
    }
}
