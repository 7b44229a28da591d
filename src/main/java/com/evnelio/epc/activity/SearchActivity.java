/*
 * Hosts the search screens in one container. onCreate places a SearchCriteriaFragment in ll_main.
 * Hosted fragments then call onFragmentChanged to swap in the next screen, and each swap goes on
 * the back stack. Loaded data arrives through onDataLoaded as a ThreadInfo.
 */
package com.evnelio.epc.activity;

import app.forum.FragmentCallback;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.evnelio.epc.R;
import com.evnelio.epc.fragment.SearchCriteriaFragment;

import app.core.ToolbarListener;
import app.model.ThreadInfo;

import base.BaseActivity;

public class SearchActivity extends BaseActivity implements ToolbarListener, FragmentCallback {


    @Override 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        ButterKnife.bind(this);

        setupToolbar();

        getSupportFragmentManager().beginTransaction()
                .add(R.id.ll_main, SearchCriteriaFragment.newInstance())
                .commit();
    }

    @Override
    public void onDataLoaded(Object data) {
        // The cast throws ClassCastException unless the fragment delivers a ThreadInfo.
        ThreadInfo result = (ThreadInfo) data;
        showResult(result);
    }

    public void showResult(ThreadInfo result) {
    }

    @Override
    public void onFragmentChanged(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.ll_main, fragment);
        // Pushing each replacement lets Back return to the previous fragment, ending at the
        // criteria screen.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override 
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The toolbar's home button behaves like Back: it pops one fragment first and leaves
            // the activity only when the stack is empty.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
