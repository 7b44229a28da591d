package androidx.work.impl;

public final class f_2 extends l0.b_2 {
    public static final f_2 c = new f_2();

    private f_2() {
        super(11, 12);
    }

    @Override
    public void a(o0.j_2 db) {
        z6.i_2.e(db, "db");
        // NOT NULL needs the DEFAULT, so existing rows get 0 for the new column.
        db.k("ALTER TABLE workspec ADD COLUMN `out_of_quota_policy` INTEGER NOT NULL DEFAULT 0");
    }
}
