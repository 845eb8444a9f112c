/*
 * Robolectric tests of the subject screen opened for one course id. They cover the question tab's
 * chapter tree, the paper tab with its difficulty filter and paging, the note and favorite tabs,
 * and the way into papers and their questions. Each test starts from openMath with cz01. Data
 * comes from the backend the base class starts and from notes and favorites saved through
 * DataRepository. The tab helper clicks a tab, runs the main looper and waits for the list's
 * adapter, so callers get a list that has already loaded.
 */
package com.obterix.zhongxue;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obterix.zhongxue.activity.CourseActivity;
import com.obterix.zhongxue.activity.PaperDetailActivity;
import com.obterix.zhongxue.activity.PaperQuestionActivity;
import com.obterix.zhongxue.activity.QuestionListActivity;
import com.obterix.zhongxue.domain.Course;
import com.obterix.zhongxue.domain.Paper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CourseTest extends AppTestSupport {
    /**
     * Set before every test by openMath; a test may replace it with another subject.
     */
    private CourseActivity activity;

    @Before
    public void openMath() {
        activity = start(CourseActivity.class, new Intent().putExtra("course", course("cz01")));
    }

    private static Course course(String id) {
        Course course = new Course();
        course.setId(id);
        course.setName("学科");
        return course;
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.titleText)).getText().toString();
    }

    private ListView tab(int tabId) throws Exception {
        activity.findViewById(tabId).performClick();
        // Runs the posted work of the click, so the tab's content is in place before its list is
        // looked up.
        shadowOf(activity.getMainLooper()).idle();
        // Looked up inside contentFrame and unwrapped from the pull-to-refresh wrapper, to reach
        // the ListView that holds the adapter.
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.contentFrame).findViewById(R.id.listView)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void questionTabListsChaptersWithSectionCountsAndOpensASection() throws Exception {
        assertEquals("题库", title());
        final ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.listView);
        waitFor(() -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        assertEquals("第一章 有理数", text(adapter.getGroupView(0, false, null, list)));
        // Child rows show the section name with its question count in brackets.
        assertEquals("正数和负数(25)", text(adapter.getChildView(0, 0, false, null, list)));
        assertEquals("有理数的加减法(3)", text(adapter.getChildView(0, 1, true, null, list)));

        list.expandGroup(0);
        // After group 0 is expanded, flat position 0 is the group and 1 its first child, so
        // position 2 is its second child, section cz010102.
        list.performItemClick(null, 2, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("cz010102", ((Course) intent.getSerializableExtra("course")).getId());

        // A subject with no chapters shows a single placeholder group rather than an empty
        // adapter.
        CourseActivity empty = start(CourseActivity.class, new Intent().putExtra("course", course("cz99")));
        final ExpandableListView none = (ExpandableListView) empty.findViewById(R.id.listView);
        waitFor(() -> none.getExpandableListAdapter() != null);
        assertEquals("暂无数据.", ((TextView) none.getExpandableListAdapter().getGroupView(0, false, null, none)).getText().toString());
    }

    @Test
    public void paperTabFiltersByDifficultyFromTheRightDrawer() throws Exception {
        final ListView list = tab(R.id.tabPaper);
        assertEquals("试卷", title());
        assertEquals(3, texts(list).size());

        Button filter = (Button) activity.findViewById(R.id.actionButton);
        assertEquals("筛选", filter.getText().toString());
        filter.performClick();
        shadowOf(activity.getMainLooper()).idle();
        // The drawer must finish sliding open before its rows are clicked.
        settle((DrawerLayout) activity.findViewById(R.id.drawerlayout));
        activity.findViewById(R.id.levelLayout2).performClick();
        activity.findViewById(R.id.okButton).performClick();
        // Choosing the second difficulty level and confirming reloads the list in the background,
        // hence the wait for one row.
        waitFor(() -> texts(list).size() == 1);
        assertEquals(Arrays.asList("七年级上册有理数单元测试"), texts(list));
    }

    @Test
    public void pageOfPapersThatFailsToLoadIsToldAndAskedForAgain() throws Exception {
        final ListView list = tab(R.id.tabPaper);
        PullToRefreshListView refresh = (PullToRefreshListView) activity.findViewById(R.id.contentFrame).findViewById(R.id.listView);
        // The next page fails while the backend is down; the finally block restores it even if the
        // wait times out, so later tests aren't hit.
        backend.down = true;
        try {
            // Pulling from the end asks for the next page.
            pull(refresh, PullToRefreshBase.Mode.PULL_FROM_END);
            waitFor(() -> "读取数据失败.".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            backend.down = false;
        }
        // With the backend up again, the same pull gets the end-of-data toast, and the three
        // papers already shown stay.
        pull(refresh, PullToRefreshBase.Mode.PULL_FROM_END);
        waitFor(() -> "没有数据啦。".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, texts(list).size());
    }

    // Tabs left while their lists still load: the late lists must not reach the fragments that are gone.
    @Test
    public void tabsLeftBeforeTheirListsLoad() throws Exception {
        // The saved note gives the note tab something to load. The 300 ms delay keeps each tab's
        // request running while the next tab is clicked.
        new DataRepository().saveNote("数学笔记", question(1001, "cz01", "计算题"));
        backend.delayMillis = 300;
        try {
            for (int tab : new int[] { R.id.tabPaper, R.id.tabNote, R.id.tabFav, R.id.tabQstn }) {
                activity.findViewById(tab).performClick();
                shadowOf(activity.getMainLooper()).idle();
            }
        } finally {
            backend.delayMillis = 0;
        }
        // Lets the late loads finish and deliver. The test passes only if nothing they deliver
        // breaks the screen and the question tab ends with its two chapters.
        finishBackgroundWork();
        final ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.listView);
        waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals("题库", title());
    }

    @Test
    public void noteAndFavoriteTabsShowOnlyThisSubject() throws Exception {
        DataRepository store = new DataRepository();
        store.saveNote("数学笔记", question(1001, "cz01", "计算题"));
        store.saveNote("语文笔记", question(1031, "cz02", "注音题"));
        // Stored with p tags; the favorite tab is expected to show only the text.
        store.addFavorite(question(1027, "cz01", "<p>数轴</p>"));
        store.addFavorite(question(1032, "cz02", "填空题"));

        // Only the cz01 note and favorite appear, although cz02 ones were saved too.
        assertEquals(Arrays.asList("数学笔记"), texts(tab(R.id.tabNote)));
        assertEquals("笔记", title());
        assertEquals(Arrays.asList("数轴"), texts(tab(R.id.tabFav)));
        assertEquals("收藏", title());
    }

    @Test
    public void paperOpensItsQuestionsAndAQuestionOpensInPaperView() throws Exception {
        ListView papers = tab(R.id.tabPaper);
        // Position 1 is expected to open the paper with id 1.
        shadowOf(papers).performItemClick(1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaperDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, ((Paper) detail.getSerializableExtra("paper")).getId());

        PaperDetailActivity paper = start(PaperDetailActivity.class, detail);
        final ListView list = ((PullToRefreshListView) paper.findViewById(R.id.listView)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null);
        assertEquals(12, texts(list).size());
        // Position 12 arrives as index 11: list positions run one ahead of question indexes here.
        shadowOf(list).performItemClick(12);
        Intent question = shadowOf(paper).getNextStartedActivity();
        assertEquals(PaperQuestionActivity.class.getName(), question.getComponent().getClassName());
        assertEquals(11, question.getIntExtra("index", -1));
        // The whole array of questions is passed, and the index says which one to show.
        assertEquals(12, question.getParcelableArrayExtra("questions").length);
    }

    @Test
    public void subjectWithoutPapersShowsNoData() throws Exception {
        // Replaces the math screen with a subject that has no papers; its list shows one
        // placeholder row.
        activity = start(CourseActivity.class, new Intent().putExtra("course", course("cz03")));
        assertEquals(Arrays.asList("暂无数据."), texts(tab(R.id.tabPaper)));
    }

    /**
     * Item views here keep their label under itemText.
     */
    private static String text(View item) {
        return ((TextView) item.findViewById(R.id.itemText)).getText().toString();
    }
}
