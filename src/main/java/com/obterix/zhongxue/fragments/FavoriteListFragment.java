/*
 * Lists the favorites for one course, page by page, in a pull-to-refresh list. A single
 * QueryParams holds the course id and the page number. Refreshes and returns from the detail
 * screen change it and call loadFavorites, which passes it to LoadFavoritesTask. showFavorites
 * then appends each page to the shared favorites list behind a FavoriteAdapter. Pulling from the
 * start reloads from page one; pulling from the end, enabled once data exists, asks for the next
 * page. Tapping a row opens the question detail screen with every favorite loaded so far.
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
import com.obterix.zhongxue.DataRepository;
import com.obterix.zhongxue.NoDataAdapter;
import com.obterix.zhongxue.R;
import com.obterix.zhongxue.activity.QuestionDetail2Activity;
import com.obterix.zhongxue.controls.ProgressBox;
import com.obterix.zhongxue.domain.Course;
import com.obterix.zhongxue.domain.Favorite;
import com.obterix.zhongxue.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FavoriteListFragment extends Fragment {
	private View rootView;
	private Course course;
	private QueryParams queryParams = new QueryParams();
	private List<Favorite> favorites = new ArrayList<Favorite>();
	private ListView listView;
	private FavoriteAdapter adapter;
	private PullToRefreshListView refreshList;
	private ProgressBox progressBox;
	
	public FavoriteListFragment() {}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and reused. If it is still attached to an old parent, it is
		// detached so the new container can take it. Only an unattached view triggers a load of
		// page one with the progress box.
		if (rootView == null) {
			createView(inflater, container);
		}
		
		if (rootView.getParent() == null) {
			queryParams.page = 1;
			loadFavorites(true);
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	/**
	 * The course must be non-null and set before loading, since the task reads courseId from
	 * queryParams.
	 */
	public void setCourse(Course course) {
		this.course = course;
		queryParams.courseId = this.course.getId();
	}
	
	private void loadFavorites(boolean showProgress) {
		if (showProgress) progressBox.show("读取数据...");
		// The task is handed the shared queryParams object itself, so it reads whatever page and
		// courseId hold when it runs.
		new LoadFavoritesTask().execute(queryParams);
	}
	
	public void createView(LayoutInflater inflater, ViewGroup container) {
		this.rootView = inflater.inflate(R.layout.fragment_paper_list, container, false);
		this.refreshList = (PullToRefreshListView)this.rootView.findViewById(R.id.listView);
		refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Update the LastUpdatedLabel
				String label = DateUtils.formatDateTime(
						getActivity(), 
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				
				// Pulling from the start reloads the first page, pulling from the end loads the next one
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					// Dropping the adapter makes showFavorites build a new one when page one
					// arrives.
					favorites.clear();
					if (adapter != null) adapter.notifyDataSetChanged();
					adapter = null;
					queryParams.page = 1;
				} else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					// Example: pages 1 and 2 are shown, so this asks for page 3. If page 3 comes
					// back empty, showFavorites sets the page back to 2.
					queryParams.page++;
				}
				
				loadFavorites(false);
			}
		});
		refreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {}
		});
		
		this.listView = this.refreshList.getRefreshableView();
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Passes all loaded favorites plus an index of position minus one, so the first
				// favorite is taken to sit at list position 1.
				Favorite[] favoritesArray = new Favorite[favorites.size()];
				favorites.toArray(favoritesArray);
				
				Bundle bundle = new Bundle();
				bundle.putParcelableArray("favorites", favoritesArray);
				bundle.putInt("index", position - 1);
				Intent intent = new Intent();
				intent.setClass(getActivity(), QuestionDetail2Activity.class);
				intent.putExtras(bundle);
				// Request code 1 is what onActivityResult checks before reloading.
				startActivityForResult(intent, 1);
			}
		});
		progressBox = new ProgressBox(this.getActivity());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (1 == requestCode) {
			favorites.clear();
			if (adapter != null) adapter.notifyDataSetChanged();
			adapter = null;
			queryParams.page = 1;
			loadFavorites(false);
		}
	}
	
	private class LoadFavoritesTask extends AsyncTask<QueryParams, Integer, List<Favorite>> {
		@Override
		protected List<Favorite> doInBackground(QueryParams... params) {
			return fetchFavorites(params);
		}
		
		@Override
		protected void onPostExecute(List<Favorite> result) {
			deliverFavorites(result);
		}
		
		/**
		 * Any exception, including a missing parameter, becomes an empty list, which showFavorites
		 * treats the same as having no more data.
		 */
		protected List<Favorite> fetchFavorites(QueryParams... params) {
			List<Favorite> resultList;
			try {
				QueryParams queryParams = params[0];
				DataRepository repository = new DataRepository();
				resultList = repository.getFavorites(queryParams.courseId, queryParams.page);
			} catch (Exception e) {
				resultList = new ArrayList<Favorite>();
			}
			return resultList;
		}
		
		protected void deliverFavorites(List<Favorite> result) {
			showFavorites(result);
		}
	}
	
	/**
	 * Shared between the fragment and the running task. The page is set to 1 before each fresh
	 * load.
	 */
	private class QueryParams {
		private String courseId;
		private int page;
	}
	
	private void showFavorites(List<Favorite> result) {
		// 读取期间切换了标签时getActivity()为null，用列表自己的Context
		if (favorites.size() == 0 && (result == null || result.size() == 0)) {
			listView.setAdapter(new NoDataAdapter(listView.getContext(), android.R.layout.simple_list_item_1, "暂无数据."));
		} else {
			refreshList.setMode(PullToRefreshBase.Mode.BOTH); // allow pulling from the end to load more
			// An empty page after earlier data means the end was passed, so the page counter steps
			// back to the last page that had rows.
			if (result == null || result.size() == 0) {
				Toast.makeText(listView.getContext(), "没有数据啦。", Toast.LENGTH_LONG).show();
				queryParams.page -= 1;
			} else {
				favorites.addAll(result);
				if (this.adapter == null) {
					adapter = new FavoriteAdapter(listView.getContext(), android.R.layout.simple_list_item_1, favorites);
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		}
		// Both run on every path through this method, so the progress box and the refresh
		// indicator are cleared.
		progressBox.dismiss();
		refreshList.onRefreshComplete();
	}
	
	private class FavoriteAdapter extends ArrayAdapter<Favorite> {
		
		public FavoriteAdapter(Context context, int resource, List<Favorite> objects) {
			super(context, resource, objects);
		}
		
		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Favorite item = this.getItem(position);
			View view = convertView;
			
			if (view == null) {
				view = LayoutInflater.from(this.getContext()).inflate(R.layout.listview_simple_item, null);
				FavoriteViewHolder viewHolder = new FavoriteViewHolder();
				viewHolder.textView = (TextView) view.findViewById(R.id.itemText);
				view.setTag(viewHolder);
			}
			
			FavoriteViewHolder holder = (FavoriteViewHolder) view.getTag();
			// Each favorite must carry a Question, whose content is shown with its HTML stripped.
			holder.textView.setText(StringUtils.stripHtml(item.getQuestion().getContent()));
			return view;
		}
		
		private class FavoriteViewHolder {
			private TextView textView;
		}	
	}
}
