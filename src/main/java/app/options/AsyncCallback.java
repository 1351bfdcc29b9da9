/*
 * Moves HTTP results onto the Android main thread. notifySuccess first runs the subclass's
 * parseResponse on the calling thread, then posts onSuccess with the status code and the parsed
 * value to the main looper. notifyFailure posts onFailure there directly. ResponseCallback passes
 * the raw response through unchanged, and JsonCallback reads the body into a JSONObject.
 */
package app.options;

import http.HttpCall;
import http.HttpResponse;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端异步结果回调封装类 工作在子线程中
 * 子类传递何种泛型，onSuccess中的data则为该泛型
 * */
public abstract class AsyncCallback<T> {
    /**
     * 请求处理失败，通常是无网络时
     */
    public abstract void onFailure(HttpCall call, Exception e);

    /**
     * 请求处理成功时调用，code为服务器端返回的状态码，data为转换后的数据
     */
    public abstract void onSuccess(int code, T data);

    public abstract T parseResponse(HttpCall call, HttpResponse response);


    /**
     * Static, so all instances and subclasses share it. Because it is bound to the main looper,
     * every posted callback runs on the UI thread, whichever thread called notify.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    //转换之后调用
    private void postSuccess(HttpResponse response, T t) {
        this.onSuccess(response.code(), t);
    }

    private void postFailure(HttpCall call, Exception e) {
        this.onFailure(call, e);
    }

    public void notifySuccess(HttpCall call, HttpResponse response) {
        // Parsing happens before the post, so reading the body stays on the caller's thread. Only
        // the finished value crosses to the main thread.
        T data = this.parseResponse(call, response);
        // The status code is read from the response inside the posted task, so onSuccess still
        // gets it even when parseResponse returned null.
        mainHandler.post(() -> this.postSuccess(response, data));
    }

    public void notifyFailure(HttpCall call, Exception e) {
        mainHandler.post(() -> this.postFailure(call, e));
    }


    /**
     * 继承这类不会转换，直接返回响应
     */
    public abstract static class ResponseCallback extends AsyncCallback<HttpResponse> {
        @Override
        public HttpResponse parseResponse(HttpCall call, HttpResponse response) {
            return response;
        }
    }

    public abstract static class JsonCallback extends AsyncCallback<JSONObject> {
        @Override
        public JSONObject parseResponse(HttpCall call, HttpResponse response) {
            try {
                return new JSONObject(response.body().string());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached when the body cannot be read or is not valid JSON. onSuccess then receives
            // the real status code with null data.
            return null;
        }
    }
}
