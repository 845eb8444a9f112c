/*
 * Fetches the course list from the server and keeps favorites and notes in a local SQLite
 * database. The course list is cached in a static field shared by every instance. Favorites and
 * notes each have a table with an autoincrement _id and a unique qstn_id, and both join a question
 * table that holds a copy of each question. Saving an entry writes the question row first, then
 * the entry row. The listings read both back through a join at fixed column positions.
 */
package com.obterix.zhongxue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalbelia.JsonResult;
import com.obterix.zhongxue.domain.Course;
import com.obterix.zhongxue.domain.Favorite;
import com.obterix.zhongxue.domain.Note;
import com.obterix.zhongxue.domain.Question;
import com.obterix.zhongxue.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 数据仓库：学科来自后台，收藏和笔记保存在本地数据库
 */
public class DataRepository {
    /**
     * Page n starts at offset (n - 1) * PAGE_SIZE, so pages are numbered from 1.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * readQuestion reads these columns at indexes 1 to 6, after add_time at index 0, so their
     * order must match it.
     */
    private static final String QUESTION_COLUMNS = "q.id, q.content, q.course_id, q.type, q.answer, q.explain_text";
    /**
     * Note content lands at index 7, which is where readNote reads it.
     */
    private static final String NOTE_SELECT = "SELECT n.add_time, " + QUESTION_COLUMNS + ", n.content FROM note n JOIN question q ON q.id = n.qstn_id";

    /**
     * Static, so one fetched course list is shared by every DataRepository.
     */
    private static JsonResult<Course> courses;
    private static StoreHelper storeHelper;

    private SQLiteDatabase db;

    public DataRepository() {
        // AppContext.getInstance must already be set, which happens in AppContext.onCreate.
        db = getStore(AppContext.getInstance()).getWritableDatabase();
    }

    private static synchronized StoreHelper getStore(Context context) {
        // A helper opened for another context is closed and replaced, while the same context
        // reuses the existing helper, so all instances share one database.
        if (storeHelper == null || storeHelper.context != context) {
            if (storeHelper != null) storeHelper.close();
            storeHelper = new StoreHelper(context);
        }
        return storeHelper;
    }

    // 学科列表，refresh为false时使用已读取的列表
    public JsonResult<Course> getCourses(boolean refresh) {
        // A result with a non-zero status is never treated as cached, so the next call fetches
        // again even when refresh is false.
        if (refresh || courses == null || courses.getStatusCode() != 0) {
            courses = ZhongxueApi.getInstance().getCourses();
        }
        return courses;
    }

