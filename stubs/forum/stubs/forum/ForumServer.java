/*
 * A stand-in for the forum server (the Discuz!-style forum at https://www.hkepc.com/forum/), for
 * tests and the start; not part of the app. A small HTTP server on 127.0.0.1 that serves under
 * /forum/ every page and action the app requests, from the in-memory ForumData seeded by seed.txt,
 * with the markup the app's parsers select. A login keeps a session cookie (cdb_sid); posts, private
 * messages, attention and reports change the data, so the next fetch shows them.
 *
 *   ForumServer server = new ForumServer();
 *   String base = server.start();   // "http://127.0.0.1:<port>/forum/"
 *   server.stop();
 */
package stubs.forum;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import stubs.forum.ForumData.Forum;
import stubs.forum.ForumData.Notice;
import stubs.forum.ForumData.Pm;
import stubs.forum.ForumData.Post;
import stubs.forum.ForumData.Topic;
import stubs.forum.ForumData.User;

public class ForumServer {
    public static final int THREADS_PER_PAGE = 5, POSTS_PER_PAGE = 4, ITEMS_PER_PAGE = 10;
    private static final DateTimeFormatter TIME = ForumData.TIME, DAY = DateTimeFormatter.ofPattern("yyyy-M-d");
    private static final String NOT_LOGGED_IN = "對不起，您還未登錄，無法進行此操作。";
    private static final String BAD_FORMHASH = "您的請求來路不正確或表單驗證串不符，無法提交。";
    private static final String NO_POST = "指定的主題或帖子不存在，請返回。";

    private final ForumData data;
    /**
     * Sessions stay until a login replaces them and never expire, where the forum drops sessions
     * that sit idle.
     */
    private final Map<String, Session> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private String base;

    static class Session { String sid, formhash; int uid, failures; }

    /** One request: its script under /forum/, its GET and POST parameters, its session and reply. */
    class Request {
        final String script;
        final boolean post;
        final Map<String, String> params = new HashMap<>();
        Session session;
        int status = 200;
        String type = "text/html; charset=utf-8", location, cookie;

        Request(HttpExchange ex) throws IOException {
            script = ex.getRequestURI().getPath().substring("/forum/".length());
            post = "POST".equals(ex.getRequestMethod());
            parse(ex.getRequestURI().getRawQuery());
            if (post) {
                parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
            String cookies = ex.getRequestHeaders().getFirst("Cookie");
            for (String c : cookies == null ? new String[0] : cookies.split(";\\s*")) {
                session = c.startsWith("cdb_sid=") ? sessions.get(c.substring(8)) : session;
            }
            if (session == null) {
                newSession(this, 0);
            }
        }

        private void parse(String query) {
            for (String pair : query == null ? new String[0] : query.split("&")) {
                int i = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    params.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
                }
            }
        }

        String get(String key) {
            return params.getOrDefault(key, "");
        }

        int num(String key) {
            try {
                return Integer.parseInt(get(key).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        User user() {
            return data.users.get(session.uid);
        }

        boolean formhashOk() {
            return get("formhash").equals(session.formhash);
        }
    }

    public ForumServer() {
        data = ForumData.load();
    }

    /** The live data, e.g. for a test to look at a report the app sent; synchronize on it while reading. */
    public ForumData getData() {
        return data;
    }

    /** Starts on an ephemeral port and returns the base URL, e.g. "http://127.0.0.1:40123/forum/". */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/forum/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "forum-stub");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/forum/";
        return base;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body;
            Request r;
            synchronized (data) {
                r = new Request(ex);
                body = route(r);
            }
            ex.getResponseHeaders().set("Content-Type", r.type);
            if (r.cookie != null) {
                ex.getResponseHeaders().add("Set-Cookie", r.cookie);
            }
            if (r.location != null) {
                ex.getResponseHeaders().set("Location", r.location);
            }
            ex.sendResponseHeaders(r.status, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private byte[] route(Request r) {
        // Every path ending in an image extension gets the same bytes labelled image/png, even
        // .gif and .jpg; the forum serves each file with its own content and type.
        if (r.script.matches(".+\\.(png|gif|jpg|jpeg)")) {
            r.type = "image/png";
            return IMAGE;
        }
        String html = switch (r.script) {
            case "", "index.php" -> index(r);
            case "forumdisplay.php" -> forumDisplay(r);
            case "viewthread.php" -> viewThread(r);
            case "redirect.php" -> redirect(r);
            case "post.php" -> post(r);
            case "pm.php" -> pm(r);
            case "space.php" -> space(r);
            case "my.php" -> my(r);
            case "notice.php" -> notices(r);
            case "search.php" -> search(r);
            case "logging.php" -> logging(r);
            case "misc.php" -> "report".equals(r.get("action")) ? report(r) : notFound(r);
            case "forumdata/cache/smilies_var.js" -> smilies(r);
            // Scripts not listed here, such as register.php that the guest menu links to, get a
            // 404 here, where the forum serves a page for them.
            default -> notFound(r);
        };
        return html.getBytes(StandardCharsets.UTF_8);
    }

    private void newSession(Request r, int uid) {
        if (r.session != null) {
            sessions.remove(r.session.sid);
        }
        Session s = new Session();
        s.sid = hex(8);
        s.formhash = hex(4);
        s.uid = uid;
        sessions.put(s.sid, s);
        r.session = s;
        r.cookie = "cdb_sid=" + s.sid + "; path=/";
    }

    private String hex(int bytes) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            b.append(String.format("%02x", random.nextInt(256)));
        }
        return b.toString();
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        return ForumData.escape(s);
    }

