/*
 * Builds a multipart POST from the parameters and the added files and sends it through
 * RequestBuilder's enqueue. Form fields come first in parameter order, then the files in the order
 * they were added. The whole multipart body is wrapped in a ProgressRequestBody, so reported
 * progress covers field and boundary bytes as well as file bytes.
 */
package com.lanrato.riversdk.net.okhttp.plus.builder;

import android.util.Pair;

import com.lanrato.riversdk.net.okhttp.plus.body.ProgressRequestBody;
import com.lanrato.riversdk.net.okhttp.plus.listener.UploadListener;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 文件上传: a multipart/form-data POST with the parameters as form fields and each file as a
 * part under its key; the listener hears the upload progress.
 */
public class UploadRequestBuilder extends RequestBuilder<UploadRequestBuilder> {
    /**
     * Duplicate field names are allowed, and each pair becomes its own part.
     */
    private final List<Pair<String, File>> mFiles = new ArrayList<Pair<String, File>>();
    private UploadListener<?> mListener;

    public UploadRequestBuilder(OkHttpClient client) {
        super(client);
    }

    /**
     * 添加文件: first is the form field name, second the file.
     */
    public UploadRequestBuilder file(Pair<String, File> file) {
        mFiles.add(file);
        return this;
    }

    public void start(UploadListener<?> listener) {
        // Must be set before enqueue, because enqueue calls buildRequest, which hands mListener to
        // the progress body.
        mListener = listener;
        enqueue(listener);
    }

    @Override
    protected Request buildRequest() {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            body.addFormDataPart(entry.getKey(), entry.getValue());
        }
        for (Pair<String, File> file : mFiles) {
            // The type is guessed from the file name alone, so "a.jpg" gives image/jpeg, and an
            // unrecognised name falls back to application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(file.second.getName());
            MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
            // The file is read when the body is written, not here, so it must still exist when the
            // request runs.
            body.addFormDataPart(file.first, file.second.getName(), RequestBody.create(mediaType, file.second));
        }
        return new Request.Builder().url(mUrl).tag(mTag)
                .post(new ProgressRequestBody(body.build(), mListener)).build();
    }
}
