package app.forum2;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.junit.Test;

import java.text.ParsePosition;

import app.model.ThreadInfo;

import static org.junit.Assert.assertEquals;

/** The times the forum prints, in Hong Kong time (UTC+8). */
public class PostDateFormatsTest {

    private static long parse(String text) {
        return PostDateFormats.formatFor(text).parse(text, new ParsePosition(0)).getTime();
    }

    @Test
    public void formatsTheForumPrints() {
        // 2024-03-02 06:45:00 UTC
        assertEquals(1709361900000L, parse("2024-3-2 14:45"));
        assertEquals(1709361930000L, parse("2024-3-2 14:45:30"));
        assertEquals(1709315100000L, parse("2024-3-2 1:45"));
        // 2024-03-01 16:00 UTC
        assertEquals(1709308800000L, parse("2024-3-2"));
    }

    @Test
    public void lastPostTimeReadsTheSpanTitleBehindARelativeTime() {
        Element row = Jsoup.parse("<table><tr><td class='lastpost'><em><a href='#'><span title='2024-3-2 14:45'>3 小時前</span></a></em></td></tr></table>")
                .select("tr").first();
        ThreadInfo thread = new ThreadInfo();
        AttentionThreadParser.parseLastPostTime(thread, row);
        assertEquals("3 小時前", thread.getLink());
        assertEquals(1709361900000L, thread.getUpdateTime());
    }
}
