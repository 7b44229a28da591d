/*
 * A marker interface that adds no methods to the injection Provider.
 */
package app.di;

import javax.inject.Provider;

public interface ScopedProvider extends Provider {

}
