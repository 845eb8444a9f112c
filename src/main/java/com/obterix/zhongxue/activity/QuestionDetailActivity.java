/*
 * Shows one question at a time from an array passed in the launching intent, and lets the user
 * step back and forth, write a note, toggle a favorite, share, and reveal the explanation. The
 * current position lives in index. Each navigation changes it and then calls showQuestion, which
 * rebuilds the question view and refreshes the favorite icon and the "n / total" title. Past the
 * first twenty positions, revealing an explanation goes through checkSN and, if needed, a
 * background task and a purchase dialog whose result comes back through onActivityResult.
 * currentQuestion is set only by showQuestion and is read by the explain, purchase and share
 * callbacks.
 */
package com.obterix.zhongxue.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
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
import com.obterix.zhongxue.AppContext;
import com.obterix.zhongxue.R;
import com.obterix.zhongxue.DataRepository;
import com.obterix.zhongxue.Tasks;
import com.obterix.zhongxue.controls.BackTextView;
import com.obterix.zhongxue.controls.NoteEditView;
import com.obterix.zhongxue.controls.ProgressBox;
import com.obterix.zhongxue.controls.QuestionView;
import com.obterix.zhongxue.controls.ShareSheet;
import com.obterix.zhongxue.domain.Question;
import com.obterix.zhongxue.util.StringUtils;

import java.util.ArrayList;

public class QuestionDetailActivity extends FragmentActivity {

    /**
     * Items are cast to Question, so the intent must carry Question parcelables under the key
     * "questions".
     */
    private Parcelable[] questions;
    /**
     * Zero-based position into questions; the prev and next handlers keep it within 0 to
     * questions.length - 1.
     */
    private int index;
    private TextView titleText;
    private View toolbarView;
    private FrameLayout questionFrame;
    private QuestionView questionView;
    private ImageView noteImage;
    private NoteEditView noteView;
    private ImageView favoriteImage;
    private Question currentQuestion;

    private DataRepository favoriteStore;

