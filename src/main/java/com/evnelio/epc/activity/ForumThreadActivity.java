/*
 * Hosts one ForumThreadFragment in the list layout for the forum passed in the intent. The
 * fragment reports each load back through onDataLoaded, which retitles the screen.
 */
package com.evnelio.epc.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.evnelio.epc.R;

import app.core.ToolbarListener;
import app.forum.ForumThreadFragment;
import app.model.Forum;

import base.BaseActivity;

/**
 * The thread list of the forum passed as "forum_parcelable". The menu items are handled by
 * ForumThreadFragment.
 */
public class ForumThreadActivity extends BaseActivity implements ToolbarListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        setupToolbar();

        Forum forum = getIntent().getParcelableExtra("forum_parcelable");
        // With no forum there is nothing to list, so the screen closes before any fragment is
        // added.
        if (forum == null) {
            finish();
            return;
        }
        setTitle(forum.getName());

        // A restored activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.list_frag, ForumThreadFragment.newInstance(forum))
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.forum_thread, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button just closes the screen instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Other items fall through to the framework, which also offers them to the fragment.
        return super.onOptionsItemSelected(item);
    }

    /**
     * ForumThreadFragment passes its forum after each load, with the fetched title as navigation.
     */
    @Override
    public void onDataLoaded(Object data) {
        Forum forum = (Forum) data;
        // A null navigation keeps the forum's own name, the title set in onCreate.
        setTitle(forum.getNavigation() != null ? forum.getNavigation() : forum.getName());
    }
}
