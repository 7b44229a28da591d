/*
 * Shows a forum user's profile: avatar, name, group, UID and registration text, plus a button to
 * send that user a private message. The name and uid come from the arguments into user in
 * onCreate; onActivityCreated shows them, and when no avatar URL is known onCreateView starts
 * FetchUserTask. The task downloads the profile page for the uid, parses it with jsoup into a new
 * Contact and, back on the main thread, replaces user and binds it again, or shows the error text.
 * The refresh menu item reruns the fetch.
 */
package com.evnelio.epc.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.evnelio.epc.App;
import com.evnelio.epc.R;
import com.evnelio.epc.activity.PostingActivity;
import com.evnelio.epc.activity.PrivateMessageActivity;

import app.core.ToolbarListener;
import app.model.Contact;
import app.forum3.UrlUtils;
import app.forum2.HttpConnector;
import app.forum3.EventLogger;

import app.ui.ViewUtils;

import java.util.Calendar;

import app.util.AppLog;

import org.jsoup.select.Elements;

import org.jsoup.nodes.Element;

public class UserDetailFragment extends Fragment
{



    /**
     * The shown user; starts from the arguments and is replaced by each successful fetch, keeping
     * the uid.
     */
    private Contact user;
    private ToolbarListener refreshListener;
    @BindView(R.id.tv_username) TextView usernameTextView;
    @BindView(R.id.tv_group) TextView groupTextView;
    @BindView(R.id.tv_uid) TextView uidTextView;
    @BindView(R.id.tv_reg_date) TextView regDateTextView;
    @BindView(R.id.iv_avatar) ImageView avatarImage;

    @BindView(R.id.btn_pm) Button pmButton;

    /**
     * Fetches and parses one profile page in the background; the uid is the first execute
     * parameter.
     */
    class FetchUserTask extends AsyncTask<String, Void, Contact>
    {

        /**
         * Set from the page's error alert or from an exception; onUserFetched shows it when the
         * result is null.
         */
        String errorMessage;

        /**
         * Returns a Contact only when the page loads with no connector error and no
         * div.alert_error. The name comes from h1, the avatar from the first div.avatar img src,
         * the group from the first block title and the registration text from the first list item
         * of the profile content; fields whose elements are missing are not set.
         */
        protected Contact fetchUser(String... params)
        {
            String uid = params[0];

            Contact result = null;

            // The uid is put into the profile page URL as its uid query value.
            String urlString = String.format("https://www.hkepc.com/forum/space.php?uid=%1$s", uid);
            try
            {

                AppLog.log("Get URL: " + urlString);

                Calendar start = Calendar.getInstance();
                HttpConnector con = HttpConnector.fetch(urlString);
                Calendar end = Calendar.getInstance();
                // Milliseconds spent in fetch only, logged as a "network" timing.
                long duration = end.getTime().getTime() - start.getTime().getTime();

                EventLogger.logEvent("network", duration, "UserDetail", null);

                if (con.getError() == null)
                {

                    Element doc = con.getDocument();
                    Element alertEl = doc.select("div.alert_error").first();

                    if (alertEl != null)
                    {
                        errorMessage = alertEl.text();

                    }
                    else
                    {
                        result = new Contact();
                        result.setUsername(doc.select("h1").html());
                        Elements avatarEl = doc.select("div.avatar img");
                        if (avatarEl.size() > 0)
                        {
                            result.setAvatarUrl(avatarEl.first().attr("src"));
                        }
                        Elements boldEl = doc.select("div#profilecontent h3.blocktitle");
                        if (boldEl.size() > 0)
                        {
                            result.setGroup(boldEl.first().text());

                        }
                        Elements infoEl = doc.select("div#profilecontent ul.commonlist li");
                        if (infoEl.size() > 0)
                        {
                            result.setRegDate(infoEl.first().text());
                        }
                    }
                }
                else
                {
                    // A connector error is logged; result stays null and errorMessage is not set.
                    EventLogger.logError(getActivity(), con.getError());
                }

            }
            catch (Exception ex)
            {
                errorMessage = "userDetail Error: " + ex.getMessage();

                EventLogger.logError(getActivity(), ex);
            }

            return result;
        }


