package co.valmera.app.ui.common.edituserprofile

import android.os.AsyncTask
import co.valmera.app.data.model.studentprofile.info.InfoItemModel

/**
 * Saves a profile section: first uploads, off the main thread, each file picked since the last
 * save (its value then becomes the uploaded file's url), then has the presenter save every value
 * for the user. If an upload fails nothing is saved.
 */
@Suppress("DEPRECATION")
class UpdateSectionsTask(
    private val items: MutableList<InfoItemModel>,
    private val presenter: Presenter<EditUserProfileView>,
    private val userId: Int
) : AsyncTask<Void, Void, Throwable?>() {

    override fun doInBackground(vararg params: Void?): Throwable? {
        for (item in items) {
            val path = item.value
            if (!item.uploadFile || path.isNullOrEmpty()) continue
            try {
                item.value = presenter.uploadFile(path)
                item.uploadFile = false
            } catch (e: Exception) {
                return e
            }
        }
        return null
    }

    override fun onPostExecute(error: Throwable?) {
        if (error != null) presenter.onUploadFailed(error) else presenter.updateSections(items, userId)
    }
}
