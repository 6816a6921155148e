/*
 * Request callback that parses the reply text and, when a ResultCallback was given, passes on only
 * the parsed result, with no extra data and no change to user state.
 */
package android.support.v4;

public final class ApiClientCallback extends SdkCallbacks.RequestCallback {
    final ApiClient apiClient;

    final SdkCallbacks.ResultCallback callback;

    public ApiClientCallback(ApiClient apiClient, SdkCallbacks.ResultCallback callback) {
        this.apiClient = apiClient;
        this.callback = callback;
    }

    @Override
    public final void onRequest(ValidatedResponse response) {
        ApiResponseParser responseParser = (new ApiResponseParser()).parse(response.getText());

        if (this.callback != null) {
            this.callback.onResult(responseParser.result);
        }

    }
}
