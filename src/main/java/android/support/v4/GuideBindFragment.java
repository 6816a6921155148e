/*
 * Shows a guide dialog with a fixed real-name heading and a banner image that leads to phone
 * binding. Tapping the banner opens VisitorBindPhoneFragment when AppConfig.currentUser is a trial
 * account, and BindPhoneFragment otherwise. Either one is a singleton shown on the activity's
 * fragment manager. The back button closes this guide, but the guide itself stays open after the
 * banner is tapped.
 */
package android.support.v4;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public final class GuideBindFragment extends BaseDialogFragment {

    Activity activity;
    private ImageView backButton;
    private ImageView bannerImage;
    private TextView typeText;

    static final class Holder {
        private static final GuideBindFragment INSTANCE = new GuideBindFragment();
    }

    public static GuideBindFragment getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public final void dismiss() {
        super.dismiss();
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity = getActivity();
        View v = inflater.inflate(ResourceUtils.getIdentifier(
                getActivity(), "layout", "cx_fragment_guide_bind"), container, false);
        backButton = (ImageView) v.findViewById(ResourceUtils.getIdentifier(activity, "id", "cx_guide_bind_back"));
        typeText = (TextView) v.findViewById(ResourceUtils.getIdentifier(activity, "id", "cx_guide_bind_type"));
        bannerImage = (ImageView) v.findViewById(ResourceUtils.getIdentifier(activity, "id", "cx_guide_bind_img"));
        // The heading is set in code here rather than taken from the layout.
        typeText.setText("实名认证");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dismiss();
            }
        });
        bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // isTrial is checked at tap time, so a user who stops being a trial account while
                // the guide is open gets the regular binding dialog.
                if(AppConfig.currentUser.isTrial()){
                    // Both binding dialogs are shown with a null tag, so the fragment manager
                    // cannot look them up by tag later.
                    VisitorBindPhoneFragment.getInstance().show(activity.getFragmentManager(), null);
                }else {
                    BindPhoneFragment.getInstance().show(activity.getFragmentManager(), null);
                }
            }
        });
        return v;
    }

    @Override
    public final void onStart() {
        super.onStart();
    }
}
