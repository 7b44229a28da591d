/*
 * Carries the parsed items of one fetched page along with its title, navigation text, page number,
 * limit and error; parsers fill these through setters after construction. The list parsers store
 * 10 or 1 in limit, while the post parser stores a page count there and a forum id in page.
 */
package app.forum2;

import java.util.List;

public class ResultPage<T> {
    private List<T> items;

    private String title;
    private String navigation;
    private int page;
    private int limit;
    private Exception error;

    public ResultPage(List items) {
        this.items = items;
    }
    public ResultPage(List items, String title) {
        this.items = items;
        this.title = title;
    }
    public Exception getError() {
        return this.error;
    }
    public void setError(Exception error) {
        this.error = error;
    }
    public List<T> getItems() {
        return this.items;
    }
    public String getNavigation() {
        return this.navigation;
    }
    public void setNavigation(String nav) {
        this.navigation = nav;
    }
    public int getPage() {
        return this.page;
    }
    public int getLimit() {
        return this.limit;
    }
    public void setPage(int page) {
        this.page = page;
    }
    public void setLimit(int limit) {
        this.limit = limit;
    }

}
