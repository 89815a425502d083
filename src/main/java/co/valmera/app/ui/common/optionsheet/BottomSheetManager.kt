package co.valmera.app.ui.common.optionsheet

import androidx.fragment.app.FragmentManager
import co.valmera.app.ui.common.bottomSheet.MyBottomSheetDTO

/**
 * Shows lists of options in a bottom sheet and reports the picked one to the listener with the
 * sheet's tag. With dismissOnSelect false the sheet stays open until dismiss().
 */
class BottomSheetManager @JvmOverloads constructor(
    private val fragmentManager: FragmentManager,
    private val listener: BottomSheetListener,
    private val dismissOnSelect: Boolean = true
) {

    private var sheet: OptionsBottomSheet? = null

    fun showOptions(options: ArrayList<MyBottomSheetDTO>, tag: String?) {
        dismiss()
        if (fragmentManager.isStateSaved) return
        val newSheet = OptionsBottomSheet()
        newSheet.setOptions(options) { item ->
            if (dismissOnSelect) dismiss()
            listener.onBottomSheetItemSelected(item, tag)
        }
        sheet = newSheet
        newSheet.show(fragmentManager, TAG)
    }

    fun dismiss() {
        val current = sheet ?: return
        sheet = null
        if (current.isAdded && !fragmentManager.isStateSaved) current.dismiss()
    }

    companion object {
        const val TAG = "OPTIONS_BOTTOM_SHEET"
    }
}