    private static String a(String href, String text) {
        return "<a href='" + href + "'>" + text + "</a>";
    }

    /** A guest (uid 0) has no profile, so the name has no link. */
    private String user(int uid) {
        return uid == 0 ? "遊客" : a("space.php?uid=" + uid, esc(data.users.get(uid).name));
    }

    private String avatar(int uid) {
        return "<img src='" + base + "images/avatars/" + uid + ".png' alt='' />";
    }

    private static String forum(Forum f) {
        return a("forumdisplay.php?fid=" + f.fid, esc(f.name));
    }

    private static int pageCount(int items, int perPage) {
        return Math.max(1, (items + perPage - 1) / perPage);
    }

    private static <T> List<T> slice(List<T> list, int page, int perPage) {
        return list.subList(Math.min(list.size(), (page - 1) * perPage), Math.min(list.size(), page * perPage));
    }

    /** A list page of table rows or list items: the page parameter picks the slice, div.pages links the others. */
    private <T> String listPage(Request r, String title, List<T> list, int perPage, String url, java.util.function.Function<List<T>, String> rows) {
        int count = pageCount(list.size(), perPage), page = Math.min(Math.max(1, r.num("page")), count);
        return page(r, title, " &raquo; " + title, rows.apply(slice(list, page, perPage)) + pages(url, page, count));
    }

    private String page(Request r, String title, String nav, String body) {
        User u = r.user();
        String menu = "<div id='umenu'><a href='logging.php?action=login'>登錄</a><a href='register.php' class='notabs'>註冊</a></div>\n";
        if (u != null) {
            int pms = 0, notices = 0;
            for (Pm pm : data.pms) {
                pms += pm.to == u.uid && pm.isNew ? 1 : 0;
            }
            for (Notice n : data.notices) {
                notices += n.uid == u.uid && n.isNew ? 1 : 0;
            }
            menu = "<div id='umenu'><cite>" + user(u.uid) + "</cite><span class='pipe'>|</span><a id='myprompt' href='notice.php'>提醒</a>"
                    + a("pm.php", "短消息") + a("my.php", "我的") + a("logging.php?action=logout&amp;formhash=" + r.session.formhash, "退出")
                    + "</div>\n<div id='myprompt_menu' class='promptmenu' style='display: none'><div class='promptcontent'><ul class='s_clear'>"
                    + prompt("prompt_pm", "pm.php?filter=newpm", "私人消息", pms) + prompt("prompt_threads", "notice.php", "帖子", notices)
                    + "</ul></div></div>\n";
        }
        return "<!DOCTYPE html>\n<html><head><meta charset='utf-8' /><title>" + esc(title) + " - HKEPC</title></head>\n"
                + "<body><div id='wrap'><div id='header'><h2>" + a("index.php", "HKEPC") + "</h2>\n" + menu + "</div>\n"
                + (nav == null ? "" : "<div id='nav'>" + a("index.php", "HKEPC") + nav + "</div>\n") + body + "\n</div></body></html>\n";
    }

    /** A prompt hidden by a style attribute when there is nothing new. */
    private static String prompt(String id, String href, String label, int count) {
        return "<li" + (count == 0 ? " style='display: none'" : "") + "><a id='" + id + "' href='" + href + "'>" + label + " (<em>" + count + "</em>)</a></li>";
    }

    /** The forum's message page: an error in div.alert_error, a success in div.alert_right. */
    private String message(Request r, boolean error, String text) {
        return page(r, "提示信息", " &raquo; 提示信息", "<div class='" + (error ? "alert_error" : "alert_right") + "'><p>" + text + "</p></div>");
    }

    private String notFound(Request r) {
        r.status = 404;
        return "<html><head><title>404 Not Found</title></head><body><h1>Not Found</h1></body></html>";
    }

    /**
     * Every page number gets a link, however many pages there are; the forum's page bar shows a
     * window of numbers around the current page instead.
     */
    private static String pages(String url, int page, int count) {
        if (count == 1) {
            return "";
        }
        String link = "<a href='" + url + (url.contains("?") ? "&amp;" : "?") + "page=";
        StringBuilder b = new StringBuilder("<div class='pages'>");
        b.append(page > 1 ? link + (page - 1) + "' class='prev'>&lsaquo;&lsaquo;</a>" : "");
        for (int i = 1; i <= count; i++) {
            b.append(i == page ? "<strong>" + i + "</strong>" : link + i + "'>" + i + "</a>");
        }
        return b.append(page < count ? link + (page + 1) + "' class='next'>下一頁</a>" : "").append("</div>").toString();
    }

