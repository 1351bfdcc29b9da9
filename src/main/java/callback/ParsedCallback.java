package callback;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import http.HttpCall;
import http.HttpCallback;
import http.HttpRequest;
import http.HttpResponse;

import java.io.IOException;

/**
 * Reads the reply into T on the background thread, then hands T to onSuccess on the main thread.
 * A transport failure, or a body that cannot be read, is only logged.
 */
public abstract class ParsedCallback<T> implements HttpCallback {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public abstract T parseResponse(HttpResponse response) throws IOException;

    public abstract void onSuccess(T model, HttpRequest request, HttpResponse response);

    @Override
    public void onResponse(HttpCall call, HttpResponse response) throws IOException {
        T model = parseResponse(response);
        mainHandler.post(() -> onSuccess(model, call.request(), response));
    }

    @Override
    public void onFailure(HttpCall call, IOException e) {
        Log.d("ParsedCallback", "onFailure: " + call.request().url(), e);
    }
}
