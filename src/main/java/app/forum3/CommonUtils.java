/*
 * Static helpers shared by the forum screens: they parse query strings and numbers with fallbacks,
 * read theme attributes, build dialogs and the navigation drawer, turn exceptions into readable
 * messages and resolve links against the connector's base URL. Login state is taken from the user
 * id in the shared EpcData, which UserMenuParser fills from a parsed page. That state decides
 * which drawer entries appear and, through PostPermissions, whether replies are allowed. Drawer
 * icons come from the theme stored in AppPreferences, not from the context's current theme.
 */
package app.forum3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evnelio.epc.App;
import com.evnelio.epc.R;

import app.core.AppPreferences;
import app.forum2.HttpConnector;
import exception.ErrorMessage;
import exception.HttpException;
import app.model.DrawerMenuItem;
import app.util.AppLog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CommonUtils {

    /**
     * Check if all post data have value
     */
    public static boolean hasAllValues(Map postData) {
        // Keys are copied to an array before the scan. The first key with a null value ends it
        // with false, so only that key is passed to EventLogger. An empty map returns true.
        Object[] keys = postData.keySet().toArray();
        for (Object key : keys) {
            if (postData.get(key) == null) {
                EventLogger.logToggle("PostData null: " + key, false);
                return false;
            }
        }

        return true;
    }

    /**
     * Reads the given attributes from the style styleId; the caller must recycle the returned
     * array, as loadIconIds does.
     */
    public static TypedArray obtainAttributes(Context context, int styleId, int[] attrs) {
        return context.obtainStyledAttributes(styleId, attrs);
    }

    public static Map<String, String> parseQuery(String url) {
        // Everything after the first '?' is kept. Without a '?', indexOf gives -1, so the whole
        // string is parsed as the query.
        url = url.substring(url.indexOf("?") + 1);
        /* strip out the anchor part */
        if (url.indexOf("#") > -1) {
            url = url.substring(0, url.indexOf("#"));
        }

        String[] params = url.split("&");
        Map<String, String> paramMap = new HashMap<>();

        // Only pairs with exactly one '=' and a non-empty key and value are kept. For example,
        // "a.php?tid=5&x=&y&k=a=b#top" yields just {tid=5}: "x=" splits into one part, "y" has no
        // '=', and "k=a=b" splits into three parts. A repeated key keeps its last value.
        for (String param : params) {
            String[] kv = param.split("=");
            if (kv.length == 2 && kv[0].length() > 0 && kv[1].length() > 0) {
                paramMap.put(kv[0], kv[1]);
            }
        }

        return paramMap;
    }

    /**
     * A null or non-numeric string such as "12a" returns def, and so does a value outside the int
     * range such as "3000000000". The failure is only logged.
     */
    public static int parseIntOr(String str, int def) {
        try {
            return Integer.valueOf(str);
        } catch (NumberFormatException nfe) {
            AppLog.log("NumberFormatException: int AAA is " + str + ", def is " + def);
            return def;
        }
    }

    /**
     * Same fallback rule as parseIntOr, applied to the long range.
     */
    public static long parseLongOr(String str, long def) {
        try {
            return Long.valueOf(str);
        } catch (NumberFormatException nfe) {
            AppLog.log("NumberFormatException: long is " + str + ", def is " + def);
            return def;
        }
    }

    public static int getActionBarHeight(Context context) {
        int actionBarHeight = 0;

        // actionBarSize is resolved from the context's current theme, and 0 is returned when the
        // attribute has no value. The TypedArray is recycled after the read because it comes from
        // a shared pool.
        final TypedArray styledAttrs = context.obtainStyledAttributes(new int[]{
                R.attr.actionBarSize
        });
        actionBarHeight = styledAttrs.getDimensionPixelSize(0, actionBarHeight);
        styledAttrs.recycle();

        return actionBarHeight;
    }

    /**
     * The OK button has a null listener, so a click only closes the dialog; back or an outside tap
     * also cancels it.
     */
    public static AlertDialog.Builder buildErrorDialog(Context context, String error) {
        return new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.msg_error))
                .setMessage(error)
                .setCancelable(true)
                .setNeutralButton(android.R.string.ok, null);
    }

    /**
     * The thirteen returned ids follow the order of the attribute array, so index 0 is the list
     * icon and index 12 the favorite icon. buildMenuItems relies on these positions.
     */
    private static int[] loadIconIds(Context context) {
        AppPreferences pref = AppPreferences.getInstance(context);
        int themeId = pref.getThemeResId();
        TypedArray a = obtainAttributes(context, themeId, new int[]{R.attr.icon_list,
                                                                    R.attr.icon_whatshot,
                                                                    R.attr.icon_grade,
                                                                    R.attr.icon_history,
                                                                    R.attr.icon_search,
                                                                    R.attr.icon_mail,
                                                                    R.attr.icon_message,
                                                                    R.attr.icon_account_circle,
                                                                    R.attr.icon_shop,
                                                                    R.attr.icon_settings,
                                                                    R.attr.icon_bug_report,
                                                                    R.attr.icon_info,
                                                                    R.attr.icon_favorite});

        // resolve the icons of the current theme, falling back to the default drawables
        int[] icons = new int[]{a.getResourceId(0, R.drawable.ic_list),
                a.getResourceId(1, R.drawable.ic_whatshot),
                a.getResourceId(2, R.drawable.ic_grade),
                a.getResourceId(3, R.drawable.ic_history),
                a.getResourceId(4, R.drawable.ic_search),
                a.getResourceId(5, R.drawable.ic_mail),
                a.getResourceId(6, R.drawable.ic_message),
                a.getResourceId(7, R.drawable.ic_account_circle),
                a.getResourceId(8, R.drawable.ic_shop),
                a.getResourceId(9, R.drawable.ic_settings),
                a.getResourceId(10, R.drawable.ic_bug_report),
                a.getResourceId(11, R.drawable.ic_info),
                a.getResourceId(12, R.drawable.ic_favorite)};
        a.recycle();

        return icons;
    }

    public static DrawerMenuItem[] buildMenuItems(Context context) {
        List<DrawerMenuItem> items = new ArrayList<>();

        int[] icons = loadIconIds(context);
        // Menu ids and icon indexes differ from id 7 onward: the attention item uses icons[12],
        // and ids 8 to 12 use icons 7 to 11.
        DrawerMenuItem itemNewest = new DrawerMenuItem(1, icons[1], context.getString(R.string.main_title_newest_post));
        DrawerMenuItem itemSearch = new DrawerMenuItem(4, icons[4], context.getString(R.string.action_search));
        DrawerMenuItem itemPm = new DrawerMenuItem(5, icons[5], context.getString(R.string.fragment_user_detail_pm));
        DrawerMenuItem itemMyThread = new DrawerMenuItem(6, icons[6], context.getString(R.string.fragment_user_detail_my_thread));
        DrawerMenuItem itemAttention = new DrawerMenuItem(7, icons[12], context.getString(R.string.fragment_user_detail_attention));
        DrawerMenuItem itemUser = new DrawerMenuItem(8, icons[7], context.getString(R.string.fragment_user_detail_main));
        DrawerMenuItem itemBuy = new DrawerMenuItem(9, icons[8], context.getString(R.string.buy_pro_btn_buy));
        // The insertion order, ids 0 through 12, is the drawer order.
        items.add(new DrawerMenuItem(0, icons[0], context.getString(R.string.main_title_forum)));
        items.add(itemNewest);
        items.add(new DrawerMenuItem(2, icons[2], context.getString(R.string.main_title_favorite_forum)));
        items.add(new DrawerMenuItem(3, icons[3], context.getString(R.string.action_history)));
        items.add(itemSearch);
        items.add(itemPm);
        items.add(itemMyThread);
        items.add(itemAttention);
        items.add(itemUser);
        items.add(itemBuy);
        items.add(new DrawerMenuItem(10, icons[9], context.getString(R.string.action_setting)));
        items.add(new DrawerMenuItem(11, icons[10], context.getString(R.string.action_comment)));
        DrawerMenuItem actionAbout = new DrawerMenuItem(12, icons[11], context.getString(R.string.action_about));

        items.add(actionAbout);

        // Logged-out users lose the five account-only entries, removed through the same instances
        // kept in locals. The user entry is reused as the login entry, which leaves eight of the
        // thirteen entries, or seven for premium users.
        if (!isLoggedIn()) {
            items.remove(itemNewest);
            items.remove(itemSearch);
            items.remove(itemPm);
            items.remove(itemMyThread);
            items.remove(itemAttention);
            itemUser.setTitle(context.getString(R.string.action_login));
        }

        // Premium users never see the purchase entry, whatever their login state.
        if (AppPreferences.getInstance(context).isPremium()) {
            items.remove(itemBuy);
        }

        return items.toArray(new DrawerMenuItem[]{});
    }

    public static String getErrorMessage(Context context, Exception e) {
        // Starts from the generic download error, which is also the result for a null or any other
        // exception. HttpException is mapped by type, and types other than HTTP_404, HTTP_FAILED
        // and PARSE_FAILED use the generic HTTP status message. ErrorMessage supplies its own
        // text.
        String errorMsg = context.getString(R.string.msg_download_error);
        if (e instanceof HttpException) {
            int strId;
            switch (((HttpException) e).getErrorType()) {
                case HTTP_404:
                    strId = R.string.msg_http_status_error_404;
                    break;
                case HTTP_FAILED:
                    strId = R.string.msg_http_io_error;
                    break;
                case PARSE_FAILED:
                    strId = R.string.msg_http_parse_error;
                    break;
                default:
                    strId = R.string.msg_http_status_error;
                    break;
            }
            errorMsg = context.getString(strId);
        } else if (e instanceof ErrorMessage) {
            errorMsg = ((ErrorMessage) e).getErrorMessage();
        }

        return errorMsg;
    }

    public static boolean isLoggedIn() {
        // True once a user id is stored in the shared EpcData, which parseUserMenu does when the
        // menu link carries a uid.
        return App.getEpcData().getUserId() != null;
    }

    /**
     * Return absolute url from possible relative url
     */
    public static String toAbsoluteUrl(String url) {
        // A relative link such as "viewthread.php?tid=1" is resolved against the base URL's
        // directory. A link starting with "//" takes the base's scheme, and a link that has its
        // own scheme stays that link. A malformed base or link returns null, so callers must
        // handle null.
        URL absoluteUrl = null;
        try {
            final URL baseUrl = new URL(HttpConnector.getBaseUrl());
            absoluteUrl = new URL(baseUrl, url);

            return absoluteUrl.toString();
        } catch (MalformedURLException e) {
            AppLog.log("MalformURL: " + url);
            return null;
        }
    }

    public static AlertDialog.Builder buildChangelogDialog(final Context context) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        // The cast requires an Activity; any other Context throws ClassCastException.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View dView = inflater.inflate(R.layout.dialog_log, null);

        TextView changelogCurrentVersion = (TextView) dView.findViewById(R.id.logCurrentVersion);
        // The changelog strings hold HTML markup, so they are rendered through Html.fromHtml
        // rather than shown raw.
        changelogCurrentVersion.setText(
                Html.fromHtml(context.getString(R.string.log_current_version)));

        TextView changelogPreviousVersion = (TextView) dView.findViewById(R.id.logPreviousVersion);
        changelogPreviousVersion.setText(
                Html.fromHtml(context.getString(R.string.log_previous_version)));

        dialog
                .setTitle(R.string.log_title)
                .setView(dView)
                .setPositiveButton(context.getString(R.string.btn_close),
                        new DialogInterface.OnClickListener() {
                            @Override // click will dismiss dialog
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                .setNeutralButton(context.getString(R.string.btn_rate), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppLog.rateApp(context);
                    }
                });

        return dialog;
    }
}