    private String index(Request r) {
        StringBuilder b = new StringBuilder("<div id='forumlist'>\n");
        for (Map.Entry<Integer, String> g : data.groups.entrySet()) {
            b.append("<div class='group'><h3>").append(a("index.php?gid=" + g.getKey(), esc(g.getValue()))).append("</h3></div>\n");
            for (Forum f : data.forums.values()) {
                if (f.gid == g.getKey() && f.parent == 0) {
                    b.append("<div class='forum'><a class='icon' href='forumdisplay.php?fid=").append(f.fid).append("'><img src='images/forum/forum_")
                            .append(f.fid).append(".png' alt='' /></a><div class='forumInfo'><p>").append(forum(f)).append("</p><p class='desc'>")
                            .append(esc(f.description)).append("</p></div></div>\n");
                }
            }
        }
        return page(r, "首頁", null, b.append("</div>").toString());
    }

    /** The forum jump menu: one dl a group, sub forums as li.sub after their parent. */
    private String jumpMenu() {
        StringBuilder b = new StringBuilder("<div id='fjump_menu' class='popupmenu_popup' style='display: none'>");
        for (Map.Entry<Integer, String> g : data.groups.entrySet()) {
            b.append("<dl><dt>").append(a("index.php?gid=" + g.getKey(), esc(g.getValue()))).append("</dt><dd><ul>");
            for (Forum f : data.forums.values()) {
                if (f.gid == g.getKey() && f.parent == 0) {
                    b.append("<li>").append(forum(f)).append("</li>");
                    for (Forum sub : data.forums.values()) {
                        b.append(sub.parent == f.fid ? "<li class='sub'>" + forum(sub) + "</li>" : "");
                    }
                }
            }
            b.append("</ul></dd></dl>");
        }
        return b.append("</div>\n").toString();
    }

    /** Threads of fid, sticky first, by last post (or orderby=dateline), filter=type&typeid=..; the types in div.threadtype. */
    private String forumDisplay(Request r) {
        Forum f = data.forums.get(r.num("fid"));
        if (f == null) {
            return message(r, true, "指定的版塊不存在，請返回。");
        }
        int typeid = "type".equals(r.get("filter")) ? r.num("typeid") : 0;
        boolean byDateline = "dateline".equals(r.get("orderby"));
        List<Topic> list = new ArrayList<>();
        for (Topic t : data.threads.values()) {
            if (t.fid == f.fid && (typeid == 0 || t.typeid == typeid)) {
                list.add(t);
            }
        }
        list.sort(Comparator.comparing((Topic t) -> !t.sticky).thenComparing(t -> postTime(t, byDateline), Comparator.reverseOrder()));
        String url = "forumdisplay.php?fid=" + f.fid + (typeid > 0 ? "&amp;filter=type&amp;typeid=" + typeid : "") + (byDateline ? "&amp;orderby=dateline" : "");
        int count = pageCount(list.size(), THREADS_PER_PAGE), page = Math.min(Math.max(1, r.num("page")), count);
        StringBuilder b = new StringBuilder("<div id='forumheader'><h1>" + esc(f.name) + "</h1><p>" + esc(f.description) + "</p></div>\n");
        if (!f.types.isEmpty()) {
            b.append("<div class='threadtype'><ul><li>").append(a("forumdisplay.php?fid=" + f.fid, "全部")).append("</li>");
            for (Map.Entry<Integer, String> type : f.types.entrySet()) {
                b.append("<li>").append(a("forumdisplay.php?fid=" + f.fid + "&amp;filter=type&amp;typeid=" + type.getKey(), esc(type.getValue()))).append("</li>");
            }
            b.append("</ul></div>\n");
        }
        b.append("<div class='pages_btns'>").append(pages(url, page, count)).append("<span class='postbtn' id='newspecial'>")
                .append(a("post.php?action=newthread&amp;fid=" + f.fid, "發新話題")).append("</span></div>\n")
                .append(threadTable(slice(list, page, THREADS_PER_PAGE), true, true)).append(jumpMenu());
        Forum parent = data.forums.get(f.parent);
        return page(r, f.name, (parent != null ? " &raquo; " + forum(parent) : "") + " &raquo; " + esc(f.name), b.toString());
    }

    private LocalDateTime postTime(Topic t, boolean first) {
        return (first ? data.firstPost(t.tid) : data.lastPost(t.tid)).time;
    }

