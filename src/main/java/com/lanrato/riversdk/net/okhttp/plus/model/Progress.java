package com.lanrato.riversdk.net.okhttp.plus.model;

/**
 * 上传/下载进度: bytes done so far out of the body's total length.
 */
public class Progress {
    private final long currentBytes;
    private final long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    /**
     * Always above 0: progress is only reported for bodies of known length.
     */
    public long getTotalBytes() {
        return totalBytes;
    }
}
