package co.valmera.app.ui.common.utils.dialogs

import module.app.base.ui.common.components.dialogs.TimePickerFragment

/** Picks a duration as hours and minutes, on the 24-hour time picker. */
class DurationPickerFragment : TimePickerFragment() {

    fun setInitialValues(hours: Int, minutes: Int, is24Hour: Boolean) = setInitialTime(hours, minutes, is24Hour)

    fun setOnDurationSetListener(listener: (hours: Int, minutes: Int) -> Unit) =
        setOnTimeSetListener { hour, minute -> listener(hour, minute) }

    companion object {
        const val TAG = "DurationPickerFragment"
    }
}
