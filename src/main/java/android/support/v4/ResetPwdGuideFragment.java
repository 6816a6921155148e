/*
 * Shows a guide image for password recovery in a dialog. Tapping the image opens a phone-binding
 * dialog chosen by whether the current user is a trial account, and the back arrow dismisses this
 * one. getInstance returns one shared fragment.
 */
package android.support.v4;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public final class ResetPwdGuideFragment extends BaseDialogFragment {
    Activity activity;
    private ImageView backButton;
    private ImageView guideImage;

    public final void dismiss() {
        super.dismiss();
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity = getActivity();
        // Views are looked up again on every onCreateView because the same fragment instance is
        // reused across shows.
        View root = inflater.inflate(ResourceUtils.getIdentifier(getActivity(), "layout", "cx_fragment_guide_bind"), container, false);
        backButton = (ImageView) root.findViewById(ResourceUtils.getIdentifier(this.activity, "id", "cx_guide_bind_back"));
        guideImage = (ImageView) root.findViewById(ResourceUtils.getIdentifier(this.activity, "id", "cx_guide_bind_img"));

        backButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                ResetPwdGuideFragment.this.dismiss();
            }
        });
        guideImage.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // Trial users get VisitorBindPhoneFragment, and everyone else gets BindPhoneFragment.
                if (AppConfig.currentUser.isTrial()) {
                    // This guide is not dismissed here; the bind dialog opens on top of it through
                    // the activity's fragment manager.
                    VisitorBindPhoneFragment.getInstance().show(activity.getFragmentManager(), null);
                } else {
                    BindPhoneFragment.getInstance().show(activity.getFragmentManager(), null);
                }
            }
        });
        return root;
    }

    public final void onStart() {
        super.onStart();
    }

    /**
     * The holder class creates the instance on first request, and all later calls share it.
     */
    public static ResetPwdGuideFragment getInstance() {
        return ResetPwdGuideFragment.InstanceHolder.INSTANCE;
    }

    static final class InstanceHolder {
        private static final ResetPwdGuideFragment INSTANCE = new ResetPwdGuideFragment();
    }
}
