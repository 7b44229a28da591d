/*
 * Reports a post through a dialog: OK starts a background task with the post id and the typed
 * reason. The task fetches the report form page, copies its fields, adds the reason and posts the
 * form back. A null result means the report went through; any other string is the error shown on
 * the main thread. Cancel only closes the dialog.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.evnelio.epc.R;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.util.HashMap;
import java.util.Map;

import app.forum2.HttpConnector;
import app.forum3.CommonUtils;
import app.ui.ToastUtils;

/**
 * Asks for a reason and reports the post through the forum's report form, which is fetched first
 * for its formhash and hidden fields.
 */
public class ReportDialog extends AlertDialog {

    public ReportDialog(final Context context, final long postId) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_report, null);
        // Read only when OK is clicked, so the text typed by then is what gets sent.
        final EditText reasonInput = view.findViewById(R.id.et_report_reason);

        setTitle(R.string.report_title);
        setView(view);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The reason is read here on the UI thread, so the task never touches the view in
                // the background.
                new ReportTask(context, postId, reasonInput.getText().toString()).execute();
            }
        });
        // A null listener still lets AlertDialog close on Cancel, with nothing else done.
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
    }

    /**
     * doInBackground returns null once the report is sent, otherwise the error to show.
     */
    private static class ReportTask extends AsyncTask<Void, Void, String> {

        /**
         * Used for strings in the background and for the toast or dialog afterwards.
         */
        private final Context context;

        private final long postId;

        private final String reason;

        ReportTask(Context context, long postId, String reason) {
            this.context = context;
            this.postId = postId;
            this.reason = reason;
        }

        /**
         * The forum's error text, or null when the page has none.
         */
        private static String findError(Document doc) {
            // The same div marks both a refused form fetch and a refused report.
            Element error = doc.select("div.alert_error").first();
            return error != null ? error.text() : null;
        }

        @Override
        protected String doInBackground(Void... params) {
            HttpConnector formPage = HttpConnector.fetch(String.format(
                    "https://www.hkepc.com/forum/misc.php?action=report&pid=%1$d", postId));
            Document doc = formPage.getDocument();
            // A failed request has no document; its HttpException is turned into the message.
            if (doc == null) {
                return CommonUtils.getErrorMessage(context, formPage.getError());
            }
            // The form is found by an action containing "report"; without it the page's own error
            // is shown, else a generic parse error.
            Element form = doc.select("form[action*=report]").first();
            if (form == null) {
                String error = findError(doc);
                return error != null ? error : context.getString(R.string.msg_http_parse_error);
            }

            // The form's fields go back as a browser would send them, with the typed reason.
            Map<String, String> postData = new HashMap<>();
            for (Element input : form.select("input[name]")) {
                String type = input.attr("type");
                // As a browser does, unchecked checkboxes and radio buttons are left out; every
                // other named input, hidden ones included, is sent with its value.
                if ((type.equals("checkbox") || type.equals("radio")) && !input.hasAttr("checked")) {
                    continue;
                }
                postData.put(input.attr("name"), input.val());
            }
            // Put last, so it replaces any field of the same name taken from the form.
            postData.put("reason", reason);

            // The form's action may be relative, so it is made absolute first; the post carries
            // the session cookies, as the fetch did.
            HttpConnector result = HttpConnector.post(CommonUtils.toAbsoluteUrl(form.attr("action")), postData);
            doc = result.getDocument();
            if (doc == null) {
                return CommonUtils.getErrorMessage(context, result.getError());
            }
            // A response page without an error div counts as success.
            return findError(doc);
        }

        @Override
        protected void onPostExecute(String error) {
            // Runs on the main thread, so the toast or dialog can be shown here.
            if (error == null) {
                ToastUtils.show(context, R.string.report_sent);
            } else {
                CommonUtils.buildErrorDialog(context, error).show();
            }
        }
    }
}