    /**
     * Thread rows in table.datatable: th.subject (the thread link in span#thread_N comes first unless the
     * forum page adds the sticky pin and the type; span.threadpages follows it when pageLinks is set), td.forum off
     * the forum page, td.author, two td.nums (replies, views) and td.lastpost (time in em a, last poster in cite).
     * Sticky rows are tbody#stickthread_N.
     */
    private String threadTable(List<Topic> rows, boolean forumPage, boolean pageLinks) {
        StringBuilder b = new StringBuilder("<div id='threadlist' class='threadlist datalist'><table class='datatable' cellspacing='0' cellpadding='0'>\n")
                .append("<thead class='category'><tr><td>&nbsp;</td><th>標題</th><td>版塊</td><td>作者</td><td>回覆</td><td>查看</td><td>最後發表</td></tr></thead>\n");
        for (Topic t : rows) {
            List<Post> posts = data.postsOf(t.tid);
            Post last = posts.get(posts.size() - 1);
            String link = "viewthread.php?tid=" + t.tid + "&amp;extra=page%3D1", type = data.forums.get(t.fid).types.get(t.typeid);
            b.append("<tbody id='").append(forumPage && t.sticky ? "stickthread_" : "normalthread_").append(t.tid).append("'><tr><td class='folder'>")
                    .append(a(link, "<img src='images/default/folder_" + (t.locked ? "lock" : "common") + ".gif' alt='' />"))
                    .append("</td><th class='subject ").append(t.locked ? "lock" : "common").append("'>")
                    .append(forumPage && t.sticky ? "<label><img src='images/default/pin_1.gif' alt='本版置頂' /></label> " : "")
                    .append(forumPage && type != null ? "<em>[" + a("forumdisplay.php?fid=" + t.fid + "&amp;filter=type&amp;typeid=" + t.typeid, esc(type)) + "]</em> " : "")
                    .append("<span id='thread_").append(t.tid).append("'>").append(a(link, esc(t.subject))).append("</span>");
            int pages = pageCount(posts.size(), POSTS_PER_PAGE);
            if (pageLinks && pages > 1) {
                b.append(" <span class='threadpages'>");
                for (int i = 1; i <= pages; i++) {
                    b.append(' ').append(a(link + "&amp;page=" + i, "" + i));
                }
                b.append("</span>");
            }
            b.append("</th>").append(forumPage ? "" : "<td class='forum'>" + forum(data.forums.get(t.fid)) + "</td>")
                    .append("<td class='author'><cite>").append(user(t.author)).append("</cite><em>").append(posts.get(0).time.format(DAY))
                    .append("</em></td><td class='nums'>").append(posts.size() - 1).append("</td><td class='nums'>").append(t.views)
                    .append("</td><td class='lastpost'><em>").append(a("redirect.php?tid=" + t.tid + "&amp;goto=lastpost#lastpost", last.time.format(TIME)))
                    .append("</em><cite>").append(user(last.author)).append("</cite></td></tr></tbody>\n");
        }
        return b.append("</table></div>\n").toString();
    }

    private String threadNav(Topic t, String last) {
        Forum f = data.forums.get(t.fid), parent = data.forums.get(f.parent);
        return (parent != null ? " &raquo; " + forum(parent) : "") + " &raquo; " + forum(f) + " &raquo; " + last;
    }

    /** The posts as table#pidN, #post_reply unless locked, div#nav ending with the subject. */
    private String viewThread(Request r) {
        Topic t = data.threads.get(r.num("tid"));
        if (t == null) {
            return message(r, true, NO_POST);
        }
        t.views++;
        List<Post> posts = data.postsOf(t.tid);
        int count = pageCount(posts.size(), POSTS_PER_PAGE), page = Math.min(Math.max(1, r.num("page")), count);
        StringBuilder b = new StringBuilder("<div class='pages_btns'>").append(pages("viewthread.php?tid=" + t.tid + "&amp;extra=page%3D1", page, count))
                .append(t.locked ? "" : "<span class='replybtn' id='post_reply'>" + a("post.php?action=reply&amp;fid=" + t.fid + "&amp;tid=" + t.tid, "回覆") + "</span>")
                .append("</div>\n<div id='postlist' class='mainbox viewthread'>\n");
        for (int i = (page - 1) * POSTS_PER_PAGE; i < Math.min(posts.size(), page * POSTS_PER_PAGE); i++) {
            Post p = posts.get(i);
            b.append("<div id='post_").append(p.pid).append("'><table id='pid").append(p.pid).append("' cellspacing='0' cellpadding='0'><tr><td class='postauthor'>")
                    .append("<div class='postinfo'>").append(user(p.author)).append("</div><div class='avatar'>").append(avatar(p.author)).append("</div><p>")
                    .append(p.author == 0 ? "" : esc(data.users.get(p.author).group)).append("</p></td><td class='postcontent'><div class='postinfo'><strong><a id='postnum")
                    .append(p.pid).append("' href='javascript:;'><em>").append(i + 1).append("</em><sup>#</sup></a></strong><div class='posterinfo'>")
                    .append("<div class='authorinfo'><em id='authorposton").append(p.pid).append("'>發表於 ").append(p.time.format(TIME))
                    .append("</em></div></div></div><div class='defaultpost'><div class='postmessage").append(i == 0 ? " firstpost" : "")
                    .append("'><div class='t_msgfont' id='postmessage_").append(p.pid).append("'>").append(data.toHtml(p.message, base))
                    .append("</div></div></div></td></tr></table></div>\n");
        }
        return page(r, t.subject, threadNav(t, esc(t.subject)), b.append("</div>").toString());
    }

