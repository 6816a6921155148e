/*
 * Shows a service notice in a dialog with an agree button that only closes it. The notice text is
 * rebuilt each time the view is created, and getInstance always returns the same fragment.
 */
package android.support.v4;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public final class ServicesFragment extends BaseDialogFragment {
    private Activity activity;
    private TextView messageView;
    private Button agreeButton;

    public final void dismiss() {
        super.dismiss();
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The activity field is assigned after inflation, so this call uses getActivity() directly
        // while the lookups below use the field.
        View contentView = inflater.inflate(ResourceUtils.getIdentifier(getActivity(), "layout", "cx_fragment_services"), container, false);
        activity = getActivity();
        messageView = (TextView) contentView.findViewById(ResourceUtils.getIdentifier(this.activity, "id", "cx_fragment_services_msg"));
        agreeButton = (Button) contentView.findViewById(ResourceUtils.getIdentifier(this.activity, "id", "cx_services_agree"));
        // The message text comes from a UserInfoText built with the key "supportMsg" and bound to
        // the message view.
        new UserInfoText(activity, "supportMsg").display(messageView);
        agreeButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // Agreeing records nothing; it only dismisses the dialog.
                ServicesFragment.this.dismiss();
            }
        });
        return contentView;
    }

    public final void onStart() {
        super.onStart();
    }

    /**
     * Returns the single instance, which the holder class creates on first use.
     */
    public static ServicesFragment getInstance() {
        return InstanceHolder.INSTANCE;
    }

    static final class InstanceHolder {
        private static final ServicesFragment INSTANCE = new ServicesFragment();
    }
}
