/*
 * Opens one conversation screen for a private message taken from the launching intent. The
 * message's author uid is handed to ConversationFragment, which is placed in the list_frag
 * container of the shared list layout. The up arrow closes the screen.
 */
package com.evnelio.epc.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.evnelio.epc.R;

import app.core.ToolbarListener;
import app.forum.ConversationFragment;
import app.model.PrivateMessage;

import base.BaseActivity;

/**
 * The conversation with the author of the private message passed as "pm_parcelable".
 */
public class UserPmDetailActivity extends BaseActivity implements ToolbarListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        setupToolbar();

        PrivateMessage pm = getIntent().getParcelableExtra("pm_parcelable");
        // finish() does not end onCreate, so the return keeps pm.getAuthorUid() from running on a
        // null message.
        if (pm == null) {
            finish();
            return;
        }

        // After a recreation the fragment manager restores the earlier fragment, so adding it
        // again would stack a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.list_frag, ConversationFragment.newInstance(pm.getAuthorUid()))
                    .commit();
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

    @Override
    public void onDataLoaded(Object data) {
    }
}