    /** goto=findpost&pid=..&ptid=..: 302 to the thread page holding the post. */
    private String redirect(Request r) {
        // Only the findpost form is handled: goto=lastpost, which the thread rows link to, gets
        // the not-found message here, where the forum redirects to the thread's last post.
        Post p = data.post(r.num("pid"));
        if (p == null || p.tid != r.num("ptid")) {
            return message(r, true, NO_POST);
        }
        int index = data.postsOf(p.tid).indexOf(p);
        r.status = 302;
        r.location = base + "viewthread.php?tid=" + p.tid + "&page=" + (index / POSTS_PER_PAGE + 1) + "#pid" + p.pid;
        return "";
    }

    /** action=newthread (fid), reply (tid, repquote), edit (tid, pid): the form on GET, the post on POST. */
    private String post(Request r) {
        User u = r.user();
        String action = r.get("action");
        Topic t = data.threads.get(r.num("tid"));
        Forum f = data.forums.get(action.equals("newthread") ? r.num("fid") : t != null ? t.fid : 0);
        Post p = data.post(r.num("pid"));
        if (u == null || !action.matches("newthread|reply|edit")) {
            return message(r, true, u == null ? NOT_LOGGED_IN : "未定義操作，請返回。");
        }
        if (f == null || !action.equals("newthread") && t == null || action.equals("edit") && (p == null || p.tid != t.tid)) {
            return message(r, true, NO_POST);
        }
        if (action.equals("reply") && t.locked || action.equals("edit") && p.author != u.uid) {
            return message(r, true, action.equals("reply") ? "對不起，本主題已關閉，您無法回覆。" : "對不起，您無權編輯這個帖子。");
        }
        boolean first = action.equals("newthread") || action.equals("edit") && data.firstPost(t.tid) == p;
        if (!r.post) {
            return postForm(r, action, f, t, p, first);
        }
        String subject = r.get("subject").trim(), message = r.get("message");
        int typeid = f.types.containsKey(r.num("typeid")) ? r.num("typeid") : 0;
        // Only the formhash and the empty fields are checked here; the forum can also refuse a
        // post sent too soon after the previous one.
        if (!r.formhashOk() || message.isBlank() || first && subject.isEmpty()) {
            return message(r, true, !r.formhashOk() ? BAD_FORMHASH : "對不起，您沒有輸入標題或內容，請返回填寫。");
        }
        if (action.equals("newthread")) {
            t = new Topic();
            t.tid = data.threads.keySet().stream().max(Integer::compare).orElse(0) + 1;
            t.fid = f.fid;
            t.typeid = typeid;
            t.author = u.uid;
            t.subject = subject;
            data.threads.put(t.tid, t);
            data.addPost(t.tid, u.uid, message);
            return message(r, false, "非常感謝，您的帖子已經發布，現在將轉入主題頁。 " + a("viewthread.php?tid=" + t.tid, esc(subject)));
        }
        if (action.equals("edit")) {
            t.subject = first ? subject : t.subject;
            t.typeid = first && r.params.containsKey("typeid") ? typeid : t.typeid;
            p.message = "[i=s] 本帖最後由 " + u.name + " 於 " + ForumData.now().format(TIME) + " 編輯 [/i]\n\n" + message.replaceAll(ForumData.EDITED, "");
            return message(r, false, "帖子編輯成功，現在將轉入主題頁。");
        }
        Post reply = data.addPost(t.tid, u.uid, message);
        // Notices go to the quoted author, the thread author, then the users following the thread.
        Set<Integer> told = new HashSet<>(List.of(u.uid));
        Post quoted = data.post(r.num("repquote"));
        if (quoted != null && quoted.tid == t.tid && told.add(quoted.author)) {
            data.addNotice(quoted.author, "quote", reply.pid, quoted.pid);
        }
        if (told.add(t.author)) {
            data.addNotice(t.author, "reply", reply.pid, data.firstPost(t.tid).pid);
        }
        for (Map.Entry<Integer, Set<Integer>> e : data.attention.entrySet()) {
            if (e.getValue().contains(t.tid) && told.add(e.getKey())) {
                data.addNotice(e.getKey(), "thread", reply.pid, 0);
            }
        }
        return message(r, false, "非常感謝，您的回覆已經發布，現在將轉入主題頁。");
    }

