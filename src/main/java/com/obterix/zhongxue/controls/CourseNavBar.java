package com.obterix.zhongxue.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterix.zhongxue.AppResources;

/**
 * 课程导航条
 */
public class CourseNavBar extends LinearLayout {

    private OnNavBarListener navListener;
    private ImageView[] icons;
    private TextView[] labels;

    private static final int[] normalIconIds = {
            AppResources.Drawable2.nav_qstn, AppResources.Drawable2.nav_paper,
            AppResources.Drawable2.nav_note, AppResources.Drawable2.nav_fav };

    private static final int[] selectedIconIds = {
            AppResources.Drawable2.nav_qstn2, AppResources.Drawable2.nav_paper2,
            AppResources.Drawable2.nav_note2, AppResources.Drawable2.nav_fav2 };

    public CourseNavBar(Context context) {
        this(context, null);
    }

    public CourseNavBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        View view = LayoutInflater.from(context).inflate(AppResources.layout.view_navbar_course,
                this);

        // icons and labels
        LinearLayout qstnLayout = (LinearLayout) view.findViewById(AppResources.id.tabQstn);
        qstnLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(0);
            }
        });
        ImageView imageQstn = (ImageView) view.findViewById(AppResources.id.imageQstn);
        TextView textQstn = (TextView) view.findViewById(AppResources.id.textQstn);

        LinearLayout paperLayout = (LinearLayout) view.findViewById(AppResources.id.tabPaper);
        paperLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(1);
            }
        });
        ImageView imagePaper = (ImageView) view.findViewById(AppResources.id.imagePaper);
        TextView textPaper = (TextView) view.findViewById(AppResources.id.textPaper);

        LinearLayout noteLayout = (LinearLayout) view.findViewById(AppResources.id.tabNote);
        noteLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(2);
            }
        });
        ImageView imageNote = (ImageView) view.findViewById(AppResources.id.imageNote);
        TextView textNote = (TextView) view.findViewById(AppResources.id.textNote);

        LinearLayout favLayout = (LinearLayout) view.findViewById(AppResources.id.tabFav);
        favLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(3);
            }
        });
        ImageView imageFav = (ImageView) view.findViewById(AppResources.id.imageFav);
        TextView textFav = (TextView) view.findViewById(AppResources.id.textFav);

        icons = new ImageView[] { imageQstn, imagePaper, imageNote, imageFav };
        labels = new TextView[] { textQstn, textPaper, textNote, textFav };
    }

    public void setOnNavBarListener(OnNavBarListener listener) {
        this.navListener = listener;
    }

    // 切换选中的Tab并通知监听器
    private void selectTab(int index) {
        if (navListener != null) {
            navListener.onTabChanged(index);
        }

        for (int i = 0; i < 4; i++) {
            if (i == index) {
                icons[i].setImageResource(selectedIconIds[i]);
            } else {
                icons[i].setImageResource(normalIconIds[i]);
            }
        }
    }

    public static interface OnNavBarListener {
        void onTabChanged(int index);
    }
}
