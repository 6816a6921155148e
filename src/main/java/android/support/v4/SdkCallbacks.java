/*
 * Two callback bases, each with a final convenience method that delegates to its abstract one.
 * ResultCallback supplies an empty Bundle when the caller has no extra data. RequestCallback wraps
 * a raw HttpResponse in a ValidatedResponse before subclasses see it.
 */
package android.support.v4;

import android.os.Bundle;

import com.pelritec.sdk.model.PelriTecResult;

public final class SdkCallbacks {
    public abstract static class ResultCallback {
        public final void onResult(PelriTecResult result) {
            onResult(result, new Bundle());
        }

        public abstract void onResult(PelriTecResult result, Bundle data);
    }

    public abstract static class RequestCallback {
        /**
         * Subclasses only implement the ValidatedResponse form; the wrapping always happens here
         * first.
         */
        public final void onRequest(HttpResponse response) {
            onRequest(new ValidatedResponse(response));
        }

        public abstract void onRequest(ValidatedResponse response);
    }
}
