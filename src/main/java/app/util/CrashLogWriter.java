package app.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Writes the stack trace of an uncaught exception to crash/crash_<time>.log in the app's files
 * folder (the external one when there is one).
 */
public class CrashLogWriter {

    public static void write(Context context, Throwable e) {
        if (context == null || e == null) {
            return;
        }
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, "crash");
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        File file = new File(dir, "crash_" + DateTimeUtils.formatDate(new Date(), "yyyyMMdd_HHmmss") + ".log");
        try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
            e.printStackTrace(writer);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
