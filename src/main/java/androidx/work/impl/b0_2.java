package androidx.work.impl;

public abstract class b0_2 {
    private static final String a;
    private static final String[] b;

    static {
        String tag = v0.l_2.i("WrkDbPathHelper");
        z6.i_2.d(tag, "tagWithPrefix(\"WrkDbPathHelper\")");
        a = tag;
        // Companion file suffixes that SQLite keeps beside a database file.
        b = new String[]{"-journal", "-shm", "-wal"};
    }

    /**
     * Returns the same array on every call, not a copy.
     */
    public static final String[] a() {
        return b;
    }

    public static final String b() {
        return a;
    }
}
