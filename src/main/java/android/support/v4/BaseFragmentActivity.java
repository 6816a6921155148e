package android.support.v4;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the SDK's own activities (PelriTecMainActivity, PelriTecPayActivity, ScancodeH5Activity).
 */
public class BaseFragmentActivity extends FragmentActivity {
}
