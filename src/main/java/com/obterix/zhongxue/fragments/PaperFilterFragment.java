/*
 * Lets the user pick at most one of three difficulty levels and reports that choice, or a cancel,
 * to a listener. Tapping a level row goes through selectLevel, which keeps the three check boxes
 * exclusive and records the chosen level. The OK button then sends that level with an empty
 * keyword.
 */
package com.obterix.zhongxue.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.obterix.zhongxue.R;

public class PaperFilterFragment extends Fragment {
    private View rootView;
    /**
     * May stay null, in which case both buttons do nothing.
     */
    private OnFilterListener listener;

    private CheckBox[] checkBoxes;
    /**
     * 0 means no level is chosen; otherwise the value is 1 to 3.
     */
    private int level;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            initView(inflater, container);
        }

        return rootView;
    }

    public void setListener(OnFilterListener listener) {
        this.listener = listener;
    }

    public void initView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_paper_filter, container, false);

        Button button = (Button) rootView.findViewById(R.id.cancelButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        button = (Button) rootView.findViewById(R.id.okButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The keyword is always sent as an empty string.
                    listener.onFilter(PaperFilterFragment.this.level, "");
                }
            }
        });

        LinearLayout linearLayout = (LinearLayout)rootView.findViewById(R.id.levelLayout1);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLevel(1);
            }
        });

        linearLayout = (LinearLayout)rootView.findViewById(R.id.levelLayout2);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLevel(2);
            }
        });

        linearLayout = (LinearLayout)rootView.findViewById(R.id.levelLayout3);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLevel(3);
            }
        });

        // Index i holds the box for level i+1, which selectLevel relies on when it uses level-1.
        checkBoxes = new CheckBox[3];
        checkBoxes[0] = (CheckBox)rootView.findViewById(R.id.checkBox1);
        checkBoxes[1] = (CheckBox)rootView.findViewById(R.id.checkBox2);
        checkBoxes[2] = (CheckBox)rootView.findViewById(R.id.checkBox3);
    }

    /**
     * Expects level 1 to 3. The other boxes are cleared first and then the chosen one is toggled,
     * so tapping the same row twice deselects it. Selecting 2 gives level 2, and selecting 2 again
     * gives 0. Selecting 3 after 2 unchecks box 2 and sets level 3.
     */
    private void selectLevel(int level) {
        for (int i = 0; i < checkBoxes.length; ++i) {
            if (i != (level-1)) {
                checkBoxes[i].setChecked(false);
            }
        }

        checkBoxes[level-1].toggle();

        if (checkBoxes[level-1].isChecked()) {
            this.level = level;
        }
        else {
            this.level = 0;
        }
    }

    /**
     * Whoever hosts the filter implements this and registers it through setListener.
     */
    public interface OnFilterListener {
        /**
         * 取消筛选
         */
        public void onCancel();

        /**
         * 筛选
         * @param level 难易程度,默认为0
         * @param keyword 关键字
         */
        public void onFilter(int level, String keyword);
    }
}
