package com.pelritec.sdk.view.fragment.pay;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.O000o000;
import android.support.v4.O00O000o;
import android.support.v4.O00O000o$5;
import android.support.v4.O00O00o0;
import android.support.v4.O00O0o00;
import android.support.v4.O00o00;
import android.support.v4.O00o0000;
import android.support.v4.O0O00o;
import android.support.v4.O0Oo000;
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
public class PelriTecPayLoadFragment extends O0O00o {
	FragmentActivity activity;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View ret = inflater.inflate(O00o0000.O000000o(getActivity(), "layout", "ly_fragment_logining_layout"), container, false);
		activity = getActivity();
		// Cancelling the loading dialog closes the whole activity.
		final O0Oo000 dialog = O0Oo000.O000000o(activity);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public final void onCancel(DialogInterface dialog) {
				activity.finish();
			}
		});

		dialog.show();
		O00O000o apiClient = O00O000o.O000000o.O000000o();

		Bundle bundle = new Bundle();
		bundle.putString("token", O00O0o00.O0000Oo.getToken());
		bundle.putString("uid", O00O0o00.O0000Oo.getUid());
		apiClient.O000000o(bundle);

		new O00O00o0().O000000o(PelriTecConstant.getAccountUrl,
				bundle, new O00O000o$5(apiClient, new O000o000.O000000o() {
					@Override
					public final void O000000o(PelriTecResult result, Bundle data) {
						// Dismissed first so the dialog closes on both success and failure.
						dialog.dismiss();
						if (result.isOK()) {
							String blance = data.getString("balance");
							// The pay screen opens only when this check on the balance string is
							// false; the balance must then parse as an int.
							if (!O00o00.O000000o(blance)) {
								O00O0o00.O0000Oo.setBlance(Integer.parseInt(blance));
								((PelriTecPayActivity) activity).showPayFragment();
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
