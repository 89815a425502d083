// Stand-in for the droidninja FilePicker library (not served by Maven Central): only the members this app calls.
package droidninja.filepicker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import droidninja.filepicker.models.sort.SortingTypes

/**
 * Starts the picker screen for a result, as the library does: photos with
 * FilePickerConst.REQUEST_CODE_PHOTO, documents with REQUEST_CODE_DOC.
 */
class FilePickerBuilder {

    private val options = Intent()

    fun setMaxCount(maxCount: Int): FilePickerBuilder = apply { options.putExtra(FilePickerActivity.EXTRA_MAX_COUNT, maxCount) }

    fun setActivityTheme(theme: Int): FilePickerBuilder = apply { options.putExtra(FilePickerActivity.EXTRA_THEME, theme) }

    fun enableCameraSupport(status: Boolean): FilePickerBuilder = apply { options.putExtra(FilePickerActivity.EXTRA_CAMERA, status) }

    fun sortDocumentsBy(type: SortingTypes): FilePickerBuilder = apply { options.putExtra(FilePickerActivity.EXTRA_SORT, type.name) }

    /** What is picked already, shown as picked. */
    fun setSelectedFiles(selectedFiles: ArrayList<Uri>): FilePickerBuilder =
        apply { options.putParcelableArrayListExtra(FilePickerActivity.EXTRA_SELECTED, selectedFiles) }

    fun pickPhoto(context: Activity) = start(context, false, FilePickerConst.REQUEST_CODE_PHOTO)

    fun pickFile(context: Activity) = start(context, true, FilePickerConst.REQUEST_CODE_DOC)

    /** Documents, answered to the caller's own request code. */
    fun pickFile(context: Activity, requestCode: Int) = start(context, true, requestCode)

    /** From a fragment: the result comes back to the fragment's onActivityResult. */
    fun pickPhoto(fragment: Fragment) = start(fragment, false, FilePickerConst.REQUEST_CODE_PHOTO)

    fun pickFile(fragment: Fragment) = start(fragment, true, FilePickerConst.REQUEST_CODE_DOC)

    private fun start(fragment: Fragment, documents: Boolean, requestCode: Int) {
        val intent = Intent(fragment.requireContext(), FilePickerActivity::class.java)
            .putExtras(options)
            .putExtra(FilePickerActivity.EXTRA_DOCS, documents)
        fragment.startActivityForResult(intent, requestCode)
    }

    private fun start(context: Activity, documents: Boolean, requestCode: Int) {
        val intent = Intent(context, FilePickerActivity::class.java)
            .putExtras(options)
            .putExtra(FilePickerActivity.EXTRA_DOCS, documents)
        context.startActivityForResult(intent, requestCode)
    }

    companion object {
        @JvmStatic
        val instance: FilePickerBuilder
            get() = FilePickerBuilder()
    }
}
