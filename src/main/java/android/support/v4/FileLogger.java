/*
 * Debug log writer that appends text lines to a fixed file at the root of external storage. The
 * constructor runs once, through the holder. It records the storage directory only when storage is
 * mounted, and it deletes any file left from before. log then hands each line to one background
 * thread, which appends the lines in call order through writeLine. Nothing is written when
 * SGVar.enableDebug is false, or when storage was not mounted at construction.
 */
package android.support.v4;

import android.os.Environment;
import android.text.TextUtils;

import com.pelritec.game.model.SGVar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FileLogger {
    /**
     * Stays null when external storage was not mounted at construction, and writeLine then drops
     * every line.
     */
    private String logDir;
    // one writer thread for all lines, in their order
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private FileLogger() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            logDir = Environment.getExternalStorageDirectory().toString();

                /* 初始化时把之前日志删除 */
            File logFile = new File(logDir + File.separator
                    + "linyou_log.txt");
            if (logFile.exists()) {
                logFile.delete();
            }
        }
    }

    public static final class InstanceHolder {
        private static final FileLogger instance = new FileLogger();

        public static FileLogger getInstance() {
            return instance;
        }
    }

    public final void log(final String message) {
        // The flag is read at call time, so lines logged while debug is off are lost even if debug
        // is turned on later.
        if (!SGVar.enableDebug) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public final void run() {
                writeLine(message);
            }
        });
    }

    /**
     * Normally runs on the executor thread; synchronized also orders it against any direct call
     * from same-package code.
     */
    final synchronized void writeLine(String line) {
        if (TextUtils.isEmpty(logDir)) {
            return;
        }

        File logFile = new File(logDir + File.separator + "linyou_log.txt");

        // A failed creation is only printed; the existence check that follows then drops the line.
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (!logFile.exists()) {
            return;
        }

        FileOutputStream outputStream = null;
        try {
            // Opened in append mode and closed after each line, so every call adds to the end of
            // the file.
            outputStream = new FileOutputStream(logFile, true);
            line += "\n";
            // UTF-8 is set explicitly, so non-ASCII text does not depend on the platform default
            // charset.
            byte[] writeBytes = line.getBytes("utf-8");
            outputStream.write(writeBytes);
            outputStream.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
