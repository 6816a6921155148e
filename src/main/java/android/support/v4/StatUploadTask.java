/*
 * Uploads every stored statistics record as one JSON array and deletes the sent records from the
 * RecordStore when the server reports success. The reporter's reporting flag marks an upload in
 * flight, so runs made before its response arrives return early.
 */
package android.support.v4;

import android.os.Bundle;

import com.pelritec.game.interf.SGHttpRequestDelegate;

import org.json.JSONArray;

public final class StatUploadTask implements Runnable {
    final StatReporter reporter;

    public StatUploadTask(StatReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public final void run() {//上传数据到服务器
        if (this.reporter.context == null) {
            throw new RuntimeException("MEDBDataCenter has not been inited,Context is null");
        }

        if (this.reporter.reporting) {
            return;
        }

        RecordStore recordStore = RecordStore.getInstance(reporter.context);
        DcBean[] records = recordStore.loadRecords();

        if (records == null || records.length == 0) {
            return;
        }

        // Set only after records are found, so an empty store never leaves the flag set.
        this.reporter.reporting = true;

        JSONArray jsonArray = new JSONArray();
        for (DcBean record : records) {
            String rawData = record.info;
            jsonArray.put(rawData);
        }
        String logText = jsonArray.toString();

        Bundle bundle = new Bundle();
        bundle.putString("data", logText);

        HttpHelper httpHelper = new HttpHelper();
        httpHelper.sendAsync(ServerConfig.getLogUrl(), bundle, new SGHttpRequestDelegate() {
            @Override
            public final void onComplete(ResponseWrapper response) {
                ResponseParser responseParser = new ResponseParser().parse(response.getBodyText());
                if (responseParser.isSuccess()) {
                    RecordStore store = RecordStore.getInstance(reporter.context);
                    // Only the array that was sent is passed to delete.
                    store.delete(records);
                }
                // Cleared on success and failure alike, so the next run can upload again.
                reporter.reporting = false;
            }
        });
    }
}
