package androidx.work.impl;

import android.content.Context;

public final class f0_2 extends l0.b_2 {
    private final Context c;

    public f0_2(Context context) {
        // Migration from schema version 9 to 10.
        super(9, 10);
        z6.i_2.e(context, "context");
        this.c = context;
    }

    @Override
    public void a(o0.j_2 db) {
        z6.i_2.e(db, "db");
        // IF NOT EXISTS lets this run without failing when the table is already there. The table
        // is created before the two calls below.
        db.k(
                "CREATE TABLE IF NOT EXISTS `Preference` (`key` TEXT NOT NULL, `long_value` INTEGER, PRIMARY KEY(`key`))");
        b1.w_2.c(this.c, db);
        b1.m_2.c(this.c, db);
    }
}
