package android.support.v4;

import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Base of the SDK's dialogs: shown without a title bar, as their layouts carry their own titles.
 */
public class BaseDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }
}
