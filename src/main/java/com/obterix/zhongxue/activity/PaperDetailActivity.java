/*
 * Lists the questions of one paper, for the course and paper passed as "course" and "paper"
 * extras, and opens the tapped question in PaperQuestionActivity. Pages are fetched through
 * ZhongxueApi by a fresh PaperLoadTask, which reads the shared query off the UI thread and passes
 * the JsonResult to showQuestions. A status code of 0 means success; then questions are appended,
 * a Question array snapshot is rebuilt, and the adapter is bound or refreshed. Pull-to-refresh
 * paging works the same way: pulling from the start resets to page 1, pulling from the end asks
 * for the next page.
 */
package com.obterix.zhongxue.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbelia.JsonResult;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obterix.zhongxue.R;
import com.obterix.zhongxue.NoDataAdapter;
import com.obterix.zhongxue.ZhongxueApi;
import com.obterix.zhongxue.controls.ProgressBox;
import com.obterix.zhongxue.domain.Course;
import com.obterix.zhongxue.domain.Paper;
import com.obterix.zhongxue.domain.Question;
import com.obterix.zhongxue.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PaperDetailActivity extends Activity {

    private Course course;
    private Paper paper;
    private List<Question> questions;
    /**
     * Array copy of questions, rebuilt after each appended page so a tap can pass every loaded
     * question as a Parcelable array; null until the first non-empty page.
     */
    private Question[] questionArray;
    private QuestionAdapter adapter;
    private PaperQuery query;
    private ListView listView;

    private PullToRefreshListView refreshList;
    private ProgressBox progressBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paper_detail);

        // Both extras are needed: paper and course are dereferenced further down to fill the
        // query.
        course = (Course)getIntent().getExtras().get("course");
        paper = (Paper)getIntent().getExtras().get("paper");

        refreshList = (PullToRefreshListView)findViewById(R.id.listView);
        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(
                        PaperDetailActivity.this,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down resets: the list is emptied, the adapter dropped after notifying, and
                // page set back to 1.
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    questions.clear();
                    if (adapter != null) adapter.notifyDataSetChanged();
                    adapter = null;
                    query.page = 1;
                } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    // Pull-up asks for the next page; showQuestions steps it back if that page is
                    // empty or fails.
                    query.page = query.page + 1;
                }
                loadQuestions(false);
            }
        });

        refreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
            }
        });

        listView = refreshList.getRefreshableView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                Intent intent = new Intent();
                intent.setClass(PaperDetailActivity.this, PaperQuestionActivity.class);
                // position 0 is the pull-to-refresh header
                Bundle data = new Bundle();
                data.putParcelableArray("questions", questionArray);
                // The header row takes position 0, so tapping the first question gives index 0
                // here.
                data.putInt("index", index-1);
                // The paper goes along so the question screen can read its course id.
                data.putSerializable("paper", paper);
                intent.putExtras(data);
                startActivity(intent);
            }
        });

        progressBox = new ProgressBox(this);
        // The list must exist before the first load, since showQuestions reads and appends to it.
        questions = new ArrayList<Question>();
        query = new PaperQuery();
        query.paperId = paper.getId();
        query.courseId = course.getId();
        query.page = 1;
        loadQuestions(true);
    }

    private void loadQuestions(boolean showProgress) {
        if (showProgress) {
            progressBox.show("读取数据...");
        }

        PaperLoadTask task = new PaperLoadTask();
        task.execute(query);
    }

    private void showQuestions(JsonResult<Question> jsonResult) {
        // Any non-zero status shows a failure toast and steps the page back, e.g. a failed page 3
        // leaves page at 2 so the next pull-up retries it.
        if (jsonResult.getStatusCode() == 0) {
            List<Question> data = jsonResult.getDataList();

            // Same three outcomes as a successful load: placeholder when nothing was ever loaded,
            // a toast and page step back for an empty later page, else append.
            if (questions.size() == 0 && (data == null || data.size() == 0)) {
                listView.setAdapter(new NoDataAdapter(this, android.R.layout.simple_list_item_1, "暂无数据."));
            } else {
                refreshList.setMode(PullToRefreshBase.Mode.BOTH);

                if (data == null || data.size() == 0) {
                    Toast.makeText(this, "没有数据啦。", Toast.LENGTH_LONG).show();
                    query.page--;
                } else {
                    questions.addAll(data);
                    // The snapshot covers all loaded questions, e.g. two pages of 20 give an array
                    // of 40.
                    questionArray = new Question[questions.size()];
                    questions.toArray(questionArray);

                    if (adapter == null) {
                        adapter = new QuestionAdapter(this, android.R.layout.simple_list_item_1, questions);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } else {
            Toast.makeText(this, "读取数据失败.", Toast.LENGTH_LONG).show();
            query.page--;
        }

        progressBox.dismiss();
        refreshList.onRefreshComplete();
    }

    private class QuestionAdapter extends ArrayAdapter<Question> {
        public QuestionAdapter(Context context, int resource, List<Question> objects) {
            super(context, resource, objects);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            Question note = getItem(position);

            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.listview_simple_item, null);
                ItemHolder holder = new ItemHolder();
                holder.textView = (TextView)view.findViewById(R.id.itemText);
                view.setTag(holder);
            }

            ItemHolder holder = (ItemHolder)view.getTag();
            // Row text is the question content with HTML removed by StringUtils.
            holder.textView.setText(StringUtils.stripHtml(note.getContent()));

            return view;
        }

        private class ItemHolder {
            private TextView textView;
        }
    }

    /**
     * Calls the API in doInBackground, off the UI thread, and passes the result to showQuestions
     * in onPostExecute, on the UI thread.
     */
    private class PaperLoadTask extends AsyncTask<PaperQuery, Void, JsonResult<Question>> {
        @Override
        protected JsonResult<Question> doInBackground(PaperQuery... paperQueries) {
            return queryQuestions(paperQueries);
        }

        @Override
        protected void onPostExecute(JsonResult<Question> result) {
            deliverQuestions(result);
        }

        protected JsonResult<Question> queryQuestions(PaperQuery... queries) {
            PaperQuery query = queries[0];
            // The JsonResult is returned as is; showQuestions decides success from its status
            // code.
            return ZhongxueApi.getInstance().getQuestionsByPaper(query.paperId, query.courseId, query.page);
        }

        protected void deliverQuestions(JsonResult<Question> result) {
            showQuestions(result);
        }
    }

    /**
     * Request state shared with the task: paper and course ids stay fixed, page changes with each
     * pull.
     */
    private class PaperQuery {
        private int paperId;
        private String courseId;
        private int page;
    }
}
