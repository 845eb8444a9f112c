/*
 * Collects free-text feedback and submits it in the background through Tasks.FeedbackTask while a
 * progress dialog is shown. Empty input is rejected with a message; on a status code of 0 the user
 * is thanked and the screen closes after the dialog is confirmed, and on any other status a retry
 * message is shown.
 */
package com.obterix.zhongxue.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalbelia.JsonResult;
import com.jalbelia.JsonTask;
import com.obterix.zhongxue.R;
import com.obterix.zhongxue.Tasks;
import com.obterix.zhongxue.controls.MessageBox;
import com.obterix.zhongxue.controls.ProgressBox;
import com.obterix.zhongxue.util.StringUtils;

public class FeedbackActivity extends Activity {
	private EditText contentEdit;
	private ProgressBox progressBox;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		
		findViewById(R.id.backView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedbackActivity.this.finish();
			}
		});
		
		contentEdit = (EditText) findViewById(R.id.contentEdit);
		Button actionButton = (Button) findViewById(R.id.actionButton);
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = contentEdit.getText().toString();
				
				// Empty input is stopped here, so the task never runs without content.
				if (StringUtils.isNullOrEmpty(content)) {
					MessageBox.show(FeedbackActivity.this, "请输入内容。");
				}
				else {
					contentEdit.clearFocus();
					progressBox.show("提交反馈...");
					
					Tasks.FeedbackTask feedbackTask = new Tasks.FeedbackTask();
					feedbackTask.bind(FeedbackActivity.this, new JsonTask.ResultCallback<Integer>() {
						
						@Override
						public void onResult(JsonResult<Integer> result) {
							progressBox.dismiss();
							
							// A status code of 0 counts as success; every other code is reported
							// as a failure without closing the screen.
							if (result.getStatusCode() == 0) {
								MessageBox.show(FeedbackActivity.this, "已提交，感谢您的反馈", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										FeedbackActivity.this.finish();
									}
								});
							}
							else {
								MessageBox.show(FeedbackActivity.this, "提交失败，请稍后再试。");
							}
						}
					});
					feedbackTask.execute(content);
				}
			}
		});
		
		// Created after the listeners are attached, which is enough because it is first used only
		// when the button is clicked.
		progressBox = new ProgressBox(this);
	}
	
	@Override
	protected void onDestroy() {
		// Dismisses the progress dialog in case the activity is destroyed while a submission is
		// still pending.
		progressBox.dismiss();
		super.onDestroy();
	}
}
