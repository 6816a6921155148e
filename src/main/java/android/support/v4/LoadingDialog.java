/*
 * Builds a dialog with the progress style and layout looked up by name at runtime.
 * createLoadingDialog returns one ready to show, while the public constructor gives a plain dialog
 * without that style or content.
 */
package android.support.v4;

import android.app.Dialog;
import android.content.Context;

public final class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context);
    }

    private LoadingDialog(Context context, int resId) {
        super(context, resId);
    }

    public static LoadingDialog createLoadingDialog(Context context) {
        LoadingDialog loadingDialog = new LoadingDialog(context,
                ResourceUtils.getIdentifier(context, "style", "ly_progress_dialog"));
        loadingDialog.setContentView(ResourceUtils.getIdentifier(context, "layout", "ly_proress_dialog_layout"));
        return loadingDialog;
    }
}
