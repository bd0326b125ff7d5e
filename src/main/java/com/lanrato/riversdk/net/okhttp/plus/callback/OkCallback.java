package com.lanrato.riversdk.net.okhttp.plus.callback;

import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.net.okhttp.plus.parser.OkBaseParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 请求回调: the body is parsed with the given parser on the network thread, and onSuccess or
 * onFailure then runs on the Android main thread. An HTTP status outside 2xx is a failure.
 */
public abstract class OkCallback<T> implements Callback {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private final OkBaseParser<T> mParser;

    public OkCallback(OkBaseParser<T> parser) {
        mParser = parser;
    }

    public abstract void onSuccess(int statusCode, T response);

    /**
     * Network errors, cancellation, bad status codes and parse errors all end here.
     */
    public abstract void onFailure(Throwable e);

    @Override
    public void onFailure(Call call, IOException e) {
        postFailure(e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            if (!response.isSuccessful()) {
                postFailure(new IOException("HTTP " + response.code() + " " + response.message()));
                return;
            }
            final int code = response.code();
            final T result = mParser.parseResponse(response);
            post(new Runnable() {
                @Override
                public void run() {
                    onSuccess(code, result);
                }
            });
        } catch (Exception e) {
            postFailure(e);
        } finally {
            response.close();
        }
    }

    private void postFailure(final Throwable e) {
        post(new Runnable() {
            @Override
            public void run() {
                onFailure(e);
            }
        });
    }

    /**
     * Runs the task on the main thread.
     */
    protected void post(Runnable task) {
        MAIN_HANDLER.post(task);
    }
}
