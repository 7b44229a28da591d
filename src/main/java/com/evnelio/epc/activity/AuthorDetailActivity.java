/*
 * Shows one forum author's details by placing a UserDetailFragment, built from the "author"
 * nickname and "author_uid" extras, in the list_frag container of the shared activity_base layout.
 * The toolbar gets the author_detail menu, and the home button closes the activity.
 */
package com.evnelio.epc.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.ButterKnife;

import com.evnelio.epc.R;
import com.evnelio.epc.fragment.UserDetailFragment;

import app.core.ToolbarListener;

import base.BaseActivity;

/**
 * Activity showing the details of a forum author
 */
public class AuthorDetailActivity extends BaseActivity implements ToolbarListener {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        ButterKnife.bind(this);

        setupToolbar();

        // Either extra is null if the caller left it out; both values go to newInstance unchanged.
        final String authorUid = getIntent().getStringExtra("author_uid");
        final String nickname = getIntent().getStringExtra("author");
        final UserDetailFragment detailFragment = UserDetailFragment
                .newInstance(nickname, authorUid);
        getSupportFragmentManager().beginTransaction().add(R.id.list_frag, detailFragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.author_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up just closes this screen, returning to whatever activity lies below it in the
                // task.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Loaded data is ignored by this activity.
     */
    @Override
    public void onDataLoaded(final Object data) {

    }
}
