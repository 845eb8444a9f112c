/*
 * Shows one question at a time from the array passed in, with previous/next navigation, favorites,
 * a note editor, sharing and a gated explanation. The current position index is shared state:
 * navigation changes it and showQuestion rebuilds the QuestionView and title for questions[index].
 * Explanations are free for the first ten positions; beyond that checkSN for the paper's course
 * must return 0, otherwise a SerialNumberTask runs and the check is repeated. If it still fails, a
 * purchase dialog offers PurchaseActivity, and an OK result with request code 1 shows the
 * explanation.
 */
package com.obterix.zhongxue.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.share.wechat.WechatShare;
import com.app.share.qq.QqShare;
import com.obterix.zhongxue.AppContext;
import com.obterix.zhongxue.R;
import com.obterix.zhongxue.DataRepository;
import com.obterix.zhongxue.Tasks;
import com.obterix.zhongxue.controls.NoteEditView;
import com.obterix.zhongxue.controls.ProgressBox;
import com.obterix.zhongxue.controls.QuestionView;
import com.obterix.zhongxue.controls.ShareSheet;
import com.obterix.zhongxue.domain.Paper;
import com.obterix.zhongxue.domain.Question;
import com.obterix.zhongxue.util.StringUtils;

import java.util.ArrayList;

public class PaperQuestionActivity extends FragmentActivity {

