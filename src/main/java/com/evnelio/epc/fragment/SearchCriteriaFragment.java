/*
 * Collects a search term and a search type and hands a ThreadListFragment built for them to the
 * host activity. The host must implement FragmentCallback, cast in onAttach and dropped in
 * onDetach. onCreateView binds the views, onActivityCreated fills the spinner from the static
 * searchTypes array, and the search menu item runs performSearch, which checks the term, hides the
 * keyboard and builds the SearchCriteria.
 */
package com.evnelio.epc.fragment;

import app.forum.FragmentCallback;
import app.forum.ThreadListFragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evnelio.epc.R;

import app.model.SearchCriteria;
import model.SearchType;

import app.forum3.CommonUtils;

public class SearchCriteriaFragment extends Fragment
{

    private FragmentCallback listener;
    ThreadListFragment searchRepository;
    @BindView(R.id.spinner_type)
    Spinner typeSpinner;
    @BindView(R.id.tv_search_term)
    EditText searchTermTextView;

    /**
     * Spinner entries in display order; performSearch indexes this array with the selected item
     * id.
     */
    private static SearchType searchTypes[];

    static
    {
        searchTypes = new SearchType[2];
        searchTypes[0] = new SearchType("title", "標題");
        searchTypes[1] = new SearchType("fulltext", "全文");

    }

    /**
     * True when the text has at least one non-whitespace character, so "  " gives false.
     */
    private boolean hasSearchTerm()
    {
        String searchTerm = searchTermTextView.getText().toString();
        return (!(searchTerm == null ||
                searchTerm.trim().length() == 0));

    }

    /**
     * Returns a new instance of this fragment.
     */
    public static SearchCriteriaFragment newInstance()
    {
        SearchCriteriaFragment fragment = new SearchCriteriaFragment();
        return fragment;
    }


    /**
     * The keyboard is hidden before the fragment changes. The term goes in keyword and the
     * SearchType in searchType of the SearchCriteria.
     */
    private void performSearch()
    {
        if (hasSearchTerm())
        {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
            SearchCriteria searchCriteria = new SearchCriteria();

            searchCriteria.setKeyword(searchTermTextView.getText().toString());
            // ArrayAdapter uses the position as item id, so selecting the second entry gives id 1
            // and searchTypes[1], the fulltext type.
            searchCriteria.setSearchType(searchTypes[((int) typeSpinner.getSelectedItemId())]);


            listener.onFragmentChanged(ThreadListFragment.newInstance(searchCriteria));
        }
        else
        {
            // A blank term shows an error dialog and starts no search.
            CommonUtils.buildErrorDialog(getActivity(), getString(R.string.msg_search_no_search_term)).show();
        }
    }


    @Override
    public void onDetach()
    {
        super.onDetach();
        // Dropped so the detached fragment keeps no reference to the activity.
        listener = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();


        if (id == R.id.menu_search)
        {
            performSearch();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume()
    {
        // Sets the action bar title on every resume; the host must be an AppCompatActivity with a
        // support action bar.
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.action_search));

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {


        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        searchRepository = ThreadListFragment.newInstance(null);


        // typeSpinner must already be bound by ButterKnife.bind in onCreateView before this runs.
        ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.spinner_security_question_list_item, searchTypes);
        typeSpinner.setAdapter(adapter);

    }


    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            listener = (FragmentCallback) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implenet REplaceFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Needed for the search menu item to appear and reach onOptionsItemSelected.
        setHasOptionsMenu(true);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.search, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_search_criteria, container, false);
        ButterKnife.bind(this, v);
        return v;

    }
}
