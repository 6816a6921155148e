/*
 * An empty base for support-library fragments, with an explicit no-argument constructor.
 */
package android.support.v4;

import android.support.v4.app.Fragment;

public class BaseSupportFragment extends Fragment {
    public BaseSupportFragment() {
    }
}
