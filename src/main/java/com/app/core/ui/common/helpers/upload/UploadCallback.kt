package com.app.core.ui.common.helpers.upload

import co.valmera.app.data.model.notices.history.Attachment

/** Hears how an AttachmentUploader upload goes; called on the main thread. */
interface UploadCallback {
    fun onProgress(bytesUploaded: Long)
    fun onSuccess(attachment: Attachment)
    fun onError(exception: Exception)
}
