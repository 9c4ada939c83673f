/*
 * Stand-in for net.gotev:uploadservice's MultipartUploadRequest, a library that no registry here
 * serves. It holds only the members the app calls: one file part and text parameters are POSTed
 * as multipart/form-data with OkHttp on a background thread, tried again up to the max retries.
 */
package net.gotev.uploadservice;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MultipartUploadRequest {
    private static final OkHttpClient client = new OkHttpClient();
    private final String uploadId;
    private final String url;
    private final MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
    private int maxRetries;

    public MultipartUploadRequest(Context context, String uploadId, String serverUrl) {
        this.uploadId = uploadId;
        this.url = serverUrl;
    }

    public MultipartUploadRequest addFileToUpload(String path, String parameterName) throws FileNotFoundException {
        File file = new File(path);
        if (!file.isFile()) {
            throw new FileNotFoundException("Could not find file at path: " + path);
        }
        body.addFormDataPart(parameterName, file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        return this;
    }

    public MultipartUploadRequest addParameter(String name, String value) {
        body.addFormDataPart(name, value);
        return this;
    }

    /**
     * The config is ignored here, so an upload shows no progress notification, unlike
     * uploadservice, which shows one while the upload runs.
     */
    public MultipartUploadRequest setNotificationConfig(UploadNotificationConfig config) {
        return this;
    }

    public MultipartUploadRequest setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
        return this;
    }

    public String startUpload() {
        final Request request = new Request.Builder().url(url).post(body.build()).build();
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int attempt = 0; attempt <= maxRetries; attempt++) {
                    try (Response response = client.newCall(request).execute()) {
                        if (response.isSuccessful()) {
                            return;
                        }
                    } catch (IOException e) {
                        // tried again below, up to maxRetries times
                    }
                }
            }
        }, "upload-" + uploadId).start();
        return uploadId;
    }
}
