package app.di;

import inject.InstanceProvider;

/**
 * Adds no methods of its own and only marks a provider type.
 */
public interface ScopedProvider extends InstanceProvider {

}
