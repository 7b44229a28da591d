/*
 * A stand-in for the forum server, for tests and the start (not part of the app): the forum's data,
 * kept in memory and seeded from seed.txt (read by ForumData.load), and the BBCode-to-HTML step the
 * forum applies to posts and private messages. ForumServer serves it as the forum's pages.
 */
package stubs.forum;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ForumData {
    /** The forum prints times as "2024-3-1 09:05". */
    public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-M-d HH:mm");
    /** The "edited by" line the forum puts at the top of an edited post. */
    public static final String EDITED = "(?s)\\[i=s\\].*?\\[/i\\]\\s*";
    private static final DateTimeFormatter SEED_TIME = DateTimeFormatter.ofPattern("yyyy-M-d H:mm");

    public static class User { public int uid; public String name, password, group, regdate; }
    public static class Forum {
        public int fid, gid, parent; public String name, description;
        public final Map<Integer, String> types = new LinkedHashMap<>();
    }
    public static class Topic { public int tid, fid, typeid, author, views; public String subject; public boolean sticky, locked; }
    public static class Post {
        public int pid, tid, author; public LocalDateTime time; public String message;
    }
    public static class Pm { public int id, from, to; public LocalDateTime time; public boolean isNew; public String message; }
    /** type is reply, quote or thread; pid is the post that caused it, quotedPid the user's own post. */
    public static class Notice { public int uid, pid, quotedPid; public String type; public boolean isNew; }
    public static class Smiley { public int id; public String code, file; }
    public static class Report { public int uid, pid; public String reason; }

    public final Map<Integer, User> users = new LinkedHashMap<>();
    /** gid to name */
    public final Map<Integer, String> groups = new LinkedHashMap<>();
    public final Map<Integer, Forum> forums = new LinkedHashMap<>();
    public final Map<Integer, Topic> threads = new LinkedHashMap<>();
    public final List<Post> posts = new ArrayList<>();
    public final List<Pm> pms = new ArrayList<>();
    public final List<Notice> notices = new ArrayList<>();
    public final List<Smiley> smilies = new ArrayList<>();
    public final Map<Integer, Set<Integer>> attention = new LinkedHashMap<>();
    public final List<Report> reports = new ArrayList<>();

    /**
     * Reads stubs/forum/stubs/forum/seed.txt under the working directory (the project folder when
     * tests run): one record a line, fields split by "|"; "#" starts a comment; "\n" in a text is a line break.
     */
    public static ForumData load() {
        // The data is read once from a text file and kept only in memory, so every change is lost
        // when the process ends; the forum stores its data lasting across restarts.
        try (BufferedReader in = Files.newBufferedReader(Path.of("stubs/forum/stubs/forum/seed.txt"))) {
            return read(in);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the forum seed", e);
        }
    }

    private static ForumData read(BufferedReader in) throws IOException {
        ForumData d = new ForumData();
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            for (int i = 0; i < f.length; i++) {
                f[i] = f[i].trim().replace("\\n", "\n");
            }
            switch (f[0]) {
                case "user" -> {
                    User u = new User();
                    u.uid = num(f[1]); u.name = f[2]; u.password = f[3]; u.group = f[4]; u.regdate = f[5];
                    d.users.put(u.uid, u);
                }
                case "group" -> d.groups.put(num(f[1]), f[2]);
                case "forum" -> {
                    Forum fo = new Forum();
                    fo.fid = num(f[1]); fo.gid = num(f[2]); fo.parent = num(f[3]); fo.name = f[4]; fo.description = f[5];
                    d.forums.put(fo.fid, fo);
                }
                case "type" -> d.forums.get(num(f[1])).types.put(num(f[2]), f[3]);
                case "thread" -> {
                    Topic t = new Topic();
                    t.tid = num(f[1]); t.fid = num(f[2]); t.typeid = num(f[3]); t.author = num(f[4]); t.subject = f[5];
                    t.sticky = f[6].contains("sticky"); t.locked = f[6].contains("locked"); t.views = num(f[7]);
                    d.threads.put(t.tid, t);
                }
                case "post" -> {
                    Post p = new Post();
                    p.pid = num(f[1]); p.tid = num(f[2]); p.author = num(f[3]); p.time = time(f[4]); p.message = f[5];
                    d.posts.add(p);
                }
                case "pm" -> {
                    Pm pm = new Pm();
                    pm.id = d.pms.size() + 1; pm.from = num(f[1]); pm.to = num(f[2]); pm.time = time(f[3]);
                    pm.isNew = f[4].equals("1"); pm.message = f[5];
                    d.pms.add(pm);
                }
                case "notice" -> {
                    Notice n = new Notice();
                    n.uid = num(f[1]); n.type = f[2]; n.pid = num(f[3]); n.quotedPid = num(f[4]); n.isNew = f[5].equals("1");
                    d.notices.add(n);
                }
                case "smiley" -> {
                    Smiley sm = new Smiley();
                    sm.id = num(f[1]); sm.code = f[2]; sm.file = f[3];
                    d.smilies.add(sm);
                }
                case "attention" -> d.attentionOf(num(f[1])).add(num(f[2]));
                default -> throw new IOException("Unknown seed record: " + line);
            }
        }
        return d;
    }

    private static int num(String s) {
        return s.isEmpty() ? 0 : Integer.parseInt(s);
    }

    private static LocalDateTime time(String s) {
        return LocalDateTime.parse(s, SEED_TIME);
    }

    public Set<Integer> attentionOf(int uid) {
        return attention.computeIfAbsent(uid, k -> new LinkedHashSet<>());
    }

    public User userNamed(String name) {
        for (User u : users.values()) {
            if (u.name.equalsIgnoreCase(name.trim())) {
                return u;
            }
        }
        return null;
    }

    public Post post(int pid) {
        for (Post p : posts) {
            if (p.pid == pid) {
                return p;
            }
        }
        return null;
    }

    /** The thread's posts in floor order. */
    public List<Post> postsOf(int tid) {
        List<Post> list = new ArrayList<>();
        for (Post p : posts) {
            if (p.tid == tid) {
                list.add(p);
            }
        }
        return list;
    }

    public Post firstPost(int tid) {
        return postsOf(tid).get(0);
    }

    public Post lastPost(int tid) {
        List<Post> list = postsOf(tid);
        return list.get(list.size() - 1);
    }

    public Post addPost(int tid, int author, String message) {
        Post p = new Post();
        p.pid = 1;
        for (Post o : posts) {
            p.pid = Math.max(p.pid, o.pid + 1);
        }
        p.tid = tid; p.author = author; p.time = now(); p.message = message;
        posts.add(p);
        return p;
    }

    /** The forum prints Hong Kong time. */
    public static LocalDateTime now() {
        return LocalDateTime.now(ZoneId.of("Asia/Hong_Kong")).withSecond(0).withNano(0);
    }

    public void addNotice(int uid, String type, int pid, int quotedPid) {
        Notice n = new Notice();
        n.uid = uid; n.type = type; n.pid = pid; n.quotedPid = quotedPid; n.isNew = true;
        notices.add(n);
    }

    public static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static final String QUOTE = "(?s)\\[quote\\]((?:(?!\\[quote\\]).)*?)\\[/quote\\]";

    /** BBCode as the forum renders it. Image paths are relative to the forum, attachments absolute to base. */
    public String toHtml(String bbcode, String base) {
        String s = escape(bbcode);
        for (String before = null; !s.equals(before); ) {
            before = s;
            s = s.replaceAll(QUOTE, "<div class=\"quote\"><h5>引用:</h5><blockquote>$1</blockquote></div>");
        }
        // Only quote, url, img, attach, i=s, b, i, u, size and color are turned into HTML; other
        // codes the forum renders, such as [code] and [list], stay as literal text here.
        s = s.replaceAll("\\[url=([^\\]\\s]+)\\](.*?)\\[/url\\]", "<a href=\"$1\" target=\"_blank\">$2</a>")
                .replaceAll("\\[url\\]([^\\[\\s]+)\\[/url\\]", "<a href=\"$1\" target=\"_blank\">$1</a>")
                .replaceAll("\\[img\\]([^\\[\\s]+)\\[/img\\]", "<img src=\"$1\" border=\"0\" alt=\"\" />")
                .replaceAll("\\[attach\\]([\\w.]+)\\[/attach\\]", "<img src=\"images/common/none.gif\" file=\""
                        + base + "attachments/$1\" width=\"160\" height=\"120\" alt=\"$1\" />")
                .replaceAll("\\[i=s\\](.*?)\\[/i\\]", "<i class=\"pstatus\">$1</i>")
                .replaceAll("\\[(/?)([biu])\\]", "<$1$2>")
                .replaceAll("\\[size=(\\d)\\]", "<font size=\"$1\">")
                .replaceAll("\\[color=([#\\w]+)\\]", "<font color=\"$1\">")
                .replaceAll("\\[/(size|color)\\]", "</font>");
        for (Smiley smiley : smilies) {
            s = s.replace(escape(smiley.code), "<img src=\"images/smilies/default/" + smiley.file
                    + "\" smilieid=\"" + smiley.id + "\" border=\"0\" alt=\"\" />");
        }
        return s.replace("\n", "<br />\n");
    }

    /** Plain text of a message without quotes or codes, cut to max characters. */
    public static String excerpt(String bbcode, int max) {
        String s = bbcode.replaceAll(EDITED, "");
        for (String before = null; !s.equals(before); ) {
            before = s;
            s = s.replaceAll(QUOTE, "");
        }
        s = s.replaceAll("\\[(attach|img)\\][^\\[]*\\[/\\1\\]|\\[[^\\]]*\\]", "").trim();
        return s.length() > max ? s.substring(0, max) + " ..." : s;
    }
}