    /** The post form: select#typeid, #subject, textarea#e_textarea (the quote or the post to edit), the notice fields. */
    private String postForm(Request r, String action, Forum f, Topic t, Post p, boolean first) {
        String text = action.equals("edit") ? p.message.replaceAll(ForumData.EDITED, "") : "", noticeAuthor = "", trimmed = "";
        Post q = data.post(r.num("repquote"));
        if (action.equals("reply") && q != null && q.tid == t.tid) {
            trimmed = ForumData.excerpt(q.message, 200);
            text = "[quote]原帖由 [i]" + data.users.get(q.author).name + "[/i] 於 " + q.time.format(TIME) + " 發表\n" + trimmed + "[/quote]";
            noticeAuthor = "q|" + q.author;
        }
        StringBuilder b = new StringBuilder("<form method='post' id='postform' action='post.php?action=" + action + "&amp;fid=" + f.fid
                + (t != null ? "&amp;tid=" + t.tid : "") + (p != null ? "&amp;pid=" + p.pid : "") + "'>\n<input type='hidden' name='formhash' value='"
                + r.session.formhash + "' /><input type='hidden' name='noticeauthor' value='" + noticeAuthor + "' /><input type='hidden' name='noticeauthormsg' value='"
                + esc(trimmed) + "' /><input type='hidden' name='noticetrimstr' value='" + esc(text) + "' />\n");
        if (first && !f.types.isEmpty()) {
            b.append("<select name='typeid' id='typeid'>");
            for (Map.Entry<Integer, String> type : f.types.entrySet()) {
                b.append("<option value='").append(type.getKey()).append(t != null && t.typeid == type.getKey() ? "' selected='selected'>" : "'>")
                        .append(esc(type.getValue())).append("</option>");
            }
            b.append("</select>\n");
        }
        b.append("<input type='text' name='subject' id='subject' value='")
                .append(first && t != null ? esc(t.subject) : "").append("' />\n<div id='outer_wrap'><textarea name='message' id='e_textarea' rows='15'>")
                .append(esc(text)).append("</textarea>\n<script type='text/javascript'>var allowpostattach = 0; var isfirstpost = ").append(first ? 1 : 0)
                .append(";</script></div>\n<button type='submit' id='postsubmit' value='true'>發表帖子</button></form>");
        String title = action.equals("newthread") ? "發新話題" : action.equals("reply") ? "發表回覆" : "編輯帖子";
        return page(r, title, t != null ? threadNav(t, title) : " &raquo; " + forum(f) + " &raquo; " + title, b.toString());
    }

    /** pm.php: the list (one row a correspondent, latest message first), uid=..: the conversation, action=send (POST). */
    private String pm(Request r) {
        User u = r.user(), other = data.users.get(r.num("uid"));
        if (u == null) {
            return message(r, true, NOT_LOGGED_IN);
        }
        if ("send".equals(r.get("action"))) {
            return sendPm(r, u, other);
        }
        if (other != null) {
            // Oldest first; reading the conversation marks the messages from the other user read.
            StringBuilder b = new StringBuilder("<ul class='pm_list' id='pm_list'>\n");
            for (Pm pm : data.pms) {
                if (pm.from == u.uid && pm.to == other.uid || pm.from == other.uid && pm.to == u.uid) {
                    b.append(pmItem(pm.from, pm, pm.isNew && pm.to == u.uid, false));
                    pm.isNew &= pm.to != u.uid;
                }
            }
            String title = "與 " + esc(other.name) + " 的對話";
            return page(r, title, " &raquo; " + a("pm.php", "短消息") + " &raquo; " + title, b.append("</ul>").toString());
        }
        Map<Integer, Pm> latest = new LinkedHashMap<>();
        Set<Integer> unread = new HashSet<>();
        for (Pm pm : data.pms) {
            int who = pm.from == u.uid ? pm.to : pm.from;
            if ((pm.from == u.uid || pm.to == u.uid) && (!latest.containsKey(who) || !pm.time.isBefore(latest.get(who).time))) {
                latest.put(who, pm);
            }
            if (pm.to == u.uid && pm.isNew) {
                unread.add(who);
            }
        }
        List<Pm> list = new ArrayList<>(latest.values());
        list.sort(Comparator.comparing((Pm pm) -> pm.time).reversed());
        return listPage(r, "短消息", list, ITEMS_PER_PAGE, "pm.php?filter=privatepm", rows -> {
            StringBuilder b = new StringBuilder("<ul class='pm_list'>\n");
            for (Pm pm : rows) {
                int who = pm.from == u.uid ? pm.to : pm.from;
                b.append(pmItem(who, pm, unread.contains(who), true));
            }
            return b.append("</ul>\n").toString();
        });
    }

    /** One li of ul.pm_list: a.avatar img, p.cite (cite a: the user; em: the time; img NEW), div.summary, p.more a. */
    private String pmItem(int who, Pm pm, boolean isNew, boolean more) {
        return "<li class='s_clear' id='pm_" + pm.id + "'><a href='space.php?uid=" + who + "' class='avatar'>" + avatar(who) + "</a><p class='cite'><cite>"
                + user(who) + "</cite> <em>" + pm.time.format(TIME) + "</em>" + (isNew ? " <img src='images/default/notice_newpm.gif' alt='NEW' />" : "")
                + "</p><div class='summary'>" + data.toHtml(pm.message, base) + "</div>"
                + (more ? "<p class='more'>" + a("pm.php?uid=" + who + "&amp;filter=privatepm&amp;daterange=5", "查看對話") + "</p>" : "") + "</li>\n";
    }

