package co.valmera.app.ui.common.optionsheet

import co.valmera.app.ui.common.bottomSheet.MyBottomSheetDTO

/** Told which entry of an options sheet was picked; tag names the sheet it came from. */
interface BottomSheetListener {
    fun onBottomSheetItemSelected(itemData: MyBottomSheetDTO, tag: String?)
}
