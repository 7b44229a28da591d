/*
 * Fetches one page of the user's notice feed and converts each entry into a NoticeItem. The
 * request is timed for the event log and the user menu is parsed from the page. Each li.s_clear in
 * ul.feed is then read from its first div: time and title from the em, the type from marker class
 * names in its HTML, the thread from the 查看 link, a summary from the dl.summary list, and content
 * from the text left after stripping. The result carries the items, a limit of 10 when a next-page
 * link exists and 1 otherwise, null navigation, and any connector error.
 */
package app.forum2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import app.forum3.CommonUtils;
import app.forum3.EventLogger;
import app.forum3.UserMenuParser;
import org.jsoup.select.Elements;
import app.model.NoticeItem;
import app.model.ThreadInfo;

public abstract class ForumNoticeParser {
    public static ResultPage fetchForumNotices(String urlPattern, int pageNum) {
        Calendar startCal = Calendar.getInstance();

        // urlPattern must take pageNum as its only format argument, e.g. "...page=%1$s" with 2
        // gives "...page=2".
        String url = String.format(urlPattern, pageNum);

        HttpConnector connector = HttpConnector.fetch(url);
        Calendar current = Calendar.getInstance();
        long diff = current.getTime().getTime() - startCal.getTime().getTime();
        EventLogger.logEvent("network", diff, "ForumNotice", null);

        List<NoticeItem> notices = new ArrayList();
        int limit = 0;
        Document doc = connector.getDocument();
        if (doc != null) {
            UserMenuParser.parseUserMenu(doc);

            Pattern pidPattern = Pattern.compile("_(\\d+)");
            Elements liList = doc.select("ul.feed li.s_clear");
            limit = doc.select("div.pages a.next").size() > 0 ? 0 : 1;
            // Every item on the page gets the pager's current page number, defaulting to "1" and
            // then to 1 if non-numeric.
            String page = "1";
            if (doc.select("div.pages strong").first() != null) {
                page = doc.select("div.pages strong").first().text();
            }

            for (Element post : liList) {
                // Entries without a div are skipped.
                Element div = post.select("div").first();
                String time, title;
                if (div != null) {
                    // A span inside em carries the full timestamp in its title and a display form
                    // as its text; without a span the em text is used for both.
                    if (div.select("em span").size() > 0) {
                        time = div.select("em span").attr("title");
                        title = div.select("em span").text();
                    } else {
                        time = div.select("em").text();
                        title = time;
                    }
                    NoticeItem item = new NoticeItem();
                    item.setTitle(title);
                    item.setTime(time);
                    item.setPage(CommonUtils.parseIntOr(page, 1));
                    item.setNew(div.select("img[alt=NEW]").size() > 0);

                    if (div.html() != null) {
                        // The first marker found in the order f_reply, f_quote, f_thread picks the
                        // type; with none, the type is left unset.
                        if (div.html().contains("f_reply")) {
                            item.setType(NoticeItem.NoticeType.REPLY);
                        }  else if (div.html().contains("f_quote")) {
                            item.setType(NoticeItem.NoticeType.QUOTE);
                        } else if (div.html().contains("f_thread")) {
                            item.setType(NoticeItem.NoticeType.THREAD);
                        }

                        Elements aTags = div.select("a");
                        // Only the first 查看 link that yields a tid is used, and it is removed so
                        // its text does not end up in the content.
                        for (Element a : aTags) {
                            String str = a.text();
                            if (str.equals("查看")) {
                                ThreadInfo threadInfo = ThreadInfo.fromUrl(a.attr("href"));
                                if(threadInfo.getTid() != null) {
                                    item.setThread(threadInfo);
                                    a.remove();
                                    break;
                                }
                            }
                        }
                        // Joins the dt and dd texts of the first dl.summary, adding a blank line
                        // before each non-empty dt once text exists, so dt A, dd B, dt C, dd D
                        // gives "AB\n\nCD".
                        Elements dl = div.select("dl.summary");
                        if(dl.size() > 0) {
                            StringBuffer quoteText = new StringBuffer();
                            for (Element q : dl.first().children()) {
                                String qName = q.tagName();
                                if (qName.equals("dt") || qName.equals("dd")) {
                                    if (quoteText.length() > 0 && qName.equals("dt")) {
                                        String qNotEmpty = q.text().trim();
                                        if(!qNotEmpty.equals("")) {
                                            quoteText.append("\n\n");
                                        }
                                    }
                                    quoteText.append(q.text());
                                }
                            }
                            item.setSummary(quoteText.toString());
                        } else if(div.select("dfn").size() > 0) {
                            div.select("dfn").remove();
                        }
                        // The dl is removed after being read, so its text is not repeated in the
                        // content.
                        dl.remove();

                        // Content is whatever text remains once paragraphs and the timestamp em
                        // are gone.
                        div.select("p").remove();
                        div.select("em").remove();
                        item.setContent(div.text());

                    } else {
                        div.select("em").remove();
                        item.setSummary(div.text());

                    }

                    notices.add(item);
                }
            }
        }
        ResultPage result = new ResultPage(notices);
        result.setLimit(limit == 0?10:1);
        result.setNavigation(null);
        if (connector.getError() != null) {
            result.setError(connector.getError());
        }

        return result;
    }


}