    /** To uid (a reply) or to the names in msgto (comma separated). */
    private String sendPm(Request r, User u, User other) {
        List<User> to = new ArrayList<>();
        for (String name : r.get("msgto").split(",")) {
            User x = data.userNamed(name);
            if (!name.isBlank() && x == null) {
                return message(r, true, "收件人 " + esc(name.trim()) + " 不存在，請返回。");
            }
            if (x != null) {
                to.add(x);
            }
        }
        if (other != null) {
            to.add(other);
        }
        if (!r.formhashOk() || to.isEmpty() || r.get("message").isBlank()) {
            return message(r, true, !r.formhashOk() ? BAD_FORMHASH : to.isEmpty() ? "對不起，您沒有指定收件人。" : "對不起，您沒有輸入短消息內容。");
        }
        for (User x : to) {
            Pm pm = new Pm();
            pm.id = data.pms.size() + 1;
            pm.from = u.uid;
            pm.to = x.uid;
            pm.time = ForumData.now();
            pm.isNew = true;
            pm.message = r.get("message");
            data.pms.add(pm);
        }
        return message(r, false, "短消息已成功發送。");
    }

    /** The profile: div.avatar img, h1 (the name), div#profilecontent h3.blocktitle (the group), ul.commonlist li. */
    private String space(Request r) {
        User s = data.users.get(r.num("uid"));
        if (s == null) {
            return message(r, true, "指定的用戶不存在，請返回。");
        }
        return page(r, s.name, " &raquo; " + esc(s.name), "<div id='profilecontent'><div class='avatar'>" + avatar(s.uid) + "</div><h1>" + esc(s.name)
                + "</h1><h3 class='blocktitle'>" + esc(s.group) + "</h3><ul class='commonlist'><li>註冊日期: " + s.regdate + "</li></ul></div>");
    }

    /** my.php: item=attention (action=add/remove answered in XML, else the list, whose subjects have no page links) and item=threads. */
    private String my(Request r) {
        User u = r.user();
        boolean attention = "attention".equals(r.get("item"));
        if (u == null) {
            return r.params.containsKey("inajax") ? xml(r, NOT_LOGGED_IN) : message(r, true, NOT_LOGGED_IN);
        }
        if (attention && r.get("action").matches("add|remove")) {
            int tid = r.num("tid");
            if (!data.threads.containsKey(tid)) {
                return xml(r, "指定的主題不存在。");
            }
            if (r.get("action").equals("remove")) {
                data.attentionOf(u.uid).remove(tid);
                return xml(r, "已取消對此主題的關注。");
            }
            return xml(r, data.attentionOf(u.uid).add(tid) ? "指定主題已成功加入到關注列表中。" : "您正在關注這個主題<br />無需重複添加。");
        }
        List<Topic> list = new ArrayList<>();
        for (Topic t : data.threads.values()) {
            if (attention ? data.attentionOf(u.uid).contains(t.tid) : t.author == u.uid) {
                list.add(t);
            }
        }
        list.sort(Comparator.comparing((Topic t) -> data.lastPost(t.tid).time).reversed());
        return listPage(r, attention ? "我關注的主題" : "我的主題", list, ITEMS_PER_PAGE,
                attention ? "my.php?item=attention&amp;type=thread" : "my.php?item=threads", rows -> threadTable(rows, false, !attention));
    }

    private String xml(Request r, String text) {
        r.type = "text/xml; charset=utf-8";
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<root><![CDATA[" + text + "]]></root>";
    }

    /** The user's notices, newest first, in ul.feed li.s_clear div.f_(reply|quote|thread); showing them marks them read. */
    private String notices(Request r) {
        User u = r.user();
        if (u == null) {
            return message(r, true, NOT_LOGGED_IN);
        }
        List<Notice> list = new ArrayList<>();
        for (Notice n : data.notices) {
            if (n.uid == u.uid) {
                list.add(n);
            }
        }
        list.sort(Comparator.comparing((Notice n) -> data.post(n.pid).time).reversed());
        return listPage(r, "提醒", list, ITEMS_PER_PAGE, "notice.php", rows -> {
            StringBuilder b = new StringBuilder("<ul class='feed'>\n");
            for (Notice n : rows) {
                Post p = data.post(n.pid), own = data.post(n.quotedPid);
                Topic t = data.threads.get(p.tid);
                String time = p.time.format(TIME), excerpt = esc(ForumData.excerpt(p.message, 100));
                b.append("<li class='s_clear'><div class='f_").append(n.type).append("'><img class='f_").append(n.type).append("' src='images/notice/f_")
                        .append(n.type).append(".gif' alt='' /> ").append(user(p.author))
                        .append(n.type.equals("quote") ? " 引用了您的帖子 " : n.type.equals("reply") ? " 回覆了您的主題 " : " 回覆了您關注的主題 ")
                        .append(a("viewthread.php?tid=" + t.tid, esc(t.subject))).append(' ')
                        .append(a("redirect.php?goto=findpost&amp;pid=" + p.pid + "&amp;ptid=" + t.tid, "查看"))
                        .append(" <em><span title='").append(time).append("'>").append(time).append("</span></em>")
                        .append(n.isNew ? " <img src='images/default/notice_new.gif' alt='NEW' />" : "")
                        .append(own == null ? "<dfn>" + excerpt + "</dfn>" : "<dl class='summary'><dt>您的帖子:</dt><dd>" + esc(ForumData.excerpt(own.message, 100))
                                + "</dd><dt>" + esc(data.users.get(p.author).name) + " 說:</dt><dd>" + excerpt + "</dd></dl>")
                        .append("</div></li>\n");
                n.isNew = false;
            }
            return b.append("</ul>\n").toString();
        });
    }

