package app.forum2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import app.error.ErrorMessage;
import app.forum3.CommonUtils;
import app.forum3.EventLogger;
import app.forum3.HtmlContentFormatter;
import app.forum3.UrlUtils;
import app.forum3.UrlUtils2;
import app.forum3.UserMenuParser;
import app.html.ElementList;
import app.log.AppLog;
import app.logging.Logger;
import app.model.Post;
import app.model.ThreadInfo;

public abstract class ForumPostParser {
    public static PostPage parsePosts(String fullUrl, ThreadInfo threadInfo, int storeId, boolean updateThread) {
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
            // A page error is kept and set after any connector error, so it takes precedence.
            Element errorDiv = doc.p0("div.alert_error").first();
            if (errorDiv != null) {
                error = new ErrorMessage(errorDiv.s0());
            }
            //Remove all image url title link, for example
            doc.p0("p.imgtitle").remove();
            doc.p0("div.attach_popup").remove();
            doc.p0("div.t_attach").remove();
            //Remove <script
            doc.p0("script").remove();
            HtmlContentFormatter.decodeEmailLinks(doc.X());
            title = getThreadTitle(doc);

            ElementList linkList2 = doc.p0("div#nav a");
            // Only a two-link breadcrumb is read; its second link's fid is taken as the forum id.
            if (linkList2.size() == 2) {
                String href = linkList2.get(1).i("href");
                Map query = CommonUtils.parseQuery(href);
                if (query.containsKey("fid")) {
                    forumId = (String) query.get("fid");
                }
            }
            Pattern pidPattern = Pattern.compile("pid(\\d+)");
            Pattern postByPattern = Pattern.compile("發表於 (.+)");
            Pattern uidPattern = Pattern.compile("space.php\\?uid=(\\d+)");
            ElementList postTableList = doc.p0("table[id^=pid]");
            doc.p0("div.pages a.next").size();
            locked = doc.p0("#post_reply").size() == 0;
            Element pages = doc.p0("div.pages").first();
            int totalPage = 1;

            if (pages != null) {

                // The last numeric link wins; "..." is stripped, so "...12" counts as 12.
                ElementList aList = pages.p0("a:not(.next):not(.prev)");
                for (Element link : aList) {
                    try {
                        totalPage = Integer.valueOf(link.s0().replace("...", "").trim());
                    } catch (NumberFormatException e) {
                        AppLog.log("Text is " + link.s0());
                    }
                }
                page = CommonUtils.parseIntOr(pages.p0("strong").first().s0(), 1);
                // The current page is not a link. On page 5 of 5 the links stop at 4, so the total
                // is raised to 5.
                if (page > totalPage) {
                    totalPage = page;
                }
                pageCount = totalPage;
            }

            // These rewrites run on the whole document before each post's HTML is read.
            wrapCodeTags(doc);
            enlargeFontTags(doc);
            styleStatusTags(doc);

            for (Element item : postTableList) {
                if (item == null) {
                    continue;
                }

                String id = item.g0();
                Matcher pidMatcher = pidPattern.matcher(id);
                if (pidMatcher.find()) {

                    ElementList content = item.p0("div.postmessage");

                    // Side blocks are removed before the HTML is captured, so they never reach the
                    // post.
                    content.select("div.adv.right, div.useraction, div.modact").remove();
                    ElementList lockedElements = content.select("div.locked");

                    boolean hasA = false;
                    // A locked block containing a link is removed and the post is marked locked;
                    // one without a link is only greyed.
                    if (lockedElements.size() > 0) {
                        hasA = lockedElements.select("a").size() > 0;
                        if (hasA) {
                            content.select("div.locked").remove();
                        } else {
                            lockedElements.wrap("<font color='#bbbbbb'></font>");
                        }
                    }

                    content.select("span[id^=attach_]").remove();

                    for (Element img : content.select("img")) {
                        // Only images whose src ends with the placeholder gif are changed.
                        if (img.i("src")
                                .endsWith("/common/none.gif")) {
                            img.V("src", UrlUtils.withScheme(img.i("file")));
                            img.H("width");
                            img.H("height");
                        }
                    }

                    for (Element iframe : content.select("iframe")) {
                        if (iframe.i("src").startsWith("https://www.youtube.com")) {
                            // The embed path is stripped to leave the id: ".../embed/abc" gives
                            // the link youtu.be/abc and the thumbnail for abc.
                            String url = iframe.i("src").replace("https://www.youtube.com/embed/", "");

                            iframe.R(String.format("<a href='%1$s'>%1$s</a><p><img src='https://img.youtube.com/vi/%2$s/sddefault.jpg'></p><br>", "http://youtu.be/" + url, url));

                        }
                    }

                    String postContent = content.html();

                    Element postInfo = item.p0("td.postauthor div.postinfo a").first();

                    String author = postInfo.s0();

                    String authorId = UrlUtils2.extractUid(postInfo.i("href"), uidPattern);

                    // A missing or non-numeric floor number becomes 0.
                    int number = CommonUtils.parseIntOr(item.p0("td.postcontent div.postinfo strong a em").text(), 0);

                    Element em = item.p0("td.postcontent div.posterinfo em").first();
                    String postTime = null;
                    String postTimeExtra = null;

                    if (em != null) {
                        Element timeSpan = em.p0("span").first();
                        if (timeSpan != null) {
                            postTime = timeSpan.i("title");
                            postTimeExtra = timeSpan.s0();
                        } else {
                            // Without a span, the text after "發表於 " is used for both time fields;
                            // if absent, the raw text stays and the extra is null.
                            postTime = em.s0();
                            Matcher matcher = postByPattern.matcher(postTime);
                            if (matcher.find()) {
                                postTime = matcher.group(1);
                                postTimeExtra = matcher.group(1);
                            }
                        }
                    }
                    Post post = new Post(Long.valueOf(pidMatcher.group(1)), author, number, postTime, postTimeExtra, absolutizeLinks(postContent), storeId);
                    post.setThreadId(threadInfo.getTid());
                    post.setAuthorId(authorId);
                    if (threadInfo.getCreateTime() > 0 && post.getId().equals(threadInfo.getCreateTime())) {
                        post.setFirstPost(true);
                    }
                    if (hasA) {
                        post.setLocked(true);
                    }
                    posts.add(post);
                }
            }
        }

