package androidx.work.impl;

public final class g_2 extends l0.b_2 {
    public static final g_2 c = new g_2();

    private g_2() {
        super(12, 13);
    }

    @Override
    public void a(o0.j_2 db) {
        z6.i_2.e(db, "db");
        // Fills old NULLs so these columns read as non-null values after version 13.
        db.k("UPDATE workspec SET required_network_type = 0 WHERE required_network_type IS NULL ");
        db.k("UPDATE workspec SET content_uri_triggers = x'' WHERE content_uri_triggers is NULL");
    }
}
