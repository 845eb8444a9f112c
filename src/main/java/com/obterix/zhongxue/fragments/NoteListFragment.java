/*
 * Shows a course's notes as a paged pull-to-refresh list and opens a tapped note in a detail
 * screen. Every request goes through loadData, which runs NoteListTask with the shared params. The
 * task fetches one page in the background and hands it to showNotes, which appends it to the notes
 * list that the adapter wraps. Pulling down clears the list and restarts at page 1, and pulling up
 * asks for the next page; an empty page rolls the page number back. Returning from the detail
 * screen with request code 1 reloads from page 1.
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obterix.zhongxue.R;
import com.obterix.zhongxue.DataRepository;
import com.obterix.zhongxue.NoDataAdapter;
import com.obterix.zhongxue.activity.QuestionDetail3Activity;
import com.obterix.zhongxue.util.StringUtils;
import com.obterix.zhongxue.controls.ProgressBox;
import com.obterix.zhongxue.domain.Course;
import com.obterix.zhongxue.domain.Note;

import java.util.ArrayList;
import java.util.List;

public class NoteListFragment extends Fragment {
    private View rootView;
    private PullToRefreshListView pullListView;
    private ListView listView;
    private NoteListAdapter adapter;
    private ProgressBox progressBox;
    /**
     * Pages are appended here, and the adapter holds this same list, so it is cleared in place and
     * never replaced.
     */
    private List<Note> notes = new ArrayList<Note>();
    /**
     * One params instance is reused for every request; its page field tracks the last page asked
     * for.
     */
    private NoteQueryParams params = new NoteQueryParams();
    private Course course;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and kept across onCreateView calls, so the loaded notes survive
        // the fragment being shown again.
        if (rootView == null) {
            initView(inflater, container);
        }

        // A cached view still attached to an old container must be detached before it is returned,
        // because Android refuses to add a view that already has a parent.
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
     * Requires a non-null course. Its id is copied into params, so this must be called before
     * onCreateView starts the first load.
     */
    public void setCourse(Course course) {
        this.course = course;
        params.courseId = course.getId();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 笔记在此刷新
        if (1 == requestCode) {
            // Any result code for request 1 triggers a reload. The old adapter is notified so the
            // rows disappear, then dropped so showNotes builds a fresh one, and the reload runs
            // without the progress box.
            notes.clear();
            if (adapter != null) adapter.notifyDataSetChanged();
            adapter = null;
            params.page = 1;
            loadData(false);
        }
    }

    /**
     * showProgress only decides whether the box appears; showNotes dismisses it on every path.
     */
    private void loadData(boolean showProgress) {
        if (showProgress) {
            progressBox.show("读取数据...");
        }

        new NoteListTask().execute(params);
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
                    // Pull-down restart: clearing and notifying empties the visible rows at once,
                    // and the nulled adapter makes showNotes create a new one for page 1.
                    notes.clear();
                    if (adapter != null) adapter.notifyDataSetChanged();
                    adapter = null;
                    params.page = 1;
                }
                else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    // Pull-up is only possible after showNotes switches the mode to BOTH;
                    // showNotes undoes this increment if the page comes back empty.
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
                // The whole list goes to the detail screen as an array plus an index so it can
                // move between notes. Positions run one ahead of the list, so tapping position 1
                // sends index 0.
                Note[] array = new Note[notes.size()];
                notes.toArray(array);

                Bundle bundle = new Bundle();
                bundle.putParcelableArray("notes", array);
                bundle.putInt("index", position - 1);

                Intent intent = new Intent();
                intent.setClass(getActivity(), QuestionDetail3Activity.class);
                intent.putExtras(bundle);
                // Request code 1 is the code onActivityResult checks before reloading.
                startActivityForResult(intent, 1);
            }
        });

        progressBox = new ProgressBox(getActivity());
    }

    private void showNotes(List<Note> result) {
        // 读取期间切换了标签时getActivity()为null，用列表自己的Context
        if (notes.size() == 0 && (result == null || result.size() == 0)) {
            listView.setAdapter(new NoDataAdapter(listView.getContext(), android.R.layout.simple_list_item_1, "暂无数据."));
        }
        else {
            // Once any note has been shown, pull-up paging is switched on.
            pullListView.setMode(PullToRefreshBase.Mode.BOTH);

            if (result != null && result.size() != 0) {
                notes.addAll(result);

                // Because the adapter wraps notes itself, later pages only need a notify.
                if (adapter == null) {
                    adapter = new NoteListAdapter(listView.getContext(), android.R.layout.simple_list_item_1, notes);
                    listView.setAdapter(adapter);
                }
                else {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                // 去掉下一页
                Toast.makeText(listView.getContext(), "没有数据啦。", Toast.LENGTH_LONG).show();
                // Undoes the pull-up increment: if page 3 comes back empty, page returns to 2 and
                // the next pull-up asks for page 3 again.
                params.page--;
            }
        }

        // Both calls run on every path so the progress box and the refresh spinner always stop.
        progressBox.dismiss();
        pullListView.onRefreshComplete();
    }

    private class NoteListAdapter extends ArrayAdapter<Note> {

        public NoteListAdapter(Context context, int resource, List<Note> objects) {
            super(context, resource, objects);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Note item = getItem(position);

            // The text view is looked up once per inflated row and kept in the tag, so recycled
            // rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.listview_simple_item, null);

                NoteItemHolder holder = new NoteItemHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.itemText);

                convertView.setTag(holder);
            }

            NoteItemHolder holder = (NoteItemHolder)convertView.getTag();
            // Rows show the note content with HTML stripped.
            holder.titleView.setText(StringUtils.stripHtml(item.getContent()));

            return convertView;
        }

        private class NoteItemHolder {
            private TextView titleView;
        }
    }

    private class NoteListTask extends AsyncTask<NoteQueryParams, Void, List<Note>> {
        @Override
        protected List<Note> doInBackground(NoteQueryParams... params) {
            return loadNotes(params);
        }

        @Override
        protected void onPostExecute(List<Note> result) {
            deliverNotes(result);
        }

        /**
         * Only the first params element is used. Any exception becomes an empty list, which
         * showNotes treats like a page with no notes.
         */
        protected List<Note> loadNotes(NoteQueryParams... params) {
            List<Note> notes;
            try {
                NoteQueryParams param = params[0];
                notes = new DataRepository().getNotes(param.courseId, param.page);
            }
            catch (Exception e) {
                notes = new ArrayList<Note>();
            }

            return notes;
        }

        protected void deliverNotes(List<Note> notes) {
            // 显示数据
            showNotes(notes);
        }
    }

    private class NoteQueryParams {
        private String courseId;
        private int page;
    }
}
