/*
 * Home screen that loads the course list in the background, shows it with a left-hand menu drawer,
 * and opens CourseActivity for the tapped course. Once the courses have loaded, it asks
 * JalbeLiaClient for a newer version and offers to update, either by downloading an APK directly
 * or by opening the release page in BrowserActivity. Back presses are counted so that the first
 * one only shows a hint and a later one exits; the count resets on every resume.
 */
package com.obterix.zhongxue.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbelia.JsonResult;
import com.jalbelia.JalbeLiaClient;
import com.jalbelia.VersionInfo;
import com.obterix.zhongxue.AppContext;
import com.obterix.zhongxue.R;
import com.obterix.zhongxue.DataRepository;
import com.obterix.zhongxue.NoDataAdapter;
import com.obterix.zhongxue.controls.ProgressBox;
import com.obterix.zhongxue.domain.Course;
import com.obterix.zhongxue.fragments.MainMenuFragment;

import java.util.List;

public class MainActivity extends FragmentActivity {
    /**
     * 0 means the next back key is intercepted to show the exit hint; onResume resets it whenever
     * the screen returns.
     */
    private int backPressCount = 0;
    private DrawerLayout drawer;
    private ListView courseList;
    private ProgressBox loadingBox;
    private CourseAdapter adapter;
    private MainMenuFragment menuFragment;
    private List<Course> courses;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        AppContext app = AppContext.getInstance();
        TextView titleText = (TextView) findViewById(R.id.titleText);
        titleText.setText(app.getResourceService().getDefaultTitle());

        drawer = (DrawerLayout) findViewById(R.id.drawerlayout);
        // The menu drawer cannot be swiped open; it opens only through the menu image.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        ImageView menuImage = (ImageView) findViewById(R.id.menuImage);
        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(Gravity.LEFT);
            }
        });

        menuFragment = new MainMenuFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.frame_menu, menuFragment).commit();

        courseList = (ListView) findViewById(R.id.listView);
        courseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexes the courses field directly, which holds the list shown by CourseAdapter;
                // the Course is sent as the "course" extra that CourseActivity reads.
                Course course = courses.get(position);

                Intent intent = new Intent();
                intent.setClass(MainActivity.this, CourseActivity.class);
                intent.putExtra("course", course);
                MainActivity.this.startActivity(intent);
            }
        });
        // Shown before the load starts and dismissed in onCoursesLoaded whatever the outcome.
        loadingBox = new ProgressBox(this);
        loadingBox.show("读取数据...");

        loadCourses();
    }

    // 加载课程列表
    private void loadCourses() {
        LoadCoursesTask task = new LoadCoursesTask();
        task.execute(1);
    }

    private void onCoursesLoaded(JsonResult<Course> result) {
        // Only a status code of 0 changes the list; on any other code the list is left as it was
        // and only the progress box is dismissed.
        if (result.getStatusCode() == 0) {
            if (result.getDataList() == null || result.getDataList().size() == 0) {
                courseList.setAdapter(new NoDataAdapter(this, android.R.layout.simple_list_item_1, "暂无数据."));
            } else {
                courses = result.getDataList();
                adapter = new CourseAdapter(this, android.R.layout.simple_list_item_1, courses);
                courseList.setAdapter(adapter);
            }
        }

        loadingBox.dismiss();

        // The version check runs after every course load, whether or not that load succeeded.
        JalbeLiaClient.getInstance().checkVersion(new JalbeLiaClient.VersionListener() {
            @Override
            public void onVersion(final VersionInfo info) {
                // The dialog is built through runOnUiThread, since it must be created on the UI
                // thread regardless of which thread delivers the version callback.
                runOnUiThread(new Runnable() {
                    public void run() {
                        new AlertDialog.Builder(MainActivity.this).setTitle("有新版本").setMessage(info.getVersion()).setCancelable(false).setPositiveButton("马上升级", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int arg1) {
                                dialog.dismiss();

                                startUpdate(info.getReleaseUrl());
                            }
                        }).setNegativeButton("下次再说", null).create().show();
                    }
                });
            }
        });
    }

    private void startUpdate(String url) {
        // A URL ending in ".apk" is downloaded directly; any other URL opens in BrowserActivity
        // under the "title" and "url" keys that it reads.
        if (url.endsWith(".apk")) {
            JalbeLiaClient.getInstance().downloadApk(url);

            Toast.makeText(this, "新版本已开始下载...", Toast.LENGTH_SHORT).show();
        }
        else {
            Intent intent = new Intent();
            intent.setClass(MainActivity.this, BrowserActivity.class);
            intent.putExtra("title", "应用升级");
            intent.putExtra("url", url);
            this.startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        backPressCount = 0;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While the count is 0, any back key event is consumed and the hint is shown; from then
        // on, back events reach the default handling until onResume sets the count to 0 again.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && backPressCount == 0) {
            Toast.makeText(MainActivity.this, "再按一次返回键退出。", Toast.LENGTH_LONG).show();
            backPressCount++;
        } else {
            return super.dispatchKeyEvent(event);
        }

        return true;
    }

    private class CourseAdapter extends ArrayAdapter<Course> {
        public CourseAdapter(Context context, int resource, List<Course> items) {
            super(context, resource, items);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.listview_simple_item, null);

                CourseItemHolder holder = new CourseItemHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.itemText);
                holder.indicatorView = convertView.findViewById(R.id.indicatorImage);

                convertView.setTag(holder);
            }

            // Reads from the activity's courses field rather than getItem, which gives the same
            // element because this list is the one the adapter was built with.
            Course course = courses.get(position);
            ((CourseItemHolder)convertView.getTag()).titleView.setText(course.getName());

            return convertView;
        }

        private class CourseItemHolder {
            private TextView titleView;
            /**
             * Looked up and stored, but getView sets only the title.
             */
            private View indicatorView;
        }
    }

    private class LoadCoursesTask extends AsyncTask<Integer, Void, JsonResult<Course>> {
        @Override
        protected JsonResult<Course> doInBackground(Integer... params) {
            return fetchCourses(params);
        }

        @Override
        protected void onPostExecute(JsonResult<Course> result) {
            deliverCourses(result);
        }

        protected JsonResult<Course> fetchCourses(Integer... params) {
            DataRepository dataRepository = new DataRepository();
            // The task is always executed with 1, so getCourses receives true.
            return dataRepository.getCourses(params[0] == 1);
        }

        protected void deliverCourses(JsonResult<Course> courses) {
            onCoursesLoaded(courses);
        }
    }
}
