package android.support.v4;

public final class ResultForwardCallback2 extends SdkCallbacks.RequestCallback {
    final ApiClient apiClient;

    final SdkCallbacks.ResultCallback callback;

    public ResultForwardCallback2(ApiClient apiClient, SdkCallbacks.ResultCallback callback) {
        this.apiClient = apiClient;
        this.callback = callback;
    }

    @Override
    public final void onRequest(ValidatedResponse response) {
        ResponseParser2 responseParser = (new ResponseParser2()).parse(response.getText());
        if (this.callback != null) {
            this.callback.onResult(responseParser.result);
        }

    }
}
