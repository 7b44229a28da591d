/*
 * Keeps the smiley list in the smilies table, keyed by code. saveSmiley inserts a code not yet
 * stored and otherwise rewrites its url. getSmilies reads all entries back sorted by code, and
 * both methods use the connection given to the constructor.
 */
package app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model.Credentials;

import java.util.ArrayList;

/**
 * Smilies table accessed through Credentials objects: the code column holds the code and the url
 * column the image's file name.
 */
public class SmileyDao {

    SQLiteDatabase db;

    public SmileyDao(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * The table has no key or unique constraint, so code stays unique only because saveSmiley
     * checks exists before inserting.
     */
    public static void createTable(SQLiteDatabase db) {
        String sql = String.format("create table %1$s (%2$s string, %3$s string)",
                "smilies",
                "code",
                "url"
        );

        db.execSQL(sql);
    }


    private boolean exists(Credentials credentials) {

        String[] columns = new String[]{
                "code"
        };

        String where = "code =  ?";
        String[] values = {
                String.valueOf(credentials.getCode()),
        };

        Cursor cursor = db.query("smilies",
                columns, where, values, null, null, null);
        boolean rows = cursor.moveToFirst();
        cursor.close();

        return rows;
    }

    /**
     * Matched by code, so only the url actually changes.
     */
    private void updateSmiley(Credentials smiley) {
        ContentValues values = new ContentValues();
        values.put("code", smiley.getCode());
        values.put("url", smiley.getFileName());

        db.update("smilies", values, "code= ?  ",
                new String[]{String.valueOf(smiley.getCode())});
    }

    /**
     * Returns null, not an empty list, when no rows match; entries come back in ascending code
     * order.
     */
    public ArrayList getSmilies() {
        String[] columns = new String[]{
                "code",
                "url"

        };

        ArrayList<Credentials> smiliesList = null;

        // Rows whose code equals 217 are always left out of the result.
        String where = "code <> 217";

        String order = "code asc";
        Cursor cursor = db.query("smilies",
                columns, where, null, null, null, order);

        if (cursor.moveToFirst()) {
            smiliesList = new ArrayList<Credentials>();
            Credentials smiley;
            do {
                smiley = new Credentials();
                smiley.setCode(cursor.getString(cursor.getColumnIndex("code")));
                smiley.setFileName(cursor.getString(cursor.getColumnIndex("url")));
                smiliesList.add(smiley);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return smiliesList;
    }

    /**
     * Existing codes are updated in place, so saving the same code twice leaves one row holding
     * the latest file name.
     */
    public void saveSmiley(Credentials smiley) {

        if (!exists(smiley)) {
            ContentValues values = new ContentValues();
            values.put("code", smiley.getCode());
            values.put("url", smiley.getFileName());
            db.insert("smilies", null, values);
        } else {
            updateSmiley(smiley);
        }
    }

}
