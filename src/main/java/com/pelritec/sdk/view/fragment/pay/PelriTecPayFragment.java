/*
 * Shows a payment screen with the amount and a collapsible description taken from the serialized
 * pay info, plus a grid of payment channels fetched from the server. The request callback turns
 * the server reply into a numbered message for a main-thread handler. The handler either fills the
 * grid, or shows a toast, may open an auth or phone-binding dialog, and reports -4 to the hosting
 * PelriTecPayActivity. Tapping a channel loads a payment class by reflection and sends its result
 * back through the same activity callback. The paying flag means a second tap starts nothing.
 */
package com.pelritec.sdk.view.fragment.pay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.PayTypeAdapter;
import android.support.v4.SdkCallbacks;
import android.support.v4.ApiResponseParser;
import android.support.v4.RequestSender;
import android.support.v4.ValidatedResponse;
import android.support.v4.TradeInfo;
import android.support.v4.AppConfig;
import android.support.v4.JsonUtils;
import android.support.v4.DeviceInfo;
import android.support.v4.CommonUtils;
import android.support.v4.ResourceUtils;
import android.support.v4.SdkManager;
import android.support.v4.BaseSupportFragment;
import android.support.v4.AuthFragment;
import android.support.v4.BindPhoneFragment;
import android.support.v4.VisitorBindPhoneFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelritec.sdk.PelriTecConstant;
import com.pelritec.sdk.interfaces.IPelriTecCallBack;
import com.pelritec.sdk.interfaces.IPelriTecPayment;
import com.pelritec.sdk.model.PelriTecPayInfo;
import com.pelritec.sdk.view.activity.PelriTecPayActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 类说明： 支付选择端界面
 */
public class PelriTecPayFragment extends BaseSupportFragment {
	/**
	 * Enabled channels from the latest successful fetch, replaced when message 1 arrives; the
	 * adapter is built over this same list.
	 */
	private List<TradeInfo> channels;

	private PayTypeAdapter channelAdapter;

	private GridView channelGrid;

	/**
	 * Read from the "info" argument in onCreateView and passed as is to every payment
	 * implementation.
	 */
	private PelriTecPayInfo payInfo;

	/**
	 * Set on the first channel tap and never cleared in this class, so once a payment starts,
	 * further taps do nothing.
	 */
	private boolean paying = false;

	ImageView moreButton;

	/**
	 * Its height doubles as the expand state: 0 means collapsed, anything else means expanded.
	 */
	TextView moreText;

	/**
	 * Cached from getActivity() in onCreateView and cast to PelriTecPayActivity for every result
	 * report, so the fragment must be hosted by that activity.
	 */
	FragmentActivity activity;

