/*
 * Stores the forum list in the forum table and rebuilds Forum objects from it, linking each forum
 * to its parent. saveForums writes a list in order, inserting new forums and updating known ones
 * while keeping their favorite flag. updateForum writes user edits such as the favorite flag, and
 * getForums reads forums back sorted by saved position. All instance methods use the connection
 * passed to the constructor, and the table must already exist through createTable or upgrade.
 */
package app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model.Forum;
import app.util.AppLog;

import java.util.ArrayList;
import java.util.List;

public class ForumDao {

    SQLiteDatabase db;

    public ForumDao(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Schema used on fresh installs; it already includes post_order and favorite, so upgrade only
     * adds them to databases created before versions 4 and 5.
     */
    public static void createTable(SQLiteDatabase db) {
        String sql = String.format("create table %1$s (%2$s integer, %3$s string, %4$s string, %5$s integer, %6$s string, %7$s string, %8$s integer, %9$s integer, %10$s string, %11$s integer)",
                "forum",
                "forum_id",
                "name",
                "description",
                "parent_id",
                "image_url",
                "group_name",
                "group_id",
                "ordering",
                "post_order",
                "favorite"
        );
        db.execSQL(sql);
    }

    public static void upgrade(SQLiteDatabase db, int oldVer, int newVer) {
        // Each step runs for every older version, so a version 3 database gets both post_order and
        // favorite.
        if (oldVer < 4) {
            String sql = String.format("alter table %1$s add %2$s string",
                    "forum",
                    "post_order");
            db.execSQL(sql);
        }

        if (oldVer < 5) {
            String sql = String.format("alter table %1$s add %2$s integer",
                    "forum",
                    "favorite");
            db.execSQL(sql);
        }
    }

    public void clear() {
        db.delete("forum", null, null);
    }

    /**
     * Returns null rather than an empty list when no row matches, so callers must check for null.
     */
    public ArrayList<Forum> getForums(boolean favOnly) {

        String[] columns = new String[]{
                "forum_id",
                "name",
                "description",
                "image_url",
                "group_name",
                "group_id",
                "parent_id",
                "post_order",
                "favorite"

        };

        ArrayList<Forum> forums = null;

        // Rows with group_id 217 are always excluded; favOnly narrows the result to rows whose
        // favorite is 1.
        String where = "group_id <> 217 ";

        if (favOnly) {
            where += " and favorite = 1";
        }

        // Sorting by ordering, the index saveForums assigned, returns forums in the order they
        // were saved and lets the parent lookup below find earlier rows.
        String order = "ordering asc";
        Cursor cursor = db.query("forum",
                columns, where, null, null, null, order);

        if (cursor.moveToFirst()) {

            forums = new ArrayList<Forum>();
            Forum forum;

            do {
                forum = new Forum();
                forum.setForumId(cursor.getInt(cursor.getColumnIndex("forum_id")));
                forum.setName(cursor.getString(cursor.getColumnIndex("name")));
                forum.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                forum.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url")));
                forum.setGroupName(cursor.getString(cursor.getColumnIndex("group_name")));
                forum.setGroupId(cursor.getInt(cursor.getColumnIndex("group_id")));
                forum.setPostOrder(cursor.getString(cursor.getColumnIndex("post_order")));

                int fav = cursor.getInt(cursor.getColumnIndex("favorite"));
                forum.setFavorite(fav == 1);

                // Parents are stored before their children, so they are already in the list
                long parentId = cursor.getLong(cursor.getColumnIndex("parent_id"));
                // A parent_id of -1 marks a top-level forum. A parent saved after its child is not
                // yet in the list, so that child keeps a null parent. The loop does not stop at
                // the first match, so with duplicate ids the last one wins.
                if (parentId != -1) {
                    for (Forum p : forums) {
                        if (p.getForumId() == parentId) {
                            forum.setParent(p);
                        }
                    }
                }
                forums.add(forum);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return forums;
    }

    /**
     * Reports whether any row has this forum's id; it queries the connection passed in, which
     * saveForum supplies as its own.
     */
    boolean exists(SQLiteDatabase db, Forum forum) {

        String[] columns = new String[]{
                "forum_id"
        };

        String where = "forum_id =  ?";
        String[] values = {
                String.valueOf(forum.getForumId()),
        };

        Cursor cursor = db.query("forum",
                columns, where, values, null, null, null);
        boolean rows = cursor.moveToFirst();
        cursor.close();

        return rows;
    }

    /**
     * Inserts an unknown forum with the given position, or else refreshes its fields and position
     * through updateForumOrder, so repeated saves do not add a second row for the same id.
     */
    public void saveForum(Forum forum, int order) {

        if (!exists(db, forum)) {
            ContentValues values = new ContentValues();
            values.put("forum_id", forum.getForumId());
            values.put("name", forum.getName());
            values.put("description", forum.getDescription());
            values.put("group_name", forum.getGroupName());
            values.put("group_id", forum.getGroupId());
            values.put("image_url", forum.getImageUrl());
            // Top-level forums are stored with parent -1, which getForums reads back as no parent.
            values.put("parent_id", forum.getParent() != null ? forum.getParent().getForumId() : -1);
            values.put("ordering", order);
            values.put("post_order", forum.getPostOrder());
            values.put("favorite", forum.isFavorite() ? 1 : 0);
            db.insert("forum", null, values);
        } else {
            updateForumOrder(forum, order);
        }
    }

    public void saveForums(List<Forum> forums) {

        // A null or empty list writes nothing; otherwise the list index becomes the ordering, so
        // saving [A, B, C] stores positions 0, 1 and 2.
        if (forums != null && forums.size() > 0) {
            {
                for (int i = 0; i < forums.size(); i++) {
                    saveForum(forums.get(i), i);
                }
            }
        }
    }


    /**
     * Overwrites every column except ordering for the row with this forum id, including favorite;
     * if no row matches, nothing is written and the logged count is 0.
     */
    public void updateForum(Forum forum) {
        ContentValues values = new ContentValues();
        values.put("name", forum.getName());
        values.put("description", forum.getDescription());
        values.put("image_url", forum.getImageUrl());
        values.put("group_name", forum.getGroupName());
        values.put("group_id", forum.getGroupId());
        values.put("parent_id", forum.getParent() != null ? forum.getParent().getForumId() : -1);
        values.put("post_order", forum.getPostOrder());
        values.put("favorite", forum.isFavorite() ? 1 : 0);

        int updated =
        db.update("forum", values, "forum_id= ?  ",
                new String[]{String.valueOf(forum.getForumId())});

        AppLog.log("Forum favorite: " + forum.isFavorite() + ", : " + (forum.isFavorite() ? 1 : 0) + ", updaed ?" + updated);
    }

    // Keeps the stored favorite flag
    void updateForumOrder(Forum forum, int order) {
        // Used by saveForum for forums already stored; it also overwrites ordering with the new
        // list position.
        ContentValues values = new ContentValues();
        values.put("name", forum.getName());
        values.put("description", forum.getDescription());
        values.put("image_url", forum.getImageUrl());
        values.put("group_name", forum.getGroupName());
        values.put("group_id", forum.getGroupId());
        values.put("parent_id", forum.getParent() != null ? forum.getParent().getForumId() : -1);
        values.put("ordering", order);
        values.put("post_order", forum.getPostOrder());

        db.update("forum", values, "forum_id= ?  ",
                new String[]{String.valueOf(forum.getForumId())});
    }
}
