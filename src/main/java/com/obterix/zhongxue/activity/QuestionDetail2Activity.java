/*
 * Pages through favourite questions passed in the "favorites" array, starting at the "index"
 * extra. Prev and next move the index within bounds, and showQuestion rebuilds a fresh
 * QuestionView for the current entry and refreshes the "n / total" title and favourite icon.
 * Showing an explanation needs checkSN for the entry's course to return 0. Otherwise serial
 * numbers are refreshed and checked again, and the user may open PurchaseActivity with request
 * code 1, whose RESULT_OK shows the explanation. The toolbar and note editor swap visibility, and
 * favourites and notes are written through DataRepository.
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

import com.app.share.qq.QqShare;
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
import com.obterix.zhongxue.domain.Favorite;
import com.obterix.zhongxue.domain.Question;
import com.obterix.zhongxue.util.StringUtils;

import java.util.ArrayList;

public class QuestionDetail2Activity extends FragmentActivity {

    private TextView titleText;
    private FrameLayout questionFrame;

    /**
     * Each element is cast to Favorite; the array is not changed here, so an entry removed by
     * toggleFavorite stays in the list and can be re-added.
     */
    private Parcelable[] favorites;
    private ProgressBox progressBox;

    private QuestionView questionView;
    /**
     * Position in favorites, kept in 0..length-1 by the prev and next guards.
     */
    private int index;
    private View toolbarView;
    private NoteEditView noteView;
    private ImageView favoriteImage, noteImage;

    private DataRepository store;
    /**
     * Entry currently shown, set by showQuestion; the explain, refresh and purchase paths read its
     * course id.
     */
    private Favorite favorite;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_detail);

        // Both extras are required; a missing extras bundle or array fails here.
        favorites = getIntent().getExtras().getParcelableArray("favorites");
        index = getIntent().getExtras().getInt("index");

        questionFrame = (FrameLayout)findViewById(R.id.questionFrame);

        BackTextView backView = (BackTextView) findViewById(R.id.backView);
        backView.setText("收藏");
        titleText = (TextView)findViewById(R.id.titleText);

        // For example, index 0 of 5 entries shows "1 / 5".
        titleText.setText(String.format("%d / %d", index + 1, favorites.length));

        ImageView shareImage = (ImageView)findViewById(R.id.shareImage);
        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShareSheet();
            }
        });

        ImageView prevImage = (ImageView)findViewById(R.id.prevImage);
        prevImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (index - 1 >= 0) {
                    index--;
                    QuestionDetail2Activity.this.showQuestion();
                }
            }
        });

        noteView = (NoteEditView)findViewById(R.id.noteView);
        // When editing ends, the toolbar comes back and the editor hides, undoing showNoteEditor.
        noteView.setOnNoteListener(new NoteEditView.OnNoteListener() {
            @Override
            public void onComplete() {
                toolbarView.setVisibility(View.VISIBLE);
                noteView.setVisibility(View.GONE);
            }
        });


        // The note listener reads toolbarView only when it fires, so assigning it after the
        // listener is set is enough.
        toolbarView = findViewById(R.id.toolbarView);

        ImageView nextImage = (ImageView)findViewById(R.id.nextImage);
        nextImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (index + 1 < favorites.length) {
                    index++;
                    QuestionDetail2Activity.this.showQuestion();
                }
            }
        });

        noteImage = (ImageView)findViewById(R.id.noteImage);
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

        // Both must exist before showQuestion, which calls store.isFavorite.
        progressBox = new ProgressBox(this);
        store = new DataRepository();

        showQuestion();
    }

    private void showQuestion() {
        favorite = (Favorite)favorites[index];
        Question question = favorite.getQuestion();

        // A new QuestionView replaces the old one on each move, so state from the previous
        // question is not carried over.
        questionFrame.removeAllViews();
        questionView = new QuestionView(this);
        questionFrame.addView(questionView);

        questionView.setOnExplainListener(new QuestionView.OnExplainListener() {
            @Override
            public void onClick(View view) {
                // A checkSN result of 0 shows the explanation at once; any other value goes
                // through the serial-number refresh first.
                if(AppContext.getInstance().getSnService().checkSN(favorite.getCourseId()) == 0) {
                    QuestionDetail2Activity.this.showExplain();
                }
                else {
                    QuestionDetail2Activity.this.checkSnThenExplain();
                }
            }
        });

        questionView.init(question, favorite.getCourseId());

        // The icon follows the repository rather than the list, so an entry unfavourited earlier
        // shows the plain icon.
        boolean isFav = store.isFavorite(question.getId());
        favoriteImage.setImageResource(isFav ? R.drawable.favorite3 : R.drawable.favorite);

        titleText.setText(String.format("%d / %d", index + 1, favorites.length));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 1 is the one promptPurchase uses; a successful purchase shows the
        // explanation for the current question.
        if(1 == requestCode) {
            if(RESULT_OK == resultCode) {
                showExplain();
            }
        }
    }

    private void showNoteEditor() {
        this.toolbarView.setVisibility(View.GONE);
        this.noteView.setVisibility(View.VISIBLE);

        Favorite fav = (Favorite)favorites[index];
        // The editor is loaded with the current entry's question; onComplete of the note listener
        // switches back.
        noteView.init(fav.getQuestion());
    }

    private void toggleFavorite() {
        Favorite fav = (Favorite)favorites[index];
        // Looks up by question id, then deletes or re-adds the favourite and sets the matching
        // icon.
        if(store.isFavorite(fav.getQstnId())) {
            store.deleteFavorite(fav.getQstnId());
            favoriteImage.setImageResource(R.drawable.favorite);
        }
        else {
            store.addFavorite(fav.getQuestion());
            favoriteImage.setImageResource(R.drawable.favorite3);
        }
    }

    private void showExplain() {
        if(questionView != null) {
            questionView.showExplain();
        }
    }

    /**
     * The task's int result is ignored; checkSN is asked again once the task finishes, and only a
     * 0 then shows the explanation.
     */
    private void checkSnThenExplain() {
        progressBox.show("读取数据...");
        new Tasks.SerialNumberTask(new Tasks.OnGetSNListener() {
            @Override
            public void onComplete(int result) {
                progressBox.dismiss();
                if(AppContext.getInstance().getSnService().checkSN(favorite.getCourseId()) == 0) {
                    QuestionDetail2Activity.this.showExplain();
                }
                else {
                    QuestionDetail2Activity.this.promptPurchase();
                }
            }
        }).execute(0);
    }

    private void promptPurchase() {
        // The dialog cannot be dismissed without choosing; confirming opens PurchaseActivity for
        // the current course with request code 1.
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("此功能需要购买学科题库后才能使用，要购买吗？")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.setClass(QuestionDetail2Activity.this, PurchaseActivity.class);
                        intent.putExtra("course", favorite.getCourseId());
                        startActivityForResult(intent, 1);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                })
                .create().show()
        ;
    }

    private void showShareSheet() {
        ShareSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelableOnTouchOutside(true)
                .setListener(new ShareSheet.ShareSheetListener() {

                    @Override
                    public void onShareClick(ShareSheet shareSheet, String id) {
                        // Shares the current question's content with HTML removed, plus the app
                        // icon decoded as a bitmap.
                        String content = StringUtils.stripHtml(((Favorite)favorites[index]).getQuestion().getContent());
                        Bitmap b = BitmapFactory.decodeResource(QuestionDetail2Activity.this.getResources(),
                                AppContext.getInstance().getResourceService().getAppIconDrawable());

                        // The two WechatShare calls differ only in the third argument, 0 here and
                        // 1 for "wxfriend"; ids are distinct, so at most one share runs.
                        if("wechat".equals(id)) {
                            WechatShare.shareWebpage(QuestionDetail2Activity.this, "YOUR_WECHAT_APP_ID",
                                    0, "初中题库", content, "http://m1.tiku.example/chuzhong/share.aspx", b, "");
                        }

                        if("wxfriend".equals(id)){
                            WechatShare.shareWebpage(QuestionDetail2Activity.this, "YOUR_WECHAT_APP_ID",
                                    1, "初中题库", content, "http://m1.tiku.example/chuzhong/share.aspx", b, "");
                        }
                        else if("qqfriend".equals(id)){
                            ArrayList<String> images = new ArrayList<String>();
                            images.add("http://m1.tiku.example/chuzhongicon.png");
                            QqShare.shareToQq(QuestionDetail2Activity.this, "YOUR_QQ_APP_ID",
                                    "初中题库", 0, "初中题库", content, "http://m1.tiku.example/chuzhong/share.aspx", images, "");
                        }
                    }

                    // Dismissing the sheet needs no action.
                    @Override
                    public void onDismiss(ShareSheet shareSheet, boolean isCancel) {
                    }
                }).show();

    }
}
