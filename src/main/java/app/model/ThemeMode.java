/*
 * Lists the theme choices as light, dark and black.
 */
package app.model;

public enum ThemeMode {
    LIGHT, DARK, BLACK
}
