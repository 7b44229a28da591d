/*
 * Tests SearchActivity: the user types a term, picks a search type in the spinner and clicks
 * search. Position 0 searches titles and position 1 searches full text. Results replace the
 * criteria fragment in R.id.ll_main, while a blank term shows an error dialog and leaves the
 * criteria in place.
 */
package com.evnelio.epc.fragment;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;

import com.evnelio.epc.R;
import com.evnelio.epc.Screens;
import com.evnelio.epc.activity.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import app.forum.ThreadListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchCriteriaFragmentTest extends Screens {

    /**
     * The search runs on the menu click, so the returned screen may still be loading;
     * shownSubjects is relied on to get the results.
     */
    private static SearchActivity search(String term, int typePosition) {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.tv_search_term)).setText(term);
        ((Spinner) activity.findViewById(R.id.spinner_type)).setSelection(typePosition);
        shadowOf(activity).clickMenuItem(R.id.menu_search);
        return activity;
    }

    @Test
    public void titleAndFullTextSearchListTheThreadsFound() throws Exception {
        SearchActivity activity = search("散熱", 0);
        // A title search for 散熱 matches only the thread with the term in its subject.
        assertEquals(Arrays.asList("CPU 散熱膏比較L"), shownSubjects(activity, R.id.ll_main));
        assertEquals("搜尋: 散熱", activity.getSupportActionBar().getTitle());
        int[] firstRow = new int[2];
        ((ThreadListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.ll_main))
                .getListView().getWrappedList().getChildAt(1).getLocationInWindow(firstRow);
        assertEquals(activity.findViewById(R.id.toolbar).getBottom(), firstRow[1]);

        List<String> fullText = shownSubjects(search("散熱", 1), R.id.ll_main);
        // Full text also matches threads whose posts contain the term: three threads, compared
        // without order.
        assertEquals(3, fullText.size());
        assertTrue(fullText.containsAll(Arrays.asList("CPU 散熱膏比較L", "Ryzen 9 9950X 實測心得", "Core Ultra 9 285K 溫度問題")));
    }

    @Test
    public void anEmptyTermShowsTheErrorAndSearchesNothing() {
        // A term of only spaces counts as empty.
        SearchActivity activity = search("  ", 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("請輸入搜尋關鍵字", shadowOf(dialog).getMessage().toString());
        // The criteria fragment is still in place, which shows that no search was run.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.ll_main) instanceof SearchCriteriaFragment);
    }
}
