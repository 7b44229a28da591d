/*
 * Composes and sends a forum private message, either as a new message or as a reply to a user id.
 * onCreate reads the operation and author from the launching intent, then picks the posting URL
 * and the title. It also wires the smilies, link and photo buttons, each of which inserts markup
 * at the cursor. The reply menu item runs confirmSend, which checks the input and asks for
 * confirmation. submitMessage then fills postData, which SendPostTask posts on a background
 * thread. A null result from the task closes the activity with RESULT_OK, while any error text is
 * shown and keeps the draft on screen.
 */
package com.evnelio.epc.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evnelio.epc.App;
import com.evnelio.epc.R;

import app.core.AppPreferences;
import app.forum2.HttpConnector;
import app.forum3.CommonUtils;
import app.forum3.EventLogger;

import app.ui.ViewUtils;

import dialog.LinkDialog;
import dialog.PhotoDialog;
import dialog.SmiliesDialog;

import app.util.AppLog;

import java.util.HashMap;
import java.util.Map;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import base.BaseActivity;

public class PrivateMessageActivity extends BaseActivity implements LinkDialog.LinkDialogListener, PhotoDialog.PhotoDialogListener {
    @BindView(R.id.et_content)
    EditText contentInput;

    @BindView(R.id.et_to)
    EditText toInput;

    @BindView(R.id.iv_smilies)
    ImageView smiliesImageView;

    @BindView(R.id.iv_link)
    ImageView linkImageView;

    @BindView(R.id.iv_photo)
    ImageView photoImageView;

    @BindView(R.id.tv_premium_only)
    TextView signatureTextView;

