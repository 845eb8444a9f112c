/*
 * Shows a paged list of notes, optionally narrowed to one course chosen in a right-hand drawer,
 * and opens the tapped note in QuestionDetail3Activity. Each load runs a fresh NoteLoadTask that
 * reads the shared query (course id and page) off the UI thread and hands the result to showNotes,
 * which appends to the notes list and binds or refreshes the adapter. Pulling from the start,
 * choosing a filter, or returning from the detail screen all reset the same way: clear notes, drop
 * the adapter, set page to 1, load again. Pulling from the end asks for the next page.
 */
package com.obterix.zhongxue.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obterix.zhongxue.R;
import com.obterix.zhongxue.DataRepository;
import com.obterix.zhongxue.NoDataAdapter;
import com.obterix.zhongxue.controls.ProgressBox;
import com.obterix.zhongxue.domain.Course;
import com.obterix.zhongxue.domain.Note;
import com.obterix.zhongxue.fragments.CourseFilterFragment;

import java.util.ArrayList;
import java.util.List;

public class NoteListActivity extends FragmentActivity {

    /**
     * Backing list for the adapter. It is cleared and appended to but never replaced, so a bound
     * NoteAdapter always sees the current contents.
     */
    private List<Note> notes = new ArrayList<Note>();
    /**
     * Null means the next non-empty page must create and bind a new adapter; every reset path sets
     * it back to null.
     */
    private NoteAdapter adapter;
    /**
     * Shared, mutable request state: callbacks change page and courseId, and each background task
     * reads this same object.
     */
    private NoteQuery query;
    /**
     * Course last applied through the filter, or null; handed to the drawer fragment each time it
     * opens so it shows the current choice.
     */
    private Course course;
    private ListView listView;

    private PullToRefreshListView refreshList;
    private ProgressBox progressBox;

