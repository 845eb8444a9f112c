/*
 * Hosts one course's four tabs (question bank, papers, notes, favorites) in a single content
 * frame, with a right-hand drawer for filtering papers. The course arrives as the "course" intent
 * extra and is passed to each tab's fragment. Tab changes from CourseNavBar go to showTab, which
 * swaps the fragment, resets the title and action button, and records currentTab. Fragments are
 * built lazily and cached in the fragments array, so returning to a tab reuses the same instance
 * and its state.
 */
package com.obterix.zhongxue.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obterix.zhongxue.R;
import com.obterix.zhongxue.controls.BackTextView;
import com.obterix.zhongxue.controls.CourseNavBar;
import com.obterix.zhongxue.domain.Course;
import com.obterix.zhongxue.fragments.FavoriteListFragment;
import com.obterix.zhongxue.fragments.NoteListFragment;
import com.obterix.zhongxue.fragments.PaperFilterFragment;
import com.obterix.zhongxue.fragments.PaperListFragment;
import com.obterix.zhongxue.fragments.QuestionListFragment;

public class CourseActivity extends FragmentActivity {
    /**
     * Indexed by tab number 0 to 3, the same indices that fragments and the switch in
     * createFragment use.
     */
    private static final String[] tabTitles = new String[] { "题库", "试卷", "笔记", "收藏" };

    /**
     * Set at the end of showTab; the paper filter callback reads it to find the fragment it should
     * filter.
     */
    private int currentTab;
    private Course course;
    private TextView titleView;
    private Button actionButton;
    private Fragment[] fragments;
    private DrawerLayout drawer;
    private PaperFilterFragment filterFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course);

        course = (Course) getIntent().getExtras().get("course");
        drawer = (DrawerLayout) findViewById(R.id.drawerlayout);
        // Locked closed so the drawer cannot be swiped open; it opens only through openDrawer from
        // the filter button.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        BackTextView backView = (BackTextView)findViewById(R.id.backView);
        backView.setText(course.getName());

        titleView = (TextView) findViewById(R.id.titleText);
        actionButton = (Button) findViewById(R.id.actionButton);

        CourseNavBar navBar = (CourseNavBar) findViewById(R.id.navbar);
        navBar.setOnNavBarListener(new CourseNavBar.OnNavBarListener() {
            @Override
            public void onTabChanged(int newTab) {
                showTab(newTab);
            }
        });
        // One slot per tab, filled on first visit by createFragment.
        fragments = new Fragment[4];

        // The first tab (question bank) is shown on launch.
        showTab(0);
    }

    private void showTab(int tab) {
        titleView.setText(tabTitles[tab]);
        // The button is hidden on every switch, so only tab 1 makes it visible again; a listener
        // from an earlier visit stays attached but cannot be reached while the button is hidden.
        actionButton.setVisibility(View.GONE);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment fragment = createFragment(tab);
        // replace detaches whatever fragment the content frame held, so the cached fragment for
        // the new tab is the only one shown.
        transaction.replace(R.id.contentFrame, fragment);
        transaction.commit();

        if (tab == 1) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText("筛选");
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new filter fragment is created on each press and replaces the previous one
                    // in filterFrame, so no filter state carries over from one opening to the
                    // next.
                    filterFragment = new PaperFilterFragment();
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    fragmentManager.beginTransaction().replace(R.id.filterFrame, filterFragment).commit();
                    // onFilter casts fragments[currentTab] to PaperListFragment; this holds only
                    // because the button that opens the drawer is visible only while tab 1, the
                    // paper list, is current.
                    filterFragment.setListener(new PaperFilterFragment.OnFilterListener() {
                        @Override
                        public void onFilter(int year, String province) {
                            ((PaperListFragment) fragments[currentTab]).setFilter(year, province);
                            drawer.closeDrawer(Gravity.RIGHT);
                        }

                        @Override
                        public void onCancel() {
                            drawer.closeDrawer(Gravity.RIGHT);
                        }
                    });
                    // The fragment transaction above is committed asynchronously, so the drawer
                    // may start opening before its content is attached.
                    drawer.openDrawer(Gravity.RIGHT);
                }
            });
        }

        currentTab = tab;
    }

    private Fragment createFragment(int tab) {
        // A tab index outside 0 to 3 fails at this array access; within range, a fragment is
        // created only when the slot is still empty.
        if (fragments[tab] == null) {
            switch (tab) {
                case 0:
                    QuestionListFragment questionListFragment = new QuestionListFragment();
                    questionListFragment.setCourse(course);
                    fragments[tab] = questionListFragment;
                    break;
                case 1:
                    PaperListFragment paperListFragment = new PaperListFragment();
                    paperListFragment.setCourse(course);
                    fragments[tab] = paperListFragment;
                    break;
                case 2:
                    NoteListFragment noteListFragment = new NoteListFragment();
                    noteListFragment.setCourse(course);
                    fragments[tab] = noteListFragment;
                    break;
                case 3:
                    FavoriteListFragment favoriteListFragment = new FavoriteListFragment();
                    favoriteListFragment.setCourse(course);
                    fragments[tab] = favoriteListFragment;
                    break;
            }
        }

        return fragments[tab];
    }
}
