/*
 * Pages through a section's question list with pull-to-refresh against the test backend. open()
 * starts the list screen for a Course carrying only an id and waits until the adapter is set; the
 * activity, the refresh view and its inner ListView are kept in fields for the tests. Pulling from
 * the end loads the next page and pulling from the start reloads the first; backend.down is reset
 * in finally, so a failed wait cannot leave the backend down for the steps after it.
 */
package com.obterix.zhongxue;

import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obterix.zhongxue.activity.QuestionDetailActivity;
import com.obterix.zhongxue.activity.QuestionListActivity;
import com.obterix.zhongxue.domain.Course;
import com.obterix.zhongxue.domain.Question;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class QuestionListTest extends AppTestSupport {
    private QuestionListActivity activity;
    private PullToRefreshListView refresh;
    private ListView list;

    private void open(String courseId) throws Exception {
        Course section = new Course();
        section.setId(courseId);
        activity = start(QuestionListActivity.class, new Intent().putExtra("course", section));
        refresh = (PullToRefreshListView) activity.findViewById(R.id.listView);
        list = refresh.getRefreshableView();
        waitFor(() -> list.getAdapter() != null);
    }

    @Test
    public void pagesThroughASectionAndOpensAQuestion() throws Exception {
        open("cz010101");
        // The first page holds 20 questions.
        assertEquals(20, texts(list).size());
        assertEquals("计算：(-12) + 6 = ______。", texts(list).get(0));

        backend.down = true;
        try {
            // A failed load only shows the toast; the 20 loaded rows stay.
            pull(refresh, Mode.PULL_FROM_END);
            waitFor(() -> "读取数据失败.".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            backend.down = false;
        }
        pull(refresh, Mode.PULL_FROM_END);
        // The second page adds 5 rows, 25 in all, and the next pull reports that there is no more
        // data.
        waitFor(() -> texts(list).size() == 25);
        pull(refresh, Mode.PULL_FROM_END);
        waitFor(() -> "没有数据啦。".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(25, texts(list).size());
        pull(refresh, Mode.PULL_FROM_START);
        // Pulling from the start drops back to the first page of 20.
        waitFor(() -> texts(list).size() == 20);

        // List position 3 becomes index 2 because one row comes before the questions; the intent
        // carries the whole loaded page of 20, and the third question has id 1003.
        shadowOf(list).performItemClick(3);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("index", -1));
        assertEquals(20, intent.getParcelableArrayExtra("questions").length);
        assertEquals(1003, ((Question) intent.getParcelableArrayExtra("questions")[2]).getId());
    }

    @Test
    public void sectionWithoutQuestionsShowsNoData() throws Exception {
        open("cz0199");
        assertEquals(Arrays.asList("暂无数据."), texts(list));
        // Position 1 is the "no data" row, after the leading one, and it cannot be clicked.
        assertFalse(list.getAdapter().isEnabled(1));
    }
}
