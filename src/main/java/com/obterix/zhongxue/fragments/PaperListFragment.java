/*
 * Shows a course's papers as a paged pull-to-refresh list that can be narrowed by level and
 * keyword, and opens the detail screen for a tapped paper. Each load passes the shared params to
 * PaperListTask, which calls ZhongxueApi in the background and hands the JsonResult to showPapers.
 * A status code of 0 means success: the page's papers are appended to the list that the adapter
 * wraps. An empty page or a failed call rolls the page number back. Pull-down and setFilter both
 * clear the list and restart at page 1.
 */
package com.obterix.zhongxue.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.obterix.zhongxue.activity.PaperDetailActivity;
import com.obterix.zhongxue.controls.ProgressBox;
import com.obterix.zhongxue.domain.Course;
import com.obterix.zhongxue.domain.Paper;

import java.util.ArrayList;
import java.util.List;

public class PaperListFragment extends Fragment {
    private View rootView;
    private PullToRefreshListView pullListView;
    private ListView listView;
    private PaperListAdapter adapter;
    private ProgressBox progressBox;
    /**
     * Pages are appended here, and the adapter wraps this same list, so it is cleared in place.
     */
    private List<Paper> papers = new ArrayList<Paper>();
    /**
     * Until setCourse, setFilter or onCreateView fill it, the params hold an empty course id, an
     * empty keyword, level 0 and page 0.
     */
    private PaperQueryParams params = new PaperQueryParams();
    private Course course;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            initView(inflater, container);
        }

        // Only a view without a parent triggers the first load. A view still attached to an old
        // container is detached so it can be returned again without reloading.
        if (rootView.getParent() == null) {
            // Fragment是新的一个,加载数据
            params.page = 1;
            loadData(true);
        }
        else {
            // Fragment是从后台切换回来的,不需要加载数据
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }

        return rootView;
    }

    /**
     * Requires a non-null course. The course is also kept so it can go along with a tapped paper.
     */
    public void setCourse(Course course) {
        this.course = course;
        params.courseId = course.getId();
    }

    /**
     * The level and keyword stay in params for all later pages and refreshes. loadData shows the
     * progress box created in initView, so this must not be called before the view is built.
     */
    public void setFilter(int level, String keyword) {
        params.level = level;
        params.keyword = keyword;

        // Same reset as a pull-down: the old rows are cleared and notified, and the adapter is
        // dropped so showPapers builds a new one.
        papers.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
        adapter = null;
        params.page = 1;
        loadData(true);
    }

    private void loadData(boolean showProgress) {
        if (showProgress) {
            progressBox.show("读取数据...");
        }

        new PaperListTask().execute(params);
    }

    public void initView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_paper_list, container, false);

        pullListView = (PullToRefreshListView)rootView.findViewById(R.id.listView);
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    papers.clear();
                    if (adapter != null) adapter.notifyDataSetChanged();
                    adapter = null;
                    params.page = 1;
                }
                else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    // Pull-up becomes available only after the first non-empty page; showPapers
                    // undoes this increment on an empty page or a failure.
                    params.page++;
                }

                // Do work to refresh the list here.
                loadData(false);
            }
        });
        pullListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
            }
        });

        listView = pullListView.getRefreshableView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions run one ahead of the list, so position 1 opens papers.get(0).
                Paper paper = papers.get(position - 1);

                Intent intent = new Intent();
                intent.setClass(getActivity(), PaperDetailActivity.class);
                // The detail screen receives both the course and the paper.
                intent.putExtra("course", course);
                intent.putExtra("paper", paper);
                startActivity(intent);
            }
        });

        progressBox = new ProgressBox(getActivity());
    }

    private void showPapers(JsonResult<Paper> result) {
        // 读取期间切换了标签时getActivity()为null，用列表自己的Context
        if (result.getStatusCode() == 0) {
            List<Paper> list = result.getDataList();

            // With nothing loaded yet and an empty page, a no-data row is shown and pull-up stays
            // off.
            if (papers.size() == 0 && (result == null || list.size() == 0)) {
                listView.setAdapter(new NoDataAdapter(listView.getContext(), android.R.layout.simple_list_item_1, "暂无数据."));
            }
            else {
                // Once any paper has been shown, pull-up paging is switched on.
                pullListView.setMode(PullToRefreshBase.Mode.BOTH);

                if (result != null && list.size() != 0) {
                    papers.addAll(list);

                    // The adapter wraps papers, so it is created once per restart; later pages
                    // only need a notify.
                    if (adapter == null) {
                        adapter = new PaperListAdapter(listView.getContext(), android.R.layout.simple_list_item_1, papers);
                        listView.setAdapter(adapter);
                    }
                    else {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    // 去掉下一页
                    Toast.makeText(listView.getContext(), "没有数据啦。", Toast.LENGTH_LONG).show();
                    // For example, if page 4 returns no papers, page goes back to 3.
                    params.page--;
                }
            }
        }
        else {
            Toast.makeText(listView.getContext(), "读取数据失败.", Toast.LENGTH_LONG).show();
            // A failure rolls back too, so the next pull-up asks for the same page again.
            params.page--;
        }

        // Both calls run on every path so the progress box and the refresh spinner always stop.
        progressBox.dismiss();
        pullListView.onRefreshComplete();
    }

    private class PaperListAdapter extends ArrayAdapter<Paper> {

        public PaperListAdapter(Context context, int resource, List<Paper> objects) {
            super(context, resource, objects);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Paper item = getItem(position);

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.listview_simple_item, null);

                PaperItemHolder holder = new PaperItemHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.itemText);

                convertView.setTag(holder);
            }

            PaperItemHolder holder = (PaperItemHolder)convertView.getTag();
            // Rows show the paper name, reusing the holder stored in the row's tag.
            holder.titleView.setText(item.getName());

            return convertView;
        }

        private class PaperItemHolder {
            private TextView titleView;
        }
    }

    private class PaperListTask extends AsyncTask<PaperQueryParams, Void, JsonResult<Paper>> {
        @Override
        protected JsonResult<Paper> doInBackground(PaperQueryParams... params) {
            return loadPapers(params);
        }

        @Override
        protected void onPostExecute(JsonResult<Paper> result) {
            deliverPapers(result);
        }

        /**
         * Only the first params element is used; the level and keyword are sent with every page
         * request.
         */
        protected JsonResult<Paper> loadPapers(PaperQueryParams... params) {
            PaperQueryParams param = params[0];
            return ZhongxueApi.getInstance().getPapers(param.courseId, param.level, param.keyword, param.page);
        }

        protected void deliverPapers(JsonResult<Paper> result) {
            // 显示数据
            showPapers(result);
        }
    }

    private class PaperQueryParams {
        private String courseId = "";
        private int level;
        private String keyword = "";
        private int page;
    }
}
