/*
 * Exercises the custom controls on a bare Activity built with Robolectric, with images served by
 * the test backend. Each test builds its control directly, drives it with synthetic touches,
 * measure specs, saved-state parcels or a Canvas that records rotations, and checks what the user
 * would see. Image loads are awaited with waitFor, while the banner's switching is checked against
 * the real clock and then by idling the main looper.
 */
package com.obterix.zhongxue.controls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obterix.zhongxue.AppTestSupport;
import com.obterix.zhongxue.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ControlsTest extends AppTestSupport {
    private Activity activity;
    private String imageUrl;

    @Before
    public void openScreen() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        imageUrl = "https://" + backend.host + "/images/numberline.png";
    }

    private static MotionEvent touch(int action, float x, float y) {
        // The event has the same down and event time and meta state 0; a down and an up at one
        // point make a tap.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
    }

    @Test
    public void bannerShowsSixPicturesSwitchesEveryFiveSecondsAndReportsTaps() throws Exception {
        BannerView banner = new BannerView(activity);
        activity.setContentView(banner, new ViewGroup.LayoutParams(320, 160));
        List<BannerView.BannerItem> items = new ArrayList<BannerView.BannerItem>();
        // Seven items are given, but the banner shows six: six dots are visible and the adapter
        // count is 6.
        for (int i = 0; i < 7; i++) items.add(new BannerView.BannerItem(imageUrl, "广告" + i));
        final Object[] tapped = new Object[1];
        banner.setOnItemClickListener(new BannerView.OnItemClickListener() {
            public void OnItemClick(BannerView.BannerItem item, int position) {
                // The tag of the tapped item is saved so the test can tell which item was
                // reported.
                tapped[0] = item.getTag();
            }
        });
        banner.setBannerItems(items);
        shadowOf(activity.getMainLooper()).idle();

        ViewGroup dots = (ViewGroup) banner.findViewById(R.id.banner_dotGroup);
        for (int i = 0; i < 6; i++) assertEquals(View.VISIBLE, dots.getChildAt(i).getVisibility());
        final ChildViewPager pager = (ChildViewPager) banner.findViewById(R.id.banner_viewPager);
        assertEquals(6, pager.getAdapter().getCount());
        final ImageView first = (ImageView) pager.getChildAt(0).findViewById(R.id.banner_imageView);
        waitFor(() -> first.getDrawable() != null);
        // Once the picture is loaded, the page's progress bar is hidden.
        assertEquals(View.GONE, pager.getChildAt(0).findViewById(R.id.banner_progressBar).getVisibility());

        // A down and an up at the same point make a tap on the current page, item 0, tagged "广告0".
        pager.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
        pager.onTouchEvent(touch(MotionEvent.ACTION_UP, 50, 50));
        assertEquals("广告0", tapped[0]);
        // The test waits for the automatic switch to page 1.
        waitFor(() -> pager.getCurrentItem() == 1);
        for (int i = 0; i < 6; i++)
            assertEquals(i == 1 ? R.drawable.banner_dot_focused : R.drawable.banner_dot_normal, shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());

        // the screen goes on without the banner: it switches no more
        activity.setContentView(new View(activity));
        // The sleep of 5500 ms is longer than one five-second interval, yet with the banner gone
        // the page stays at 1.
        Thread.sleep(5500);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void cacheableImageIsKeptAndLoadedAgainWithoutTheServer() throws Exception {
        final CacheableImageView first = new CacheableImageView(activity);
        first.setImageUrl(imageUrl);
        waitFor(() -> first.getBitmap() != null);

        backend.down = true;
        try {
            final CacheableImageView again = new CacheableImageView(activity);
            again.setImageUrl(imageUrl);
            // The second view loads the same address while the backend is down, so its bitmap has
            // to come from the cache the first load filled.
            waitFor(() -> again.getBitmap() != null);
        } finally {
            backend.down = false;
        }

        // a view given another address before its first picture came shows no picture of the old address
        final CacheableImageView reused = new CacheableImageView(activity);
        reused.setImageUrl(imageUrl);
        // The address changes before the first load finishes; the new one fails, and the old
        // picture must not be shown in its place.
        reused.setImageUrl(imageUrl.replace("numberline", "missing"));
        // Both loads are allowed to finish before the check, so a late result of the first one
        // would show up here.
        finishBackgroundWork();
        assertNull(reused.getBitmap());
    }

    @Test
    public void checkButtonSwapsPictureAndTextColour() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.text, "全部")
                .addAttribute(R.attr.background, "@drawable/nav_qstn").addAttribute(R.attr.background2, "@drawable/nav_qstn2").build();
        CheckButton button = new CheckButton(activity, attrs);
        ImageView image = (ImageView) button.findViewById(R.id.checkbutton_imageView);
        TextView text = (TextView) button.findViewById(R.id.checkbutton_textView);
        assertEquals("全部", text.getText().toString());
        assertEquals(R.drawable.nav_qstn, shadowOf(image.getDrawable()).getCreatedFromResId());

        button.setChecked(true);
        assertEquals(R.drawable.nav_qstn2, shadowOf(image.getDrawable()).getCreatedFromResId());
        // Checked shows the second picture with white text; unchecked shows the first with black
        // text.
        assertEquals(Color.WHITE, text.getCurrentTextColor());
        button.setChecked(false);
        assertEquals(R.drawable.nav_qstn, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(Color.BLACK, text.getCurrentTextColor());
    }

    @Test
    public void nestedListAndGridMeasureToTheirFullHeight() {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < 30; i++) rows.add("第" + i + "行");
        ListView[] lists = { new ListView(activity), new CustomListView(activity) };
        int[] heights = new int[2];
        for (int i = 0; i < 2; i++) {
            lists[i].setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
            // AT_MOST 100 keeps the plain ListView within 100 px, while CustomListView measures
            // all 30 rows; passing 1000 px needs rows taller than about 33 px each.
            lists[i].measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
            heights[i] = lists[i].getMeasuredHeight();
        }
        assertTrue(heights[0] <= 100);
        assertTrue(heights[1] > 100 * 10);

        ExGridView grid = new ExGridView(activity);
        grid.setNumColumns(2);
        grid.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
        grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
        // Two columns give 15 rows for 30 items, so the grid must measure above 500 px.
        assertTrue(grid.getMeasuredHeight() > 100 * 5);
    }

    // Drags from the first point through the others; answers whether the last move was taken by the scroll view.
    private boolean drag(int... xy) {
        ExScrollView scroll = new ExScrollView(activity, null);
        LinearLayout content = new LinearLayout(activity);
        content.setMinimumHeight(3000);
        scroll.addView(content);
        activity.setContentView(scroll);
        shadowOf(activity.getMainLooper()).idle();
        // The first pair of values is the down; each later pair is a move, and the result of the
        // last move is returned.
        boolean taken = scroll.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]));
        for (int i = 2; i < xy.length; i += 2) taken = scroll.onInterceptTouchEvent(touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]));
        return taken;
    }

    @Test
    public void scrollViewTakesVerticalDragsAndLetsHorizontalOnesThrough() {
        // The first drag moves y from 300 to 150 with x fixed and is taken; the second moves x by
        // 150 while y changes by only 40, and it goes to the children.
        assertTrue(drag(200, 300, 200, 250, 200, 150));
        assertFalse(drag(200, 300, 150, 280, 50, 260));
    }

    @Test
    public void pickedImageIsAddedBeforeTheAddButtonAndKeptOverSavedState() throws Exception {
        File file = new File(activity.getCacheDir(), "picked.png");
        try (InputStream in = getClass().getResourceAsStream("/images/numberline.png"); FileOutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            // The test resource is copied to a file so it can be added by a file Uri.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        PickImagesView view = new PickImagesView(activity);
        // The id is needed because hierarchy state is stored by view id; id 1 is also the key read
        // back below.
        view.setId(1);
        view.addImage(Uri.fromFile(file));
        assertEquals(1, view.getImageCount());
        ViewGroup group = (ViewGroup) view.findViewById(R.id.imagesGroup);
        assertEquals(2, group.getChildCount());
        // The picked image goes before the add button, which stays last.
        assertEquals(R.id.addImage, group.getChildAt(1).getId());

        SparseArray<Parcelable> state = new SparseArray<Parcelable>();
        view.saveHierarchyState(state);
        Parcel parcel = Parcel.obtain();
        // Writing the state to a Parcel and reading it back through ListParcelable.CREATOR checks
        // the parcelled form, not only the object in memory.
        state.get(1).writeToParcel(parcel, 0);
        // The position must go back to 0 before reading, or createFromParcel would start at the
        // end of the data.
        parcel.setDataPosition(0);
        state.put(1, PickImagesView.ListParcelable.CREATOR.createFromParcel(parcel));
        PickImagesView restored = new PickImagesView(activity);
        restored.setId(1);
        restored.restoreHierarchyState(state);
        assertEquals(1, restored.getImageCount());
    }

    @Test
    public void rotationImageDrawsRotatedAroundItsCentre() {
        RotationImageView image = new RotationImageView(activity);
        image.setImageDrawable(new ColorDrawable(Color.RED));
        // Layout gives the view its 100 by 60 size before drawing.
        image.layout(0, 0, 100, 60);
        // 450 degrees is drawn as a single rotate of 90, one full turn less.
        image.setDegree(450);
        final List<Float> rotations = new ArrayList<Float>();
        image.draw(new Canvas() {
            @Override
            public void rotate(float degrees) {
                rotations.add(degrees);
            }
        });
        assertEquals(Arrays.asList(90f), rotations);

        // A view with no drawable must draw without throwing.
        new RotationImageView(activity).draw(new Canvas());
    }

    @Test
    public void messageBoxCallsItsListenerAndProgressBoxShowsUntilDismissed() {
        final boolean[] clicked = new boolean[1];
        MessageBox.show(activity, "提示", "确定删除吗？", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                clicked[0] = true;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The listener runs once the main looper is idled after the click.
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(clicked[0]);

        ProgressBox progress = new ProgressBox(activity);
        progress.show("读取数据...");
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shown.isShowing());
        progress.dismiss();
        assertFalse(shown.isShowing());

        activity.finish();
        // After the activity finishes, show creates no dialog: the latest one is still the
        // progress dialog.
        MessageBox.show(activity, "不再显示");
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
    }
}
