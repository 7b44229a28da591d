/*
 * Builds the version string returned by PageFetcher.getVersion, in which each Library becomes
 * "name/version" and entries are separated by single spaces. The set injected through component()
 * is joined once in the constructor and cached. InfoSource's set is read and joined again on every
 * getVersion call, so libraries it reports later still appear.
 */
package app.component;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

/**
 * Joins the names and versions of the registered libraries into one string.
 */
public class LibraryVersionRegistrar implements PageFetcher {

    private final String libraryVersions;
    private final InfoSource infoSource;

    LibraryVersionRegistrar(Set<Library> libraries, InfoSource infoSource) {
        libraryVersions = joinVersions(libraries);
        this.infoSource = infoSource;
    }

    public static Component component() {
        return Component.builder(PageFetcher.class)
                .add(Dependency.setOf(Library.class))
                .factory(c -> create(c))
                .build();
    }

    private static PageFetcher create(ComponentContainer container) {
        Set<Library> allVersions = container.setOf(Library.class);
        return new LibraryVersionRegistrar(allVersions, InfoSource.getInstance());
    }

    /**
     * The order follows the set's iterator. An empty set yields an empty string, and {a/1, b/2}
     * yields "a/1 b/2" with no trailing space.
     */
    private static String joinVersions(Set<Library> allVersions) {
        StringBuilder builder = new StringBuilder();
        Iterator<Library> entries = allVersions.iterator();

        while (entries.hasNext()) {
            Library entry = entries.next();
            builder.append(entry.getName()).append('/').append(entry.getVersion());
            if (entries.hasNext()) {
                builder.append(' ');
            }
        }
        return builder.toString();
    }

    /** Returns the joined library versions, followed by the ones registered later. */
    @Override
    public String getVersion() {
        Set<Library> dynamicVersions = infoSource.getVersions();
        // Returning the cached part alone when nothing was added keeps a trailing space off the
        // result.
        if (dynamicVersions.isEmpty()) {
            return libraryVersions;
        }
        return libraryVersions + ' ' + joinVersions(dynamicVersions);
    }
}