    private ProgressBox progressBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_question_detail);

        // Both extras must be present, because the title below and showQuestion read
        // questions.length and questions[index] directly.
        questions = getIntent().getExtras().getParcelableArray("questions");
        index = getIntent().getExtras().getInt("index");

        BackTextView backView = (BackTextView) findViewById(R.id.backView);
        backView.setText("题库");

        titleText = (TextView) findViewById(R.id.titleText);
        // Example: index 4 of a 30-item array shows "5 / 30"; showQuestion writes the same text
        // again after each move.
        titleText.setText(String.format("%d / %d", index + 1, questions.length));

        ImageView shareImage = (ImageView)findViewById(R.id.shareImage);
        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareSheet();
            }
        });

        ImageView prevImage = (ImageView)findViewById(R.id.prevImage);
        prevImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Stops at the first question instead of wrapping around.
                if (index - 1 >= 0) {
                    index--;
                    showQuestion();
                }
            }
        });

        noteView = (NoteEditView)findViewById(R.id.noteView);
        // Finishing a note hides the editor and brings back the toolbar that showNoteEditor hid.
        noteView.setOnNoteListener(new NoteEditView.OnNoteListener() {
            @Override
            public void onComplete() {
                toolbarView.setVisibility(View.VISIBLE);
                noteView.setVisibility(View.GONE);
            }
        });

        toolbarView = findViewById(R.id.toolbarView);

        ImageView nextImage = (ImageView) findViewById(R.id.nextImage);
        nextImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Stops at the last question; with 10 questions, index 9 is the furthest
                // reachable.
                if (index + 1 < questions.length) {
                    index++;
                    showQuestion();
                }
            }
        });

        noteImage = (ImageView) findViewById(R.id.noteImage);
        noteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNoteEditor();
            }
        });

        favoriteImage = (ImageView) findViewById(R.id.favoriteImage);
        favoriteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavorite();
            }
        });

        questionFrame = (FrameLayout)findViewById(R.id.questionFrame);

        progressBox = new ProgressBox(this);
        favoriteStore = new DataRepository();

        // Runs only after every view field and favoriteStore are assigned, since showQuestion uses
        // all of them.
        showQuestion();
    }

    private void showQuestion()
    {
        currentQuestion = (Question) questions[index];

        // A new QuestionView replaces the old one for each question, so the previous listener and
        // any explanation already shown do not carry over.
        questionFrame.removeAllViews();
        questionView = new QuestionView(this);
        questionFrame.addView(questionView);
        questionView.setOnExplainListener(new QuestionView.OnExplainListener() {
            @Override
            public void onClick(View v) {
                // Positions 0 to 19 reveal the explanation straight away. From position 20 on,
                // checkSN for the question's course decides: a result of 0 shows it, and anything
                // else hands over to checkPurchaseAndExplain.
                if (index < 20)
                    showExplain();
                else {
                    int sn_count = AppContext.getInstance().getSnService().checkSN(currentQuestion.getCourseId());
                    if (sn_count == 0) {
                        showExplain();
                    }
                    else {
                        checkPurchaseAndExplain();
                    }
                }
            }
        });
        questionView.init(currentQuestion, currentQuestion.getCourseId());

        // The icon is set on every question change so it follows the stored state of this question
        // rather than the previous one.
        if (favoriteStore.isFavorite(currentQuestion.getId()))
            favoriteImage.setImageResource(R.drawable.favorite3);
        else
            favoriteImage.setImageResource(R.drawable.favorite);

        titleText.setText(String.format("%d / %d", index + 1, questions.length));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the purchase screen started from showPurchaseDialog; only a RESULT_OK
        // return reveals the explanation on the question view now shown.
        if (1 == requestCode && RESULT_OK == resultCode) {
            showExplain();
        }
    }

    private void showNoteEditor() {
        // The toolbar stays hidden while the editor is open, and the note listener set in onCreate
        // reverses this.
        toolbarView.setVisibility(View.GONE);
        noteView.setVisibility(View.VISIBLE);

        Question question = (Question) questions[index];
        noteView.init(question);
    }

    private void toggleFavorite()
    {
        Question question = (Question)questions[index];
        // The store is asked first, so the stored state and the icon flip together; a favorite is
        // added as the whole question but deleted by id.
        if (favoriteStore.isFavorite(question.getId()))
        {
            favoriteStore.deleteFavorite(question.getId());
            favoriteImage.setImageResource(R.drawable.favorite);
        }
        else
        {
            favoriteStore.addFavorite(question);
            favoriteImage.setImageResource(R.drawable.favorite3);
        }
    }

    private void showExplain()
    {
        // Guards the case where no question view has been built yet.
        if (questionView != null)
            questionView.showExplain();
    }

    private void checkPurchaseAndExplain()
    {
        // Shows a progress box while SerialNumberTask runs with argument 0, then repeats the
        // checkSN test: 0 reveals the explanation, anything else opens the purchase dialog. The
        // err code passed to onComplete is not consulted.
        progressBox.show("读取数据...");
        Tasks.SerialNumberTask task = new Tasks.SerialNumberTask(new Tasks.OnGetSNListener() {
            @Override
            public void onComplete(int err) {
                progressBox.dismiss();

                int sn_count = AppContext.getInstance().getSnService().checkSN(currentQuestion.getCourseId());
                if (sn_count == 0) {
                    showExplain();
                }  else {
                    showPurchaseDialog();
                }
            }
        });
        task.execute(new Integer[]{0});
    }

    private void showPurchaseDialog() {
        // The dialog cannot be dismissed with back or an outside touch. Confirming opens
        // PurchaseActivity with the course id under "course" and request code 1, which
        // onActivityResult picks up; cancelling only closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示")
                .setMessage("此功能需要购买学科题库后才能使用，要购买吗？")
                .setCancelable(false)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();

                                Intent intent = new Intent();
                                intent.setClass(QuestionDetailActivity.this, PurchaseActivity.class);
                                intent.putExtra("course", currentQuestion.getCourseId());
                                startActivityForResult(intent, 1);
                            }
                        })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showShareSheet()
    {
        ShareSheet.Builder shareSheetBuilder = ShareSheet.createBuilder(this, getSupportFragmentManager());
        shareSheetBuilder
                .setCancelableOnTouchOutside(true)
                .setListener(new ShareSheet.ShareSheetListener() {
                    @Override
                    public void onShareClick(ShareSheet shareSheet, String tag) {
                        // The share text is the current question's content with HTML removed, and
                        // the app icon bitmap goes along as the thumbnail.
                        String body = StringUtils.stripHtml(currentQuestion.getContent());
                        Resources res = QuestionDetailActivity.this.getResources();
                        Bitmap bmp = BitmapFactory.decodeResource(res, AppContext.getInstance().getResourceService().getAppIconDrawable());
                        // "wechat" and "wxfriend" make the same webpage share call, differing only
                        // in the 0 or 1 argument. "qqfriend" sends a one-item picture URL list
                        // instead of the bitmap, and any other tag shares nothing.
                        if ("wechat".equals(tag))
                            WechatShare.shareWebpage(QuestionDetailActivity.this, "YOUR_WECHAT_APP_ID", 0, "初中题库", body, "http://m1.quizbank.example/chuzhong/share.aspx", bmp, "");
                        if ("wxfriend".equals(tag))
                            WechatShare.shareWebpage(QuestionDetailActivity.this, "YOUR_WECHAT_APP_ID", 1, "初中题库", body, "http://m1.quizbank.example/chuzhong/share.aspx", bmp, "");
                        else if ("qqfriend".equals(tag)) {
                            ArrayList<String> pictureUrlList = new ArrayList<String>();
                            pictureUrlList.add("http://m1.quizbank.example/chuzhongicon.png");
                            com.app.share.qq.QqShare.shareToQq(QuestionDetailActivity.this, "YOUR_QQ_APP_ID", "初中题库", 0, "初中题库", body, "http://m1.quizbank.example/chuzhong/share.aspx", pictureUrlList, "");
                        }
                    }

                    @Override
                    public void onDismiss(ShareSheet shareSheet, boolean isCancel) {
                    }
                }).show();
    }
}
