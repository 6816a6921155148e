/*
 * Receives the role lookup response started by AccountItemClickListener. When the parser reports
 * success, it reads each entry of the "data" array into a RoleInfo of role name and server name.
 * It then opens RoleListDialog with those roles, the account's switch bundle and the shared option
 * listener. The dialog is attached to the activity of the fragment that owns the tapped listener.
 */
package android.support.v4;

import android.os.Bundle;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class RoleListCallback extends SdkCallbacks.RequestCallback {
    final AccountItemClickListener listener;
    final List roles;
    final Bundle bundle;

    RoleListCallback(AccountItemClickListener listener, List roles, Bundle bundle) {
        this.listener = listener;
        this.roles = roles;
        this.bundle = bundle;
    }

    public final void onRequest(ValidatedResponse response) {
        ApiResponseParser result = (new ApiResponseParser()).parse(response.getText());
        // The body is parsed twice: once for the status check and again as raw JSON for the data
        // array.
        if (result.result.isOK()) {
            try {
                JSONObject jsonRoot = new JSONObject(response.getText());
                JSONArray jsonArray = jsonRoot.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject roleJson = jsonArray.getJSONObject(i);
                    String roleName = roleJson.getString("roleName");
                    String serverName = roleJson.getString("serverName");
                    roles.add(new RoleInfo(roleName, serverName));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The dialog opens whatever the outcome, so a failed request or bad body shows an empty or
        // partial role list.
        RoleListDialog dialog = new RoleListDialog();
        dialog.roles = roles;
        dialog.itemData = bundle;
        dialog.optionListener = AccountListFragment.optionListener;
        dialog.show(listener.fragment.activity.getFragmentManager(), null);
    }
}
