/*
 * Declares one callback that hands its implementer a Fragment.
 */
package ui;

import androidx.fragment.app.Fragment;

public interface FragmentChangeListener {
    void onFragmentChanged(Fragment fragment);
}
