/*
 * Null check that returns its argument, so it can guard an assignment in one expression, e.g.
 * this.x = checkNotNull(x).
 */
package app.di;

public final class Checks {

    private Checks() {
    }

    /**
     * Returns reference, or throws NullPointerException when it is null.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
