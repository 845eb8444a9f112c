/*
 * A four-tab bar. Each tab is a clickable layout holding an icon and a label, and its click calls
 * selectTab with a fixed index: 0 to 3 for tabQstn, tabPaper, tabNote and tabFav. selectTab
 * notifies the listener and then swaps icons so that only the chosen tab shows its selected
 * drawable. The constructor selects no tab, so the icons stay as the layout defines them until the
 * first click.
 */
package com.obterix.zhongxue.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterix.zhongxue.R;

/**
 * 课程导航条
 */
public class CourseNavBar extends LinearLayout {

    private OnNavBarListener navListener;
    private ImageView[] icons;
    private TextView[] labels;

    /**
     * Indexed like icons: entry i is tab i's drawable when not selected, and selectedIconIds holds
     * the selected forms in the same order.
     */
    private static final int[] normalIconIds = {
            R.drawable.nav_qstn, R.drawable.nav_paper,
            R.drawable.nav_note, R.drawable.nav_fav };

    private static final int[] selectedIconIds = {
            R.drawable.nav_qstn2, R.drawable.nav_paper2,
            R.drawable.nav_note2, R.drawable.nav_fav2 };

    public CourseNavBar(Context context) {
        this(context, null);
    }

    public CourseNavBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        View view = LayoutInflater.from(context).inflate(R.layout.view_navbar_course,
                this);

        // icons and labels
        LinearLayout qstnLayout = (LinearLayout) view.findViewById(R.id.tabQstn);
        // Each click listener passes its tab's fixed index to selectTab.
        qstnLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(0);
            }
        });
        ImageView imageQstn = (ImageView) view.findViewById(R.id.imageQstn);
        TextView textQstn = (TextView) view.findViewById(R.id.textQstn);

        LinearLayout paperLayout = (LinearLayout) view.findViewById(R.id.tabPaper);
        paperLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(1);
            }
        });
        ImageView imagePaper = (ImageView) view.findViewById(R.id.imagePaper);
        TextView textPaper = (TextView) view.findViewById(R.id.textPaper);

        LinearLayout noteLayout = (LinearLayout) view.findViewById(R.id.tabNote);
        noteLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(2);
            }
        });
        ImageView imageNote = (ImageView) view.findViewById(R.id.imageNote);
        TextView textNote = (TextView) view.findViewById(R.id.textNote);

        LinearLayout favLayout = (LinearLayout) view.findViewById(R.id.tabFav);
        favLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(3);
            }
        });
        ImageView imageFav = (ImageView) view.findViewById(R.id.imageFav);
        TextView textFav = (TextView) view.findViewById(R.id.textFav);

        // The order here fixes the index of each tab, which must match the order of the two icon
        // id arrays and the indices the click listeners pass.
        icons = new ImageView[] { imageQstn, imagePaper, imageNote, imageFav };
        labels = new TextView[] { textQstn, textPaper, textNote, textFav };
    }

    public void setOnNavBarListener(OnNavBarListener listener) {
        this.navListener = listener;
    }

    // 切换选中的Tab并通知监听器
    private void selectTab(int index) {
        // The listener is told before the icons change, and it is told again when the tab that is
        // already selected is clicked.
        if (navListener != null) {
            navListener.onTabChanged(index);
        }

        // The bound of 4 matches the arrays' length. For example, selectTab(2) sets icon 2 to
        // nav_note2 and icons 0, 1 and 3 to their normal drawables.
        for (int i = 0; i < 4; i++) {
            if (i == index) {
                icons[i].setImageResource(selectedIconIds[i]);
            } else {
                icons[i].setImageResource(normalIconIds[i]);
            }
        }
    }

    /**
     * Receives the clicked tab's index, from 0 to 3.
     */
    public static interface OnNavBarListener {
        void onTabChanged(int index);
    }
}
