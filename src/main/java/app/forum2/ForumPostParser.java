/*
 * Downloads one page of a thread and turns each post table into a Post holding cleaned,
 * display-ready HTML. parsePosts times the fetch, strips attachment popups and scripts, and
 * decodes email links. It reads the title, forum id and page count, then applies the document-wide
 * rewrites for code blocks, font sizes and status lines before walking the post tables. Each
 * post's content is cleaned further, and absolutizeLinks rewrites relative forum links through
 * replaceLinkPrefix. The returned PostPage holds the posts, page count, title and forum id;
 * threadInfo's thread type is updated for non-redirect threads.
 */
package app.forum2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import exception.ErrorMessage;
import app.forum3.CommonUtils;
import app.forum3.EventLogger;
import app.forum3.HtmlContentFormatter;
import app.forum3.UrlUtils;
import app.forum3.UserMenuParser;
import org.jsoup.select.Elements;
import app.util.AppLog;
import app.logging.Logger;
import app.model.Post;
import app.model.ThreadInfo;

public abstract class ForumPostParser {
    /**
     * threadInfo must not be null; its tid is copied into each post. pageNum is stored on each
     * post, while updateThread only matters for redirect threads, where it makes the parsed
     * current page the result's last page.
     */
    public static PostPage parsePosts(String fullUrl, ThreadInfo threadInfo, int pageNum, boolean updateThread) {
        List posts = new ArrayList();
        String title = null;
        Logger.log("URL is %s", fullUrl);
        Calendar startCal = Calendar.getInstance();
        HttpConnector httpConnector = HttpConnector.fetch(fullUrl);
        Calendar endCal = Calendar.getInstance();
        long diff = endCal.getTime().getTime() - startCal.getTime().getTime();
        EventLogger.logEvent("network", diff, "ForumPost", null);

        int pageCount = 1;
        int page = -1;
        boolean locked = false;
        Document doc = httpConnector.getDocument();
        ErrorMessage error = null;
        String forumId = null;
        if (doc != null) {
            UserMenuParser.parseUserMenu(doc);
            // An alert_error box becomes the result's error and overrides any connector error,
            // because it is set last.
            Element errorDiv = doc.select("div.alert_error").first();
            if (errorDiv != null) {
                error = new ErrorMessage(errorDiv.text());
            }
            //Remove all image url title link, for example
            doc.select("p.imgtitle").remove();
            doc.select("div.attach_popup").remove();
            doc.select("div.t_attach").remove();
            //Remove <script
            doc.select("script").remove();
            HtmlContentFormatter.decodeEmailLinks(doc.getAllElements());
            title = getThreadTitle(doc);

            Elements navLinks = doc.select("div#nav a");
            // The forum id comes from the second breadcrumb link only when there are exactly two
            // links; otherwise forumId stays null and the result's page is not set.
            if (navLinks.size() == 2) {
                String href = navLinks.get(1).attr("href");
                Map<String, String> query = CommonUtils.parseQuery(href);
                if (query.containsKey("fid")) {
                    forumId = query.get("fid");
                }
            }
            Pattern pidPattern = Pattern.compile("pid(\\d+)");
            Pattern postByPattern = Pattern.compile("發表於 (.+)");
            Pattern uidPattern = Pattern.compile("space.php\\?uid=(\\d+)");
            Elements postTableList = doc.select("table[id^=pid]");
            doc.select("div.pages a.next").size();
            // No #post_reply element marks the thread as locked; it is recorded as LOCK only when
            // the user is logged in.
            locked = doc.select("#post_reply").size() == 0;
            Element pages = doc.select("div.pages").first();
            int totalPage = 1;

            if (pages != null) {

                // The last numeric pager link wins after "..." is stripped, so links 1 2 3 ...10
                // give 10; non-numeric text is logged and skipped.
                Elements aList = pages.select("a:not(.next):not(.prev)");
                for (Element link : aList) {
                    try {
                        totalPage = Integer.valueOf(link.text().replace("...", "").trim());
                    } catch (NumberFormatException e) {
                        AppLog.log("Text is " + link.text());
                    }
                }
                // Assumes a strong element inside div.pages. On the final page no higher link is
                // shown, so a current page above the largest link becomes the total.
                page = CommonUtils.parseIntOr(pages.select("strong").first().text(), 1);
                if (page > totalPage) {
                    totalPage = page;
                }
                pageCount = totalPage;
            }

            // These run on the whole document before posts are serialized, so the added wrappers
            // appear in each post's HTML.
            wrapCodeTags(doc);
            enlargeFontTags(doc);
            styleStatusTags(doc);

            for (Element item : postTableList) {
                if (item == null) {
                    continue;
                }

                String id = item.id();
                Matcher pidMatcher = pidPattern.matcher(id);
                // Tables whose id holds no pid digits are skipped.
                if (pidMatcher.find()) {

                    Elements content = item.select("div.postmessage");

                    content.select("div.adv.right, div.useraction, div.modact").remove();
                    Elements lockedElements = content.select("div.locked");

                    boolean hasA = false;
                    // A locked block that contains links is dropped and the post is marked locked;
                    // one without links stays visible but greyed.
                    if (lockedElements.size() > 0) {
                        hasA = lockedElements.select("a").size() > 0;
                        if (hasA) {
                            content.select("div.locked").remove();
                        } else {
                            lockedElements.wrap("<font color='#bbbbbb'></font>");
                        }
                    }

                    content.select("span[id^=attach_]").remove();

                    // Images whose src is the placeholder gif take their real address from the
                    // file attribute, with a scheme added, and lose their fixed size.
                    for (Element img : content.select("img")) {
                        if (img.attr("src")
                                .endsWith("/common/none.gif")) {
                            img.attr("src", UrlUtils.withScheme(img.attr("file")));
                            img.removeAttr("width");
                            img.removeAttr("height");
                        }
                    }

                    // For each embedded video, a short link and a thumbnail are inserted after the
                    // iframe using the id from the embed path, e.g. embed/abc gives youtu.be/abc
                    // and vi/abc/sddefault.jpg.
                    for (Element iframe : content.select("iframe")) {
                        if (iframe.attr("src").startsWith("https://www.youtube.com")) {
                            String videoId = iframe.attr("src").replace("https://www.youtube.com/embed/", "");

                            iframe.after(String.format("<a href='%1$s'>%1$s</a><p><img src='https://img.youtube.com/vi/%2$s/sddefault.jpg'></p><br>", "http://youtu.be/" + videoId, videoId));

                        }
                    }

                    String postContent = content.html();

                    Element postInfo = item.select("td.postauthor div.postinfo").first();

                    String author = postInfo.text();

                    String authorId = UrlUtils.extractUid(postInfo.select("a").attr("href"), uidPattern);

                    int number = CommonUtils.parseIntOr(item.select("td.postcontent div.postinfo strong a em").text(), 0);

                    Element em = item.select("td.postcontent div.posterinfo em").first();
                    String postTime = null;
                    String postTimeExtra = null;

                    // With a span, its title is the full time and its text the display form;
                    // without one, the text after 發表於 is used for both, or the raw em text alone
                    // (extra stays null) when that prefix is missing.
                    if (em != null) {
                        Element timeSpan = em.select("span").first();
                        if (timeSpan != null) {
                            postTime = timeSpan.attr("title");
                            postTimeExtra = timeSpan.text();
                        } else {
                            postTime = em.text();
                            Matcher matcher = postByPattern.matcher(postTime);
                            if (matcher.find()) {
                                postTime = matcher.group(1);
                                postTimeExtra = matcher.group(1);
                            }
                        }
                    }
                    Post post = new Post(Long.valueOf(pidMatcher.group(1)), author, number, postTime, postTimeExtra, absolutizeLinks(postContent), pageNum);
                    post.setThreadId(threadInfo.getTid());
                    post.setAuthorId(authorId);
                    // A post is marked first when its id equals threadInfo's createTime value,
                    // compared only when that value is positive.
                    if (threadInfo.getCreateTime() > 0 && post.getPostId().equals(threadInfo.getCreateTime())) {
                        post.setFirstPost(true);
                    }
                    if (hasA) {
                        post.setLocked(true);
                    }
                    posts.add(post);
                }
            }
        }

        // The title argument is null; the title is carried as navigation instead.
        PostPage result = new PostPage(posts, null);
        result.setLimit(pageCount);
        result.setNavigation(title);
        
        if(threadInfo.getThreadType() == ThreadInfo.ThreadType.REDIRECT) {
            // The current page is only reported for redirect threads
            if(updateThread) {
                result.setLastPage(page);
            }
        } else {
            threadInfo.setThreadType(locked && CommonUtils.isLoggedIn()?ThreadInfo.ThreadType.LOCK:ThreadInfo.ThreadType.NORMAL);
        }

        if (forumId != null) {
            // The page field holds the forum id here, falling back to 180 if it is not numeric.
            result.setPage(CommonUtils.parseIntOr(forumId, 180));
        }
        if (httpConnector.getError() != null) {
            result.setError(httpConnector.getError());
        }
        if(error != null) {
            result.setError(error);
        }

            return result;
    }

