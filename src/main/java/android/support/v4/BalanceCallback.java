/*
 * Request callback that parses the reply text and forwards the parsed result with a Bundle. The
 * Bundle's balance key holds the reply's balance string, or an empty string if there is none, and
 * the Bundle is built even when no callback is given.
 */
package android.support.v4;

import android.os.Bundle;

public final class BalanceCallback extends SdkCallbacks.RequestCallback {
    final ApiClient apiClient;

    final SdkCallbacks.ResultCallback callback;

    public BalanceCallback(ApiClient apiClient, SdkCallbacks.ResultCallback callback) {
        this.apiClient = apiClient;
        this.callback = callback;
    }

    @Override
    public final void onRequest(ValidatedResponse response) {
        ApiResponseParser responseParser = (new ApiResponseParser()).parse(response.getText());
        Bundle data = new Bundle();
        data.putString("balance", responseParser.getString("balance", ""));
        if (this.callback != null) {
            this.callback.onResult(responseParser.result, data);
        }

    }
}
