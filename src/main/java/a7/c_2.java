package a7;

import java.io.Serializable;

import z6.e_2;

public abstract class c_2 {
    /**
     * Set once when the class loads, and a() always returns this same instance.
     */
    private static final c_2 m = t6.b_2.a.b();
    public static final a_2 l = new a_2(null);

    public static final class a_2 extends c_2 implements Serializable {
        private a_2() {
        }

        /**
         * The marker is ignored. It only gives the private constructor a public form.
         */
        public a_2(e_2 marker) {
            this();
        }

        @Override
        public int b() {
            // Delegates to the shared instance, so l acts as that default.
            return a().b();
        }
    }

    public static final c_2 a() {
        return m;
    }

    public abstract int b();
}
