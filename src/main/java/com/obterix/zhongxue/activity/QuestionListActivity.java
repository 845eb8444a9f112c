/*
 * Lists a course's questions page by page from ZhongxueApi: pulling from the start reloads, and
 * pulling from the end fetches the next page. Each load runs LoadQuestionsTask in the background
 * with the shared queryParams. showResult then appends the page to questions, rebuilds
 * questionArray, and creates or refreshes the adapter. A failed or empty page undoes the page
 * change. Tapping a row opens QuestionDetailActivity with the whole questionArray and the tapped
 * index.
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalbelia.JsonResult;
import com.obterix.zhongxue.R;
import com.obterix.zhongxue.NoDataAdapter;
import com.obterix.zhongxue.ZhongxueApi;
import com.obterix.zhongxue.controls.ProgressBox;
import com.obterix.zhongxue.domain.Course;
import com.obterix.zhongxue.domain.Question;
import com.obterix.zhongxue.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class QuestionListActivity extends Activity {

    private Course course;
    private PullToRefreshListView pullRefreshView;
    private ListView listView;
    private QuestionAdapter adapter;
    /**
     * All loaded questions in order; the adapter is bound to this same list, so changes appear
     * after notifyDataSetChanged.
     */
    private List<Question> questions;
    /**
     * Array copy of questions, rebuilt after each non-empty page and passed to the detail screen.
     */
    private Question[] questionArray;
    private ProgressBox progressBox;
    /**
     * Shared by every load. The refresh listener raises or resets page before a load, and
     * showResult lowers it again when a load returns nothing or fails.
     */
    private QueryParams queryParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_question_list);

        course = (Course)getIntent().getExtras().get("course");

        pullRefreshView = (PullToRefreshListView)findViewById(R.id.listView);
        // Only pulling from the top is allowed until a page with data arrives; showResult then
        // enables both ends.
        pullRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        pullRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(QuestionListActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A top pull starts over: the list is emptied, the adapter is dropped so
                // showResult builds a new one, and paging restarts at 1. A bottom pull asks for
                // the next page, for example page 3 after pages 1 and 2.
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
                    questions.clear();
                    if (adapter != null) adapter.notifyDataSetChanged();
                    adapter = null;
                    queryParams.page = 1;
                }
                else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END){
                    queryParams.page++;
                }
                loadQuestions(false);
            }
        });
        pullRefreshView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
            }
        });

        listView = pullRefreshView.getRefreshableView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(QuestionListActivity.this, QuestionDetailActivity.class);

                Bundle bundle = new Bundle();
                bundle.putParcelableArray("questions", questionArray);
                // The list position is one ahead of the question index, so the first question row,
                // at position 1, opens index 0.
                bundle.putInt("index", position-1);
                intent.putExtras(bundle);

                startActivity(intent);
            }
        });

        progressBox = new ProgressBox(this);
        questions = new ArrayList<Question>();
        queryParams = new QueryParams();
        queryParams.courseId = course.getId();
        // Loading starts at page 1 for the chosen course, with the blank keyword set by the
        // constructor.
        queryParams.page = 1;
        loadQuestions(true);
    }

    /**
     * 读取题目
     */
    private void loadQuestions(boolean fetchNew)
    {
        // Only the first load shows the progress box; pull-driven loads call with false and use
        // the pull indicator instead.
        if (fetchNew)
            progressBox.show("读取数据...");

        LoadQuestionsTask task = new LoadQuestionsTask();
        task.execute(queryParams);
    }

    /**
     * 显示结果
     */
    private void showResult(JsonResult<Question> result)
    {
        // A status code of 0 is taken as success; any other code shows a failure toast and steps
        // page back.
        if (result.getStatusCode() == 0)
        {
            List<Question> questions = result.getDataList();
            // The no-data placeholder is used only when nothing was loaded before and this page is
            // also empty. An empty later page keeps the list, shows a toast and lowers page, so
            // the next bottom pull asks for the same page again.
            if (this.questions.size() == 0 && (questions == null || questions.size() == 0))
            {
                listView.setAdapter(new NoDataAdapter(QuestionListActivity.this, android.R.layout.simple_list_item_1, "暂无数据."));
            }
            else{
                pullRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
                if (questions == null || questions.size() == 0)
                {
                    Toast.makeText(this, "没有数据啦。", Toast.LENGTH_LONG).show();
                    queryParams.page--;
                }
                else
                {
                    this.questions.addAll(questions);

                    // questionArray is rebuilt from the full list each time, so the detail screen
                    // receives every loaded question.
                    questionArray = new Question[this.questions.size()];
                    this.questions.toArray(questionArray);

                    if (adapter == null)
                    {
                        adapter = new QuestionAdapter(
                                QuestionListActivity.this,
                                android.R.layout.simple_list_item_1,
                                this.questions);
                        listView.setAdapter(adapter);
                    }
                    else
                        adapter.notifyDataSetChanged();
                }
            }
        }
        else
        {
            Toast.makeText(this, "读取数据失败.", Toast.LENGTH_LONG).show();
            queryParams.page--;
        }
        // Both indicators are closed whatever the outcome.
        progressBox.dismiss();
        pullRefreshView.onRefreshComplete();
    }

    /**
     * 查询参数
     */
    private class QueryParams{
        private String courseId;
        private String keyword;
        private int page;
        public QueryParams()
        {
            courseId = "";
            keyword = "";
        }
    }

    /**
     * 加载题目
     */
    private class LoadQuestionsTask extends AsyncTask<QueryParams, Void, JsonResult<Question>> {

        /**
         * Runs off the main thread and reads only the first parameter; onPostExecute then passes
         * the result to showResult on the main thread.
         */
        protected JsonResult<Question> doInBackground(QueryParams... params) {
            return fetchQuestions(params);
        }

        protected void onPostExecute(JsonResult<Question> result) {
            deliverResult(result);
        }

        protected JsonResult<Question> fetchQuestions(QueryParams... params)
        {
            QueryParams qp = params[0];
            return ZhongxueApi.getInstance().getQuestionsByCourse(
                    qp.courseId,
                    qp.keyword,
                    qp.page);
        }

        protected void deliverResult(JsonResult<Question> result)
        {
            showResult(result);
        }
    }

    private class QuestionAdapter extends ArrayAdapter<Question> {

        public QuestionAdapter(Context context, int textViewResourceId, List<Question> list) {
            super(context, textViewResourceId, list);
        }

        @Override
        public boolean areAllItemsEnabled() {

            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given and keeps its text view in a ViewHolder tag
            // to avoid repeated lookups; each row shows the question content with HTML stripped.
            Question item = (Question) getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.listview_simple_item, null);
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.itemText);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.titleView.setText(StringUtils.stripHtml(item.getContent()));

            return convertView;
        }

        private class ViewHolder {
            private TextView titleView;
        }
    }
}
