package co.valmera.app.ui.common.utils.callbacks

import co.valmera.app.data.model.notices.history.Attachment

/** Hears how an AttachmentUploader upload goes; called on the main thread. */
interface UploadListener {
    fun onProgress(progress: Long?)
    fun onSuccess(attachment: Attachment)
    fun onFailure(exception: Exception)
}
