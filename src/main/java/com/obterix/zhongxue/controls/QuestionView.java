/*
 * Displays a question's content and answer through two HtmlTextViews and toggles an explanation
 * view below them. The button's tag holds the state, with "0" meaning hidden and "1" meaning
 * shown. A click in the hidden state either builds the explanation directly or, when a listener is
 * set, passes the click to it, and a click in the shown state removes the explanation. init must
 * be called before the button is used or showExplain is called, because both rely on the stored
 * question and book code.
 */
package com.obterix.zhongxue.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obterix.zhongxue.R;
import com.obterix.zhongxue.util.StringUtils;
import com.obterix.zhongxue.domain.Question;

public class QuestionView extends FrameLayout {
    private HtmlTextView contentView;
    private HtmlTextView answerView;
    private HtmlTextView explainView;

    private OnExplainListener explainListener;
    private Button explainButton;
    private LinearLayout explainContainer;

    private Question question;
    private String bookCode;

    public QuestionView(Context context) {
        this(context, null);
    }

    public QuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View root = LayoutInflater.from(context).inflate(R.layout.view_question, this);
        contentView = (HtmlTextView) root.findViewById(R.id.contentText);
        answerView = (HtmlTextView) root.findViewById(R.id.answerText);
        explainButton = (Button) root.findViewById(R.id.explainButton);
        explainContainer = (LinearLayout) root.findViewById(R.id.layout);
    }

    public void setOnExplainListener(OnExplainListener explainListener) {
        this.explainListener = explainListener;
    }

    public void init(Question question, String bookCode) {
        this.question = question;
        this.bookCode = bookCode;

        contentView.setText(formatText(question.getContent()), bookCode);
        answerView.setText(formatText(question.getAnswer()), bookCode);

        explainButton.setTag("0");// 标志是否显示详解
        explainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (explainButton.getTag().equals("0")) {
                    if (explainListener == null) {
                        showExplain();
                    } else {
                        // With a listener set, the tag stays "0" until something calls
                        // showExplain, so the listener decides whether the explanation appears.
                        explainListener.onClick(explainButton);
                    }
                } else {
                    if (explainView != null) {
                        explainContainer.removeView(explainView);
                        explainView = null;
                    }
                    explainButton.setTag("0");
                }
            }
        });
    }

    public void showExplain() {
        // The explanation view is created on each show rather than inflated, and it is removed
        // again on the next click.
        explainView = new HtmlTextView(getContext());
        explainView.setText(formatText(question.getExplain()), bookCode);
        explainView.setPadding(0, 8, 0, 8);

        explainContainer.addView(explainView);
        explainButton.setTag("1");
    }

    protected String formatText(String text) {
        if (StringUtils.hasShortHtmlTag(text)) {
            // Both branches undo escaped slashes and quotes, so "<\/p>" becomes "</p>". HTML also
            // gets border="0" added to every table. Plain text instead has &nbsp;, &lt; and &gt;
            // turned into a space, "<" and ">", so "a&lt;b" becomes "a<b".
            return text.replace("\\/", "/").replace("\\\"", "\"").replace("<table", "<table border=\"0\"");
        } else {
            return text.replace("\\/", "/").replace("\\\"", "\"").replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">");
        }
    }

    public interface OnExplainListener {
        void onClick(View sender);
    }
}
