/*
 * Pages through the user's notes passed in the "notes" array, starting at the "index" extra,
 * showing each note's question with its saved text in an edit box. Prev and next move the index
 * within bounds, and showNote rebuilds a fresh QuestionView and refreshes the title, favourite
 * icon and note text. The save, delete and favourite buttons write through DataRepository;
 * deleting compacts the array and moves to a neighbour or finishes when none are left. Showing an
 * explanation needs checkSN for the note's course to return 0. Otherwise serial numbers are
 * refreshed, and the user may open PurchaseActivity with request code 1, whose RESULT_OK shows the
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
import android.widget.EditText;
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
import com.obterix.zhongxue.controls.MessageBox;
import com.obterix.zhongxue.controls.ProgressBox;
import com.obterix.zhongxue.controls.QuestionView;
import com.obterix.zhongxue.controls.ShareSheet;
import com.obterix.zhongxue.domain.Note;
import com.obterix.zhongxue.domain.Question;
import com.obterix.zhongxue.util.StringUtils;

import java.util.ArrayList;

public class QuestionDetail3Activity extends FragmentActivity {

    private TextView titleText;
    private FrameLayout questionFrame;
    private EditText noteEdit;

    /**
     * Each element is cast to Note; deleteNote replaces this array with a compacted copy, so no
     * null slots remain after it returns.
     */
    private Parcelable[] notes;
    /**
     * Note currently shown, set by showNote; the explain, refresh and purchase paths read its
     * course id.
     */
    private Note note;

    private ProgressBox progressBox;

    private QuestionView questionView;
    /**
     * Position in notes, kept in 0..length-1 by the prev/next guards and by deleteNote.
     */
    private int index;
    private ImageView favoriteImage;

    private DataRepository store;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_detail3);

        // Both extras are required; a missing extras bundle or array fails here.
        this.notes = getIntent().getExtras().getParcelableArray("notes");
        this.index = getIntent().getExtras().getInt("index");

        questionFrame = (FrameLayout)findViewById(R.id.questionFrame);

        BackTextView backView = (BackTextView) findViewById(R.id.backView);
        backView.setText("笔记");
        titleText = (TextView) findViewById(R.id.titleText);

        // For example, index 2 of 4 notes shows "3 / 4".
        titleText.setText(String.format("%d / %d", index + 1, notes.length));

        ImageView shareImage = (ImageView) findViewById(R.id.shareImage);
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
                    QuestionDetail3Activity.this.showNote();
                }
            }
        });

        noteEdit = (EditText)findViewById(R.id.noteEdit);

        ImageView nextImage = (ImageView)findViewById(R.id.nextImage);
        nextImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (index + 1 < notes.length) {
                    index++;
                    QuestionDetail3Activity.this.showNote();
                }
            }
        });

        favoriteImage = (ImageView)findViewById(R.id.favoriteImage);
        favoriteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFavorite();
            }
        });

        ImageView saveNote = (ImageView)findViewById(R.id.saveImage);
        saveNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveNote();
            }
        });

        ImageView deleteNote = (ImageView)findViewById(R.id.deleteImage);
        deleteNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteNote();
            }
        });

        // Both must exist before showNote, which calls store.isFavorite.
        progressBox = new ProgressBox(this);
        store = new DataRepository();

        showNote();
    }

    private void showNote() {
        note = (Note)notes[index];
        Question question = note.getQuestion();

        // A new QuestionView replaces the old one on each move, so no state from the previous
        // question is carried over.
        questionFrame.removeAllViews();
        questionView = new QuestionView(this);
        questionFrame.addView(questionView);

        questionView.setOnExplainListener(new QuestionView.OnExplainListener() {
            @Override
            public void onClick(View view) {
                // A checkSN result of 0 shows the explanation at once; any other value goes
                // through the serial-number refresh first.
                if(AppContext.getInstance().getSnService().checkSN(note.getCourseId()) == 0) {
                    QuestionDetail3Activity.this.showExplain();
                }
                else {
                    QuestionDetail3Activity.this.checkSnThenExplain();
                }
            }
        });

        questionView.init(question, note.getCourseId());

        // The icon follows the repository, so a favourite toggled earlier in this screen is shown
        // as it now is.
        boolean isFav = store.isFavorite(question.getId());
        favoriteImage.setImageResource(isFav ? R.drawable.favorite3 : R.drawable.favorite);

        titleText.setText(String.format("%d / %d", index + 1, notes.length));

        // The text comes from the repository by question id rather than from the passed-in note,
        // so a save made here shows up after paging back; with no stored note the edit box is left
        // as it was.
        Note aNote = new DataRepository().getNote(question.getId());
        if(aNote != null) {
            noteEdit.setText(aNote.getContent());
        }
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

    private void toggleFavorite() {
        Note aNote = (Note)notes[index];
        // Looks up by question id, then deletes or re-adds the favourite and sets the matching
        // icon.
        if(store.isFavorite(aNote.getQstnId())) {
            store.deleteFavorite(aNote.getQstnId());
            favoriteImage.setImageResource(R.drawable.favorite);
        }
        else {
            store.addFavorite(aNote.getQuestion());
            favoriteImage.setImageResource(R.drawable.favorite3);
        }
    }

    private void saveNote() {
        String content = noteEdit.getText().toString();
        // Empty text is refused with a message; otherwise the text is stored against the current
        // question.
        if(!StringUtils.isNullOrEmpty(content)) {
            Note aNote = (Note)notes[index];
            store.saveNote(content, aNote.getQuestion());
        }
        else {
            MessageBox.show(this, "笔记不能为空。");
        }
    }

    private void deleteNote() {
        Note aNote = (Note)notes[index];
        // The stored note is removed first; then its slot is nulled so the loop below drops it
        // while keeping the others in order.
        store.deleteNote(aNote.getQstnId());
        notes[index] = null;

        ArrayList<Note> array = new ArrayList<Note>();
        for(int i = 0; i < notes.length; i++) {
            if(notes[i] != null) {
                array.add((Note)notes[i]);
            }
        }
        // Deleting the only remaining note closes the screen.
        if(array.size() == 0) {
            finish();
        }
        else {
            notes = new Parcelable[array.size()];
            array.toArray(notes);

            // If the last entry was removed, index points past the end and moves back one; e.g.
            // deleting index 2 of 3 leaves 2 notes and index 1. Deleting index 0 of 3 keeps index
            // 0, which now holds the former second note.
            if(index == notes.length) {
                index--;
            }

            showNote();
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
                if(AppContext.getInstance().getSnService().checkSN(
                                note.getCourseId()) == 0)
                {
                    QuestionDetail3Activity.this.showExplain();
                }
                else {
                    QuestionDetail3Activity.this.promptPurchase();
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
                        intent.setClass(QuestionDetail3Activity.this, PurchaseActivity.class);
                        intent.putExtra("course", note.getCourseId());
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
                        String content = StringUtils.stripHtml(((Note)notes[index]).getQuestion().getContent());
                        Bitmap b = BitmapFactory.decodeResource(QuestionDetail3Activity.this.getResources(),
                                AppContext.getInstance().getResourceService().getAppIconDrawable());

                        // The two WechatShare calls differ only in the third argument, 0 here and
                        // 1 for "wxfriend"; ids are distinct, so at most one share runs.
                        if("wechat".equals(id)) {
                            WechatShare.shareWebpage(QuestionDetail3Activity.this, "YOUR_WECHAT_APP_ID",
                                    0, "初中题库", content, "http://m1.tiku.example/chuzhong/share.aspx", b, "");
                        }

                        if("wxfriend".equals(id)){
                            WechatShare.shareWebpage(QuestionDetail3Activity.this, "YOUR_WECHAT_APP_ID",
                                    1, "初中题库", content, "http://m1.tiku.example/chuzhong/share.aspx", b, "");
                        }
                        else if("qqfriend".equals(id)){
                            ArrayList<String> images = new ArrayList<String>();
                            images.add("http://m1.tiku.example/chuzhongicon.png");
                            QqShare.shareToQq(QuestionDetail3Activity.this, "YOUR_QQ_APP_ID",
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
