/*
 * Eager singleton holding a fixed, empty, unmodifiable set of Library entries; every getVersions
 * call returns that same set.
 */
package app.component;

import java.util.Collections;
import java.util.Set;

/**
 * Process-wide source of the libraries registered outside the component runtime.
 * LibraryVersionRegistrar appends them to its own set on every call. This app registers none
 * there, so the set is empty.
 */
public final class InfoSource {

    private static final InfoSource INSTANCE = new InfoSource();

    /**
     * Collections.emptySet cannot be changed, so adding to it throws
     * UnsupportedOperationException; a caller must copy it before adding.
     */
    private final Set<Library> versions = Collections.emptySet();

    private InfoSource() {
    }

    public static InfoSource getInstance() {
        return INSTANCE;
    }

    public Set<Library> getVersions() {
        return versions;
    }
}
