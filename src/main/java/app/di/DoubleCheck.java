package app.di;

import javax.inject.Provider;

/**
 * Caches the first value from the wrapped provider and returns it on every later call to get().
 */
public final class DoubleCheck implements Provider {

    /**
     * Sentinel that no delegate result can equal, so a null result is also cached and not fetched
     * again.
     */
    private static final Object UNINITIALIZED = new Object();

    private volatile Provider delegate;
    private volatile Object instance = UNINITIALIZED;

    private DoubleCheck(Provider delegate) {
        this.delegate = delegate;
    }

    /**
     * Wraps the given provider so that it is asked for its value only once; an already wrapped
     * provider is returned as it is.
     */
    public static Provider provider(Provider delegate) {
        Checks.checkNotNull(delegate);
        // Wrapping twice would only add another lock and another check.
        if (delegate instanceof DoubleCheck) {
            return delegate;
        }
        return new DoubleCheck(delegate);
    }

    /**
     * Fails when a value was already stored and the delegate returned a different one.
     */
    public static Object checkResult(Object currentInstance, Object newInstance) {
        if (currentInstance != UNINITIALIZED && currentInstance != newInstance) {
            throw new IllegalStateException("Scoped provider was invoked recursively returning "
                    + "different results: " + currentInstance + " & " + newInstance + ". This "
                    + "is likely due to a circular dependency.");
        }
        return newInstance;
    }

    @Override
    public Object get() {
        Object result = instance;
        if (result == UNINITIALIZED) {
            // Checked again under the lock because another thread may have stored the value after
            // the unlocked read.
            synchronized (this) {
                result = instance;
                if (result == UNINITIALIZED) {
                    result = delegate.get();
                    // Reads instance again: if delegate.get() re-entered get() on this thread and
                    // stored a value, a different result here throws.
                    instance = checkResult(instance, result);

                    /* The delegate is not needed any more once the value is stored. */
                    delegate = null;
                }
            }
        }
        return result;
    }
}
