/*
 * Binds and clears the two views of a SearchCriteriaFragment for ButterKnife. The constructor
 * finds spinner_type and tv_search_term in source and assigns them, failing if either is missing;
 * unbind nulls both fields and throws IllegalStateException if the bindings were already cleared.
 */
package com.evnelio.epc.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnelio.epc.R;

public class SearchCriteriaFragment_ViewBinding implements Unbinder
{
    private SearchCriteriaFragment target;

    public SearchCriteriaFragment_ViewBinding(SearchCriteriaFragment target, View source)
    {
        this.target = target;

        target.typeSpinner = Utils.findRequiredViewAsType(source, R.id.spinner_type, "field 'typeSpinner'", Spinner.class);
        target.searchTermTextView = Utils.findRequiredViewAsType(source, R.id.tv_search_term, "field 'searchTermTextView'", EditText.class);
    }

    @Override
    public void unbind()
    {
        SearchCriteriaFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.typeSpinner = null;
        target.searchTermTextView = null;
    }
}
