/*
 * Holds one integer resource identifier as a compile-time constant.
 */
package app.res;

public abstract class ResourceIds {

    public static final int resId = 2131361847;
}
