/*
 * A single-method callback that hands a listener the Fragment that has changed.
 */
package app.forum;

import androidx.fragment.app.Fragment;

public interface FragmentCallback {
	
	void onFragmentChanged(Fragment fragment);
}
