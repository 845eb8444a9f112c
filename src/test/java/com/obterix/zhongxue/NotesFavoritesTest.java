/*
 * Robolectric tests of the note and favorite list screens, their subject filter drawer, and the
 * screens for a single note and a single favorite. Each test starts with two notes and two
 * favorites saved through DataRepository, one each for cz01 and cz02, and lists show them newest
 * first. The filter helper opens the right drawer, waits for the three subjects loaded from the
 * backend, ticks one and confirms. Callers then wait for the list to reload.
 */
package com.obterix.zhongxue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obterix.zhongxue.activity.FavoriteListActivity;
import com.obterix.zhongxue.activity.NoteListActivity;
import com.obterix.zhongxue.activity.QuestionDetail2Activity;
import com.obterix.zhongxue.activity.QuestionDetail3Activity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class NotesFavoritesTest extends AppTestSupport {
    /**
     * Kept so the tests can check what the screens write back.
     */
    private DataRepository store;

    @Before
    public void keepSomeNotesAndFavorites() {
        store = new DataRepository();
        store.saveNote("数学笔记", question(1001, "cz01", "计算题"));
        store.saveNote("语文笔记", question(1031, "cz02", "注音题"));
        store.addFavorite(question(1002, "cz01", "数学收藏"));
        store.addFavorite(question(1032, "cz02", "语文收藏"));
    }

    private static ListView list(Activity activity) throws Exception {
        // Unwraps the pull-to-refresh view to reach the ListView that gets the adapter.
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.listView)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    // Opens the right drawer, ticks the subject at the given row and applies the filter.
    private static void filter(Activity activity, int row) throws Exception {
        activity.findViewById(R.id.filterButton).performClick();
        settle((DrawerLayout) activity.findViewById(R.id.drawerlayout));
        final ListView courses = (ListView) activity.findViewById(R.id.filterLayout).findViewById(R.id.listView);
        // Rows exist only once the subjects have loaded and the list has laid them out, so the
        // helper waits for all three.
        waitFor(() -> courses.getChildCount() == 3);
        // Row 0 picks cz01 and row 1 picks cz02, as the tests below expect.
        courses.getChildAt(row).findViewById(R.id.checkBox).performClick();
        activity.findViewById(R.id.okButton).performClick();
    }

    @Test
    public void noteListShowsAllNotesFiltersBySubjectAndOpensANote() throws Exception {
        NoteListActivity activity = start(NoteListActivity.class, null);
        final ListView list = list(activity);
        // The cz02 note was saved last, so it comes first.
        assertEquals(Arrays.asList("语文笔记", "数学笔记"), texts(list));

        filter(activity, 0);
        waitFor(() -> texts(list).equals(Arrays.asList("数学笔记")));

        // Position 1 opens the first note at index 0, and only the one filtered note is passed.
        shadowOf(list).performItemClick(1);
        // Started for a result, so it is read from Robolectric's for-result record.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(QuestionDetail3Activity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("index", -1));
        assertEquals(1, intent.getParcelableArrayExtra("notes").length);
    }

    @Test
    public void favoriteListShowsAllFavoritesFiltersBySubjectAndOpensOne() throws Exception {
        FavoriteListActivity activity = start(FavoriteListActivity.class, null);
        final ListView list = list(activity);
        assertEquals(Arrays.asList("语文收藏", "数学收藏"), texts(list));

        filter(activity, 1);
        waitFor(() -> texts(list).equals(Arrays.asList("语文收藏")));

        shadowOf(list).performItemClick(1);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(QuestionDetail2Activity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getParcelableArrayExtra("favorites").length);

        // Back leaves the list screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void subjectsThatFailToLoadAreToldAndLoadedAgainNextTime() throws Exception {
        NoteListActivity activity = start(NoteListActivity.class, null);
        backend.down = true;
        try {
            // Called with true while the backend is down, before the drawer is opened.
            new DataRepository().getCourses(true);
            activity.findViewById(R.id.filterButton).performClick();
            settle((DrawerLayout) activity.findViewById(R.id.drawerlayout));
            waitFor(() -> "读取数据失败.".equals(ShadowToast.getTextOfLatestToast()));
            // The failed load shows the toast and hides the progress bar rather than leaving it
            // showing.
            assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        } finally {
            backend.down = false;
        }
        // Closing and reopening the drawer with the backend back up must load the three subjects,
        // so the failure isn't kept.
        activity.findViewById(R.id.cancelButton).performClick();
        settle((DrawerLayout) activity.findViewById(R.id.drawerlayout));
        activity.findViewById(R.id.filterButton).performClick();
        settle((DrawerLayout) activity.findViewById(R.id.drawerlayout));
        final ListView courses = (ListView) activity.findViewById(R.id.filterLayout).findViewById(R.id.listView);
        waitFor(() -> courses.getChildCount() == 3);
    }

    @Test
    public void noteScreenSavesEditsRefusesEmptyAndDeletesUntilNoneIsLeft() throws Exception {
        // Notes come newest first, so index 0 is the cz02 note for question 1031.
        Intent intent = new Intent().putExtra("notes", store.getNotes(null, 1).toArray(new android.os.Parcelable[0])).putExtra("index", 0);
        QuestionDetail3Activity activity = start(QuestionDetail3Activity.class, intent);
        EditText edit = (EditText) activity.findViewById(R.id.noteEdit);
        assertEquals("语文笔记", edit.getText().toString());

        edit.setText("");
        activity.findViewById(R.id.saveImage).performClick();
        // An empty note isn't saved; a dialog says so instead.
        assertEquals("笔记不能为空。", dialogMessage());
        edit.setText("改过的语文笔记");
        activity.findViewById(R.id.saveImage).performClick();
        // Saving writes the edited text to the repository at once.
        assertEquals("改过的语文笔记", store.getNote(1031).getContent());

        // The favorite button toggles: the first click adds question 1031 and the second removes
        // it.
        activity.findViewById(R.id.favoriteImage).performClick();
        assertTrue(store.isFavorite(1031));
        activity.findViewById(R.id.favoriteImage).performClick();
        assertFalse(store.isFavorite(1031));

        // Deleting the shown note moves to the one that remains, so the title reads 1 / 1 and the
        // editor shows the math note.
        activity.findViewById(R.id.deleteImage).performClick();
        assertNull(store.getNote(1031));
        assertEquals("1 / 1", ((TextView) activity.findViewById(R.id.titleText)).getText().toString());
        assertEquals("数学笔记", edit.getText().toString());
        // Deleting the last note closes the screen and leaves no notes at all.
        activity.findViewById(R.id.deleteImage).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(store.getNotes(null, 1).isEmpty());
    }

    @Test
    public void favoriteScreenShowsTheQuestionAndUnfavorites() throws Exception {
        // Only the cz01 favorite, question 1002.
        Intent intent = new Intent().putExtra("favorites", store.getFavorites("cz01", 1).toArray(new android.os.Parcelable[0])).putExtra("index", 0);
        QuestionDetail2Activity activity = start(QuestionDetail2Activity.class, intent);
        // The question text sits in a textView inside contentText.
        View content = activity.findViewById(R.id.contentText);
        assertEquals("数学收藏", ((TextView) content.findViewById(R.id.textView)).getText().toString());
        // The question starts as a favorite here, so the first click removes it.
        activity.findViewById(R.id.favoriteImage).performClick();
        assertFalse(store.isFavorite(1002));
    }
}
