/*
 * Wraps a response body so that reading it reports download progress to a DownloadListener.
 * source() builds the counting source on first use and caches it in mSource, so every caller reads
 * one stream and the count is never reset. Each read adds only the bytes actually returned.
 */
package com.lanrato.riversdk.net.okhttp.plus.body;

import com.lanrato.riversdk.net.okhttp.plus.listener.DownloadListener;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * 统计下载进度的响应体: reading it reports the bytes read so far to the listener. Nothing is
 * reported when the length is unknown.
 */
public class ProgressResponseBody extends ResponseBody {
    private final ResponseBody mBody;
    private final DownloadListener mListener;
    private BufferedSource mSource;

    public ProgressResponseBody(ResponseBody body, DownloadListener listener) {
        mBody = body;
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return mBody.contentType();
    }

    @Override
    public long contentLength() {
        return mBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (mSource == null) {
            // contentLength is -1 for an unknown length, such as a chunked response, and a
            // zero-length body gives 0. In both cases the total > 0 check sends no reports.
            final long total = contentLength();
            mSource = Okio.buffer(new ForwardingSource(mBody.source()) {
                private long current = 0;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long read = super.read(sink, byteCount);
                    // read returns -1 at the end of the stream; adding it would lower the count.
                    if (read != -1) {
                        current += read;
                        if (total > 0) {
                            mListener.onProgress(new Progress(current, total));
                        }
                    }
                    return read;
                }
            });
        }
        return mSource;
    }
}
