/*
 * Tests DataRepository's local favorites and notes: pages of 20, newest first, filtering by course
 * id, and one note per question.
 */
package com.obterix.zhongxue;

import com.obterix.zhongxue.domain.Favorite;
import com.obterix.zhongxue.domain.Note;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.*;

public class DataRepositoryTest extends AppTestSupport {
    private final DataRepository store = new DataRepository();

    @Test
    public void favoritesArePagedNewestFirstAndFilteredBySubject() {
        // Questions 5, 10, 15, 20 and 25 go to cz02 and the other 20 to cz01.
        for (int i = 1; i <= 25; i++) store.addFavorite(question(i, i % 5 == 0 ? "cz02" : "cz01", "题目" + i));
        // Adding question 1 again makes it the newest, but the total stays at 25 rather than 26.
        store.addFavorite(question(1, "cz01", "题目1"));

        List<Favorite> first = store.getFavorites(null, 1);
        assertEquals(20, first.size());
        assertEquals(1, first.get(0).getQstnId());
        assertEquals(25, first.get(1).getQstnId());
        assertEquals("题目25", first.get(1).getQuestion().getContent());
        assertEquals("解析25", first.get(1).getQuestion().getExplain());
        // An empty course id filters like null: 25 favorites give 20 on page 1 and 5 on page 2.
        assertEquals(5, store.getFavorites("", 2).size());
        assertTrue(store.getFavorites(null, 3).isEmpty());
        assertEquals(5, store.getFavorites("cz02", 1).size());
        assertEquals(20, store.getFavorites("cz01", 1).size());

        // Removes one of the five cz02 favorites, leaving four.
        store.deleteFavorite(25);
        assertFalse(store.isFavorite(25));
        assertEquals(4, store.getFavorites("cz02", 1).size());
    }

    @Test
    public void aQuestionHasOneNoteWhichIsReplacedAndDeleted() {
        store.saveNote("初稿", question(7, "cz01", "题目7"));
        store.saveNote("语文", question(8, "cz02", "题目8"));
        // Saving again for question 7 replaces its note: two notes remain, and the later content
        // comes first.
        store.saveNote("定稿", question(7, "cz01", "题目7"));

        List<Note> notes = store.getNotes(null, 1);
        assertEquals(2, notes.size());
        assertEquals("定稿", notes.get(0).getContent());
        assertEquals("题目7", notes.get(0).getQuestion().getContent());
        assertEquals("cz01", notes.get(0).getCourseId());
        assertEquals(1, store.getNotes("cz02", 1).size());
        assertEquals("定稿", store.getNote(7).getContent());

        store.deleteNote(7);
        assertNull(store.getNote(7));
        assertEquals(1, store.getNotes(null, 1).size());
    }
}
