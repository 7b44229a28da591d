/*
 * Immutable name and version pair, built only through create; both strings are stored as given.
 */
package app.component;

/**
 * The name and version of one library, as LibraryVersionRegistrar joins them.
 */
public final class Library {

    private final String name;

    private final String version;

    private Library(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public static Library create(String name, String version) {
        return new Library(name, version);
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
