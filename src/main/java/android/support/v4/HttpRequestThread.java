package android.support.v4;

import android.os.Bundle;

import com.pelritec.game.interf.SGHttpRequestDelegate;

import java.util.Map;

/**
 * Sends a GET on its own thread. headers and bundle are always null, so no headers or query string are
 * added. The delegate is called on this thread.
 */
public final class HttpRequestThread extends Thread {
	final Bundle bundle;
	final SGHttpRequestDelegate delegate;
	final String url;
	final Map headers;
	final HttpHelper helper;

	public HttpRequestThread(HttpHelper httpHelper, String url,
			SGHttpRequestDelegate delegate) {
		this.helper = httpHelper;
		this.url = url;
		this.headers = null;
		this.bundle = null;
		this.delegate = delegate;
	}

	@Override
	public final void run() {

		HttpHelperResponse response = HttpHelper.doRequest(helper.new GetRequest(
				url, headers, bundle));
		if (delegate != null)
			delegate.response(response);
	}
}
