/*
 * Shows the private-message exchange with one user, identified by the author_uid argument that
 * newInstance stores. It reuses the message list's views and error handling but replaces its
 * loader with a single conversation request. Paging and item clicks are turned off. The menu is
 * swapped for one whose reply item opens PrivateMessageActivity as a normal reply to that user.
 */
package app.forum;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.loader.content.Loader;

import com.evnelio.epc.R;
import com.evnelio.epc.activity.PostingActivity;
import com.evnelio.epc.activity.PrivateMessageActivity;
import com.evnelio.epc.adapter.PrivateMessageAdapter;

import java.util.Collections;
import java.util.List;

import app.core.AppPreferences;
import app.core.AsyncDataLoader;
import app.forum2.PrivateMessageApi;
import app.forum2.ResultPage;
import app.model.PrivateMessage;

public class ConversationFragment extends PrivateMessageListFragment {

	/**
	 * onCreateLoader and the reply menu item both read author_uid from these arguments.
	 */
	public static ConversationFragment newInstance(String authorUid) {
		Bundle bundle = new Bundle();
		bundle.putString("author_uid", authorUid);
		ConversationFragment fragment = new ConversationFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Refresh and reply are handled here; the parent's new-message item is not in this
		// fragment's menu.
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			refresh();
			return true;
		case R.id.menu_reply_pm:
			Intent intent = new Intent(getActivity(),
					PrivateMessageActivity.class);
			intent.putExtra("author_uid", getArguments().getString("author_uid"));
			intent.putExtra("positing_operation",
					PostingActivity.PostingOperation.NORMAL_REPLY);
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public Loader onCreateLoader(int id, final Bundle args) {
		isForceRefresh(args);
		// The loader below never sets hasNextPage, so clearing it keeps the inherited scroll
		// listener from asking for more pages.
		hasNextPage = false;

		final String authorUid = getArguments().getString("author_uid");
		// Unlike the parent loader, the result is neither appended to items nor trimmed, so each
		// load replaces the whole conversation.
		return new AsyncDataLoader<List>(getActivity(), items) {

			@Override
			public List loadData() throws Exception {
				ResultPage<PrivateMessage> response = PrivateMessageApi
						.getConversation(authorUid);
				if (response.getError() != null) {
					throw response.getError();
				}
				List data = response.getItems();

				if (data != null)
					return data;
				return Collections.emptyList();
			}

		};
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
	}

	@Override
	protected PrivateMessageAdapter newAdapter(List items) {
		return new PrivateMessageAdapter(getActivity().getLayoutInflater(),
				items, AppPreferences.getInstance(getActivity()).getFontSize(),
				true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// super is not called, so only this menu appears and the parent's message-list menu is
		// left out.
		inflater.inflate(R.menu.pm_detail, menu);
	}
}
