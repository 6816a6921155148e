/*
 * Thread that sends a GET request through RequestSender.sendRequest, using the bundle's String
 * values as the query string and no headers. It then passes the response to the callback on the
 * thread that executes run, which is this new thread only when started with start().
 */
package android.support.v4;

import android.os.Bundle;

import java.util.Map;

public final class RequestThread extends Thread {

    final RequestSender sender;

    final String url;

    final Map               headers;

    final Bundle      bundle;

    final SdkCallbacks.RequestCallback callback;

    public RequestThread(RequestSender sender, String url, Bundle params, final SdkCallbacks.RequestCallback callback) {

        super();
        this.sender = sender;
        this.url = url;
        this.headers = null;
        this.bundle  = params;
        this.callback = callback;

    }

    @Override
    public void run() {
        // sender is needed only because UrlRequest is an inner class of RequestSender.
        HttpResponse resp = RequestSender.sendRequest(sender.new UrlRequest(url, headers, bundle));
        if (callback != null) {
            callback.onRequest(resp);
        }
    }
}
