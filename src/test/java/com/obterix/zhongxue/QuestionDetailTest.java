/*
 * Exercises the question detail screens: the plain list one, the paper one, and the ones opened
 * from favorites and notes. questions(n) builds ids 2001 upward with content "题目1", "题目2" and so
 * on, and the assertions expect answers "答案<id>" and explanations "解析<id>". Explanation gating is
 * checked at its edges: free up to index 19 in a list, up to index 9 in a paper, gated from
 * favorites and notes even at index 0, and unlocked by buying or by a serial number of the
 * subject. tapExplain waits for either outcome, and each test then asserts which one happened.
 */
package com.obterix.zhongxue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterix.zhongxue.activity.PaperQuestionActivity;
import com.obterix.zhongxue.activity.PurchaseActivity;
import com.obterix.zhongxue.activity.QuestionDetail2Activity;
import com.obterix.zhongxue.activity.QuestionDetail3Activity;
import com.obterix.zhongxue.activity.QuestionDetailActivity;
import com.obterix.zhongxue.domain.Favorite;
import com.obterix.zhongxue.domain.Note;
import com.obterix.zhongxue.domain.Paper;
import com.obterix.zhongxue.domain.Question;
import com.obterix.zhongxue.domain.SerialNumber;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class QuestionDetailTest extends AppTestSupport {
    /**
     * The message of the dialog offering to buy the subject; tapExplain's wait also ends when it
     * appears.
     */
    private static final String BUY = "此功能需要购买学科题库后才能使用，要购买吗？";

    private static Question[] questions(int count) {
        Question[] questions = new Question[count];
        // Index i gets id 2001 + i, so questions(21)[20] has id 2021, which is why index 20
        // expects "解析2021".
        for (int i = 0; i < count; i++) questions[i] = question(2001 + i, "cz01", "题目" + (i + 1));
        return questions;
    }

    private static QuestionDetailActivity openQuestion(int index, Question... questions) {
        // index is zero-based, while the title shows it one-based: index 0 of three is "1 / 3".
        return start(QuestionDetailActivity.class, new Intent().putExtra("questions", questions).putExtra("index", index));
    }

    private static PaperQuestionActivity openPaperQuestion(int index) {
        Paper paper = new Paper();
        paper.setCourseId("cz01");
        return start(PaperQuestionActivity.class, new Intent().putExtra("questions", questions(12)).putExtra("index", index).putExtra("paper", paper));
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.titleText)).getText().toString();
    }

    private static int favoriteIcon(Activity activity) {
        // Gives the resource id the icon was created from, to compare with R.drawable.favorite or
        // favorite3.
        return shadowOf(((ImageView) activity.findViewById(R.id.favoriteImage)).getDrawable()).getCreatedFromResId();
    }

    // The explanation shown under the question, or null.
    private static String explanation(Activity activity) {
        ViewGroup layout = (ViewGroup) activity.findViewById(R.id.layout);
        // The explanation view is added to R.id.layout only when it is shown, so an empty
        // container means no explanation.
        return layout.getChildCount() == 0 ? null : ((TextView) layout.findViewById(R.id.textView)).getText().toString();
    }

    private static void tapExplain(Activity activity) throws Exception {
        activity.findViewById(R.id.explainButton).performClick();
        // Waiting for either result lets one helper serve free and gated questions; callers tell
        // them apart afterwards.
        waitFor(() -> explanation(activity) != null || BUY.equals(dialogMessage()));
    }

    @Test
    public void showsQuestionAndAnswerAndStepsThroughTheList() {
        QuestionDetailActivity activity = openQuestion(0, questions(3));
        assertEquals("1 / 3", title(activity));
        assertEquals("题目1", ((TextView) activity.findViewById(R.id.contentText).findViewById(R.id.textView)).getText().toString());
        assertEquals("答案2001", ((TextView) activity.findViewById(R.id.answerText).findViewById(R.id.textView)).getText().toString());

        // On the first question, prev keeps the index at 0.
        activity.findViewById(R.id.prevImage).performClick();
        assertEquals("1 / 3", title(activity));
        activity.findViewById(R.id.nextImage).performClick();
        activity.findViewById(R.id.nextImage).performClick();
        // Three nexts from index 0 stop at the last index, 2, so the title is "3 / 3", not past
        // it.
        activity.findViewById(R.id.nextImage).performClick();
        assertEquals("3 / 3", title(activity));
        assertEquals("题目3", ((TextView) activity.findViewById(R.id.contentText).findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void htmlQuestionIsShownInTheWebView() {
        QuestionDetailActivity activity = openQuestion(0, question(1027, "cz01", "<p>如图</p><img src=\"http://127.0.0.1/a.png\"/>"));
        View content = activity.findViewById(R.id.contentText);
        // HTML content hides the plain text view and goes to the WebView through
        // loadDataWithBaseURL instead.
        assertEquals(View.GONE, content.findViewById(R.id.textView).getVisibility());
        assertEquals("<p>如图</p><img src=\"http://127.0.0.1/a.png\"/>",
                shadowOf((WebView) content.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void favoriteIsToggledAndKeptInTheLocalStore() {
        QuestionDetailActivity activity = openQuestion(0, questions(1));
        assertEquals(R.drawable.favorite, favoriteIcon(activity));
        activity.findViewById(R.id.favoriteImage).performClick();
        // The favorite is written through DataRepository, so a new repository instance sees it at
        // once.
        assertTrue(new DataRepository().isFavorite(2001));
        assertEquals(R.drawable.favorite3, favoriteIcon(activity));
        activity.findViewById(R.id.favoriteImage).performClick();
        assertFalse(new DataRepository().isFavorite(2001));
        assertEquals(R.drawable.favorite, favoriteIcon(activity));
    }

    @Test
    public void noteEditorRefusesEmptyNoteAndBringsBackTheSavedOne() {
        QuestionDetailActivity activity = openQuestion(0, questions(2));
        activity.findViewById(R.id.noteImage).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noteView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.toolbarView).getVisibility());
        // An empty note is refused with a dialog and the editor stays open.
        activity.findViewById(R.id.okText).performClick();
        assertEquals("内容不能为空。", dialogMessage());

        ((EditText) activity.findViewById(R.id.editText)).setText("先算绝对值");
        activity.findViewById(R.id.okText).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.noteView).getVisibility());
        assertEquals("先算绝对值", new DataRepository().getNote(2001).getContent());
        // Moving to id 2002, which has no note, leaves the editor empty when it is opened again.
        activity.findViewById(R.id.nextImage).performClick();
        activity.findViewById(R.id.noteImage).performClick();
        assertEquals("", ((EditText) activity.findViewById(R.id.editText)).getText().toString());

        // A new screen on id 2001 fills the editor from the saved note.
        QuestionDetailActivity again = openQuestion(0, questions(1));
        again.findViewById(R.id.noteImage).performClick();
        assertEquals("先算绝对值", ((EditText) again.findViewById(R.id.editText)).getText().toString());
    }

    @Test
    public void paperQuestionNoteIsSaved() {
        // Index 1 of the paper is id 2002, the id the note is saved under.
        PaperQuestionActivity activity = openPaperQuestion(1);
        activity.findViewById(R.id.noteImage).performClick();
        ((EditText) activity.findViewById(R.id.editText)).setText("试卷笔记");
        activity.findViewById(R.id.okText).performClick();
        assertEquals("试卷笔记", new DataRepository().getNote(2002).getContent());
    }

    @Test
    public void explanationIsFreeForTheFirstTwentyQuestions() throws Exception {
        // Index 19 is the twentieth question, id 2020, the last free one in a list.
        QuestionDetailActivity activity = openQuestion(19, questions(21));
        tapExplain(activity);
        assertEquals("解析2020", explanation(activity));
    }

    @Test
    public void explanationPastTwentyNeedsPurchaseWithoutSerialNumber() throws Exception {
        // Index 20 is the 21st question and the first one that needs a purchase.
        QuestionDetailActivity activity = openQuestion(20, questions(21));
        tapExplain(activity);
        assertNull(explanation(activity));
        assertEquals(BUY, dialogMessage());

        clickDialog(AlertDialog.BUTTON_POSITIVE);
        // The positive button starts PurchaseActivity for a result, passing the question's course
        // id as "course".
        Intent purchase = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        assertEquals("cz01", purchase.getStringExtra("course"));

        // A RESULT_OK from the purchase shows the explanation without another tap.
        shadowOf(activity).receiveResult(purchase, Activity.RESULT_OK, null);
        assertEquals("解析2021", explanation(activity));
    }

    @Test
    public void explanationPastTwentyShowsWithSerialNumberOfTheSubject() throws Exception {
        SerialNumber sn = new SerialNumber();
        // A serial number with product number "zxcz01" unlocks the explanations of course "cz01".
        sn.setProductNo("zxcz01");
        AppContext.getInstance().getSnService().updateSN(Collections.singletonList(sn));
        QuestionDetailActivity activity = openQuestion(20, questions(21));
        tapExplain(activity);
        assertEquals("解析2021", explanation(activity));
    }

    @Test
    public void paperExplanationIsFreeForTheFirstTenQuestionsOnly() throws Exception {
        // Papers have a lower limit: index 9 (id 2010) is free, index 10 is gated.
        PaperQuestionActivity free = openPaperQuestion(9);
        tapExplain(free);
        assertEquals("解析2010", explanation(free));

        PaperQuestionActivity gated = openPaperQuestion(10);
        tapExplain(gated);
        assertNull(explanation(gated));
        assertEquals(BUY, dialogMessage());
    }

    @Test
    public void favoritesAndNotesAlwaysCheckTheSerialNumber() throws Exception {
        Favorite favorite = new Favorite();
        favorite.setQuestion(question(2001, "cz01", "题目1"));
        favorite.setQstnId(2001);
        favorite.setCourseId("cz01");
        // Favorites are passed as a Parcelable array carrying the question, its id and its course
        // id.
        Activity fromFavorites = start(QuestionDetail2Activity.class,
                new Intent().putExtra("favorites", new Parcelable[] { favorite }).putExtra("index", 0));
        tapExplain(fromFavorites);
        assertNull(explanation(fromFavorites));
        assertEquals(BUY, dialogMessage());

        Note note = new Note();
        note.setQuestion(question(2001, "cz01", "题目1"));
        note.setQstnId(2001);
        note.setCourseId("cz01");
        // Notes are passed the same way as favorites, under the "notes" key.
        Activity fromNotes = start(QuestionDetail3Activity.class,
                new Intent().putExtra("notes", new Parcelable[] { note }).putExtra("index", 0));
        tapExplain(fromNotes);
        assertNull(explanation(fromNotes));
        assertEquals(BUY, dialogMessage());
    }
}
