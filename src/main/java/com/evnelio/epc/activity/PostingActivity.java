/*
 * Composes and sends a forum post: a new thread, an edit, a quoted reply, a plain reply or a
 * direct reply. onCreate reads the operation and thread from the intent, picks the submit URL and
 * starts a background loader that prefills fields or lists the thread types. The reply menu item
 * runs confirmAndSubmit, which checks the input and, once the user confirms, calls submitPost.
 * submitPost adds the form fields to postParams and PostSubmitter posts them. postParams is shared
 * by onCreate, QuoteLoader (from its background thread) and submitPost. A page with no error
 * paragraph counts as success: the activity sets RESULT_OK and closes.
 */
package com.evnelio.epc.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evnelio.epc.App;
import com.evnelio.epc.R;

import app.core.AppPreferences;
import app.forum2.HttpConnector;
import app.forum3.CommonUtils;
import app.forum3.EventLogger;
import app.model.Post;
import app.model.ThreadInfo;
import app.ui.ViewUtils;
import dialog.LinkDialog;
import dialog.PhotoDialog;
import dialog.SmiliesDialog;
import app.util.AppLog;
import base.BaseActivity;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PostingActivity extends BaseActivity implements LinkDialog.LinkDialogListener, PhotoDialog.PhotoDialogListener {
    /**
     * NEW_POST has no case of its own in onCreate and is handled by the default branch there.
     */
    static public enum PostingOperation {
        NEW_POST, EDIT_POST, QUOTE_REPLY, NORMAL_REPLY, DIRECT_REPLY
    }

    // module private
    boolean firstPost = false;
    /**
     * Null until onCreateOptionsMenu runs, so setMenuTitle only stores the title while it is null.
     */
    MenuItem replyMenuItem;
    int replyMenuTitle = R.string.posting_reply_post;
    /**
     * Address the form is posted to. onCreate sets it according to the operation, and
     * PostSubmitter uses it.
     */
    String postUrl;
    /**
     * Form fields sent with the post. onCreate, QuoteLoader and submitPost all add entries to it.
     */
    Map postParams;
    PostingOperation operation;

    @BindView(R.id.spinner_type)
    Spinner typeSpiner;

    @BindView(R.id.et_title)
    EditText titleInput;

    @BindView(R.id.et_content)
    EditText contentInput;

    @BindView(R.id.et_quote)
    EditText quoteInput;

    @BindView(R.id.iv_photo)
    ImageView photoImageView;

    @BindView(R.id.iv_smilies)
    ImageView smiliesImageView;

    @BindView(R.id.iv_link)
    ImageView linkImageView;

    private void setMenuTitle(final int resId) {
        // The menu item exists only after onCreateOptionsMenu, so the title is kept for it to
        // apply when it stores the item.
        replyMenuTitle = resId;
        if (replyMenuItem == null) {
            return;
        }
        replyMenuItem.setTitle(resId);
    }

    /**
     * Builds the message text. The quote goes first, separated by a blank line, when the quote
     * field is shown: quote "A" and content "B" give "A\n\nB". The signature is then appended for
     * every operation except EDIT_POST.
     */
    private void submitPost() {

        String content = contentInput.getText().toString();
        if (quoteInput.getVisibility() != View.GONE) {
            content = quoteInput.getText().toString() + "\n\n" + content;
        }
        if (operation != PostingOperation.EDIT_POST) {
            // add signature for all cases but not for edit previous post
            String signature = AppPreferences.getInstance(this).getSignature();
            if (signature != null && signature.length() > 0) {
                content += String.format(getString(R.string.posting_pattern_signature),
                        signature);
            }
        }
        String title = titleInput.getText().toString();

        // common parameter
        postParams.put("checkbox", "0");
        postParams.put("wysiwyg", "0");
        // Submission time in milliseconds since the epoch, taken when the user confirms.
        postParams.put("posttime", String.valueOf(new Date().getTime()));

        postParams.put("message", content);
        postParams.put("formhash", App.getEpcData().getFormHash());

        // A title that is blank or only whitespace is sent as an empty subject.
        if (title != null && title.trim().length() > 0) {
            postParams.put("subject", title);
        } else {
            postParams.put("subject", "");
        }
        // typeid is sent only once populateTypeSpinner has shown the spinner. Its value comes from
        // the adapter's getItemId override, so an option whose value is not a number is sent as
        // -1.
        if (typeSpiner.getVisibility() != View.GONE) {
            long typeId = typeSpiner.getSelectedItemId();
            postParams.put("typeid", String.valueOf(typeId));
        }

        // The request is sent only if CommonUtils.hasAllValues accepts postParams; otherwise a
        // generic error dialog is shown instead.
        if (CommonUtils.hasAllValues(postParams)) {
            new PostSubmitter().execute(new String[]{postUrl});
        } else {
            CommonUtils.buildErrorDialog(
                    this,
                    "You should not see this message.  If by any chance you are reading this, something is wrong.  Please copy your data, return to previous screen, refresh and then try again.  Sorry about that.")
                    .show();
        }
    }

    /**
     * Returns the text of the first error alert paragraph, or null when there is none.
     * PostSubmitter treats null as a successful post.
     */
    private String parseErrorMessage(Document doc) {
        Element messageDiv = doc.select("div.alert_error p").first();
        return messageDiv != null ? messageDiv.text() : null;
    }

    /**
     * Builds the launch intent with the thread and operation. The Post that onCreate reads under
     * "quote_thread_id" is not added here; edit, quote and direct reply read the post from it.
     */
    public static Intent createIntent(final Context context,
                                      final ThreadInfo threadInfo,
                                      final PostingOperation operation) {
        Intent intent = new Intent(context, PostingActivity.class);
        intent.putExtra("forum_thread_parcelable", threadInfo);
        // This key must match the one onCreate reads the operation with.
        intent.putExtra("positing_operation", operation);

        return intent;
    }

    /**
     * Adds one PostType per option of the typeid select, using the option value as id and its text
     * as name. It adds to the given list without clearing it.
     */
    private void parsePostTypes(final Document doc, final ArrayList postTypes) {
        Elements options = doc.select("select#typeid option");

        AppLog.log("Size " + options.size());
        for (Element option : options) {
            postTypes.add(new PostType(option.val(), option.text()));
        }
    }

    @Override
    public void insertLink(final String href, final String text) {
        // The link is wrapped in the markup pattern from string resources before going in at the
        // cursor.
        insertText(String.format(getString(R.string.posting_pattern_url),
                href, text));
    }

    @Override
    public void insertImage(final String src) {
        insertText(String.format(getString(R.string.posting_pattern_image),
                src));
    }

    /**
     * Inserts at the selection end, or appends when there is no cursor (-1). The cursor is then
     * put after the inserted text. With the cursor at 5 and a 3-character insert, the new
     * selection is 8.
     */
    private void insertText(String text) {
        int cursorPosition = contentInput.getSelectionEnd();
        if (cursorPosition > -1) {
            Editable editable = contentInput.getText().insert(cursorPosition, text);
            contentInput.setText(editable);
            cursorPosition += text.length();
        } else {
            contentInput.getText().append(text);
            cursorPosition = contentInput.getText().length();
        }
        contentInput.setSelection(cursorPosition);
    }

    /**
     * Checks the input and then asks for confirmation. Every operation needs content. A title is
     * also required for a new thread and for an edit of the thread's first post. If the check
     * fails, an error dialog is shown instead of the confirmation.
     */
    private void confirmAndSubmit() {
        boolean hasContent = contentInput.getText().length() > 0;
        boolean hasTitle = false;
        int messageId = 0;

        if (hasContent) {
            switch (operation) {
                case NEW_POST:
                case EDIT_POST:
                    hasTitle = titleInput.getText().length() > 0;
                    // a title is required for new threads and for editing the first post
                    if (operation == PostingOperation.NEW_POST || firstPost) {
                        // From here on, hasContent means the post may be sent, so a missing title
                        // blocks a new thread or an edit of the first post.
                        hasContent = hasTitle;
                    }
                    messageId = R.string.msg_reply_no_title_content;
                    break;
                default:
                    messageId = R.string.msg_reply_no_content;
                    break;
            }
        } else {
            messageId = R.string.msg_reply_no_content;
        }

        AlertDialog.Builder dialog = null;

        if (hasContent) {
            dialog = new AlertDialog.Builder(this).setMessage(R.string.msg_reply_confirm)
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialogInterface, final int which) {
                                    // The post is sent only after the user taps OK; cancel just
                                    // closes the dialog.
                                    submitPost();
                                }
                            })
                    .setNegativeButton(android.R.string.cancel, null);
        } else {
            // messageId chooses the wording: "no title or content" for new posts and edits, "no
            // content" otherwise.
            dialog = CommonUtils.buildErrorDialog(this, getString(messageId));
        }

        dialog.show();
    }

    /**
     * An empty list leaves the spinner untouched. Otherwise the adapter shows each PostType by
     * toString (its name), and getItemId returns the numeric type id that submitPost reads.
     */
    private void populateTypeSpinner(final ArrayList postTypes) {
        if (postTypes.size() > 0) {
            typeSpiner.setAdapter(new ArrayAdapter(this, R.layout.spinner_security_question_list_item, postTypes.toArray(new PostType[0])) {
                @Override
                public long getItemId(int position) {
                    return ((PostType) getItem(position)).getId();
                }
            });
            // Makes the spinner visible, which is also the sign submitPost checks before sending
            // typeid.
            ViewUtils.setGone(typeSpiner, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posting);

        ButterKnife.bind(this);
        setupToolbar();

        // Created before the intent checks so that every branch below can add to it.
        postParams = new HashMap();

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        operation = (PostingOperation) intent.getSerializableExtra("positing_operation");
        Post post = intent.getParcelableExtra("quote_thread_id");
        ThreadInfo threadInfo = intent.getParcelableExtra("forum_thread_parcelable");

        // Each loader calls this with true before fetching and with false when it is done.
        setToolbarEnabled(false);

        // Without an operation there is nothing to compose, so the activity closes.
        if (operation == null) {
            finish();
            return;
        }

        switch (operation) {
            case EDIT_POST:
                setTitle(R.string.posting_edit_post);
                setMenuTitle(R.string.posting_edit_post);

                // An edit names the thread and post to change. EditPostLoader then fetches the
                // edit form to fill the title, body and type.
                postParams.put("tid", String.valueOf(threadInfo.getTid()));
                postParams.put("pid", String.valueOf(post.getPostId()));

                postUrl = "https://www.hkepc.com/forum/post.php?action=edit&extra=&editsubmit=yes&mod=";

                new EditPostLoader()
                        .execute(new String[]{String.format("https://www.hkepc.com/forum/post.php?action=edit&tid=%1$s&pid=%2$s&page=1",
                                threadInfo.getTid(),
                                post.getPostId())});
                break;
            case QUOTE_REPLY:
                // Quote replies hide the title. The submit address carries the quoted post id, and
                // QuoteLoader fetches the quoted text and the notice fields.
                ViewUtils.setGone(titleInput, true);
                setTitle(R.string.posting_quote_post);
                setMenuTitle(R.string.posting_reply_post);

                // In String.format, %% gives a literal %, so the extra parameter carries the
                // encoded text page%3D1.
                postUrl = String.format("https://www.hkepc.com/forum/post.php?action=reply&fid=%1$s&tid=%2$s&" +
                                "repquote=%3$s&extra=page%%3D1&replysubmit=yes",
                        threadInfo.getForumId(),
                        threadInfo.getTid(),
                        post.getPostId());
                new QuoteLoader()
                        .execute(new String[]{String.format("https://www.hkepc.com/forum/post.php?action=reply&fid=%1$s&tid=%2$s&" +
                                        "repquote=%3$s&extra=&page=1",
                                threadInfo.getForumId(),
                                threadInfo.getTid(),
                                post.getPostId())});
                break;
            // Prefills the content with a reference built from post id, thread id, floor and
            // author, and moves the cursor to the end. With no break, it then runs the
            // NORMAL_REPLY setup below.
            case DIRECT_REPLY:
                contentInput.setText(String.format(getString(R.string.pattern_direct_reply_prefix),
                        post.getPostId(), threadInfo.getTid(), post.getFloor(), post.getAuthorName()));
                contentInput.setSelection(contentInput.getText().length());
            case NORMAL_REPLY:
                ViewUtils.setGone(titleInput, true);
                setTitle(R.string.posting_reply_post);
                setMenuTitle(R.string.posting_reply_post);

                // Plain and direct replies send the notice fields as empty strings; for quote
                // replies QuoteLoader fills them from the page.
                postParams.put("noticeauthor", "");
                postParams.put("noticeauthormsg", "");
                postParams.put("noticetrimstr", "");

                postUrl = String.format("https://www.hkepc.com/forum/post.php?action=reply&fid=%1$s&tid=%2$s&extra=&replysubmit=yes",
                        threadInfo.getForumId(), threadInfo.getTid());
                break;
            // Covers NEW_POST. The title stays visible and a thread type can be chosen.
            default:
                setTitle(R.string.posting_new_post);
                setMenuTitle(R.string.action_new_post);

                postUrl = String.format("https://www.hkepc.com/forum/post.php?action=newthread&fid=%1$s&extra=&topicsubmit=yes",
                        threadInfo.getForumId());
                // Removing the submit flag turns the submit address into the address of the
                // new-thread form, whose type options are loaded.
                new PostTypeLoader().execute(new String[]{postUrl.replace("&topicsubmit=yes", "")});
                break;
        }

        // The chosen smilies code is inserted at the cursor in the content.
        smiliesImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmiliesDialog dialog = new SmiliesDialog(PostingActivity.this, new SmiliesDialog.SmiliesDialogListener() {
                    @Override
                    public void onSmiliesSelected(String smiliesCode) {
                        insertText(smiliesCode);
                    }
                });
                dialog.show();
            }
        });


        linkImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is the listener, so the dialog's result comes back through
                // insertLink.
                new LinkDialog(PostingActivity.this, PostingActivity.this).show();
            }
        });


        photoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's result comes back through insertImage.
                new PhotoDialog(PostingActivity.this, PostingActivity.this).show();
            }
        });
    }

    /**
     * One option of the thread type select. toString returns the name, which is what the spinner's
     * ArrayAdapter displays.
     */
    class PostType {
        String id;
        String name;

        public PostType(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * Parses the option value as an int and gives -1 when it is not a number: "12" gives 12,
         * "" gives -1.
         */
        public int getId() {
            int r = -1;
            try {
                r = Integer.valueOf(this.id);
            } catch (Exception e) {/* Not a number */}
            return r;
        }

        @Override
        public String toString(){
            return this.name;
        }
    }

    /**
     * Fetches the new-thread form in the background and fills the type spinner on the UI thread.
     * doInBackground and onPostExecute only cast the raw AsyncTask arguments and pass them on.
     */
    class PostTypeLoader extends AsyncTask {

        @Override
        protected void onPreExecute() {
            setToolbarEnabled(true);
        }

        @Override
        protected Object doInBackground(final Object[] params) {
            return fetchPostTypes((String[]) params);
        }

        @Override
        protected void onPostExecute(final Object o) {
            applyPostTypes((ArrayList) o);
        }

        /**
         * The timing covers only the HttpConnector.fetch call. Parsing runs even after a connection
         * error and then yields an empty list, which leaves the spinner untouched.
         */
        protected ArrayList fetchPostTypes(final String... params) {
            String url = params[0];

            Calendar fetchStart = Calendar.getInstance();
            HttpConnector connector = HttpConnector.fetch(url);
            Calendar fetchEnd = Calendar.getInstance();
            long timeSpan = fetchEnd.getTime().getTime() - fetchStart.getTime().getTime();

            EventLogger.logEvent("network", timeSpan, "Posting.Get.Post.Type", null);

            Document doc = connector.getDocument();
            ArrayList postTypes = new ArrayList();
            if (doc != null) {
                parsePostTypes(doc, postTypes);
            }

            // The error is logged after parsing, so a failed fetch still returns a list, usually
            // empty.
            if (connector.getError() != null) {
                EventLogger.logError(PostingActivity.this, connector.getError());
            }
            return postTypes;
        }

        protected void applyPostTypes(final ArrayList postTypes) {
            setToolbarEnabled(false);
            populateTypeSpinner(postTypes);
        }
    }

    /**
     * Prefills the form for an edit. onPreExecute creates typeOptions before the background work
     * starts. The background step writes body, subject, typeOptions and selectedTypeId, and
     * applyEditContent reads these fields on the UI thread.
     */
    class EditPostLoader extends AsyncTask {
        private String body;
        private String subject;
        private ArrayList typeOptions;
        private String selectedTypeId;

        @Override
        protected void onPreExecute() {
            setToolbarEnabled(true);
            typeOptions = new ArrayList();

            // The fields show placeholder text and stay disabled until the post loads.
            contentInput.setText("Loading");
            contentInput.setEnabled(false);

            titleInput.setText("Loading");
            titleInput.setEnabled(false);
        }

        @Override
        protected Object doInBackground(final Object[] params) {
            return fetchEditContent((String[]) params);
        }

        @Override
        protected void onPostExecute(final Object o) {
            applyEditContent((String []) o);
        }

        protected String[] fetchEditContent(final String... params) {
            String url = params[0];

            Calendar fetchStart = Calendar.getInstance();
            HttpConnector connector = HttpConnector.fetch(url);
            Calendar fetchEnd = Calendar.getInstance();
            long timeSpan = fetchEnd.getTime().getTime() - fetchStart.getTime().getTime();
            EventLogger.logEvent("network", timeSpan, "Posting.Get.Edit", null);

            Document doc = connector.getDocument();

            // The page is parsed only when the fetch succeeded and gave a document.
            if (connector.getError() == null && doc != null) {
                Elements bodyElements = doc.select("#e_textarea");
                Elements subjectElements = doc.select("#subject");
                Elements bodyScripts = doc.select("#outer_wrap script");

                if (bodyElements.size() > 0) {
                    body = bodyElements.first().val();
                }

                if (subjectElements.size() > 0) {
                    subject = subjectElements.first().val();
                }

                // Looks for the isfirstpost marker in the last script of the page wrapper. It sets
                // the activity's firstPost flag, which makes confirmAndSubmit require a title.
                if (bodyScripts.size() > 0) {
                    String scripts = bodyScripts.last().data();
                    firstPost = scripts.indexOf("var isfirstpost = 1;") > 0;
                }

                parsePostTypes(doc, typeOptions);
                if (typeOptions.size() > 0) {
                    // Value of the option preselected in the form, matched to a spinner row in
                    // applyEditContent.
                    Element selectElement = doc.select("select#typeid option[selected]").first();
                    if (selectElement != null) {
                        selectedTypeId = selectElement.val();
                    }
                }
            }

            if (connector.getError() != null) {
                EventLogger.logError(PostingActivity.this, connector.getError());
            }

            // Returns subject and body, but applyEditContent reads the loader's fields rather than
            // this array.
            return new String[] {
                    subject,
                    body
            };
        }

        protected void applyEditContent(String[] params) {
            setToolbarEnabled(false);
            // When no body was found, both fields keep the placeholder text and stay disabled.
            if (body != null) {
                contentInput.setText(body);
                contentInput.setEnabled(true);

                titleInput.setText(subject);
                titleInput.setEnabled(true);
            }

            populateTypeSpinner(typeOptions);
            if (typeOptions.size() > 0) {
                // Selects the row whose id matches the preselected type. If several match, the
                // last one wins; if none match, the spinner keeps its default row.
                for (int i=0; i < typeOptions.size(); i++) {
                    PostType pt = (PostType) typeOptions.get(i);
                    if (pt.getId() == CommonUtils.parseIntOr(selectedTypeId, 0)) {
                        typeSpiner.setSelection(i);
                    }
                }
            }
        }

    }

    /**
     * Loads the text being quoted. Showing the quote field also makes submitPost put its text in
     * front of the reply.
     */
    class QuoteLoader extends AsyncTask {
        @Override
        protected void onPreExecute() {
            setToolbarEnabled(true);

            ViewUtils.setGone(quoteInput, false);
            quoteInput.setHint("Loading quote");
            quoteInput.setEnabled(false);
        }

        @Override
        protected Object doInBackground(final Object[] params) {
            return fetchQuote((String []) params);
        }

        @Override
        protected void onPostExecute(final Object o) {
            applyQuote((String) o);
        }

        /**
         * Fetch quote from server
         * @param params url
         * @return quote text from server
         */
        protected String fetchQuote(final String... params) {
            String url = params[0];

            Calendar fetchStart = Calendar.getInstance();
            HttpConnector connector = HttpConnector.fetch(url);
            Calendar fetchEnd = Calendar.getInstance();
            long timeSpan = fetchEnd.getTime().getTime() - fetchStart.getTime().getTime();
            EventLogger.logEvent("network", timeSpan, "Posting.GetQuote", null);

            Document doc = connector.getDocument();

            String quoteText = null;
            if (connector.getError() == null && doc != null) {
                // The first textarea on the reply form holds the quote text.
                Elements quote = doc.select("textarea");
                if (quote.size() > 0) {
                    quoteText = quote.first().val();
                }

                // Copies the hidden notice fields from the form into postParams; this runs on the
                // background thread.
                postParams.put("noticeauthor", doc.select("input[name=noticeauthor]").first().val());
                postParams.put("noticeauthormsg", doc.select("input[name=noticeauthormsg]").val());
                postParams.put("noticetrimstr", doc.select("input[name=noticetrimstr]").val());
            }

            if (connector.getError() != null) {
                EventLogger.logError(PostingActivity.this, connector.getError());
            }

            return quoteText;
        }

        protected void applyQuote(String quoteText) {
            setToolbarEnabled(false);
            // The quote field stays disabled either way. Without a quote it keeps the loading hint
            // and stays empty.
            if (quoteText != null) {
                quoteInput.setText(quoteText);
            }
        }

    }

    /**
     * Posts postParams to the submit address and turns the server page into an error message, or
     * null on success.
     */
    class PostSubmitter extends AsyncTask {
        @Override
        protected void onPreExecute() {
            setToolbarEnabled(true);
            contentInput.setEnabled(false);
        }

        @Override
        protected Object doInBackground(final Object[] params) {
            return submitToServer((String []) params);
        }

        @Override
        protected void onPostExecute(final Object o) {
            onSubmitted((String) o);
        }

        protected String submitToServer(final String... params) {
            String url = params[0];
            HttpConnector connector = HttpConnector.post(url, postParams);

            if (connector.getError() != null) {
                EventLogger.logError(PostingActivity.this, connector.getError());
            }

            Document doc = connector.getDocument();
            // A page with no error paragraph gives null (success). No page at all gives the
            // connection error text.
            return (doc != null) ?
                    parseErrorMessage(doc) :
                    PostingActivity.this.getString(R.string.msg_connection_null);
        }

        protected void onSubmitted(final String errorMessage) {
            setToolbarEnabled(false);
            contentInput.setEnabled(true);
            // On success the caller gets RESULT_OK and the screen closes. Otherwise it stays open
            // so the text can be fixed and sent again.
            if (errorMessage == null) {
                PostingActivity.this.setResult(RESULT_OK);
                finish();
            } else {
                CommonUtils.buildErrorDialog(PostingActivity.this, errorMessage).show();
            }
        }
    }

    /**
     * Stores the reply item so later setMenuTitle calls can update it, and applies the title saved
     * before the menu existed. The reply item is visible only when not loading, and the refresh
     * item only while loading.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.posting, menu);
        replyMenuItem = menu.findItem(R.id.menu_reply);

        if (replyMenuItem != null) {
            replyMenuItem.setTitle(replyMenuTitle);
            replyMenuItem.setVisible(!isLoading);
        }

        MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
        if (refreshItem != null) {
            refreshItem.setVisible(isLoading);
        }

        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            // Reply starts the check and confirm step. The break then passes the item to the
            // superclass instead of returning true.
            case R.id.menu_reply:
                confirmAndSubmit();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