        @Override
        protected Contact doInBackground(String... params)
        {

            return fetchUser(params);
        }

        @Override
        protected void onPostExecute(Contact result)
        {
            // Nothing is bound when getActivity() returns null, as the fragment has left its
            // activity.
            if (getActivity() != null)
            {
                onUserFetched(result);
            }
        }

        @Override
        protected void onPreExecute()
        {
            // The toolbar is enabled when the fetch starts and disabled again in onUserFetched.
            refreshListener.setToolbarEnabled(true);
        }

        protected void onUserFetched(Contact result)
        {
            refreshListener.setToolbarEnabled(false);

            if (result != null)
            {
                // The parsed Contact has no uid from the page, so the current one is copied before
                // user is replaced.
                result.setUid(user.getUid());
                user = result;

                bindUserInfo();
            }
            else
            {
                usernameTextView.setText(errorMessage);
                ViewUtils.setGone(pmButton, true);
            }
        }

    }

    /**
     * Copies user into the views. Each text field is set only when its value is non-null, so
     * earlier text stays; setGone(pmButton, false) runs only when both the shown username and the
     * logged-in username from App.getEpcData() are known and differ.
     */
    private void bindUserInfo()
    {
        Glide.with(this).load(UrlUtils.withScheme(user.getAvatarUrl())).into(avatarImage);
        if (user.getUsername() != null)
        {
            usernameTextView.setText(user.getUsername());
        }

        if (user.getUid() != null)
        {
            uidTextView.setText("UID: " + user.getUid());
        }

        if (user.getGroup() != null)
        {
            groupTextView.setText(user.getGroup());
        }

        if (user.getRegDate() != null)
        {
            regDateTextView.setText(
                    user.getRegDate());
        }

        if (user.getUsername() != null && App.getEpcData().getUsername() != null)
        {
            if (!user.getUsername().equals(App.getEpcData().getUsername()))
        {
            ViewUtils.setGone(pmButton, false);
        }
        }

    }

    /**
     * The keys must match the ones read in onCreate.
     */
    public static UserDetailFragment newInstance(String username, String uid)
    {


        Bundle args = new Bundle();

        args.putString("author", username);
        args.putString("author_uid", uid);
        UserDetailFragment fragment = new UserDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
// Nothing is handled when getActivity() returns null.
if (getActivity() == null) return false;
        // Refresh needs a uid to build the profile URL; without one it only logs.
        if (item.getItemId() == R.id.menu_refresh)
        {
            if (user != null
                    && user.getUid() != null)
            {

                new FetchUserTask().execute(user.getUid());
            }
            else
            {
                AppLog.log("Null usage");
                AppLog.log(user.getAvatarUrl() + ", " + user.getUsername() + ", " + user.getRegDate());
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart()
    {
        super.onStart();


    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Shows the argument name and uid before any fetch finishes.
        bindUserInfo();


    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            refreshListener = (ToolbarListener) activity;
        }
        catch (ClassCastException e)
        {

            throw new ClassCastException(activity.toString() + " must implenet onAttachRefreshListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

       // Only name and uid come from the arguments; the rest is filled by FetchUserTask.
       user = new Contact(getArguments().getString("author")
                , getArguments().getString("author_uid"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view =
                inflater.inflate(R.layout.fragment_user_detail, container
                        , false);
        ButterKnife.bind(this, view);

        // Lets the refresh item reach onOptionsItemSelected.
        setHasOptionsMenu(true);

        pmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                // Opens a new private message to the shown user; the extras are the username and
                // the NEW_POST operation.
                Intent intent = new Intent(getActivity(),
                        PrivateMessageActivity.class);

                intent.putExtra("author", user.getUsername());
                intent.putExtra("positing_operation", PostingActivity.PostingOperation.NEW_POST);


                startActivity(intent);
            }
        });

        // A fetch runs only while no avatar URL is known, so a view recreated after a fetch that
        // found an avatar does not fetch again.
        if (user.getAvatarUrl() == null)
        {
            new FetchUserTask().execute(user.getUid());

        }
        return view;

    }
}