        PostPage result = new PostPage(posts, null);
        result.setLimit(pageCount);
        result.setNavigation(title);
        
        if(threadInfo.getStatus() == ThreadInfo.ThreadType.REDIRECT) {
            // The current page is only reported for redirect threads
            if(updateThread) {
                result.setLastPage(page);
            }
        } else {
            // A missing reply control only counts as a lock while logged in.
            threadInfo.setThreadType(locked && CommonUtils.isLoggedIn()?ThreadInfo.ThreadType.LOCK:ThreadInfo.ThreadType.NORMAL);
        }

        if (forumId != null) {
            // The page field carries the forum id here; a non-numeric fid falls back to 180.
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

    private static void wrapCodeTags(Document list) {
        // Code blocks are wrapped whole in a code element.
        list.p0("div[id^=code]").wrap("<code></code>");
    }
    
    private static void enlargeFontTags(Document doc) {
        ElementList elementList = doc.p0("font[size]");
        for (int i = 0; i < elementList.size(); i++) {
            Element fontTag = elementList.get(i);
            String sizeAttr = fontTag.i("size");

            String htmlTag = fontSizeToHtml(sizeAttr);
            if (htmlTag != null) {
                // Sizes 3 and any value outside 1, 2 and 4 to 7 are left as they are.
                fontTag.w0(htmlTag);
            }
        }
    }

    private static void styleStatusTags(Document doc) {
        doc.p0("i.pstatus").wrap("<small><small><font color='#888888'></font></small></small>");
    }
    
    private static String absolutizeLinks(String content) {
    	StringBuilder sb = new StringBuilder(content);
    	
    	// The leading quote limits rewriting to attribute values that start with the bare file
    	// name; hrefs already holding a path are untouched.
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
    
    private static String fontSizeToHtml(String sizeAttr) {
        // 4 to 7 map to one to four big levels; 2 and 1 map to one and two small levels; others
        // give null.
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

    private static void replaceLinkPrefix(StringBuilder sb, String linkPrefix, String replacement) {
        int start = 0;
        while (start < sb.length() && start != -1) {
        	start = sb.indexOf(linkPrefix, start);
            if (start > 0) {
                int end = start + linkPrefix.length();
                sb.replace(start, end, replacement);
                // Scanning resumes past the inserted text, which does not contain the prefix, so
                // nothing is rewritten twice.
                start +=  replacement.length();
            }
        }
    }

    public static String getThreadTitle(Document doc) {
        // With no breadcrumb the text is empty, the split yields one empty string, and the title
        // is "".
        String[] parts = doc.p0("div#nav").text().split(" » ");
        return parts[parts.length - 1].trim();
    }
}
