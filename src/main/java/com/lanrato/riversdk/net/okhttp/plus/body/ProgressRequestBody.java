/*
 * Wraps a request body so that writing it counts bytes for an UploadListener. writeTo puts a
 * ForwardingSink in front of the connection's sink, adds each chunk to a running total after
 * passing it on, and lets the wrapped body write through it. contentType and contentLength come
 * from the wrapped body, so the headers match what is actually sent.
 */
package com.lanrato.riversdk.net.okhttp.plus.body;

import com.lanrato.riversdk.net.okhttp.plus.listener.UploadListener;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 统计上传进度的请求体: writes the wrapped body and reports the bytes written to the listener.
 * Nothing is reported when the length is unknown.
 */
public class ProgressRequestBody extends RequestBody {
    private final RequestBody mBody;
    private final UploadListener<?> mListener;

    public ProgressRequestBody(RequestBody body, UploadListener<?> listener) {
        mBody = body;
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return mBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return mBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // contentLength is -1 when the length is unknown, and the total > 0 check below then
        // suppresses every report.
        final long total = contentLength();
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            // A new counter exists for each writeTo call, so a body written a second time counts
            // from zero again.
            private long current = 0;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // Counted after super.write returns, so a chunk that fails to write is never
                // reported. For a 3000-byte body written as 2048 and then 952 bytes, the reports
                // are 2048/3000 and then 3000/3000.
                current += byteCount;
                if (total > 0) {
                    mListener.onProgress(new Progress(current, total));
                }
            }
        });
        mBody.writeTo(counting);
        // flush, not close: closing would close the connection's sink
        counting.flush();
    }
}
