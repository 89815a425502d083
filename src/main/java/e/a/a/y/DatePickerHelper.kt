/*
 * Builds a Material single-day picker limited to a range. The constraints bound the calendar to
 * min..max, and a composite validator enables only the days that pass both the forward check from
 * min and the backward check against max. The picker opens at the given day, preselects it and
 * uses the timetable's theme.
 */
package e.a.a.y

import co.valmera.vs.R
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.CompositeDateValidator
import com.google.android.material.datepicker.DateValidatorPointBackward
import com.google.android.material.datepicker.DateValidatorPointForward
import com.google.android.material.datepicker.MaterialDatePicker

/** Builds the date pickers of the timetable. */
object DatePickerHelper {

    /** A picker of one day between min and max (epoch millis), opened on selection. */
    fun newDatePickerInstance(min: Long, max: Long, selection: Long): MaterialDatePicker<Long> {
        val constraints = CalendarConstraints.Builder()
                .setStart(min)
                .setEnd(max)
                .setOpenAt(selection)
                .setValidator(CompositeDateValidator.allOf(listOf(DateValidatorPointForward.from(min), DateValidatorPointBackward.before(max))))
                .build()
        return MaterialDatePicker.Builder.datePicker()
                .setTheme(R.style.TimetableDatePicker)
                .setCalendarConstraints(constraints)
                .setSelection(selection)
                .build()
    }
}
