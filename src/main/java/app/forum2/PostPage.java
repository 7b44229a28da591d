/*
 * A result page with a last page number, which ForumPostParser sets for redirect threads when
 * asked to update.
 */
package app.forum2;

import java.util.List;

public class PostPage extends ResultPage {

    private int lastPage;
    public PostPage(List items, String title) {
        super(items, title);
    }
    public int getLastPage() {
        return this.lastPage;
    }
    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }
}
