/*
 * Checks the account balance before the pay screen opens. It shows a loading dialog whose cancel
 * finishes the activity, then requests the account with the user's token and uid plus ApiClient's
 * common parameters. On success with a balance, it stores that balance on the current user and
 * asks PelriTecPayActivity to show the pay fragment. Any other outcome reports -4 with a null
 * object.
 */
package com.pelritec.sdk.view.fragment.pay;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.SdkCallbacks;
import android.support.v4.ApiClient;
import android.support.v4.BalanceCallback;
import android.support.v4.RequestSender;
import android.support.v4.AppConfig;
import android.support.v4.CommonUtils;
import android.support.v4.ResourceUtils;
import android.support.v4.BaseSupportFragment;
import android.support.v4.LoadingDialog;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelritec.sdk.PelriTecConstant;
import com.pelritec.sdk.model.PelriTecResult;
import com.pelritec.sdk.view.activity.PelriTecPayActivity;

/**
 * 类说明： 支付加载端界面
 */
public class PelriTecPayLoadFragment extends BaseSupportFragment {
	/**
	 * Cached from getActivity() and cast to PelriTecPayActivity in every branch, so the fragment
	 * must be hosted by that activity.
	 */
	FragmentActivity activity;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View ret = inflater.inflate(ResourceUtils.getIdentifier(getActivity(), "layout", "ly_fragment_logining_layout"), container, false);
		activity = getActivity();
		final LoadingDialog dialog = LoadingDialog.createLoadingDialog(activity);
		// Cancelling the loading dialog finishes the whole activity, which ends the pay flow
		// without a callback from here.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public final void onCancel(DialogInterface dialog) {
				activity.finish();
			}
		});

		dialog.show();
		ApiClient apiClient = ApiClient.InstanceHolder.getInstance();

		Bundle bundle = new Bundle();
		bundle.putString("token", AppConfig.currentUser.getToken());
		bundle.putString("uid", AppConfig.currentUser.getUid());
		// ApiClient adds its shared request parameters to the same bundle before it is sent.
		apiClient.addCommonParams(bundle);

		new RequestSender().request(PelriTecConstant.getAccountUrl,
				bundle, new BalanceCallback(apiClient, new SdkCallbacks.ResultCallback() {
					@Override
					public final void onResult(PelriTecResult result, Bundle data) {
						// The dialog is dismissed first, whatever the result.
						dialog.dismiss();
						if (result.isOK()) {
							String blance = data.getString("balance");
							// The pay screen opens when the balance string is not empty; it must then
							// parse as an int. Without a balance the payment fails.
							if (!CommonUtils.isEmpty(blance)) {
								AppConfig.currentUser.setBlance(Integer.parseInt(blance));
								((PelriTecPayActivity) activity).showPayFragment();
							} else {
								((PelriTecPayActivity) activity).onPayCallback(-4, null);
							}
						} else {
							((PelriTecPayActivity) activity).onPayCallback(-4, null);
						}
					}
				})
		);

		return ret;
	}
}
