/*
 * Turns an OkHttp download into callbacks on the main thread. onResponse checks the status, then
 * wraps the body in a ProgressResponseBody that calls onProgress while OkFileParser writes it to
 * disk, and finally posts onSuccess with the saved file. onProgress forwards each Progress to the
 * main thread as onUIProgress. Because Handler runs posts in order, every progress update queued
 * during the save runs before onSuccess.
 */
package com.lanrato.riversdk.net.okhttp.plus.listener;

import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.net.okhttp.plus.body.ProgressResponseBody;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;
import com.lanrato.riversdk.net.okhttp.plus.parser.OkFileParser;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 下载回调: the body is saved as destFileDir/destFileName; onSuccess, onFailure and onUIProgress
 * run on the main thread. An HTTP status outside 2xx is a failure and saves nothing.
 */
public abstract class DownloadListener implements Callback {
    /**
     * Bound to the main looper when the class loads, so the thread that creates the listener does
     * not need a looper.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private final OkFileParser mParser;

    /**
     * Built once per listener, so every download through this instance goes to the same path.
     */
    public DownloadListener(String destFileDir, String destFileName) {
        mParser = new OkFileParser(destFileDir, destFileName);
    }

    public abstract void onSuccess(File file);

    public abstract void onFailure(Exception e);

    public abstract void onUIProgress(Progress progress);

    /**
     * Called on the thread reading the response body.
     */
    public void onProgress(final Progress progress) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                onUIProgress(progress);
            }
        });
    }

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
            // Only this copy's body counts progress. The finally block closes the original
            // response, which closes the body the counting wrapper reads from.
            Response counted = response.newBuilder()
                    .body(new ProgressResponseBody(response.body(), this))
                    .build();
            // saveFile reads through the counting body, so progress reports arrive on this network
            // thread during the call, and anything it throws reaches postFailure.
            final File file = mParser.saveFile(counted);
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    onSuccess(file);
                }
            });
        } catch (Exception e) {
            postFailure(e);
        } finally {
            response.close();
        }
    }

    private void postFailure(final Exception e) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                onFailure(e);
            }
        });
    }
}
