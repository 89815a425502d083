package co.valmera.app.ui.common.attachment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.AttachmentUploader;
import co.valmera.app.utils.CrashLogger;
import co.valmera.app.utils.FileUtils;
import co.valmera.vs.R;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Uploads picked files (paths or content URIs) one after another while showing how far it got.
 * When all are done the callback gets one attachment per file, in order: isUploaded 1 with the
 * server's url, or 2 when that file failed. Cancel stops the rest and reports the cancel.
 */
public class AttachmentUploadDialog extends Dialog {

    /** Failed upload, as Attachment.isUploaded carries it. */
    public static final int UPLOAD_FAILED = 2;

    /**
     * The dialog's outcome. Screens name the completion hook differently; each default hands the
     * call on to the next name, and a screen overrides the one it uses.
     */
    public interface UploadCallback {
        default void onUploadCancelled() {
            onCancelled();
        }

        default void onCancelled() {
        }

        default void onUploadCompleted(ArrayList<Attachment> attachments) {
            onUploadComplete(attachments);
        }

        default void onUploadComplete(ArrayList<Attachment> attachments) {
            onUploadFinished(attachments);
        }

        default void onUploadFinished(ArrayList<Attachment> attachments) {
            onUploaded(attachments);
        }

        default void onUploaded(ArrayList<Attachment> attachments) {
        }
    }

    /** The same callback under the study material's name. */
    public interface UploadListener extends UploadCallback {
    }

    private final ArrayList<String> paths;
    private final DataManager dataManager;
    private final UploadCallback callback;
    private final ArrayList<Attachment> results = new ArrayList<>();
    private Disposable uploads;
    private TextView progressText;
    private ProgressBar progressBar;
    private boolean cancelable;

    public AttachmentUploadDialog(Context context, ArrayList<String> paths, DataManager dataManager, UploadCallback callback) {
        super(context);
        this.paths = paths;
        this.dataManager = dataManager;
        this.callback = callback;
    }

    /** cancelable: whether back or a touch outside may close it (not by default). */
    public AttachmentUploadDialog(Context context, ArrayList<String> paths, DataManager dataManager, UploadCallback callback, boolean cancelable) {
        this(context, paths, dataManager, callback);
        this.cancelable = cancelable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_attachment_upload);
        setCancelable(cancelable);
        progressText = findViewById(R.id.tv_upload_progress);
        progressBar = findViewById(R.id.progress_upload);
        progressBar.setMax(paths.size());
        findViewById(R.id.tv_upload_cancel).setOnClickListener(v -> cancelUpload());
        showProgress(0);
        start();
    }

    private void start() {
        uploads = Observable.fromIterable(paths)
                .concatMap(path -> Observable.fromCallable(() -> upload(path)).subscribeOn(Schedulers.io()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(attachment -> {
                    results.add(attachment);
                    showProgress(results.size());
                }, throwable -> {
                    CrashLogger.logException(throwable);
                    finish();
                }, this::finish);
    }

    /** Never fails: a file that cannot be read or sent comes back marked failed. */
    private Attachment upload(String path) {
        Attachment picked = FileUtils.getAttachment(path, getContext());
        String filePath = FileUtils.getPath(getContext(), path);
        if (filePath == null) {
            picked.setIsUploaded(UPLOAD_FAILED);
            return picked;
        }
        try {
            Attachment stored = new AttachmentUploader(new File(filePath), dataManager).uploadNow();
            stored.setLocalPath(path);
            if (stored.getFileName() == null) stored.setFileName(picked.getFileName());
            if (stored.getFileType() == null) stored.setFileType(picked.getFileType());
            if (stored.getSize() == 0) stored.setSize(picked.getSize());
            stored.setIsUploaded(AppConstants.STATUS.YES.getValue());
            return stored;
        } catch (Exception e) {
            CrashLogger.logException(e);
            picked.setIsUploaded(UPLOAD_FAILED);
            return picked;
        }
    }

    private void showProgress(int done) {
        progressBar.setProgress(done);
        progressText.setText(getContext().getString(R.string.uploading_x_of_y, Math.min(done + 1, paths.size()), paths.size()));
    }

    private void finish() {
        // Files not reached (an unexpected stop) count as failed.
        for (int i = results.size(); i < paths.size(); i++) {
            Attachment missing = FileUtils.getAttachment(paths.get(i), getContext());
            missing.setIsUploaded(UPLOAD_FAILED);
            results.add(missing);
        }
        dismiss();
        if (callback != null) callback.onUploadCompleted(new ArrayList<>(results));
    }

    private void cancelUpload() {
        if (uploads != null) uploads.dispose();
        dismiss();
        if (callback != null) callback.onUploadCancelled();
    }
}
