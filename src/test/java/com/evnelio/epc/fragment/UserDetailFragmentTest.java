/*
 * Tests the author profile screen and its PM button against the test forum server. Clicking an
 * author's name in a thread starts AuthorDetailActivity, which fetches the profile in the
 * background. Tests wait for a filled text field to know the fetch is done. The PM button is shown
 * only for other, existing users, and it opens the compose form addressed to that user.
 */
package com.evnelio.epc.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.evnelio.epc.R;
import com.evnelio.epc.activity.AuthorDetailActivity;
import com.evnelio.epc.activity.ForumPostActivity;
import com.evnelio.epc.activity.PrivateMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.forum.ScreenSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserDetailFragmentTest extends ScreenSupport {

    @Test
    public void anAuthorNameOpensTheProfileWhosePmButtonOpensThePmFormForThatUser() throws Exception {
        ForumPostActivity thread = openThread(1);
        // Post 102 is by bob, so clicking its author name should open bob's profile.
        postRow(thread, 102).findViewById(R.id.tv_author).performClick();
        Intent profile = shadowOf(thread).getNextStartedActivity();
        assertEquals(AuthorDetailActivity.class.getName(), profile.getComponent().getClassName());

        AuthorDetailActivity author = Robolectric.buildActivity(AuthorDetailActivity.class, profile).setup().get();
        // The group field is filled last by the fetch, so waiting on it means every field is
        // bound.
        waitFor(() -> text(author, R.id.tv_group).length() > 0);
        assertEquals("bob", text(author, R.id.tv_username));
        assertEquals("註冊會員", text(author, R.id.tv_group));
        assertEquals("UID: 2", text(author, R.id.tv_uid));
        assertEquals("註冊日期: 2009-7-12", text(author, R.id.tv_reg_date));

        View pm = author.findViewById(R.id.btn_pm);
        assertEquals(View.VISIBLE, pm.getVisibility());
        pm.performClick();
        Intent form = shadowOf(author).getNextStartedActivity();
        PrivateMessageActivity pmForm = Robolectric.buildActivity(PrivateMessageActivity.class, form).setup().get();
        EditText to = pmForm.findViewById(R.id.et_to);
        assertEquals("bob", to.getText().toString());
        // The recipient comes from the profile and is locked, so it cannot be changed to another
        // user.
        assertFalse(to.isEnabled());
    }

    @Test
    public void aProfileLeftBeforeItsFetchEndsBindsNothing() throws Exception {
        // The screen is destroyed without waiting for its fetch. waitForTasks then lets the fetch
        // finish, and the test passes as long as that late result does not throw.
        Robolectric.buildActivity(AuthorDetailActivity.class, new Intent().putExtra("author_uid", "2"))
                .create().start().stop().destroy();
        waitForTasks();
    }

    /**
     * Opens a profile by uid without going through a thread.
     */
    private static AuthorDetailActivity profile(String uid) {
        return Robolectric.buildActivity(AuthorDetailActivity.class,
                new Intent().putExtra("author_uid", uid)).setup().get();
    }

    @Test
    public void noPmButtonOnTheOwnProfileNorOnAnUnknownUserWhoseErrorIsShown() throws Exception {
        // uid 1 is the logged-in user alice, so there is no PM button on her own profile.
        AuthorDetailActivity own = profile("1");
        waitFor(() -> text(own, R.id.tv_group).length() > 0);
        assertEquals("alice", text(own, R.id.tv_username));
        assertEquals(View.GONE, own.findViewById(R.id.btn_pm).getVisibility());

        AuthorDetailActivity unknown = profile("99");
        // For uid 99 the server's error takes the username field's place, and the PM button stays
        // hidden.
        waitFor(() -> text(unknown, R.id.tv_username).length() > 0);
        assertEquals("指定的用戶不存在，請返回。", text(unknown, R.id.tv_username));
        assertEquals(View.GONE, unknown.findViewById(R.id.btn_pm).getVisibility());
    }
}
