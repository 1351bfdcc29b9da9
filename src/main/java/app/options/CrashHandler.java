/*
 * Installs a process-wide handler for uncaught exceptions that shows a toast, writes the throwable
 * through CrashLogWriter, waits a second and then kills the process. init must run first, because
 * it supplies the Context used for the toast and the log and records the previous default handler.
 * That previous handler receives only null throwables.
 */
package app.options;

import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.util.Log;
import android.widget.Toast;

import app.util.CrashLogWriter;
import cn.fenvinor.hdscapp.R;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance = new CrashHandler();

    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        // Toast needs a thread with a Looper, so a fresh thread prepares one and loops. The loop
        // never returns and ends only when the process is killed.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    Toast.makeText(context, context.getString(R.string.app_crash), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Looper.loop();
            }
        }.start();
        ex.printStackTrace();
        saveCrashLog(ex);
        return true;
    }

    private void saveCrashLog(Throwable e) {
        CrashLogWriter.write(context, e);
    }

    private Context context;

    public void init(Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (!handleException(ex) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // The one-second pause gives the toast thread time to show its message before the
                // process ends.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Log.e("Fenvinor-TAG:CrashHandler", "error : ", e);
                CrashLogWriter.write(context, e);
            }
            Process.killProcess(Process.myPid());
            System.exit(1);
        }
    }
}
