/*
 * Editor panel for the note attached to one question. init loads any saved note into the text
 * field, and the confirm action saves the field's content through a new DataRepository. Both
 * confirm and cancel hide the soft keyboard and then tell the listener that editing is complete.
 * init must run before confirm is pressed, because saving uses the question that init stores.
 */
package com.obterix.zhongxue.controls;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterix.zhongxue.R;
import com.obterix.zhongxue.DataRepository;
import com.obterix.zhongxue.domain.Note;
import com.obterix.zhongxue.domain.Question;
import com.obterix.zhongxue.util.StringUtils;

public class NoteEditView extends LinearLayout {
    private EditText editText;
    private OnNoteListener listener;
    private Question question;

    public NoteEditView(Context context) {
        this(context, null);
    }

    public NoteEditView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View root = LayoutInflater.from(context).inflate(R.layout.view_note_edit, this);
        TextView cancelText = (TextView) root.findViewById(R.id.cancelText);
        cancelText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();

                if (listener != null) {
                    listener.onComplete();
                }
            }
        });

        TextView okText = (TextView) root.findViewById(R.id.okText);
        okText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = editText.getText().toString();
                if (StringUtils.isNullOrEmpty(content)) {
                    // The cast requires the view to be hosted in an Activity context. Empty input
                    // shows a message and leaves the panel open without saving or notifying the
                    // listener.
                    MessageBox.show((Activity) getContext(), "内容不能为空。");
                    return;
                }

                DataRepository repository = new DataRepository();
                // The note is saved against the question given to the most recent init call.
                repository.saveNote(content, question);

                hideKeyboard();

                if (listener != null) {
                    listener.onComplete();
                }
            }
        });

        // The field is looked up after the listeners are attached, which works because the
        // listeners only read it when clicked.
        editText = (EditText) root.findViewById(R.id.editText);
    }

    private void hideKeyboard() {
        //收起键盘
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden using this view's window token, so this only takes effect while
        // the view is attached.
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    public void setOnNoteListener(OnNoteListener listener) {
        this.listener = listener;
    }

    public void init(Question question) {
        this.question = question;

        DataRepository repository = new DataRepository();
        Note note = repository.getNote(question.getId());
        // The field is cleared first so that a question without a note does not show text left
        // from a previously loaded question.
        editText.setText("");
        if (note != null) {
            editText.setText(note.getContent());
        }
    }

    public interface OnNoteListener {
        void onComplete();
    }
}
