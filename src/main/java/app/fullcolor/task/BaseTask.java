/*
 * Runs a background computation and, unless the task was cancelled meanwhile, posts the result to
 * a handler as a message with the configured what code and the result in obj; subclasses supply
 * only computeResult.
 */
package app.fullcolor.task;

import android.os.Handler;
import android.os.Message;

public abstract class BaseTask<Params, Result> extends BackgroundTask<Params> {
    protected Handler handler;
    protected int what;

    public BaseTask(Handler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

    @Override
    public final void doInBackground(Params params) {
        Result result = computeResult(params);
        if(!isCancelled()) {
            deliverResult(result);
        }
    }

    protected abstract Result computeResult(Params params);

    protected void deliverResult(Result result) {
        // With no handler the result is dropped without notice.
        if(handler != null) {
            Message message = Message.obtain();
            message.what = what;
            message.obj = result;
            handler.sendMessage(message);
        }
    }
}
