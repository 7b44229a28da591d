/*
 * Reads the logged-in user's menu from a fetched forum page and stores what it finds in the shared
 * EpcData. The first menu link gives the user id and name, and the last gives the logout form
 * hash. The prompt menu gives the thread and PM prompt flags and the prompt text. A null document,
 * or a page without a div#umenu containing links, leaves EpcData unchanged.
 */
package app.forum3;

import com.evnelio.epc.App;

import org.jsoup.select.Elements;
import app.model.EpcData;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class UserMenuParser {

    /**
     * Joins element texts with ", ": items "A" and "B" give "A, B", and no items give "".
     */
    private static String joinNames(Elements elements) {
        StringBuilder builder = new StringBuilder();
        for (Element e : elements) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(e.text());
        }

        return builder.toString();
    }

    /**
     * Parse for prompt menu
     */
    public static void parseUserMenu(Document doc) {
        if (doc == null) {
            return;
        }
        Elements userMenu = doc.select("div#umenu");
        if (userMenu.size() > 0) {
            Elements elements = userMenu.first().select("a");
            if (elements.size() > 0) {
                String linkHref = elements.first().attr("href");
                String linkText = elements.first().text();
                /* store user id and username */
                EpcData data = App.getEpcData();
                // Id and name are stored only when the first link matches; for example,
                // "space.php?uid=123" gives user id "123". Otherwise the earlier values stay.
                Matcher matcher = Pattern.compile("space.php\\?uid=(\\d+)").matcher(linkHref);
                if (matcher.find()) {
                    data.setUserId(matcher.group(1));
                    data.setUsername(linkText);
                }

                /* store formhash (for logout) */
                linkHref = elements.last().attr("href");
                Matcher fh = Pattern.compile("logging.php\\?action=logout&formhash=([a-zA-Z0-9]+)").matcher(linkHref);
                if (fh.find()) {
                    data.setFormHash(fh.group(1));
                }

                /* store alerts for threads and pm */
                Elements promptIcons = doc.select("div#myprompt_menu > div.promptcontent > ul.s_clear > :not(li[style])");
                /* determine thread and pm */
                boolean hasPrompt = promptIcons.select("a#prompt_threads").size() > 0;
                // Prompt rows that are li elements carrying a style attribute are left out before
                // both flags and the text are computed.
                data.setHasThreadPrompt(hasPrompt);
                hasPrompt = promptIcons.select("a#prompt_pm").size() > 0;
                data.setHasPmPrompt(hasPrompt);
                String promptUser = joinNames(promptIcons);
                data.setPromptText(promptUser);
            }
        }
    }
}