    private DrawerLayout drawerLayout;
    private CourseFilterFragment filterFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_list);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
        drawerLayout.setDrawerLockMode(3);
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View view) {
                filterFragment.setSelectedCourse(course);
            }

            @Override
            public void onDrawerClosed(View view) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        filterFragment = new CourseFilterFragment();
        // A chosen course closes the drawer and reloads from page 1 for that course; cancelling
        // only closes the drawer.
        filterFragment.setFilterListener(new CourseFilterFragment.OnFilterListener() {
            @Override
            public void onFilter(Course course) {
                drawerLayout.closeDrawer(Gravity.RIGHT);
                applyCourse(course);
            }

            @Override
            public void onCancel() {
                drawerLayout.closeDrawer(Gravity.RIGHT);
            }
        });

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.filterLayout, filterFragment, "main")
                .commit();

        Button filterButton = (Button)findViewById(R.id.filterButton);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        });

        refreshList = (PullToRefreshListView)findViewById(R.id.listView);
        // Only pull-down is allowed at first; showNotes switches to BOTH once it has notes to
        // show, so paging from the bottom is only possible after a non-empty load.
        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(
                        getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down resets: notifying before dropping the adapter makes the list view
                // redraw as empty until the new page arrives.
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    notes.clear();
                    if (adapter != null) adapter.notifyDataSetChanged();
                    adapter = null;
                    query.page = 1;
                } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    // Pull-up asks for the next page, e.g. 2 becomes 3; if page 3 comes back
                    // empty, showNotes steps it back to 2.
                    query.page = query.page + 1;
                }
                // No progress box here because the pull-to-refresh header already shows loading.
                loadNotes(false);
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
                // Copies the loaded notes into an array so they can be passed as a Parcelable
                // array extra.
                Note[] noteArray = new Note[notes.size()];
                notes.toArray(noteArray);

                // position 0 is the pull-to-refresh header
                Bundle data = new Bundle();
                data.putParcelableArray("notes", noteArray);
                // Because of the header row, tapping the first note gives index 1, which becomes 0
                // here.
                data.putInt("index", index-1);

                Intent intent = new Intent();
                intent.setClass(NoteListActivity.this, QuestionDetail3Activity.class);
                intent.putExtras(data);
                // Request code 1 is matched in onActivityResult to reload the list.
                startActivityForResult(intent, 1);
            }
        });

        progressBox = new ProgressBox(this);

        // The query must exist before any refresh callback runs, since onRefresh dereferences it.
        query = new NoteQuery();
        query.page = 1;
        loadNotes(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code from the detail screen triggers a full reload from page 1, without the
        // progress box.
        if (1 == requestCode) {
            notes.clear();
            if (adapter != null) adapter.notifyDataSetChanged();
            adapter = null;
            query.page = 1;
            loadNotes(false);
        }
    }

    private void applyCourse(Course selectedCourse) {
        this.course = selectedCourse;

        // A null course clears the filter by sending an empty course id.
        if (selectedCourse != null) {
            query.courseId = selectedCourse.getId();
        } else {
            query.courseId = "";
        }

        query.page = 1;
        notes.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
        adapter = null;

        // Unlike a pull refresh, a filter change shows the progress box while loading.
        loadNotes(true);
    }


    private void loadNotes(boolean showProgress) {
        if (showProgress) {
            progressBox.show("读取数据...");
        }

        // A new task is created for every load because an AsyncTask instance can only be executed
        // once.
        NoteLoadTask task = new NoteLoadTask();
        task.execute(query);
    }

    private void showNotes(List<Note> data) {
        // Three outcomes: nothing loaded and nothing returned shows the no-data placeholder; an
        // empty page after earlier notes shows a toast and steps the page back; otherwise the
        // notes are appended.
        if (notes.size() == 0 && (data == null || data.size() == 0)) {
            listView.setAdapter(new NoDataAdapter(this, android.R.layout.simple_list_item_1, "暂无数据."));
        } else {
            refreshList.setMode(PullToRefreshBase.Mode.BOTH);

            if (data == null || data.size() == 0) {
                Toast.makeText(this, "没有数据啦。", Toast.LENGTH_LONG).show();
                // Stepping back makes the next pull-up request the same page again, e.g. page 4
                // empty leaves page at 3.
                query.page--;
            } else {
                notes.addAll(data);

                // First non-empty page after a reset binds a new adapter over the shared notes
                // list; later pages only notify it.
                if (adapter == null) {
                    adapter = new NoteAdapter(this, android.R.layout.simple_list_item_1, notes);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        // Both indicators are cleared on every path, whether or not the progress box was shown.
        progressBox.dismiss();
        refreshList.onRefreshComplete();
    }


    /**
     * Renders each note as one row of listview_simple_item showing the note's content; the holder
     * caches the row's text view.
     */
    private class NoteAdapter extends ArrayAdapter<Note> {
        public NoteAdapter(Context context, int resource, List<Note> objects) {
            super(context, resource, objects);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            Note note = getItem(position);

            // Inflates only when no recycled row is offered; recycled rows already carry their
            // holder in the tag.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.listview_simple_item, null);
                ItemHolder holder = new ItemHolder();
                holder.textView = (TextView)view.findViewById(R.id.itemText);
                view.setTag(holder);
            }

            ItemHolder holder = (ItemHolder)view.getTag();
            holder.textView.setText(note.getContent());

            return view;
        }

        private class ItemHolder {
            private TextView textView;
        }
    }

    /**
     * Runs the repository call in doInBackground, off the UI thread, and delivers the list to
     * showNotes in onPostExecute, on the UI thread.
     */
    private class NoteLoadTask extends AsyncTask<NoteQuery, Void, List<Note>> {
        @Override
        protected List<Note> doInBackground(NoteQuery... queries) {
            return queryNotes(queries);
        }

        @Override
        protected void onPostExecute(List<Note> notes) {
            deliverNotes(notes);
        }

        protected List<Note> queryNotes(NoteQuery... queries) {
            List<Note> notes;

            // Any exception becomes an empty list, so showNotes handles a failed load the same as
            // an empty page.
            try {
                NoteQuery query = queries[0];
                DataRepository repository = new DataRepository();
                notes = repository.getNotes(query.courseId, query.page);
            } catch (Exception ex) {
                notes = new ArrayList<Note>();
            }

            return notes;
        }

        protected void deliverNotes(List<Note> notes) {
            showNotes(notes);
        }

    }

    /**
     * courseId is null until a filter is applied and an empty string after the filter is cleared;
     * page is 1-based.
     */
    private class NoteQuery {
        private String courseId;
        private int page;
    }


}
