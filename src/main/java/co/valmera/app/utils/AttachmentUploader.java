package co.valmera.app.utils;

import android.util.Base64;

import com.app.core.ui.common.helpers.upload.UploadCallback;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.notices.history.Attachment;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Uploads one file to the server, which keeps it and answers the attachment with its url. The
 * file is read and sent off the main thread; the callback hears the outcome on the main thread.
 */
public class AttachmentUploader {

    private final File file;
    private final DataManager dataManager;
    private UploadCallback callback;
    private Disposable upload;

    public AttachmentUploader(File file, DataManager dataManager) {
        this.file = file;
        this.dataManager = dataManager;
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    /** The course edit screen's listener: a failure is heard as onFailure. */
    public void setListener(co.valmera.app.ui.common.utils.callbacks.UploadListener listener) {
        setCallback(new UploadCallback() {
            @Override
            public void onProgress(long bytesUploaded) {
                listener.onProgress(bytesUploaded);
            }

            @Override
            public void onSuccess(Attachment attachment) {
                listener.onSuccess(attachment);
            }

            @Override
            public void onError(Exception exception) {
                listener.onFailure(exception);
            }
        });
    }

    public void execute() {
        upload = Single.fromCallable(this::buildBody)
                .flatMap(dataManager::uploadAttachment)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (callback == null) return;
                    Attachment attachment = response.getData();
                    if (attachment == null) {
                        callback.onError(new IOException("The server kept no file"));
                        return;
                    }
                    attachment.setLocalPath(file.getAbsolutePath());
                    attachment.setIsUploaded(AppConstants.STATUS.YES.getValue());
                    callback.onProgress(file.length());
                    callback.onSuccess(attachment);
                }, throwable -> {
                    if (callback == null) return;
                    callback.onError(throwable instanceof Exception ? (Exception) throwable : new Exception(throwable));
                });
    }

    /**
     * Uploads on the calling thread, which must not be the main one, and answers the stored
     * attachment; a failed call throws (a RetrofitException for the server's refusal).
     */
    public Attachment uploadNow() throws IOException {
        Attachment attachment = dataManager.uploadAttachment(buildBody()).blockingGet().getData();
        if (attachment == null) throw new IOException("The server kept no file");
        return attachment;
    }

    /** Stops an upload on its way; the callback then hears nothing. */
    public void cancel() {
        if (upload != null) upload.dispose();
    }

    private JsonObject buildBody() throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int offset = 0;
            while (offset < bytes.length) {
                int read = in.read(bytes, offset, bytes.length - offset);
                if (read < 0) break;
                offset += read;
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("fileName", file.getName());
        body.addProperty("fileType", FileUtils.getMimeType(file.getName()));
        body.addProperty("content", Base64.encodeToString(bytes, Base64.NO_WRAP));
        return body;
    }
}
