/*
 * Shows the user's favorite questions as a paged pull-to-refresh list that can be narrowed to one
 * course chosen in a right-hand drawer. Every load goes through loadFavorites, which runs
 * LoadFavoritesTask with the shared FavoriteQuery holding a course id and a page number; the
 * result reaches showFavorites on the UI thread, which appends rows and creates or refreshes the
 * adapter. Each path that starts over (pulling down, applying a course filter, returning from
 * question detail) first clears favorites, drops the adapter and resets the page to 1. Tapping a
 * row opens QuestionDetail2Activity with the whole loaded list and the tapped index.
 */
package com.obterix.zhongxue.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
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
import com.obterix.zhongxue.domain.Favorite;
import com.obterix.zhongxue.fragments.CourseFilterFragment;
import com.obterix.zhongxue.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FavoriteListActivity extends FragmentActivity {
    /**
     * Request code that lets onActivityResult recognize a return from the question detail screen.
     */
    private static final int QUESTION_REQUEST = 1;

    private Course course;
    private ListView listView;
    private ProgressBox loadingBox;
    private DrawerLayout drawer;
    /**
     * Null until the first non-empty page arrives, and set back to null whenever the list starts
     * over, so that showFavorites knows to build a new one.
     */
    private FavoriteAdapter adapter;
    private FavoriteQuery query;
    private CourseFilterFragment filterFragment;
    private PullToRefreshListView favoriteList;
    /**
     * Backing list that is shared with the adapter; rows are added to or cleared from this list
     * and the adapter is then notified, rather than being given a new list.
     */
    private List<Favorite> favorites = new ArrayList<Favorite>();

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite_list);

        drawer = (DrawerLayout)findViewById(R.id.drawerlayout);
        drawer.setDrawerLockMode(3);
        drawer.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Preselects the current filter course each time the drawer opens; before any
                // filter is applied, this course is still null.
                filterFragment.setSelectedCourse(course);
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        filterFragment = new CourseFilterFragment();
        filterFragment.setFilterListener(new CourseFilterFragment.OnFilterListener() {
            @Override
            public void onFilter(Course selectedCourse) {
                drawer.closeDrawer(Gravity.RIGHT);
                applyCourseFilter(selectedCourse);
            }

            @Override
            public void onCancel() {
                drawer.closeDrawer(Gravity.RIGHT);
            }
        });

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.filterLayout, filterFragment, "main").commit();

        Button filterButton = (Button)findViewById(R.id.filterButton);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(Gravity.RIGHT);
            }
        });

        favoriteList = (PullToRefreshListView) findViewById(R.id.listView);
        // Only pull-down is allowed at first; showFavorites switches to BOTH once data exists,
        // which enables pull-up paging.
        favoriteList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        favoriteList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Update the LastUpdatedLabel
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Pulling down reloads from the first page, pulling up loads the next page
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    favorites.clear();
                    // The adapter is notified before it is dropped so that the list view, which
                    // still holds it, redraws empty instead of showing rows from the cleared list.
                    if (adapter != null) adapter.notifyDataSetChanged();
                    adapter = null;
                    query.page = 1;
                } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    // Pulling up requests the next page; for example, after page 2 has loaded this
                    // asks for page 3, and showFavorites steps back to 2 if page 3 comes back
                    // empty.
                    query.page++;
                }

                // Passes false, so no progress dialog appears on top of the pull indicator.
                loadFavorites(false);
            }
        });
        favoriteList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
            }
        });
        listView = favoriteList.getRefreshableView();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The entire loaded list is copied into an array so that it can travel as a
                // Parcelable array extra along with the tapped index.
                Favorite[] extras = new Favorite[favorites.size()];
                favorites.toArray(extras);

                Bundle bundle = new Bundle();
                bundle.putParcelableArray("favorites", extras);
                bundle.putInt("index", position - 1); // Header东西多占一个位置
                Intent intent = new Intent();
                intent.setClass(FavoriteListActivity.this, QuestionDetail2Activity.class);
                intent.putExtras(bundle);

                // Started for a result so that returning from the detail screen triggers a fresh
                // reload in onActivityResult.
                startActivityForResult(intent, QUESTION_REQUEST);
            }
        });

		// Must exist before the first loadFavorites(true), which shows it.
		loadingBox = new ProgressBox(this);

        query = new FavoriteQuery();
        // Loading starts at page 1; courseId stays null until a course filter is applied.
        query.page = 1;

        loadFavorites(true);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code causes a reload from page 1 without the progress box, so changes made on
        // the detail screen appear in the list.
        if (QUESTION_REQUEST == requestCode) {
            favorites.clear();
            if (adapter != null) adapter.notifyDataSetChanged();
            adapter = null;
            query.page = 1;
            loadFavorites(false);
        }
    }

    /**
     * Stores the chosen course for the drawer's preselection; a null course stores an empty course
     * id rather than null.
     */
    private void applyCourseFilter(Course course) {
        this.course = course;
        if (course != null) {
            query.courseId = course.getId();
        } else {
            query.courseId = "";
        }

        query.page = 1;
        favorites.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
        adapter = null;
        // A filter change shows the progress box, unlike pull refreshes, because the list has just
        // been emptied.
        loadFavorites(true);
    }

    private void loadFavorites(boolean showLoading) {
        if (showLoading) {
            loadingBox.show("读取数据...");
        }

        new LoadFavoritesTask().execute(query);
    }

    private void showFavorites(List<Favorite> results) {
        // With nothing loaded and nothing returned, a placeholder adapter is installed; the
        // adapter field stays null, so the next non-empty result builds a fresh FavoriteAdapter.
        if (favorites.size() == 0
                && (results == null || results.size() == 0)) {
            // 一点数据都没有(严格来说是0到列表中，目前情况下列表中没有数据也说明获取的结果集为空)
            listView.setAdapter(new NoDataAdapter(this, android.R.layout.simple_list_item_1, "暂无数据."));
        }
        else {
            favoriteList.setMode(PullToRefreshBase.Mode.BOTH);
            if (results != null && results.size() != 0) {
                favorites.addAll(results);
                if (adapter == null) {
                    adapter = new FavoriteAdapter(this, android.R.layout.simple_list_item_1, favorites);
                    listView.setAdapter(adapter);
                }
                else {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                // An empty page after earlier data means the end was reached, so the page number
                // is decremented to undo the pull-up increment; the next pull-up then asks for the
                // same page again.
                Toast.makeText(this, "没有数据啦。", Toast.LENGTH_LONG).show();
                query.page--;
            }
        }

        // Runs on every path, so it is called even when the box was never shown or no pull refresh
        // is in progress.
        loadingBox.dismiss();
        favoriteList.onRefreshComplete();
    }

    private class LoadFavoritesTask extends AsyncTask<FavoriteQuery, Void, List<Favorite>> {
        @Override
        protected List<Favorite> doInBackground(FavoriteQuery... queries) {
            return queryFavorites(queries);
        }

        @Override
        protected void onPostExecute(List<Favorite> results) {
            deliverFavorites(results);
        }

        /**
         * Any exception is turned into an empty list, so a failed request shows up as "no data" or
         * "no more data" rather than as an error.
         */
        protected List<Favorite> queryFavorites(FavoriteQuery... queries) {
            List<Favorite> results;
            try {
                // Only the first query passed to execute is used.
                FavoriteQuery filter = queries[0];
                DataRepository dataRepository = new DataRepository();

                results = dataRepository.getFavorites(filter.courseId, filter.page);
            } catch (Exception e) {
                results = new ArrayList<Favorite>();
            }
            return results;
        }

        protected void deliverFavorites(List<Favorite> results) {
            showFavorites(results);
        }
    }

    private class FavoriteAdapter extends ArrayAdapter<Favorite> {
		public FavoriteAdapter(Context context, int resource, List<Favorite> items) {
			super(context, resource, items);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		    Favorite record = getItem(position);
		    if (convertView == null) {
		    	LayoutInflater inflater = LayoutInflater.from(getContext());
		    	convertView = inflater.inflate(R.layout.listview_simple_item, null);
		    	
		    	FavoriteItemHolder holder = new FavoriteItemHolder();
		    	holder.label = (TextView) convertView.findViewById(R.id.itemText);
		    	
		    	convertView.setTag(holder);
		    }

            FavoriteItemHolder holder = (FavoriteItemHolder) convertView.getTag();
		    // Question content is stripped of HTML so that each row shows a single plain-text
		    // label.
		    holder.label.setText(StringUtils.stripHtml(record.getQuestion().getContent()));

		    return convertView;
		}

		private class FavoriteItemHolder {
			private TextView label;
		}
	}

    /**
     * Mutable paging state shared by the activity, which changes it, and the task, which reads it
     * when it runs.
     */
    private class FavoriteQuery {
        private String courseId;
        private int page;
    }
}
