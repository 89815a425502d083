/*
 * A bottom sheet that builds one text row per option, with the option's icon at the start, and
 * calls the pick callback with the tapped option.
 */
package co.valmera.app.ui.common.optionsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import co.valmera.app.ui.common.bottomSheet.MyBottomSheetDTO
import co.valmera.vs.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The sheet BottomSheetManager shows: one row per option. Its options live only as long as the
 * manager that set them, so a sheet the system recreates closes itself.
 */
class OptionsBottomSheet : BottomSheetDialogFragment() {

    /**
     * Held in plain fields rather than arguments, so a sheet the system rebuilds has none.
     */
    private var options: List<MyBottomSheetDTO>? = null
    private var onPicked: ((MyBottomSheetDTO) -> Unit)? = null

    fun setOptions(options: List<MyBottomSheetDTO>, onPicked: (MyBottomSheetDTO) -> Unit) {
        this.options = options
        this.onPicked = onPicked
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null here means setOptions was never called, as for a sheet the system rebuilt, so the
        // sheet closes. The state-loss variant avoids failing when state is already saved.
        if (options == null) dismissAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_options_sheet, container, false)
        val list = view.findViewById<LinearLayout>(R.id.ll_options)
        options?.forEach { option ->
            val row = inflater.inflate(R.layout.item_option_sheet, list, false) as TextView
            row.text = option.title
            // An icon of 0 shows no icon; the other three sides stay empty.
            row.setCompoundDrawablesWithIntrinsicBounds(option.icon, 0, 0, 0)
            row.setOnClickListener { onPicked?.invoke(option) }
            list.addView(row)
        }
        return view
    }
}
