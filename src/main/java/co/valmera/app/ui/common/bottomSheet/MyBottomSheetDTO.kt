package co.valmera.app.ui.common.bottomSheet

/**
 * One entry of an options sheet: its text, its icon (drawable res, 0 for none) and the id the
 * screen tells the entries apart by.
 */
class MyBottomSheetDTO(val title: String, val icon: Int, val id: Int)
