/*
 * Builds the forum list from the forum-jump menu of one forum page, then adds icons scraped from
 * the forum index. fetchForumList times the first request and walks each dl group for its category
 * name and gid. It turns every li link with a fid into a Forum, attaching li.sub entries to the
 * preceding top-level forum of the same group. fillForumIcons makes a second request and sets
 * image URLs by matching fids against the icon rows under each group header. Only the first
 * request's error is attached to the returned page.
 */
package app.forum2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import app.forum3.CommonUtils;
import app.forum3.EventLogger;
import app.forum3.UserMenuParser;
import org.jsoup.select.Elements;
import app.util.AppLog;
import app.model.Forum;

public abstract class ForumListParser {
    public static ResultPage fetchForumList() {
        Calendar startCal = Calendar.getInstance();
        HttpConnector con = HttpConnector.fetch("https://www.hkepc.com/forum/forumdisplay.php?fid=4");
        Calendar current = Calendar.getInstance();
        long diff = current.getTime().getTime() - startCal.getTime().getTime();
        EventLogger.logEvent("network", diff, "Forum", null);

        ArrayList forums = new ArrayList();

        if (con.getDocument() != null) {
            Document doc = con.getDocument();

            UserMenuParser.parseUserMenu(doc);

            Elements list = doc.select("div#fjump_menu dl");

            Pattern fidPattern = Pattern.compile("forumdisplay\\.php\\?fid=(\\d+)");
            Pattern gidPattern = Pattern.compile("index\\.php\\?gid=(\\d+)");
            AppLog.log("Total forum group: " + list.size());

            // Declared outside the loop, so a group whose header link has no gid keeps the
            // previous group's id, or -1 for the first group; a non-numeric gid falls back to 36.
            int groupID = -1;
            for (Element item : list) {
                // Each dl needs a dt a link; otherwise first() returns null and this line throws.
                String category = item.select("dt a").first().text();
                Matcher gidMatcher = gidPattern.matcher(item.select("dt a").first().attr("href"));
                if (gidMatcher.find()) {
                    groupID =CommonUtils.parseIntOr(gidMatcher.group(1),36);
                }
                Elements subList = item.select("dd ul li");
                AppLog.log("Total forums in the  group: " + subList.size());

                // Reset for each group, so a sub entry never attaches to a forum from an earlier
                // group.
                Forum parentForum = null;
                for (Element subitem : subList) {
                    Element link = subitem.select("a").first();
                    String url = link.attr("href");
                    String name = link.text();
                    Matcher matcher = fidPattern.matcher(url);
                    if (matcher.find()) {
                        // The regex guarantees digits only, but a run beyond int range makes
                        // Integer.valueOf throw.
                        int fid = Integer.valueOf(matcher.group(1)).intValue();
                        Forum forum = new Forum(fid, name, url, category, groupID, null);

                        // A li with class sub becomes the child of the last non-sub forum and gets
                        // an indented display name; a sub entry with no earlier parent in the
                        // group becomes a parent itself.
                        if (subitem.hasClass("sub") && parentForum != null) {
                            forum.setParent(parentForum);
                            forum.setDisplayName(" >  " + forum.getName());
                        } else {
                            parentForum = forum;
                        }

                        forums.add(forum);
                    }
                }
            }
            // Icons are filled only when the menu page loaded; an error from the icon request is
            // not reported.
            forums = fillForumIcons(forums);
        }

        ResultPage page = new ResultPage(forums);
        if (con.getError() != null) {
            page.setError(con.getError());
        }

        return page;
    }

    /**
     * Mutates the given list and returns that same list. For each row, the icon is made absolute
     * and set on the forum with the row's fid and on every forum whose parent has that fid. When
     * several rows match one forum, the last one processed wins.
     */
    public static ArrayList fillForumIcons(ArrayList list) {
        String url = "https://www.hkepc.com/forum/";
        AppLog.log("Downloading " + url);
        HttpConnector con = HttpConnector.fetch(url);
        if (con.getDocument() != null) {
            Document doc = con.getDocument();
            Elements divList = doc.select(".group");
            Pattern pattern = Pattern.compile("forumdisplay\\.php\\?fid=(\\d+)");

            for (Element divGroup : divList) {
                // Walk the forum rows that follow each group header
                for (Element div = divGroup; (div = div.nextElementSibling()) != null && div.hasClass("forum"); ) {
                    String forumUrl = div.select(".forumInfo p a").first().attr("href");
                    String icon = div.select("a.icon img").attr("src");
                    Matcher matcher = pattern.matcher(forumUrl);
                    if (matcher.find()) {
                        String iconUrl = CommonUtils.toAbsoluteUrl(icon);

                        for (Forum f : (ArrayList<Forum>)list) {
                            // Example: a row for fid 10 sets the icon on forum 10 and on each
                            // sub-forum whose parent is forum 10.
                            if (f.getForumId() == Long.valueOf(matcher.group(1)).longValue() || (f.getParent() != null && f.getParent().getForumId() == Long.valueOf(matcher.group(1)).longValue())) {
                                f.setImageUrl(iconUrl);
                            }
                        }
                    }
                }
            }
        }

        return list;
    }
}
