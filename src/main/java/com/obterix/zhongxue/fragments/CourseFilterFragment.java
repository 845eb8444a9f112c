/*
 * Shows a checkable list of courses so the user can pick at most one as a filter, then confirm or
 * cancel through an OnFilterListener. The first setSelectedCourse call starts LoadCoursesTask,
 * whose result handleCourses installs either as a CourseAdapter or as a no-data row. The adapter
 * keeps checkBoxes keyed by course id, so a click can uncheck every other visible box and record
 * the choice in selectedCourse, which the OK button reports.
 */
package com.obterix.zhongxue.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbelia.JsonResult;
import com.obterix.zhongxue.DataRepository;
import com.obterix.zhongxue.NoDataAdapter;
import com.obterix.zhongxue.R;
import com.obterix.zhongxue.domain.Course;

import java.util.HashMap;
import java.util.List;

public class CourseFilterFragment extends Fragment {
	private View rootView;
	private CourseAdapter adapter;
	private List<Course> courses;
	private ListView listView;
	private Course selectedCourse;
	private ProgressBar progressBar;
	private OnFilterListener filterListener;
	/**
	 * Becomes true only when handleCourses gets status code 0. While it is false, each
	 * setSelectedCourse starts a new load.
	 */
	private boolean loaded = false;
	/**
	 * Maps each course id to the checkbox currently showing it, and is rebuilt before every load
	 * attempt.
	 */
	private HashMap<String, CheckBox> checkBoxes;
	
	public CourseFilterFragment() {}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (this.rootView == null) {
			this.createView(inflater, container);
		}
		return rootView;
	}
	
	public void setFilterListener(OnFilterListener listener) {
		this.filterListener = listener;
	}
	
	/**
	 * Needs createView to have run, since it shows progressBar. Once courses are loaded it only
	 * redraws the rows so the checkboxes reflect the new selection. Before that, the selection is
	 * kept and applied when rows are first drawn.
	 */
	public void setSelectedCourse(Course course) {
		this.selectedCourse = course;
		if (!loaded) {
			checkBoxes = new HashMap<String, CheckBox>();
			progressBar.setVisibility(View.VISIBLE);
			new LoadCoursesTask().execute(0);
		} else if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Runs once per fragment because onCreateView reuses rootView. The OK button passes whatever
	 * selectedCourse holds at click time, which is null when nothing is checked.
	 */
	public void createView(LayoutInflater inflater, ViewGroup container) {
		this.rootView = inflater.inflate(R.layout.fragment_course_filter, container, false);
		this.rootView.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (filterListener != null)
					filterListener.onCancel();
			}
		});
		this.rootView.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (filterListener != null) 
					filterListener.onFilter(selectedCourse);
			}
		});
		listView = (ListView)this.rootView.findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
			}
		});
		progressBar = (ProgressBar) this.rootView.findViewById(R.id.progressBar);
	}
	
	public interface OnFilterListener {
		void onFilter(Course course);
		void onCancel();
	}
	
	private class LoadCoursesTask extends AsyncTask<Integer, Integer, JsonResult<Course>> {
		@Override
		protected JsonResult<Course> doInBackground(Integer... params) {
			return fetchCourses(params);
		}
		
		@Override
		protected void onPostExecute(JsonResult<Course> result) {
			deliverCourses(result);
		}
		
		/**
		 * Runs on the background thread. Its result reaches handleCourses through onPostExecute on
		 * the main thread, where views may be touched.
		 */
		protected JsonResult<Course> fetchCourses(Integer... params) {
			DataRepository repository = new DataRepository();
			return repository.getCourses(false);
		}
		
		protected void deliverCourses(JsonResult<Course> result) {
			handleCourses(result);
		}
	}
	
	/**
	 * Status code 0 is the only success case. A null or empty list shows the no-data row;
	 * otherwise the list becomes the adapter's data. The progress bar is hidden on both paths.
	 */
	private void handleCourses(JsonResult<Course> result) {
		if (result.getStatusCode() == 0) {
			this.courses = result.getDataList();
			
			if (courses == null || courses.size() == 0) {
				listView.setAdapter(new NoDataAdapter(getActivity(), android.R.layout.simple_list_item_1, "暂无数据."));
			} else {
				adapter = new CourseAdapter(getActivity(), android.R.layout.simple_list_item_1, courses);
				listView.setAdapter(adapter);
			}
			
			progressBar.setVisibility(View.GONE);
			this.loaded = true;
		} else {
			// 下次打开时重新读取
			progressBar.setVisibility(View.GONE);
			Toast.makeText(getActivity(), "读取数据失败.", Toast.LENGTH_SHORT).show();
		}
	}
	
	private class CourseAdapter extends ArrayAdapter<Course> {
		
		public CourseAdapter(Context context, int resource, List<Course> objects) {
			super(context, resource, objects);
		}
		
		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Course item = this.getItem(position);
			View view = convertView;
			
			if (view == null) {
				view = LayoutInflater.from(this.getContext()).inflate(R.layout.listview_course_item, null);
				CourseViewHolder viewHolder = new CourseViewHolder();
				viewHolder.text = (TextView) view.findViewById(R.id.textView);
				viewHolder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
				view.setTag(viewHolder);
			}
			
			CourseViewHolder holder = (CourseViewHolder) view.getTag();
			
			holder.text.setText(item.getName());
			
			final CheckBox checkBox = holder.checkBox;
			// With no selection the box is left as it is. With a selection, only the row whose id
			// equals the selected id is checked.
			if (selectedCourse != null) {
				checkBox.setChecked(item.getId().equals(selectedCourse.getId()));
			}
			
			checkBox.setTag(item);
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Example: A is checked and B is clicked. The click has already turned B on,
					// so the loop unchecks A, and B's checked state makes B the selectedCourse.
					// Clicking B again turns it off, and the selection becomes null.
					Course course = (Course)view.getTag();
					// only one course can be checked at a time
					for (String id : checkBoxes.keySet()) {
						if (!id.equals(course.getId())) {
							checkBoxes.get(id).setChecked(false);
						}
					}
					
					if (checkBoxes.get(course.getId()).isChecked()) {
						selectedCourse = course;
					} else {
						selectedCourse = null;
					}
				}
			});
			
			// 复用的行换了课程，去掉旧课程的对应
			checkBoxes.values().remove(checkBox);
			// After the recycled box is removed from its old id, putting it under the new id keeps
			// one box per id and one id per box.
			checkBoxes.put(item.getId(), checkBox);
			
			return view;
		}
		
		private class CourseViewHolder {
			private TextView text;
			private CheckBox checkBox;
		}
	}
}
