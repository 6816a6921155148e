/*
 * When an account in the saved-account grid is tapped, this builds two bundles for that account.
 * The first describes the switch: uid, stored timestamp and a "switch" flag. The second holds
 * signed request parameters. It then starts a background request for the account's roles.
 * RoleListCallback fills the empty role list from the response and later hands the switch bundle
 * to the role dialog.
 */
package android.support.v4;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.pelritec.sdk.PelriTecConstant;

import java.util.ArrayList;
import java.util.List;

final class AccountItemClickListener implements AdapterView.OnItemClickListener {
    final AccountListFragment fragment;

    AccountItemClickListener(AccountListFragment fragment) {
        this.fragment = fragment;
    }

    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the static account list directly, so that list must be the same one
        // the grid's adapter is showing.
        StringPair pair = AccountListFragment.accountList.get(position);
        String uid = pair.key;
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("ts", pair.value);
        bundle.putString("flag", "switch");
        Bundle params = new Bundle();
        params.putString("uid", uid);
        params.putString("game", AppConfig.gameId);
        params.putString("platform", AppConfig.channelName);
        String t = CommonUtils.getTimestamp();
        params.putString("t", t);
        // Signature: hash of uid + game + platform + t + hash(t)
        String sign = uid + AppConfig.gameId + AppConfig.channelName + t + CommonUtils.md5(t);
        params.putString("sign", CommonUtils.md5(sign));
        // Starts empty; RoleListCallback appends one RoleInfo per role in the response before
        // showing the dialog.
        List<RoleInfo> roleInfos = new ArrayList<RoleInfo>();
        SdkCallbacks.RequestCallback callback = new RoleListCallback(this, roleInfos, bundle);
        RequestSender client = new RequestSender();
        new RequestThread(client, PelriTecConstant.getRoleByUidUrl, params, callback).start();
    }
}