    /**
     * Null until onCreateOptionsMenu runs; setReplyMenuTitle relies on replyMenuTitle to carry the
     * title until then.
     */
    MenuItem replyMenuItem;
    int replyMenuTitle = R.string.posting_reply_post;
    PostingActivity.PostingOperation operation;
    String postUrl;
    /**
     * Rebuilt by submitMessage on the UI thread and read by SendPostTask on its background thread.
     */
    Map postData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_pm);
        ButterKnife.bind(this);

        setupToolbar();

        // Premium users see no signature notice, and submitMessage appends no signature for them
        // either.
        if (AppPreferences.getInstance(this).isPremium()) {
            ViewUtils.setGone(signatureTextView, true);
        }

        Intent intent = getIntent();
        // The extra is read under this exact key. The intent must carry it, because a switch on a
        // null enum throws NullPointerException.
        operation = (PostingActivity.PostingOperation) intent.getSerializableExtra("positing_operation");

        String authorUid = intent.getStringExtra("author_uid");
        String authorName = intent.getStringExtra("author");

        // This is the same state onSendComplete restores; SendPostTask turns it on only while
        // posting.
        setToolbarEnabled(false);

        switch (operation) {

            // Every operation except NORMAL_REPLY lands here, NEW_POST included, and posts to the
            // send-new URL. A non-blank author name fills in the recipient and locks the field.
            default:
                setTitle(R.string.pm_new_pm);
                setReplyMenuTitle(R.string.pm_new_pm);

                postUrl = "https://www.hkepc.com/forum/pm.php?action=send&pmsubmit=yes&infloat=yes&sendnew=yes";

                if (authorName != null && authorName.trim().length() > 0) {
                    toInput.setText(authorName);
                    toInput.setEnabled(false);
                }
                break;

            case NORMAL_REPLY:
                setTitle(R.string.pm_reply_pm);
                setReplyMenuTitle(R.string.pm_reply_pm);

                // The uid travels in the URL, so the recipient field is hidden. A null uid would
                // format as the text "null", which the check below catches.
                postUrl = String.format("https://www.hkepc.com/forum/pm.php?action=send&pmsubmit=yes&infloat=yes&uid=%1$s", authorUid);
                ViewUtils.setGone(toInput, true);

                if (authorUid == null || authorUid.trim().length() == 0) {
                    // The negative button finishes the activity, so a reply without a uid cannot
                    // continue past this dialog.
                    buildErrorDialog("UID is null.  Invalid.").setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
                }

                break;

        }

        // Each chosen smiley code goes through insertText at the current cursor.
        smiliesImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SmiliesDialog(PrivateMessageActivity.this, new SmiliesDialog.SmiliesDialogListener() {
                    @Override
                    public void onSmiliesSelected(String code) {
                        insertText(code);
                    }
                }).show();
            }
        });

        linkImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new LinkDialog(PrivateMessageActivity.this, PrivateMessageActivity.this).show();
            }
        });

        photoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new PhotoDialog(PrivateMessageActivity.this, PrivateMessageActivity.this).show();
            }
        });
    }

    /**
     * Returns the builder unshown, so callers can add buttons before show. The neutral OK only
     * dismisses the dialog.
     */
    private AlertDialog.Builder buildErrorDialog(String message) {
        return new AlertDialog.Builder(this)
                .setTitle(getString(R.string.msg_error))
                .setMessage(message)
                .setCancelable(true)
                .setNeutralButton(android.R.string.ok, null);
    }

    /**
     * Takes the text of the first paragraph inside div.alert_error on the response page. Null
     * means no such block was found, which SendPostTask treats as success.
     */
    private String parseErrorMessage(Document doc) {
        Element element = doc.select("div.alert_error p").first();
        if (element != null) {
            return element.text();
        }
        return null;
    }

    private void insertText(String text) {
        // getSelectionEnd is -1 when the field has no cursor; in that case the text is appended
        // and the cursor moves to the end.
        int pos = contentInput.getSelectionEnd();
        if (pos > -1) {
            Editable editable = contentInput.getText().insert(pos, text);
            contentInput.setText(editable);
            // With content "abc", the cursor at 1 and ":)" inserted, the field reads "a:):)bc"...
            // more precisely "a:)bc", and the cursor moves from 1 to 3, just after the inserted
            // text.
            pos += text.length();
        } else {
            contentInput.getText().append(text);
            pos = contentInput.getText().length();
        }
        contentInput.setSelection(pos);
    }

    @Override
    public void insertLink(String url, String title) {
        // The pattern takes the url as its first argument and the title as its second.
        String text = String.format(getString(R.string.posting_pattern_url), url, title);
        insertText(text);
    }

    @Override
    public void insertImage(String url) {
        String text = String.format(getString(R.string.posting_pattern_image), url);
        insertText(text);
    }

    private void confirmSend() {
        // Empty content always blocks sending. Only NEW_POST also needs a recipient; every other
        // operation needs content alone.
        boolean hasContent = contentInput.getText().length() > 0;

        boolean canSend = false;

        String errorMessage = "";

        if (hasContent) {
            switch (operation) {
                case NEW_POST:
                    if (toInput.getText().length() > 0) {
                        canSend = true;
                    } else {
                        errorMessage = getString(R.string.msg_pm_no_recipient);
                    }

                    break;

                default:
                    canSend = true;
                    break;
            }
        } else {
            errorMessage = getString(R.string.msg_reply_no_content);
        }

        AlertDialog.Builder dialog;
        // Sending happens only from the confirmation's OK button; a failed check shows the
        // matching error message instead.
        if (canSend) {
            dialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.msg_reply_confirm)
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            submitMessage();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null);
        } else {
            dialog = buildErrorDialog(errorMessage);
        }


        dialog.show();
    }

    /**
     * The title is kept for onCreateOptionsMenu, which applies it when it stores the item.
     */
    private void setReplyMenuTitle(int title) {
        replyMenuTitle = title;
        if (replyMenuItem != null) {
            replyMenuItem.setTitle(title);
        }
    }


    private void submitMessage() {
        // Non-premium messages get the default signature, wrapped in the signature pattern,
        // appended to the text.
        String message = contentInput.getText().toString();
        if (!AppPreferences.getInstance(this).isPremium()) {
            String signature = getString(R.string.pref_default_signature);
            String signatureWithTag = String.format(getString(R.string.posting_pattern_signature), signature);
            message += signatureWithTag;
        }

        // Each send builds a fresh map, replacing the one a previous attempt left behind.
        postData = new HashMap();

        postData.put("message", message);
        postData.put("formhash", App.getEpcData().getFormHash());

        // Only new messages carry msgto; a reply addresses its recipient through the uid in
        // postUrl.
        if (operation == PostingActivity.PostingOperation.NEW_POST) {
            postData.put("msgto", toInput.getText().toString());
        }

        // The task starts only if CommonUtils.hasAllValues accepts the map. Otherwise a generic
        // error is shown and nothing is sent.
        if (CommonUtils.hasAllValues(postData)) {
            new SendPostTask().execute(postUrl);
        } else {
            buildErrorDialog("You should not see this message.  If by any chance you are reading this, something is wrong.  Please copy your data, return to previous screen, refresh and then try again.  Sorry about that.").show();
        }
    }

    /**
     * doInBackground runs off the UI thread, while onPreExecute and onPostExecute run on it, so
     * every view change stays in those two.
     */
    class SendPostTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            setToolbarEnabled(true);
        }

        @Override
        protected String doInBackground(String... urls) {
            return sendPost(urls);
        }

        protected String sendPost(String... urls) {
            String error = null;
            // Only the first URL is used, and postData is read here on the background thread.
            HttpConnector connector = HttpConnector.post(urls[0], postData);
            Document doc = connector.getDocument();
            // A null document gives a fixed message. It asks the user to check whether the message
            // was already posted before trying again.
            if (doc != null) {
                error = parseErrorMessage(doc);
                // The whole response body is written to the debug log.
                AppLog.debug(doc.select("body").html());
            } else {
                error = "Sorry., response is null.  Maybe connection is not stable.  Please double check the message is not yet posted before you try again (Copy your existing message to clipboard first or it will be lost).";
            }

            // A connector error is logged on its own and does not change the returned result.
            if (connector.getError() != null) {
                EventLogger.logError(PrivateMessageActivity.this, connector.getError());
            }

            return error;
        }

        @Override
        protected void onPostExecute(String error) {
            onSendComplete(error);
        }

        protected void onSendComplete(String error) {
            setToolbarEnabled(false);
            // On error the activity stays open, so the typed message is kept for another attempt.
            if (error != null) {
                buildErrorDialog(error).show();
            } else {
                setResult(RESULT_OK);
                finish();
            }
        }
    }


    @Override 
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.posting, menu);

        // The item is kept so a later setReplyMenuTitle can retitle it. The inherited isLoading
        // decides which of the reply and refresh items is visible, and the two are never shown
        // together.
        replyMenuItem = menu.findItem(R.id.menu_reply);
        if (replyMenuItem != null) {
            replyMenuItem.setTitle(replyMenuTitle);
            replyMenuItem.setVisible(!isLoading);
        }

        MenuItem refreshMenuItem = menu.findItem(R.id.menu_refresh);
        if (refreshMenuItem != null) {
            refreshMenuItem.setVisible(isLoading);
        }

        return true;
    }

    @Override 
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // Home closes the screen without sending and discards the draft.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.menu_reply) {
            // After starting confirmSend, control still falls through to the superclass handler
            // instead of returning true.
            confirmSend();
        }

        return super.onOptionsItemSelected(item);
    }
}
