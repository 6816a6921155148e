/*
 * Shows a payment chooser. onCreateView reads the order (a PelriTecPayInfo under "info") and a
 * rebate percentage from the fragment arguments, shows the bill line and total, and lists payment
 * channels in a grid. A tap applies the rebate, picks an IPelriTecPayment class and channel extras
 * for that position, creates it by reflection and starts the payment. Results and setup exceptions
 * go to the host's onPayCallback, so the host must be a PelriTecPayActivity.
 */
package com.pelritec.sdk.view.fragment.pay;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.ResourceUtils;
import android.support.v4.BaseSupportFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.PaySwitchAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelritec.sdk.interfaces.IPelriTecCallBack;
import com.pelritec.sdk.interfaces.IPelriTecPayment;
import com.pelritec.sdk.model.PelriTecPayInfo;
import com.pelritec.sdk.view.activity.PelriTecPayActivity;

public class PelriTecPaySwitchFragment extends BaseSupportFragment {

    FragmentActivity activity;

    private ImageView closeButton;
    private TextView sumMoneyText, billText;
    PelriTecPayInfo payInfo;
    private GridView cpGrid;

    /**
     * Percentage of the original price to charge. It is -1 when the "rebate" argument is absent,
     * and any value of 0 or below leaves the price unchanged.
     */
    int rebate;

    // 防止重复点击发起支付
    boolean paying = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view= inflater.inflate(ResourceUtils.getIdentifier(getActivity(),"layout","ly_fragment_pay_switch_layout"),container,false);
        activity=getActivity();
        Bundle bundle=getArguments();
        // payInfo is used below without a null check, so the arguments must carry "info". With no
        // arguments at all, rebate keeps its default of 0.
        if (bundle != null) {
            payInfo= (PelriTecPayInfo) bundle.getSerializable("info");
            rebate=bundle.getInt("rebate",-1);
        }

        closeButton=(ImageView) view.findViewById(ResourceUtils.getIdentifier(activity,"id","ly_pay_close"));
        billText=(TextView)view.findViewById(ResourceUtils. getIdentifier(activity,"id","ly_pay_bill_text"));
        sumMoneyText=(TextView)view. findViewById(ResourceUtils.getIdentifier(activity,"id","ly_pay_sum_money"));
        cpGrid=(GridView)view. findViewById(ResourceUtils.getIdentifier(activity,"id","ly_pay_cp_list"));

        //关闭
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        //账单信息和金额
        int money = payInfo.getMoney();
        billText.setText(payInfo.getGoodsName() + " × " + payInfo.getCount());
        // Money is held in cents and divided by 100 as a float, so 1000 shows as "¥ 10.0".
        sumMoneyText.setText("¥ " + (money / 100f));

        // The switch below assumes that grid positions follow the order of this string array.
        PaySwitchAdapter adapter=new PaySwitchAdapter(activity,getResources().getStringArray(ResourceUtils.getIdentifier(activity,"array","ly_pay_switch_cp_list")),rebate);
        cpGrid.setAdapter(adapter);
        cpGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // paying is set on the first tap and never cleared in this fragment, so later taps
                // on any channel are ignored.
                if (paying) return;
                paying = true;

                if (rebate > 0) {
                    // Integer math truncates: money 999 with rebate 80 gives 79920 / 100 = 799.
                    // The result is written back into payInfo, so the payment class sees the
                    // reduced price.
                    int rebateMoney = payInfo.getMoney() * rebate / 100;
                    payInfo.setMoney(rebateMoney);
                }
                try {
                    // 支付
                    String className = null;
                    Bundle bundle = new Bundle();
                    // All four positions use the same class and differ only in payChannelType. Any
                    // other position leaves className null, so no payment starts and no callback
                    // is sent.
                    switch (position) {
                        case 0:
                            className = "com.pelritec.sdk.payment.PelriTecNOWPAY";//微信
                            bundle.putString("payChannel", "nowPay");
                            bundle.putString("orderType", "2");
                            bundle.putString("payChannelType", "weixin");
                            break;
                        case 1:
                            className = "com.pelritec.sdk.payment.PelriTecNOWPAY";//QQ钱包
                            bundle.putString("payChannel", "nowPay");
                            bundle.putString("orderType", "2");
                            bundle.putString("payChannelType", "qqwallet");
                            break;
                        case 2:
                            className = "com.pelritec.sdk.payment.PelriTecNOWPAY";//支付宝
                            bundle.putString("payChannel", "nowPay");
                            bundle.putString("orderType", "2");
                            bundle.putString("payChannelType", "zfb");
                            break;
                        case 3:
                            className = "com.pelritec.sdk.payment.PelriTecNOWPAY"; //网银支付
                            bundle.putString("payChannel", "nowPay");
                            bundle.putString("orderType", "2");
                            bundle.putString("payChannelType", "bankonline");
                            break;
                        default:
                            break;
                    }
                    if (!TextUtils.isEmpty(className)) {
                        // A missing class, or one that does not implement IPelriTecPayment, throws
                        // here and is handled by the catch below.
                        Class<?> clazz = Class.forName(className);
                        if (clazz != null) {
                            IPelriTecPayment pay = (IPelriTecPayment) clazz.newInstance();
                            // Results go to the host activity, which must be a PelriTecPayActivity
                            // or the cast throws.
                            pay.pay(activity, payInfo, bundle, new IPelriTecCallBack() {
                                @Override
                                public void callBack(int retCode, Object obj) {
                                    ((PelriTecPayActivity) activity).onPayCallback(retCode, obj);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Setup failures show a toast and reach the host with code -4 and the same
                    // text, through the same callback that channel results use.
                    Toast.makeText(activity, "支付异常", Toast.LENGTH_SHORT).show();
                   ((PelriTecPayActivity) activity).onPayCallback(-4, "支付异常");
                }

            }
        });

        return view;
    }
}