    private ProgressBox progressBox;
    private FrameLayout questionFrame;
    private QuestionView questionView;
    private NoteEditView noteEdit;
    private View toolbar;
    /**
     * Kept as Parcelable from the intent; each use casts the element at index to Question.
     */
    private Parcelable[] questions;
    private TextView titleText;
    /**
     * Zero-based position in questions; the previous and next buttons only change it while it
     * stays within 0 to length minus 1.
     */
    private int index;
    private ImageView noteImage;
    private ImageView favoriteImage;
    /**
     * Repository used here only for favorite lookups, adds and deletes.
     */
    private DataRepository favorites;
    private Paper paper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paper_question);

        questions = getIntent().getExtras().getParcelableArray("questions");
        index = getIntent().getExtras().getInt("index");
        paper = (Paper)getIntent().getExtras().get("paper");

        questionFrame = (FrameLayout)findViewById(R.id.questionFrame);

        titleText = (TextView)findViewById(R.id.titleText);
        // Title shows the 1-based position, e.g. index 0 of 25 questions reads "1 / 25".
        titleText.setText(String.format("%d / %d", index+1, questions.length));

        ImageView shareImage = (ImageView)findViewById(R.id.shareImage);
        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShareSheet();
            }
        });

        noteEdit = (NoteEditView)findViewById(R.id.noteView);
        // When editing finishes the toolbar returns and the editor hides; showNoteEditor does the
        // reverse.
        noteEdit.setOnNoteListener(new NoteEditView.OnNoteListener() {
            @Override
            public void onComplete() {
                toolbar.setVisibility(View.VISIBLE);
                noteEdit.setVisibility(View.GONE);
            }
        });

        // The note listener reads toolbar only when it fires, so assigning it after the listener
        // is set still works.
        toolbar = findViewById(R.id.toolbarView);

        ImageView previousImage = (ImageView) findViewById(R.id.prevImage);
        previousImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (index - 1 >=0) {
                    index--;
                    showQuestion();
                }
            }
        });

        ImageView nextImage = (ImageView) findViewById(R.id.nextImage);
        nextImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (index + 1 < questions.length) {
                    index++;
                    showQuestion();
                }
            }
        });

        noteImage = (ImageView) findViewById(R.id.noteImage);
        noteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNoteEditor();
            }
        });

        favoriteImage = (ImageView)findViewById(R.id.favoriteImage);
        favoriteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFavorite();
            }
        });

        progressBox = new ProgressBox(this);
        // Must be created before showQuestion, which queries it for the favorite icon.
        favorites = new DataRepository();
        showQuestion();
    }

    private void showQuestion() {
        Question question = (Question)questions[index];
        // A new QuestionView replaces the old one on every navigation, so questionView always
        // points at the view now shown, which showExplain acts on.
        questionFrame.removeAllViews();
        questionView = new QuestionView(this);
        questionFrame.addView(questionView);
        questionView.setOnExplainListener(new QuestionView.OnExplainListener() {
            @Override
            public void onClick(View view) {
                // explanations past the first ten questions require a valid serial number
                if (index < 10) {
                    showExplain();
                } else {
                    if (AppContext.getInstance().getSnService().checkSN(paper.getCourseId()) == 0) {
                        showExplain();
                    } else {
                        verifyAndExplain();
                    }
                }
            }
        });

        questionView.init(question, paper.getCourseId());

        // The favorite icon reflects the stored state of the question now shown.
        if (favorites.isFavorite(question.getId())) {
            favoriteImage.setImageResource(R.drawable.favorite3);
        } else {
            favoriteImage.setImageResource(R.drawable.favorite);
        }

        titleText.setText(String.format("%d / %d", index+1, questions.length));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from the purchase dialog; only an OK result shows the explanation.
        if (1 == requestCode && RESULT_OK == resultCode) {
            showExplain();
        }
    }

    private void showNoteEditor() {
        toolbar.setVisibility(View.GONE);
        noteEdit.setVisibility(View.VISIBLE);
        // The editor is loaded with the question at the current index.
        noteEdit.init((Question) questions[index]);
    }

    private void toggleFavorite() {
        Question question = (Question)questions[index];

        // Flips the stored favorite state and updates the icon to match.
        if (favorites.isFavorite(question.getId())) {
            favorites.deleteFavorite(question.getId());
            favoriteImage.setImageResource(R.drawable.favorite);
        } else {
            favorites.addFavorite(question);
            favoriteImage.setImageResource(R.drawable.favorite3);
        }
    }

    private void showExplain() {
        // Guards against a call before any question view has been built.
        if (questionView != null) {
            questionView.showExplain();
        }
    }

    private void verifyAndExplain() {
        progressBox.show("读取数据...");

        // The progress box stays up until the serial number task completes; the check is then
        // repeated, showing the explanation on 0 or offering a purchase otherwise.
        Tasks.SerialNumberTask task = new Tasks.SerialNumberTask(new Tasks.OnGetSNListener() {
            @Override
            public void onComplete(int requestCode) {
                progressBox.dismiss();

                if (AppContext.getInstance().getSnService().checkSN(paper.getCourseId()) == 0) {
                    showExplain();
                } else {
                    showPurchaseDialog();
                }
            }
        });

        task.execute(0);
    }

    private void showPurchaseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be dismissed by back or outside touch; confirming opens
        // PurchaseActivity with the course id under "course" and request code 1.
        builder.setTitle("提示").setMessage("此功能需要购买学科题库后才能使用，要购买吗？")
                .setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(PaperQuestionActivity.this, PurchaseActivity.class);
                intent.putExtra("course", paper.getCourseId());
                startActivityForResult(intent, 1);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showShareSheet() {
        ShareSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelableOnTouchOutside(true)
                .setListener(new ShareSheet.ShareSheetListener() {

                    @Override
                    public void onDismiss(ShareSheet shareSheet, boolean isCancel) {
                    }

                    @Override
                    public void onShareClick(ShareSheet shareSheet, String selectPackage) {
                        // Shared text is the current question's content with HTML removed.
                        String text = StringUtils.stripHtml(((Question)questions[index]).getContent());

                        Bitmap icon = BitmapFactory.decodeResource(getResources(), AppContext.getInstance().getResourceService().getAppIconDrawable());
                        // The two WeChat choices differ only in the int argument, 0 for "wechat"
                        // and 1 for "wxfriend"; any other package value shares nothing.
                        if ("wechat".equals(selectPackage)) {
                            WechatShare.shareWebpage(PaperQuestionActivity.this, "YOUR_WECHAT_APP_ID", 0, "初中题库", text, "http://m1.questionbank.example/chuzhong/share.aspx", icon, "");
                        }
                        if ("wxfriend".equals(selectPackage)) {
                            WechatShare.shareWebpage(PaperQuestionActivity.this, "YOUR_WECHAT_APP_ID", 1, "初中题库", text, "http://m1.questionbank.example/chuzhong/share.aspx", icon, "");
                        }
                        else if ("qqfriend".equals(selectPackage)) {
                            ArrayList<String> iconList = new ArrayList<String>();
                            iconList.add("http://m1.questionbank.example/chuzhongicon.png");
                            QqShare.shareToQq(PaperQuestionActivity.this, "YOUR_QQ_APP_ID", "初中题库", 0, "初中题库", text, "http://m1.questionbank.example/chuzhong/share.aspx", iconList, "");
                        }

                    }
                })
                .show();
    }

}
