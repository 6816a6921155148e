/*
 * Receives the identifier SDK's support callback, reads the OAID from the supplied IdSupplier,
 * shuts the supplier down and passes the id to an optional OaidCallback.
 */
package android.support.v4;

import android.support.annotation.NonNull;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.supplier.IdSupplier;

public final class OaidListener implements IIdentifierListener {
    public OaidCallback callback;

    public OaidListener(OaidCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void OnSupport(boolean isSupport, IdSupplier idSupplier) {
        // isSupport is ignored; with a null supplier no callback is made at all.
        if (idSupplier != null) {
            String oaid = idSupplier.getOAID();
            idSupplier.shutDown();
            if (this.callback != null) {
                this.callback.onResult(oaid);
            }
        }
    }

    public interface OaidCallback {
        void onResult(@NonNull String oaid);
    }
}