    private static void wrapCodeTags(Document doc) {
        doc.select("div[id^=code]").wrap("<code></code>");
    }
    
    /**
     * Each sized font tag is wrapped as fontSizeToHtml decides; sizes with no mapping are left as
     * they are.
     */
    private static void enlargeFontTags(Document doc) {
        Elements elementList = doc.select("font[size]");
        for (int i = 0; i < elementList.size(); i++) {
            Element fontTag = elementList.get(i);
            String sizeAttr = fontTag.attr("size");

            String htmlTag = fontSizeToHtml(sizeAttr);
            if (htmlTag != null) {
                fontTag.wrap(htmlTag);
            }
        }
    }

    private static void styleStatusTags(Document doc) {
        // Status italics are shrunk twice and greyed.
        doc.select("i.pstatus").wrap("<small><small><font color='#888888'></font></small></small>");
    }
    
    /**
     * Only double-quoted values that begin with one of the four relative paths are rewritten to
     * the forum's absolute base; other relative links stay unchanged.
     */
    private static String absolutizeLinks(String content) {
    	StringBuilder sb = new StringBuilder(content);
    	
    	final String forumPrefix = "\"forumdisplay.php";
        final String threadPrefix = "\"viewthread.php";
        final String attachmentPrefix = "\"attachment.php";
        final String goToPrefix = "\"misc.php";
        replaceLinkPrefix(sb, forumPrefix, "\"https://www.hkepc.com/forum/forumdisplay.php");
        replaceLinkPrefix(sb, threadPrefix, "\"https://www.hkepc.com/forum/viewthread.php");
        replaceLinkPrefix(sb, attachmentPrefix, "\"https://www.hkepc.com/forum/attachment.php");
        replaceLinkPrefix(sb, goToPrefix, "\"https://www.hkepc.com/forum/misc.php");
        return sb.toString();
    }
    
