/*
 * Takes a username and password, then logs in on a background task with two requests. A GET
 * fetches the login form for its formhash token, then a POST sends the credentials with that
 * token. Both answers are checked for the forum's error box before anything else. The task returns
 * an error text or null. onPostExecute turns that into an error dialog or a RESULT_OK finish, and
 * re-enables the button either way.
 */
package com.evnelio.epc.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evnelio.epc.App;
import com.evnelio.epc.R;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.util.HashMap;
import java.util.Map;

import app.core.AppPreferences;
import app.forum2.HttpConnector;
import app.forum3.CommonUtils;
import app.forum3.UserMenuParser;
import base.BaseActivity;

/**
 * Logs in with the forum's login form. The session cookies the forum sets are kept by
 * HttpConnector; the user read from the answer's user menu is saved with them. On success the
 * screen closes with RESULT_OK, otherwise the forum's error text is shown.
 */
public class LoginActivity extends BaseActivity {

    EditText usernameInput;

    EditText passwordInput;

    Button submitButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setupToolbar();
        setTitle(R.string.action_login);

        usernameInput = findViewById(R.id.login_username);
        passwordInput = findViewById(R.id.login_password);
        submitButton = findViewById(R.id.login_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Only the username is trimmed, so spaces in a password are kept as typed.
        String username = usernameInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        // Either field being empty stops here with a dialog and no request, and a username of only
        // spaces counts as empty after the trim.
        if (username.length() == 0 || password.length() == 0) {
            CommonUtils.buildErrorDialog(this, getString(R.string.login_msg_no_input)).show();
            return;
        }
        // The arguments reach doInBackground as params[0] and params[1], in this order.
        new LoginTask().execute(username, password);
    }

    /**
     * The text of the page's error box, or null when it has none.
     */
    private String parseErrorMessage(Document doc) {
        // Only the first matching box is read, and its whole text is the message.
        Element errorDiv = doc.select("div.alert_error").first();
        return errorDiv != null ? errorDiv.text() : null;
    }

    /**
     * The result is an error text, or null for success.
     */
    class LoginTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // The busy flag turns the refresh item into progress, and the button is disabled so it
            // cannot start a second login meanwhile.
            setToolbarEnabled(true);
            submitButton.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread, and login reads no views, only the network, resources and
            // preferences.
            return login(params[0], params[1]);
        }

        protected String login(String username, String password) {
            // The form carries the formhash the login must send back
            HttpConnector form = HttpConnector.fetch("https://www.hkepc.com/forum/logging.php?action=login");
            Document doc = form.getDocument();
            // A null document means the request failed, and its error is turned into a readable
            // message.
            if (doc == null) {
                return CommonUtils.getErrorMessage(LoginActivity.this, form.getError());
            }
            // The form page itself may already carry an error box, which is returned as is.
            String error = parseErrorMessage(doc);
            if (error != null) {
                return error;
            }
            Element formHash = doc.select("input[name=formhash]").first();
            // Without the token the post cannot be built, so the login fails with the generic
            // message.
            if (formHash == null) {
                return getString(R.string.login_msg_failed);
            }

            Map<String, String> postData = new HashMap<String, String>();
            postData.put("formhash", formHash.val());
            postData.put("username", username);
            postData.put("password", password);
            // Keeps the forum session for 30 days, the form's longest choice
            postData.put("cookietime", "2592000");
            HttpConnector connector = HttpConnector.post("https://www.hkepc.com/forum/logging.php?action=login&loginsubmit=yes", postData);
            doc = connector.getDocument();
            if (doc == null) {
                return CommonUtils.getErrorMessage(LoginActivity.this, connector.getError());
            }
            // Error text on the answer page is shown verbatim.
            error = parseErrorMessage(doc);
            if (error != null) {
                return error;
            }

            UserMenuParser.parseUserMenu(doc);
            // An answer with no error box but no logged-in user still counts as a failure.
            if (!CommonUtils.isLoggedIn()) {
                return getString(R.string.login_msg_failed);
            }
            // A failed login never reaches this save.
            AppPreferences.getInstance(LoginActivity.this).setEpcData(App.getEpcData());
            return null;
        }

        @Override
        protected void onPostExecute(String error) {
            // Runs on the main thread after either outcome and undoes what onPreExecute set.
            setToolbarEnabled(false);
            submitButton.setEnabled(true);
            if (error != null) {
                CommonUtils.buildErrorDialog(LoginActivity.this, error).show();
            } else {
                // RESULT_OK tells the starting screen that the login succeeded.
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
