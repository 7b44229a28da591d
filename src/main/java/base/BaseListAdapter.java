/*
 * getView either inflates a row and caches its views as an array in the row's tag, or reuses a
 * recycled row's array. Either way rowViews points at that array before bindView runs. Outside
 * bindView the helpers therefore reach whichever row was bound last. Items live in an untyped list
 * that setList swaps in whole, and getCount and getItem read it directly.
 */
package base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * List adapter whose rows are inflated from one layout. The views named by getViewIds() are
 * looked up once per row and kept in the row's tag; while bindView runs, the row helpers
 * (findView, getView, getTextView, setText) take an index into getViewIds() and reach the views of
 * the row being bound. Subclasses give the sticky headers, the item ids and the binding.
 */
public abstract class BaseListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private final LayoutInflater inflater;

    private final int layoutId;

    /**
     * Starts empty, so getCount is 0 until a list is set.
     */
    private List items = Collections.emptyList();

    /**
     * Views of the row being bound, in the order of getViewIds().
     */
    private View[] rowViews;

    public BaseListAdapter(LayoutInflater inflater, int layoutId) {
        this.inflater = inflater;
        this.layoutId = layoutId;
    }

    /**
     * Shows the given list. The list is kept, not copied.
     */
    public void setList(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setItems(Object[] items) {
        // Arrays.asList wraps the array, so later writes to its elements show in the list.
        setList(Arrays.asList(items));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row carries the view array from its first inflation, so findViewById runs
        // once per row, not once per bind.
        if (row == null) {
            row = inflater.inflate(layoutId, parent, false);
            int[] ids = getViewIds();
            View[] views = new View[ids.length];
            for (int i = 0; i < ids.length; i++) {
                // An id missing from the layout leaves a null slot at that index.
                views[i] = row.findViewById(ids[i]);
            }
            row.setTag(views);
        }
        rowViews = (View[]) row.getTag();
        bindView(position, getItem(position));
        return row;
    }

    /**
     * Ids of the row views that the row helpers reach by index.
     */
    protected abstract int[] getViewIds();

    /**
     * Fills the row being bound with the item at position.
     */
    protected abstract void bindView(int position, Object item);

    protected <V extends View> V findView(int index, Class<V> type) {
        // Class.cast checks the type, so a wrong type throws ClassCastException here rather than
        // at the caller's use.
        return type.cast(rowViews[index]);
    }

    protected View getView(int index) {
        return rowViews[index];
    }

    protected TextView getTextView(int index) {
        return (TextView) rowViews[index];
    }

    protected void setText(int index, CharSequence text) {
        getTextView(index).setText(text);
    }
}
