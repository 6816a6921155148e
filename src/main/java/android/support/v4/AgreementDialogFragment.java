/*
 * A single shared dialog shows the agreement layout. Its close button dismisses it through
 * DismissClickListener, and the dialog's key listener consumes Back, so Back never cancels it.
 */
package android.support.v4;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * Shows the user agreement. Back is swallowed, so only the close button closes it.
 */
public final class AgreementDialogFragment extends BaseDialogFragment {

    /**
     * The holder creates the instance on the first getInstance call. Every later call returns that
     * same fragment, so its fields carry over from one showing to the next.
     */
    static final class InstanceHolder {
        private static final AgreementDialogFragment instance = new AgreementDialogFragment();
    }

    public static AgreementDialogFragment getInstance() {
        return InstanceHolder.instance;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout and the view id are resolved by name at runtime, so these names must match
        // the packaged resources.
        View view = inflater.inflate(ResourceUtils.getIdentifier(getActivity(), "layout", "cx_dialog_agreement_layout"), container, false);
        Button closeButton = (Button) view.findViewById(ResourceUtils.getIdentifier(getActivity(), "id", "cx_agreement_close"));
        // getDialog is usable here because a DialogFragment builds its dialog before onCreateView
        // runs.
        getDialog().setOnKeyListener(new AgreementKeyListener(this));
        closeButton.setOnClickListener(new DismissClickListener(this));
        return view;
    }
}
