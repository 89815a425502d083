/*
 * Uploads a chat message's local attachment file on a worker thread and reports the outcome
 * through a ResultReceiver. onHandleIntent unpacks the bundle and builds the upload body with
 * body, which reads the whole file into memory and Base64-encodes it into JSON. It then blocks on
 * the DataManager upload. The returned url is stored on the message, which goes back with
 * RESULT_UPLOADED; a missing url or any thrown exception gives RESULT_FAILED instead.
 */
package co.valmera.app.ui.common.chat;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Base64;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.attachment.AttachmentResponse;
import co.valmera.app.data.model.chatV2.MessageV2;
import co.valmera.app.utils.CrashLogger;
import co.valmera.app.utils.FileUtils;

/**
 * Uploads a chat message's attachment (its local file) to the server, one at a time. The intent
 * carries a Bundle "param_bundle" with the message ("param_message") and a ResultReceiver
 * ("param_result_receiver"), which hears RESULT_UPLOADED with the message now holding the file's
 * url under "message", or RESULT_FAILED.
 */
public class SendChatMessageService extends IntentService {

    public static final int RESULT_UPLOADED = 1;
    public static final int RESULT_FAILED = 2;

    public SendChatMessageService() {
        super("SendChatMessageService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle bundle = intent == null ? null : intent.getBundleExtra("param_bundle");
        // Missing pieces end the work silently: with no bundle there is no receiver to tell, and
        // no failure result is sent.
        if (bundle == null) return;
        ResultReceiver receiver = bundle.getParcelable("param_result_receiver");
        MessageV2 message = bundle.getParcelable("param_message");
        // A receiver without a message, or a message without a receiver, also returns here without
        // any result being sent.
        if (receiver == null || message == null) return;
        try {
            File file = new File(message.getMessageAttachmentLocalPath());
            DataManager dataManager = ((ValmeraApplication) getApplication()).getAppGraph().dataManager();
            // blockingGet is fine here because IntentService runs onHandleIntent off the main
            // thread; an upload error is thrown and lands in the catch below.
            AttachmentResponse response = dataManager.uploadAttachment(body(file)).blockingGet();
            // A reply without data or without a url counts as a failure, and the message never
            // gets an attachment url.
            if (response.getData() == null || response.getData().getUrl() == null) {
                receiver.send(RESULT_FAILED, null);
                return;
            }
            message.setMessageAttachmentUrl(response.getData().getUrl());
            Bundle result = new Bundle();
            result.putParcelable("message", message);
            receiver.send(RESULT_UPLOADED, result);
        } catch (Exception e) {
            CrashLogger.logException(e);
            receiver.send(RESULT_FAILED, null);
        }
    }

    private static JsonObject body(File file) throws IOException {
        // The buffer is sized from the file's length at this moment. The loop keeps reading
        // because one read may return fewer bytes than asked, and it stops early at end of stream,
        // leaving the rest of the buffer as zeros.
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
        // NO_WRAP keeps the Base64 text free of line breaks inside the JSON string.
        body.addProperty("content", Base64.encodeToString(bytes, Base64.NO_WRAP));
        return body;
    }
}
