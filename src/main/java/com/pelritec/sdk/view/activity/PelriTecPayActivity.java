/*
 * Hosts the payment flow and reports its outcome to the static callBackListener before finishing.
 * onCreate shows a loading fragment for the "tencent" channel and the pay fragment for any other
 * channel. Outcomes arrive either from fragments through onPayCallback or from started activities
 * through onActivityResult. Status 4 is success, 5 is a completed request 1000, and -4 covers
 * cancel and failure. In test mode, a successful payment by a user whose flag is not 1 schedules a
 * phone-binding dialog two seconds later.
 */
package com.pelritec.sdk.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.SdkManager;
import android.support.v4.AppConfig;
import android.support.v4.ResourceUtils;
import android.support.v4.BaseFragmentActivity;
import android.support.v4.BindPhoneFragment;
import android.support.v4.VisitorBindPhoneFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pelritec.sdk.interfaces.IPelriTecCallBack;
import com.pelritec.sdk.view.fragment.pay.PelriTecPayFragment;
import com.pelritec.sdk.view.fragment.pay.PelriTecPayLoadFragment;
import com.pelritec.sdk.view.fragment.pay.PelriTecPaySwitchFragment;

import java.util.ArrayList;

public class PelriTecPayActivity extends BaseFragmentActivity {
    public static IPelriTecCallBack callBackListener;

    /**
     * Reset to empty each time the activity is created.
     */
    public static String lastOrderId = "";
    View mainView;

    private ArrayList<Fragment> fragmentStack = new ArrayList<>();

    /**
     * Posted to the main looper with a 2000 ms delay, after this activity has finished, so the
     * dialog is shown over SdkManager.currentActivity; trial users get the visitor variant.
     */
    private static void showBindPhoneDialog(){
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.currentUser.isTrial())
                    VisitorBindPhoneFragment.getInstance().show(SdkManager.currentActivity.getFragmentManager(), null);
                else
                    BindPhoneFragment.getInstance().show(SdkManager.currentActivity.getFragmentManager(), null);
            }
        }, 2000);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getIdentifier(this, "layout", "ly_activity_pay_layout"));

        lastOrderId ="";
        mainView= findViewById(ResourceUtils.getIdentifier(this, "id", "ly_main_view"));
        // The loading fragment is not pushed onto fragmentStack, so a back press at that point
        // cancels the payment.
        if ("tencent".equals(getIntent().getStringExtra("payChannel")))
            getSupportFragmentManager().beginTransaction().replace(ResourceUtils.getIdentifier(this, "id", "ly_main_view"), new PelriTecPayLoadFragment()).commitAllowingStateLoss();
        else
            showPayFragment();
    }
    public final void showPayFragment(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainView.setBackgroundColor(getResources().getColor(android.R.color.white));
            }
        });
        // All intent extras are passed on as the fragment's arguments. Each call pushes another
        // entry onto fragmentStack.
        Fragment fragment = "tencent".equals(getIntent().getStringExtra("payChannel")) ? new PelriTecPaySwitchFragment() : new PelriTecPayFragment();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(
                ResourceUtils.getIdentifier(this, "id", "ly_main_view"),
                fragment).commitAllowingStateLoss();
        fragmentStack.add(fragment);
    }
    /**
     * Finishes after notifying, whatever the status; the bind dialog is only scheduled beforehand,
     * so it appears after this activity has closed.
     */
    public final void onPayCallback(int status,Object data){
        if(AppConfig.isTestMode &&  status == 4 ){
            if(AppConfig.currentUser.getFlag() != 1){
                showBindPhoneDialog();
            }
        }
        if(null!=callBackListener){
            callBackListener.callBack(status,data);
        }
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        fragmentStack.clear();
        overridePendingTransition(-1,-1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1000 with RESULT_OK is reported as status 5; every other result is parsed from
        // the returned extras.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK){
            if (null != callBackListener){
                callBackListener.callBack(5,"操作完成");
            }
            finish();
        }else{
            // The status stays -4 unless respCode is "00", which gives 4; codes "01" to "03"
            // change only the message, and any other code keeps an empty message.
            int status= -4;
            String message="";
            // a page closed without a result hands back no data
            Bundle extras = data != null && data.getExtras() != null ? data.getExtras() : new Bundle();
            String str = extras.getString("respCode");
            extras.getString("errorCode");
            extras.getString("respMsg");
            // An empty or missing respCode reports nothing and leaves the activity open.
            if (!TextUtils.isEmpty(str)) {
                if (str.equalsIgnoreCase("00")) {
                    status= 4;
                    message = "支付成功！";
                } else if (str.equalsIgnoreCase("01")) {
                    message = "支付失败！";
                } else if (str.equalsIgnoreCase("02")) {
                    message = "用户取消了支付";
                } else if (str.equalsIgnoreCase("03")) {
                    message = "返回未知状态！";
                }
                if(AppConfig.isTestMode &&  status == 4 ) {
                    if (AppConfig.currentUser.getFlag() != 1) {
                        showBindPhoneDialog();
                    }
                }
                if (null != callBackListener){
                    callBackListener.callBack(status,message);
                }
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (null != getCurrentFocus()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // Zero or one entry means there is nowhere to step back to, so the payment is reported as
        // cancelled (-4) and the activity closes.
        if (fragmentStack.size()<=1){
            if (null != callBackListener){
                callBackListener.callBack(-4,"取消支付");
            }
            finish();
        } else {
            Fragment fragment = fragmentStack.get(fragmentStack.size() - 2);
            getSupportFragmentManager().beginTransaction().replace(ResourceUtils.getIdentifier(this, "id", "ly_main_view"), fragment).commitAllowingStateLoss();
            fragmentStack.remove(fragmentStack.size() - 1);

        }
    }
}
