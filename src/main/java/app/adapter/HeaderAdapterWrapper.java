/*
 * Lays header views, the wrapped adapter's rows and footer views out over one position range.
 * Every position is shifted by the header count to find the wrapped row; positions before that
 * range are headers and positions after it are footers. Changes from the wrapped adapter, and each
 * added header or footer, reach the list through this wrapper's own notifications.
 */
package app.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

import base.BaseListAdapter;

/**
 * Shows header views, then the rows of a BaseListAdapter, then footer views in a plain ListView.
 * The headers and footers are kept here rather than in the ListView, so the ListView's adapter
 * stays this wrapper after they are added and positions count the headers first.
 */
public class HeaderAdapterWrapper extends BaseAdapter implements WrapperListAdapter {

    private final BaseListAdapter adapter;

    private final List<View> headers = new ArrayList<View>();

    private final List<View> footers = new ArrayList<View>();

    public HeaderAdapterWrapper(ListView listView, BaseListAdapter adapter) {
        this.adapter = adapter;
        // Changes of the wrapped rows reach the list view through this wrapper.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    /**
     * Headers keep the order they were added in, and each one added shifts every row and footer
     * position by one.
     */
    public void addHeaderView(View view) {
        headers.add(view);
        notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        footers.add(view);
        notifyDataSetChanged();
    }

    @Override
    public BaseListAdapter getWrappedAdapter() {
        return adapter;
    }

    /**
     * Position in the wrapped adapter, negative for a header and past its count for a footer.
     */
    private int toItemPosition(int position) {
        // Example with two headers: position 0 gives -2 (a header) and position 2 gives wrapped
        // row 0.
        return position - headers.size();
    }

    private boolean isItem(int itemPosition) {
        return itemPosition >= 0 && itemPosition < adapter.getCount();
    }

    @Override
    public int getCount() {
        // Example: two headers, five rows and one footer give 8 positions: 0–1 headers, 2–6 rows
        // 0–4, 7 the footer.
        return headers.size() + adapter.getCount() + footers.size();
    }

    @Override
    public Object getItem(int position) {
        int itemPosition = toItemPosition(position);
        // Headers and footers have no item, so they give null here and -1 from getItemId.
        return isItem(itemPosition) ? adapter.getItem(itemPosition) : null;
    }

    @Override
    public long getItemId(int position) {
        int itemPosition = toItemPosition(position);
        return isItem(itemPosition) ? adapter.getItemId(itemPosition) : -1;
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public int getViewTypeCount() {
        // No extra type is counted for headers and footers; they report the negative
        // header-or-footer type instead.
        return adapter.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        int itemPosition = toItemPosition(position);
        // Header and footer views are never recycled into item rows.
        return isItem(itemPosition) ? adapter.getItemViewType(itemPosition)
                : AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemPosition = toItemPosition(position);
        if (itemPosition < 0) {
            // itemPosition < 0 means position < headers.size(), so position itself indexes the
            // header list.
            return headers.get(position);
        }
        if (itemPosition >= adapter.getCount()) {
            // With two headers and five rows, position 7 gives itemPosition 5 and so footer 0.
            // Headers and footers are returned as the same stored view each time, ignoring
            // convertView.
            return footers.get(itemPosition - adapter.getCount());
        }
        // Only rows get convertView, which the ListView offers only from a view of the row's own
        // type.
        return adapter.getView(itemPosition, convertView, parent);
    }
}
