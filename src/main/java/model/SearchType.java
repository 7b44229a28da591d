/*
 * Immutable pair of strings, both fixed at construction: code that submits a search reads
 * getValue, while any list that renders items through toString shows getLabel's text.
 */
package model;

/**
 * A search type: value is what the search form sends, label what the type list shows.
 */
public class SearchType {

    private final String value;
    private final String label;

    public SearchType(String value, String label) {
        this.value = value;
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    /**
     * The spinner's ArrayAdapter shows this text.
     */
    @Override
    public String toString() {
        return label;
    }
}
