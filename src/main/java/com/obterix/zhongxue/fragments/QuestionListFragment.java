/*
 * Lists the sub-courses of a course as a two-level expandable list and opens the question list for
 * a tapped second-level course. CourseListTask fetches the courses under the given course id in
 * the background. showCourses then splits them into top-level groups, whose parent id equals this
 * course's id, and child lists keyed by parent id. CourseExpandableAdapter reads those two
 * fragment fields directly, so they are filled before the adapter is set. A tapped child is looked
 * up the same way and passed to QuestionListActivity.
 */
package com.obterix.zhongxue.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.jalbelia.JsonResult;
import com.obterix.zhongxue.R;
import com.obterix.zhongxue.ZhongxueApi;
import com.obterix.zhongxue.activity.QuestionListActivity;
import com.obterix.zhongxue.controls.ProgressBox;
import com.obterix.zhongxue.domain.Course;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionListFragment extends Fragment {
    private View rootView;
    private ExpandableListView listView;
    private CourseExpandableAdapter adapter;
    private ProgressBox progressBox;
    /**
     * Groups are kept in the order the server returned them.
     */
    private List<Course> topCourses;
    /**
     * Keyed by parent id; a group with no children has no entry here.
     */
    private HashMap<String, List<Course>> childCourses;
    private Course course;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            initView(inflater, container);
        }

        // The first load runs only for a view without a parent. A view still attached to an old
        // container is detached and returned without reloading.
        if (rootView.getParent() == null) {
            loadData(true);
        }
        else {
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }

        return rootView;
    }

    /**
     * Must be called before onCreateView, since loadData and showCourses read course.getId().
     */
    public void setCourse(Course course) {
        this.course = course;
    }

    private void loadData(boolean showProgress) {
        if (showProgress) {
            progressBox.show("读取数据...");
        }

        new CourseListTask().execute(course.getId());
    }

    public void initView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_question_list, container, false);

        listView = (ExpandableListView)rootView.findViewById(R.id.listView);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                // A child row exists only when getChildrenCount found a list for the group, so
                // this lookup has an entry. Returning true marks the click as handled.
                Course childCourse = childCourses.get(topCourses.get(groupPosition).getId()).get(childPosition);

                Intent intent = new Intent();
                intent.setClass(getActivity(), QuestionListActivity.class);
                intent.putExtra("course", childCourse);
                startActivity(intent);
                return true;
            }
        });

        progressBox = new ProgressBox(getActivity());
    }

    private void showCourses(JsonResult<Course> result) {
        // 读取期间切换了标签时getActivity()为null，用列表自己的Context
        if (result.getStatusCode() == 0) {
            // A non-empty result rebuilds both collections from scratch on every load.
            if (result.getDataList() != null && result.getDataList().size() != 0) {
                // 顶级课程
                topCourses = new ArrayList<Course>();
                // 子课程
                childCourses = new HashMap<String, List<Course>>();

                for (Course item : result.getDataList()) {
                    // For example, loading course A with B(parent A), C(parent A) and D(parent B)
                    // gives groups [B, C] and children {B: [D]}, so B expands to D and C has
                    // nothing to show. Items whose parent is neither A nor a group id are stored
                    // but never displayed.
                    if (course.getId().equals(item.getParentId())) {
                        topCourses.add(item);
                    }
                    else {
                        if (!childCourses.containsKey(item.getParentId())) {
                            childCourses.put(item.getParentId(), new ArrayList<Course>());
                        }

                        childCourses.get(item.getParentId()).add(item);
                    }
                }

                // A new adapter is made for each load, and it reads the freshly built collections.
                adapter = new CourseExpandableAdapter(listView.getContext());
                listView.setAdapter(adapter);
            }
            else {
                // 没有二级菜单
                listView.setAdapter(new SimpleExpandableListAdapter(listView.getContext(),
                        Collections.singletonList(Collections.singletonMap("text", "暂无数据.")), android.R.layout.simple_list_item_1, new String[] { "text" }, new int[] { android.R.id.text1 },
                        Collections.singletonList(Collections.<Map<String, String>>emptyList()), android.R.layout.simple_list_item_1, new String[0], new int[0]));
            }
        }

        // On a non-zero status code the list is left as it was, and only the progress box is
        // dismissed.
        progressBox.dismiss();
    }

    private class CourseListTask extends AsyncTask<String, Void, JsonResult<Course>> {
        @Override
        protected JsonResult<Course> doInBackground(String... params) {
            return loadCourses(params);
        }

        @Override
        protected void onPostExecute(JsonResult<Course> result) {
            deliverCourses(result);
        }

        protected JsonResult<Course> loadCourses(String... params) {
            String id = params[0];
            // Only the first id is used.
            return ZhongxueApi.getInstance().getCoursesByParent(id);
        }

        protected void deliverCourses(JsonResult<Course> result) {
            // 显示数据
            showCourses(result);
        }
    }

    private class CourseExpandableAdapter extends BaseExpandableListAdapter {
        private Context context;

        public CourseExpandableAdapter(Context context) {
            this.context = context;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childCourses.get(topCourses.get(groupPosition).getId()).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions, which is consistent with hasStableIds returning false.
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Returns 0 when the map has no entry or holds a null list, so such groups have
            // nothing to expand.
            String key = topCourses.get(groupPosition).getId();

            if (childCourses.containsKey(key)) {
                List<Course> courses = childCourses.get(key);

                if (courses != null) {
                    return courses.size();
                }
            }

            return 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            Course course = childCourses.get(topCourses.get(groupPosition).getId()).get(childPosition);
            // A new row is built on every call and convertView is not reused.
            return createItemView(course, groupPosition, false);
        }

        @Override
        public Object getGroup(int groupPosition) {
            return topCourses.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return topCourses.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            Course course = topCourses.get(groupPosition);
            return createItemView(course, groupPosition, true);
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Top rows hide the indicator and show the name. Child rows keep the indicator and show
         * the name with the question count, e.g. a name "Geometry" with a count of 12 becomes
         * "Geometry(12)".
         */
        public View createItemView(Course course, int index, boolean isTop) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.listview_course_kind_item, null);

            ImageView indicatorView = (ImageView)convertView.findViewById(R.id.indicatorImage);
            TextView itemText = (TextView)convertView.findViewById(R.id.itemText);

            if (isTop) {
                indicatorView.setVisibility(View.GONE);
                itemText.setText(course.getName());
            }
            else {
                itemText.setText(String.format("%s(%d)", course.getName(), course.getQstnNum()));
            }

            return convertView;
        }
    }
}