	/**
	 * Bound to the main looper so the network callback can hand off UI work; codes are 0 fetch or
	 * parse failure, 1 channel list in obj, 2 uncertified regular user, 3 uncertified trial user,
	 * 4 not payable with an optional tip in obj, and every code except 1 reports -4.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
				case 0//支付channel获取失败
			:
				Toast.makeText(activity, "支付列表获取失败,请稍后重试", Toast.LENGTH_SHORT).show();
				((PelriTecPayActivity) activity).onPayCallback(-4, "支付列表获取失败");
				break;
				case 1 :
					channels = (List<TradeInfo>) msg.obj;
					channelAdapter = new PayTypeAdapter(activity, channels);
					// Zero or one channel gets a single column so a lone item is not squeezed into
					// a multi-column grid.
					if (channels.size() < 2) {
						channelGrid.setNumColumns(1);
					}
					channelGrid.setAdapter(channelAdapter);
					// The listener is attached only after the adapter exists, because it reads the
					// tapped item from channelAdapter.
					channelGrid.setOnItemClickListener(itemClickListener);
					break;
				case 2 :
					//未实名认证
					Toast.makeText(activity, "请先实名认证", Toast.LENGTH_SHORT).show();
					// The dialog is shown on SdkManager.currentActivity's fragment manager, not on
					// this fragment's activity.
					AuthFragment.getInstance().show(SdkManager.currentActivity.getFragmentManager(), null);
					((PelriTecPayActivity) activity).onPayCallback(-4, "未实名认证");
					break;
				case 3 ://未绑定账户
					Toast.makeText(activity, "请先绑定账户", Toast.LENGTH_SHORT).show();
					// Trial users get the visitor binding dialog and other users the regular one.
					if (AppConfig.currentUser.isTrial()) {
						VisitorBindPhoneFragment.getInstance().show(SdkManager.currentActivity.getFragmentManager(), null);
					} else {
						BindPhoneFragment.getInstance().show(SdkManager.currentActivity.getFragmentManager(), null);
					}
					((PelriTecPayActivity) activity).onPayCallback(-4, "未绑定账户");
					break;
				case 4 ://暂不能支付
					// obj is set only when certification is "1"; otherwise it is null and the
					// default text is used.
					String tipText = (String) msg.obj;
					if (TextUtils.isEmpty(tipText)) {
						tipText = "暂不能支付";
					}
					Toast.makeText(activity, tipText, Toast.LENGTH_SHORT).show();
					((PelriTecPayActivity) activity).onPayCallback(-4, tipText);
					break;
			}
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public final void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (!paying) {
				paying = true;
				TradeInfo info = (TradeInfo) channelAdapter.getItem(position);

				try {
					// The class name is built from the upper-cased channel field; Locale.US keeps
					// the case change the same on every device locale. Example: "abc" loads
					// com.pelritec.sdk.payment.PelriTecABC.
					Class<?> payClass = Class.forName("com.pelritec.sdk.payment.PelriTec" + info.value.toUpperCase(Locale.US));
					if (null != payClass) {
						// The payment class needs a no-argument constructor reachable by
						// newInstance and must implement IPelriTecPayment.
						IPelriTecPayment pay = (IPelriTecPayment) payClass.newInstance();
						Bundle bundle = new Bundle();
						// The implementation receives the channel value, the child channel type,
						// and a fixed orderType of "2".
						bundle.putString("payChannel", info.value);
						bundle.putString("orderType", "2");
						bundle.putString("payChannelType", info.type);
						// The implementation's result code and object are forwarded unchanged to
						// the activity.
						pay.pay(activity, payInfo, bundle, new IPelriTecCallBack() {
							public final void callBack(int resCode, Object obj) {
								((PelriTecPayActivity) activity).onPayCallback(resCode, obj);
							}
						});
					}
				} catch (Exception ex) {
					// A missing class, a failed newInstance or a failed cast to IPelriTecPayment all
					// end here and report -4.
					ex.printStackTrace();
					// key holds the channel's display name, so the toast names the channel that
					// failed.
					Toast.makeText(activity, info.key + "支付异常", Toast.LENGTH_SHORT).show();
					((PelriTecPayActivity) activity).onPayCallback(-4, info.key + "支付异常");
				}
			}
		}
	};

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The layout and every view id are looked up by resource name at run time through
		// ResourceUtils.
		View ret = inflater.inflate(ResourceUtils.getIdentifier(getActivity(), "layout", "ly_fragment_pay_layout"), container, false);
		activity = getActivity();
		Bundle bundle = getArguments();
		if (bundle != null) {
			payInfo = (PelriTecPayInfo) bundle.getSerializable("info");
		}

		final ImageView close = (ImageView) ret.findViewById(ResourceUtils.getIdentifier(activity, "id", "ly_pay_close"));
		TextView money = (TextView) ret.findViewById(ResourceUtils.getIdentifier(activity, "id", "ly_pay_sum_money"));
		moreButton = (ImageView) ret.findViewById(ResourceUtils.getIdentifier(activity, "id", "ly_pay_more_btn"));
		moreText = (TextView) ret.findViewById(ResourceUtils.getIdentifier(activity, "id", "ly_pay_more_text"));
		channelGrid = (GridView) ret.findViewById(ResourceUtils.getIdentifier(activity, "id", "ly_pay_cp_list"));

		// The more button starts hidden, while its toggle listener is still attached below.
		moreButton.setVisibility(View.GONE);
		CommonUtils.expandTouchArea(moreButton);

		close.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View v) {
				activity.onBackPressed();
			}
		});

		// The money is in cents shown as a float: 1999 shows "19.99" and 100 shows "1.0".
		money.setText(String.valueOf(payInfo.getMoney() / 100f));

		moreText.setText(payInfo.getDesc());
		// The description starts collapsed, which the toggle below reads as the closed state.
		moreText.setHeight(0);
		moreButton.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View v) {
				Animation operatingAnim;
				Animation anim;
				// Non-zero height means expanded, so animate back to 0 with the close arrow;
				// otherwise grow to the value from CommonUtils.getTextHeight(moreText).
				if (moreText.getHeight() != 0) {
					operatingAnim = AnimationUtils.loadAnimation(activity, ResourceUtils.getIdentifier(activity, "anim", "ly_more_arrow_retate_anim_close"));
					anim = new HeightAnimation(moreText, CommonUtils.getTextHeight(moreText), 0);
				} else {
					operatingAnim = AnimationUtils.loadAnimation(activity, ResourceUtils.getIdentifier(activity, "anim", "ly_more_arrow_retate_anim_open"));
					anim = new HeightAnimation(moreText, 0, CommonUtils.getTextHeight(moreText));
				}
				moreButton.startAnimation(operatingAnim);
				moreText.startAnimation(anim);
			}
		});

		Bundle channelParams = new Bundle();
		channelParams.putString("game", AppConfig.gameId);
		//模拟器类型请求
		if (DeviceInfo.isEmulator(activity)) {
			channelParams.putString("type", "emulator");
		} else {
			channelParams.putString("type", "android");
		}

		channelParams.putString("token", AppConfig.currentUser.getToken());
		channelParams.putString("deviceId", DeviceInfo.getDeviceId(activity));
		channelParams.putString("adChannelId", AppConfig.advertiseId);
		channelParams.putString("adChannelChildId", AppConfig.advertiseChildId);
		channelParams.putString("platform", AppConfig.channelName);
		// Nothing in this callback touches views directly; every outcome is posted to the handler.
		new RequestSender().request(PelriTecConstant.payChannelsUrl, channelParams, new SdkCallbacks.RequestCallback() {
			@Override
			public final void onRequest(ValidatedResponse response) {
				ApiResponseParser parser = new ApiResponseParser().parse(response.getText());
				if (parser.result.isOK()) {
					//判断认证状态，是否能支付
					String certificationState = parser.getString("certification", "");
					if (!TextUtils.isEmpty(certificationState)) {
						if ("0".equals(certificationState)) {//未认证
							// An uncertified trial user is sent to binding (3), and any other
							// uncertified user to real-name auth (2).
							if (AppConfig.currentUser.isTrial()) {
								handler.sendEmptyMessage(3);
							} else {
								handler.sendEmptyMessage(2);
							}
							return;
						} else {//已认证，检查是否可支付
							String certState = parser.getString("payable", "");
							// Only a payable value of exactly "0" blocks payment; a missing or
							// different value continues to the channel list.
							if (!TextUtils.isEmpty(certState) && "0".equals(certState)) {
								android.os.Message msg = android.os.Message.obtain();
								msg.what = 4;
								// Example: certification "1" with payable "0" gives the minor tip,
								// while certification "2" with payable "0" leaves obj null and the
								// handler falls back to its default text.
								if ("1".equals(certificationState)) {
									msg.obj = "未成年不能支付";
								}
								handler.sendMessage(msg);
								return;
							}
						}
					}
					// A missing payChannels array falls through to message 0 below.
					JSONArray json = JsonUtils.getJsonArray(parser.data, "payChannels");
					if (json != null) {
						int count = json.length();
						try {
							List<TradeInfo> items = new ArrayList<TradeInfo>();
							for (int i = 0; i < count; i++) {
								JSONObject obj = json.getJSONObject(i);
								// getBoolean and getString throw on missing keys, so one malformed
								// entry fails the whole list through the catch and message 0.
								boolean enabled = obj.getBoolean("status");

								// Disabled entries are skipped, so the grid shows only enabled
								// channels.
								if (enabled) {
									TradeInfo tradeInfo = new TradeInfo();
									String payName = obj.getString("name");
									String payChannel = obj.getString("payChannel");
									String childChannel = obj.getString("childChannel");
									tradeInfo.key = payName;
									tradeInfo.value = payChannel;
									tradeInfo.type = childChannel;
									tradeInfo.enabled = enabled;
									items.add(tradeInfo);
								}
							}
							// If every channel is disabled, an empty list is still sent as message
							// 1.
							android.os.Message msg = android.os.Message.obtain();
							msg.obj = items;
							msg.what = 1;
							handler.sendMessage(msg);
							return;
						} catch (Exception e) {
							e.printStackTrace();
							//支付列表解析失败
							handler.sendEmptyMessage(0);
							return;
						}
					}
				}
				//获取支付列表失败
				handler.sendEmptyMessage(0);
			}
		});

		return ret;
	}


	/**
	 * Animates a view's layout height linearly from startHeight to endHeight over 300 ms;
	 * fillAfter keeps the final height once it ends.
	 */
	final class HeightAnimation extends Animation {
		private final int endHeight;
		private final int startHeight;
		private final View target;

		HeightAnimation(View v, int startHeight, int endHeight) {
			target = v;
			this.startHeight = startHeight;
			this.endHeight = endHeight;
			setDuration(300);
			setFillAfter(true);
		}

		protected final void applyTransformation(float interpolatedTime, Transformation t) {
			// Example: from 0 to 120 at interpolatedTime 0.5 gives (120 - 0) * 0.5 + 0 = 60.
			int height = (int) ((endHeight - startHeight) * interpolatedTime + startHeight);
			target.getLayoutParams().height = height;
			target.requestLayout();
		}

		public final void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
		}

		/**
		 * Returning true reports that this animation resizes the view, since it rewrites the
		 * layout height on each frame.
		 */
		public final boolean willChangeBounds() {
			return true;
		}
	}
}
