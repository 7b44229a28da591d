/*
 * Describes a drawer entry whose id and icon are fixed at construction; only the title can be
 * changed afterwards, through setTitle.
 */
package app.model;

/**
 * An entry of the navigation drawer: id tells the entry apart, icon is a drawable resource id.
 */
public class DrawerMenuItem {

    private int id;
    private int icon;
    private String title;

    public DrawerMenuItem(int id, int icon, String title) {
        this.id = id;
        this.icon = icon;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