    /**
     * Sizes 4 to 7 map to one to four nested big tags, 2 and 1 to one and two small tags; anything
     * else, including 3, returns null.
     */
    private static String fontSizeToHtml(String sizeAttr) {
        if ("4".equals(sizeAttr)) {
            return "<big></big>";
        } else if ("5".equals(sizeAttr)) {
            return "<big><big></big></big>";
        } else if ("6".equals(sizeAttr)) {
            return "<big><big><big></big></big></big>";
        } else if ("7".equals(sizeAttr)) {
            return "<big><big><big><big></big></big></big></big>";
        } else if ("2".equals(sizeAttr)) {
            return "<small></small>";
        } else if ("1".equals(sizeAttr)) {
            return "<small><small></small></small>";
        } else {
            return null;
        }
    }

    /**
     * Replaces every occurrence from left to right, resuming after the inserted text, and stops
     * once indexOf returns -1.
     */
    private static void replaceLinkPrefix(StringBuilder sb, String linkPrefix, String replacement) {
        int start = 0;
        while (start < sb.length() && start != -1) {
        	start = sb.indexOf(linkPrefix, start);
            if (start >= 0) {
                int end = start + linkPrefix.length();
                sb.replace(start, end, replacement);
                start +=  replacement.length();
            }
        }
    }

    /**
     * Uses the same breadcrumb rule as the attention list: the last » segment, or empty when there
     * is no breadcrumb.
     */
    public static String getThreadTitle(Document doc) {
        String[] parts = doc.select("div#nav").text().split(" » ");
        return parts[parts.length - 1].trim();
    }
}
