package co.valmera.app.data.model.attachment;

import com.google.gson.annotations.SerializedName;

import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.notices.history.Attachment;

/**
 * The server's answer to an upload: {"data": the stored attachment}.
 */
public class AttachmentResponse extends BaseResponseModel {

    @SerializedName("data")
    private Attachment data;

    public Attachment getData() {
        return data;
    }
}