    public boolean isFavorite(int qstnId) {
        Cursor cursor = db.rawQuery("SELECT qstn_id FROM favorite WHERE qstn_id = ?", new String[] { "" + qstnId });
        try {
            // Returns true when any favorite row matches; the cursor is closed on both the return
            // and exception paths.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public void addFavorite(Question question) {
        // REPLACE on the unique qstn_id deletes an existing favorite and inserts a new row.
        // Re-adding a favorite therefore gives it a larger _id and a fresh add_time, which moves
        // it to the top of getFavorites.
        db.replace("favorite", null, entryOf(question));
    }

    public void deleteFavorite(int qstnId) {
        db.delete("favorite", "qstn_id = ?", new String[] { "" + qstnId });
    }

    public List<Favorite> getFavorites(String courseId, int page) {
        List<Favorite> favorites = new ArrayList<Favorite>();
        Cursor cursor = query("SELECT f.add_time, " + QUESTION_COLUMNS + " FROM favorite f JOIN question q ON q.id = f.qstn_id",
                "f", courseId, page);
        while (cursor.moveToNext()) {
            Favorite favorite = new Favorite();
            favorite.setAddTime(cursor.getString(0));
            favorite.setQuestion(readQuestion(cursor));
            // qstnId and courseId come from the joined question row, not from favorite columns.
            favorite.setQstnId(favorite.getQuestion().getId());
            favorite.setCourseId(favorite.getQuestion().getCourseId());
            favorites.add(favorite);
        }
        cursor.close();
        return favorites;
    }

    public Note getNote(int qstnId) {
        Cursor cursor = db.rawQuery(NOTE_SELECT + " WHERE n.qstn_id = ?", new String[] { "" + qstnId });
        // Returns null when the question has no note.
        Note note = cursor.moveToFirst() ? readNote(cursor) : null;
        cursor.close();
        return note;
    }

    // 每道题只有一条笔记，已有的被替换
    public void saveNote(String content, Question question) {
        ContentValues values = entryOf(question);
        values.put("content", content);
        // As with favorites, an existing note for the same question is deleted and re-inserted
        // with a new _id and add_time.
        db.replace("note", null, values);
    }

    public void deleteNote(int qstnId) {
        // Only the note row is removed; the question row written by saveNote stays.
        db.delete("note", "qstn_id = ?", new String[] { "" + qstnId });
    }

    public List<Note> getNotes(String courseId, int page) {
        List<Note> notes = new ArrayList<Note>();
        Cursor cursor = query(NOTE_SELECT, "n", courseId, page);
        while (cursor.moveToNext()) {
            notes.add(readNote(cursor));
        }
        cursor.close();
        return notes;
    }

    // courseId为空时不按学科筛选，最新的在前，每页20条
    private Cursor query(String select, String table, String courseId, int page) {
        // Page 3 with alias "n" gives " ORDER BY n._id DESC LIMIT 20 OFFSET 40".
        String limit = String.format(" ORDER BY %s._id DESC LIMIT %d OFFSET %d", table, PAGE_SIZE, (page - 1) * PAGE_SIZE);
        // Null and empty courseId both list all courses.
        if (StringUtils.isNullOrEmpty(courseId)) {
            return db.rawQuery(select + limit, null);
        }
        // courseId is bound as a query argument, while the alias and the paging numbers are
        // formatted into the SQL text.
        return db.rawQuery(select + " WHERE " + table + ".course_id = ?" + limit, new String[] { courseId });
    }

    private Note readNote(Cursor cursor) {
        Note note = new Note();
        note.setAddTime(cursor.getString(0));
        note.setQuestion(readQuestion(cursor));
        note.setQstnId(note.getQuestion().getId());
        note.setCourseId(note.getQuestion().getCourseId());
        // Index 7 exists only in rows selected through NOTE_SELECT.
        note.setContent(cursor.getString(7));
        return note;
    }

    private Question readQuestion(Cursor cursor) {
        Question question = new Question();
        question.setId(cursor.getInt(1));
        question.setContent(cursor.getString(2));
        question.setCourseId(cursor.getString(3));
        question.setType(cursor.getString(4));
        question.setAnswer(cursor.getString(5));
        question.setExplain(cursor.getString(6));
        return question;
    }

    // 保存题目，返回收藏或笔记共有的字段
    private ContentValues entryOf(Question question) {
        // The question row must exist before the entry row, because the listings use an inner JOIN
        // and would skip entries that have no question.
        saveQuestion(question);
        ContentValues values = new ContentValues();
        values.put("qstn_id", question.getId());
        values.put("course_id", question.getCourseId());
        values.put("add_time", now());
        return values;
    }

    private void saveQuestion(Question question) {
        ContentValues values = new ContentValues();
        values.put("id", question.getId());
        values.put("content", question.getContent());
        values.put("course_id", question.getCourseId());
        values.put("type", question.getType());
        values.put("answer", question.getAnswer());
        values.put("explain_text", question.getExplain());
        // REPLACE on the primary key overwrites any earlier copy with the latest question fields.
        db.replace("question", null, values);
    }

    private static String now() {
        // The fixed year-month-day hour:minute:second layout makes text order match time order.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private static class StoreHelper extends SQLiteOpenHelper {
        /**
         * Kept so getStore can tell whether this helper belongs to the current context.
         */
        private Context context;

        StoreHelper(Context context) {
            super(context, "zhongxue.db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file is first created; the question id is the server's
            // id, not autoincrement.
            db.execSQL("CREATE TABLE question (id INTEGER PRIMARY KEY, content TEXT, course_id TEXT, type TEXT, answer TEXT, explain_text TEXT)");
            db.execSQL("CREATE TABLE favorite (_id INTEGER PRIMARY KEY AUTOINCREMENT, qstn_id INTEGER UNIQUE, course_id TEXT, add_time TEXT)");
            db.execSQL("CREATE TABLE note (_id INTEGER PRIMARY KEY AUTOINCREMENT, qstn_id INTEGER UNIQUE, course_id TEXT, content TEXT, add_time TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
