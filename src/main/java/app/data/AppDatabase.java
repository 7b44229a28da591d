/*
 * Opens the app's single SQLite database through a process-wide helper that creates or migrates
 * the forum, thread and smilies tables. It also hands out one lazily built DAO per table. Callers
 * obtain the helper with getInstance, then fetch DAOs, which all share the writable connection it
 * opens.
 */
package app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppDatabase extends SQLiteOpenHelper {
    /**
     * When the database schema changes, increment the database version.
     */
    private static final int DATABASE_VERSION = 6;
    private static final String DATABASE_NAME = "com.evnelio.epc";
    private static AppDatabase instance;
    private SmileyDao smileyDao;
    private ForumDao forumDao;
    private ThreadDao threadDao;

    private AppDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static AppDatabase getInstance(Context context) {

        // Wrapping the application context keeps the singleton from holding on to an Activity.
        if (instance == null)
            instance = new AppDatabase(context.getApplicationContext());
        return instance;
    }


    public SQLiteDatabase getDatabase() {
        return this.getWritableDatabase();
    }

    public ForumDao getForumDao() {
        // Built on first use from the writable connection; later calls return the same object.
        if (forumDao == null)
            forumDao = new ForumDao(instance.getDatabase());
        return forumDao;
    }



    public ThreadDao getThreadDao() {
        if (threadDao == null)
            threadDao = new ThreadDao(instance.getDatabase());
        return threadDao;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        ThreadDao.createTable(db);
        ForumDao.createTable(db);
        SmileyDao.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Installs older than version 3 lack the smilies table; the DAO upgrade calls then add the
        // columns each later version introduced.
        if (oldVersion < 3) {
            SmileyDao.createTable(db);
        }
        ForumDao.upgrade(db, oldVersion, newVersion);
        ThreadDao.upgrade(db, oldVersion, newVersion);
    }




    public SmileyDao getSmileyDao() {
        if (smileyDao == null)
            smileyDao = new SmileyDao(instance.getDatabase());
        return smileyDao;
    }
}
