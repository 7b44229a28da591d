package app.component;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

/**
 * Collection of utilities to simplify {@link Component} creation.
 *
 */
public abstract class ContextComponents {

    /**
     * Create a new Component for a library with the given {@code name} and {@code version}.
     *
     * @param libraryName the name of the library.
     * @param libraryVersion the version of the library.
     */
    public static Component libraryComponent(String libraryName, String libraryVersion) {
        // The version is fixed when the component is built, and no Context is needed.
        return Component.intoSet(Library.create(libraryName, libraryVersion), Library.class);
    }

    /**
     * Create a new Component using the given {@code libraryName} and {@code versionExtractor}.
     *
     * @param libraryName the name of the library.
     * @param versionExtractor a function for extracting the version String from an Android Context.
     */
    public static Component contextComponent(
            String libraryName, ValueExtractor versionExtractor) {
        // Contributes one Library to the Library set. The version is read from the Context only
        // when the factory runs.
        return Component.intoSetBuilder(Library.class)
                .add(Dependency.required(Context.class))
                .factory(c -> createLibrary(libraryName, versionExtractor, c))
                .build();
    }

    private static Library createLibrary(
            String libraryName, ValueExtractor versionExtractor, ComponentContainer container) {
        // Context is declared as a required dependency above, so this lookup has a matching spec.
        Context context = (Context) container.get(Context.class);
        String libVersion = versionExtractor.extract(context);
        return Library.create(libraryName, libVersion);
    }

    /**
     * An interface for extracting a version from an Android {@link Context}.
     */
    public interface ValueExtractor {

        /**
         * Extract a version from the given {@link Context}.
         */
        String extract(Object context);
    }
}