    /** srchtxt in the titles (srchtype=title) or in the posts (fulltext); an empty one lists every thread. orderby=dateline or lastpost. */
    private String search(Request r) {
        String keyword = r.get("srchtxt").trim().toLowerCase();
        boolean fulltext = "fulltext".equals(r.get("srchtype")), byDateline = "dateline".equals(r.get("orderby"));
        List<Topic> list = new ArrayList<>();
        for (Topic t : data.threads.values()) {
            boolean found = t.subject.toLowerCase().contains(keyword);
            for (Post p : fulltext ? data.postsOf(t.tid) : List.<Post>of()) {
                found |= p.message.toLowerCase().contains(keyword);
            }
            if (found) {
                list.add(t);
            }
        }
        list.sort(Comparator.comparing((Topic t) -> postTime(t, byDateline), Comparator.reverseOrder()));
        return listPage(r, "搜索", list, ITEMS_PER_PAGE, "search.php?srchtxt=" + URLEncoder.encode(keyword, StandardCharsets.UTF_8) + "&amp;srchtype="
                + (fulltext ? "fulltext" : "title") + "&amp;orderby=" + (byDateline ? "dateline" : "lastpost") + "&amp;searchsubmit=yes", rows -> threadTable(rows, false, true));
    }

    /** action=login: the form on GET, the login on POST (username, password). */
    private String logging(Request r) {
        // Only action=login is served here; action=logout, which the user menu links to, gets a
        // 404, where the forum ends the session.
        if (!"login".equals(r.get("action"))) {
            return notFound(r);
        }
        if (!r.post) {
            return page(r, "登錄", " &raquo; 登錄", "<form method='post' name='login' id='loginform' action='logging.php?action=login&amp;loginsubmit=yes'>"
                    + "<input type='hidden' name='formhash' value='" + r.session.formhash + "' /><input type='text' id='username' name='username' />"
                    + "<input type='password' id='password' name='password' />"
                    + "<button type='submit' name='loginsubmit' value='true'>登錄</button></form>");
        }
        User u = data.userNamed(r.get("username"));
        if (u == null || !u.password.equals(r.get("password"))) {
            // A wrong password only lowers the count shown, down to 0, and the next try is still
            // checked; the forum refuses logins for a time once the tries are used up.
            return message(r, true, "登錄失敗，您還可以嘗試 " + Math.max(0, 4 - r.session.failures++) + " 次。");
        }
        newSession(r, u.uid);
        return message(r, false, "歡迎您回來，" + esc(u.name) + "。現在將轉入登錄前頁面。");
    }

    /** misc.php?action=report&pid=..: the form (formhash, pid) on GET, the report (reason) on POST. */
    private String report(Request r) {
        User u = r.user();
        Post p = data.post(r.num("pid"));
        if (u == null || p == null) {
            return message(r, true, u == null ? NOT_LOGGED_IN : NO_POST);
        }
        if (!r.post) {
            return page(r, "報告帖子", threadNav(data.threads.get(p.tid), "報告帖子"), "<form method='post' id='reportform' action='misc.php?action=report&amp;reportsubmit=yes'>"
                    + "<input type='hidden' name='formhash' value='" + r.session.formhash + "' /><input type='hidden' name='pid' value='" + p.pid
                    + "' /><textarea name='reason' id='reason'></textarea><button type='submit' name='reportsubmit' value='true'>報告</button></form>");
        }
        if (!r.formhashOk() || r.get("reason").isBlank()) {
            return message(r, true, !r.formhashOk() ? BAD_FORMHASH : "對不起，您沒有輸入報告的理由。");
        }
        ForumData.Report report = new ForumData.Report();
        report.uid = u.uid;
        report.pid = p.pid;
        report.reason = r.get("reason");
        data.reports.add(report);
        return message(r, false, "您的意見已經報告給版主和管理員，謝謝您的參與。");
    }

    /** forumdata/cache/smilies_var.js as the forum writes it. */
    private String smilies(Request r) {
        r.type = "application/javascript; charset=utf-8";
        StringBuilder b = new StringBuilder("var smilies_type = new Array();\nsmilies_type[1] = ['預設', 'default'];\nvar smilies_array = new Array();\n")
                .append("smilies_array[1] = new Array();\nsmilies_array[1][1] = [");
        for (ForumData.Smiley s : data.smilies) {
            b.append(b.charAt(b.length() - 1) == '[' ? "" : ", ").append("['").append(s.id).append("', '").append(s.code).append("','").append(s.file).append("','20','20','20']");
        }
        return b.append("];\n").toString();
    }

    /** Every image (forum icons, avatars, smilies, attachments) is one small framed PNG. */
    private static final byte[] IMAGE = java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2"
            + "AAAAHElEQVR42mNwIBEwAPGcIy+IRKMaRjUMtAaSAACF/+ww9aLSSAAAAABJRU5ErkJggg==");
}
