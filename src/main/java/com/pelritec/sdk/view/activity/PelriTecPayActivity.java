package com.pelritec.sdk.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.O000o0;
import android.support.v4.O00O0o00;
import android.support.v4.O00o0000;
import android.support.v4.O0O000o;
import android.support.v4.O0O0o00;
import android.support.v4.O0OO00O;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pelritec.sdk.interfaces.IPelriTecCallBack;
import com.pelritec.sdk.view.fragment.pay.PelriTecPayFragment;

import java.util.ArrayList;

public class PelriTecPayActivity extends O0O000o {
    public static IPelriTecCallBack callBackListener;

    public static String orderInfo = "";
    View mainView;

    private ArrayList<Fragment> fragmentStack = new ArrayList<>();

    private static void showPayResultDialog(){
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (O00O0o00.O0000Oo.isTrial())
                    O0OO00O.O000000o().show(O000o0.O00000o0.getFragmentManager(), null);
                else
                    O0O0o00.O000000o().show(O000o0.O00000o0.getFragmentManager(), null);
            }
        }, 2000);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(O00o0000.O000000o(this, "layout", "ly_activity_pay_layout"));

        orderInfo ="";
        mainView= findViewById(O00o0000.O000000o(this, "id", "ly_main_view"));
        getIntent().getStringExtra("payChannel");
        showPayFragment();
    }
    public final void showPayFragment(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainView.setBackgroundColor(getResources().getColor(android.R.color.white));
            }
        });
        PelriTecPayFragment fragment = new PelriTecPayFragment();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(
                O00o0000.O000000o(this, "id", "ly_main_view"),
                fragment).commitAllowingStateLoss();
        fragmentStack.add(fragment);
    }
    public final void onPayCallback(int status,Object data){
        if(O00O0o00.O0000Ooo &&  status == 4 ){
            if(O00O0o00.O0000Oo.getFlag() != 1){
                showPayResultDialog();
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
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK){
            if (null != callBackListener){
                callBackListener.callBack(5,"操作完成");
            }
            finish();
        }else{
            int status= -4;
            String message="";
            String str = data.getExtras().getString("respCode");
            data.getExtras().getString("errorCode");
            data.getExtras().getString("respMsg");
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
                if(O00O0o00.O0000Ooo &&  status == 4 ) {
                    if (O00O0o00.O0000Oo.getFlag() != 1) {
                        showPayResultDialog();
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
        if (fragmentStack.size()<=1){
            if (null != callBackListener){
                callBackListener.callBack(-4,"取消支付");
            }
            finish();
        } else {
            Fragment fragment = fragmentStack.get(fragmentStack.size() - 2);
            getSupportFragmentManager().beginTransaction().replace(O00o0000.O000000o(this, "id", "ly_main_view"), fragment).commitAllowingStateLoss();
            fragmentStack.remove(fragmentStack.size() - 1);

        }
    }
}
