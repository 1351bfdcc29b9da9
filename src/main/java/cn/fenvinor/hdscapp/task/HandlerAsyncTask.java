/*
 * Runs a subclass's handleTask and, unless the task was cancelled meanwhile, posts the result to a
 * Handler. The result goes out as a Message whose what field is the code given at construction.
 * The receiving Handler tells results apart by that code and reads the result from obj.
 */
package cn.fenvinor.hdscapp.task;

import android.os.Handler;
import android.os.Message;

import app.fullcolor.task.BackgroundTask;

public abstract class HandlerAsyncTask<Params,Result> extends BackgroundTask<Params> {

    protected Handler mHandler;
    protected int mMsgCode;

    public HandlerAsyncTask(Handler handler, int msgCode) {
        mHandler = handler;
        mMsgCode = msgCode;
    }

    @Override
    public final void doInBackground(Params params) {
        Result result = handleTask(params);
        if (!isCancelled()) {
            deliverResult(result);
        }
    }

    protected abstract Result handleTask(Params params);

    protected void deliverResult(Result result) {
        if (mHandler != null) {
            Message msg = Message.obtain();
            msg.what = mMsgCode;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    }
}
