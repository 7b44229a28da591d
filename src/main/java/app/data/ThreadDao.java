/*
 * Records which threads the user has visited, storing per thread id a subject, a page number, the
 * ThreadInfo's forum id in post_position, and the visit time in milliseconds. savePage is called
 * on opening a thread: it updates the row through updateThread if one exists or inserts one
 * through saveThread, and returns the stored page. loadThreadState and getVisitTime read a row
 * back, getThreads lists the history newest first, and deleteOldThreads prunes rows by visit time.
 */
package app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model.ThreadInfo;
import app.util.AppLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ThreadDao {

    SQLiteDatabase db;

    public ThreadDao(SQLiteDatabase db) {
        this.db = db;
    }

    public static void createTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE "
                + "thread" + " ("
                + "thread_id" + " integer, "
                + "subject" + " string, "
                + "page_num" + " integer, "
                + "post_position" + " integer, "
                + "visit_time" + " integer "
                + ")";
        db.execSQL(sql);
    }

    /**
     * Only post_position was added after the first schema; createTable already includes it for new
     * installs.
     */
    public static void upgrade(SQLiteDatabase db, int oldVer, int newVer) {
        if (oldVer < 6) {
            String sql = String.format("alter table %1$s add %2$s integer",
                    "thread",
                    "post_position");
            db.execSQL(sql);
        }
    }

    public void deleteOldThreads(int days) {
        String where = "visit_time < ?";
        Date date = Calendar.getInstance().getTime();
        // 1000L makes the product a long, so large day counts cannot overflow int; for days = 30
        // the cutoff is now minus 2,592,000,000 ms.
        long cutoff = date.getTime() - days * 1000L * 86400L;
        String[] value = {String.valueOf(cutoff)};
        db.delete("thread", where, value);

    }

    /**
     * Inserts unconditionally, so calling it for a thread already stored adds a second row;
     * savePage avoids this by checking first. Returns the row id from insert, or -1 if the insert
     * failed.
     */
    public long saveThread(ThreadInfo info) {
        ContentValues values = new ContentValues();
        values.put("thread_id", info.getTid());
        values.put("subject", info.getTitle());
        values.put("page_num", info.getPage());//Note: use current page number
        values.put("post_position", info.getForumId());
        Date date = Calendar.getInstance().getTime();
        values.put("visit_time", date.getTime());

        AppLog.log("Save new thread " + info.getTid() + ", " + info.getPage());
        return db.insert("thread", null, values);
    }

    /**
     * Returns the page stored before this visit, or 1 for a thread seen for the first time; the
     * stored page and position are passed to updateThread so it can keep the larger values.
     */
    public int savePage(ThreadInfo info) {
        String[] columns = {
                "page_num",
                "post_position",
                "visit_time",
        };
        // Ascending visit_time makes moveToFirst pick the oldest row if several exist for one
        // thread.
        String order = "visit_time";

        String where = "thread_id = ? ";
        String[] args = {
                String.valueOf(info.getTid())
        };
        Cursor cursor = db.query("thread", columns, where, args, null, null, order);

        int p = 1;

        if (cursor.moveToFirst()) {
            p = cursor.getInt(cursor.getColumnIndex("page_num"));
            int post = cursor.getInt(cursor.getColumnIndex("post_position"));
            updateThread(info, p, post);
        } else {
            saveThread(info);
        }
        cursor.close();

        return p;
    }

    /**
     * Returns -1 when the thread has no stored row.
     */
    public long getVisitTime(ThreadInfo info) {
        String[] columns = {
                "page_num",
                "visit_time",
        };
        String order = "visit_time";

        String where = "thread_id = ? ";
        String[] args = {
                String.valueOf(info.getTid())
        };
        Cursor cursor = db.query("thread", columns, where, args, null, null, order);

        long time = -1;

        if (cursor.moveToFirst()) {
            time = cursor.getLong(cursor.getColumnIndex("visit_time"));
        }
        cursor.close();

        return time;
    }

    /**
     * Returns null when the table is empty.
     */
    public List getThreads() {
        String[] columns = {
                "thread_id",
                "subject",
                "page_num",
                "post_position",
                "visit_time",
        };
        String order = "visit_time" + " desc";

        Cursor cursor = db.query("thread", columns, null, null, null, null, order);

        List<ThreadInfo> threads = null;
        if (cursor.moveToFirst()) {
            threads = new ArrayList<>();
            ThreadInfo info;
            do {
                info = new ThreadInfo();
                info.setTitle(cursor.getString(cursor.getColumnIndex("subject")));
                info.setTid(cursor.getLong(cursor.getColumnIndex("thread_id")));
                info.setForumId(cursor.getInt(cursor.getColumnIndex("post_position")));
                info.setLastPostId(cursor.getLong(cursor.getColumnIndex("visit_time")));
                int page = cursor.getInt(cursor.getColumnIndex("page_num"));
                // Stored pages below 1 are raised to 1, and pageCount is set to the same page
                // because no total is stored.
                if (page < 1) {
                    page = 1;
                }
                info.setPage(page);
                info.setPageCount(page);
                threads.add(info);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return threads;
    }

    /**
     * Copies the stored page, position and visit time into the given thread, and leaves the thread
     * untouched when no row exists.
     */
    public void loadThreadState(ThreadInfo thread) {
        String[] columns = {
                "page_num",
                "post_position",
                "visit_time",

        };
        String order = "visit_time";//Note: use ASC

        String where = "thread_id = ? ";
        String[] args = {
                String.valueOf(thread.getTid())
        };
        Cursor cursor = db.query("thread", columns, where, args, null, null, order);

        if (cursor.moveToFirst()) {
            thread.setPage(cursor.getInt(cursor.getColumnIndex("page_num")));
            thread.setForumId(cursor.getInt(cursor.getColumnIndex("post_position")));
            thread.setLastPostId(cursor.getLong(cursor.getColumnIndex("visit_time")));
        }
        cursor.close();

    }

    // Stored page and position only move forward
    public void updateThread(ThreadInfo info, int page, int post) {
        // page and post are the stored values: for example, stored page 3 with info page 5 writes
        // 5, while info page 2 leaves 3. Subject and visit_time are rewritten on every call, and
        // every row with this thread id is updated.
        ContentValues values = new ContentValues();
        String where = "thread_id= ? ";
        String[] args = {String.valueOf(info.getTid())};

        if (page < info.getPage()) {
            values.put("page_num", info.getPage());
        }
        if (post < info.getForumId()) {
            values.put("post_position", info.getForumId());
        }
        values.put("subject", info.getTitle());
        Date date = Calendar.getInstance().getTime();
        values.put("visit_time", date.getTime());
        db.update("thread", values, where, args);

    }
}
