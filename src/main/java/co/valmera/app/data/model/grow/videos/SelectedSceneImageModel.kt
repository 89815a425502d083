package co.valmera.app.data.model.grow.videos

import android.net.Uri

/** An image picked for a scene element: the element's variable, the picked file, and its url once uploaded. */
data class SelectedSceneImageModel(val key: String, val uri: Uri?, val url: String?)
