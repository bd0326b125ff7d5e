package com.lanrato.riversdk.net.okhttp.plus.listener;

import com.lanrato.riversdk.net.okhttp.plus.callback.OkCallback;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;
import com.lanrato.riversdk.net.okhttp.plus.parser.OkBaseParser;

/**
 * 上传回调: the result as in OkCallback, plus the bytes sent so far on the main thread.
 */
public abstract class UploadListener<T> extends OkCallback<T> {

    public UploadListener(OkBaseParser<T> parser) {
        super(parser);
    }

    public abstract void onUIProgress(Progress progress);

    /**
     * Called on the thread writing the request body.
     */
    public void onProgress(final Progress progress) {
        post(new Runnable() {
            @Override
            public void run() {
                onUIProgress(progress);
            }
        });
    }
}
