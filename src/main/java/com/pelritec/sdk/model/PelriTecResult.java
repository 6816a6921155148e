/*
 * Holds a result code and message. The code starts at -990000 until set, and only 1000 counts as
 * success in isOK. jsonFormat builds a temporary result and serializes its code and message as
 * errno and errmsg in a JSON string.
 */
package com.pelritec.sdk.model;

import android.os.Bundle;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PelriTecResult implements Serializable {
    /**
     * 返回码
     */
    private int code = -990000;
    /**
     * 消息
     */
    private String msg;

    public PelriTecResult() {

    }

    public PelriTecResult(int code) {
        // A null message becomes generated text, so new PelriTecResult(1000) has msg
        // "error(code:1000)" even though isOK is true.
        this.setCodeMsg(code, null);
    }
    
    public PelriTecResult(int code, String msg, String transactionId) {
        this.setCodeMsg(code, msg);
    }

    public static String jsonFormat(int codeId) {
        return jsonFormat(codeId, null, null);
    }

    public static String jsonFormat(int codeId, String msg, String transactionId) {
        // Values pass through a Bundle and are then copied key by key into the JSONObject. For
        // example, jsonFormat(5) gives errno 5 and errmsg "error(code:5)", and the order of the
        // keys is not fixed.
        Bundle bundle = new Bundle();
        PelriTecResult r = new PelriTecResult(codeId, msg, transactionId);
        bundle.putInt("errno", r.code);
        bundle.putString("errmsg", r.msg);
        JSONObject json = new JSONObject();
        Iterator<String> bundleKeyIter = bundle.keySet().iterator();
        while (bundleKeyIter.hasNext()) {
            String key = bundleKeyIter.next();
            try {
                json.put(key, bundle.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json.toString();
    }

    public static PelriTecResult withCodeMsg(int code, String msg, String transactionId) {
        return new PelriTecResult(code, msg, transactionId);
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * @return 是否成功
     */
    public boolean isOK() {
        return code == 1000;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCodeMsg(int codeId) {
        // Passes "", not null, so the message becomes empty instead of the generated text.
        setCodeMsg(codeId, "");
    }

    public void setCodeMsg(int codeId, String msg) {
        code = codeId;
        if (msg == null) {
            msg = "error(code:" + code + ")";
        }
        this.msg = msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

   
}
