/*
 * Downloads APK files through the system DownloadManager and opens the package installer when one
 * of them finishes. enqueueDownload records each download id with its file name. onReceive handles
 * the completion broadcast. It acts only on ids it recorded, then rebuilds the same file path and
 * starts an install view intent. One instance is shared through a holder class.
 */
package android.support.v4;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.util.LongSparseArray;

import java.io.File;

public final class ApkDownloadReceiver extends BroadcastReceiver {
    /**
     * Download ids issued by enqueueDownload, mapped to the file name each one is saved under.
     */
    private LongSparseArray<String> fileNames = new LongSparseArray<>();
    private DownloadManager downloadManager;

    private ApkDownloadReceiver() {
    }

    public static ApkDownloadReceiver getInstance() {
        return ReceiverHolder.instance;
    }

    public final synchronized void enqueueDownload(Context context, String url) {
        // The file name is everything after the last slash, so a url ending in /files/game.apk
        // gives game.apk; a url with no slash gives the whole string.
        String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
        if (downloadManager == null) {
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(false);
        // The file is saved under the app's external Downloads directory in a sandglass subfolder;
        // onReceive rebuilds exactly this path, so the two must stay in step.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "sandglass/" + fileName);
        long downloadId = downloadManager.enqueue(request);
        fileNames.put(downloadId, fileName);
    }

    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            // A missing id extra gives -1, which finds no name and so ends in the early return
            // below.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
            String fileName = fileNames.get(downloadId);
            if (fileName == null) {
                return; // not one of the SDK's downloads
            }
            // The entry is removed first so that a repeated completion broadcast for the same id
            // does not open the installer again.
            fileNames.remove(downloadId);
            Uri uri = Uri.fromFile(new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString() + "/sandglass/" + fileName));
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(install);
        }
    }

    static final class ReceiverHolder {
        private static final ApkDownloadReceiver instance = new ApkDownloadReceiver();
    }
}
