/*
 * Wraps the platform DatePickerDialog in a DialogFragment. The setters only store the start date,
 * the bounds, the title and the listener in fields. onCreateDialog reads those fields when the
 * dialog is built, so the setters must be called before showing it. The platform callback that
 * onDateSet receives is passed on to the narrower OnDateSetListener, without the widget.
 */
package module.app.base.ui.common.components.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * A date picker dialog. It opens at the date set before showing (today by default), limited to the
 * min/max dates set (epoch millis, none by default), and hands the picked year, month (0-based, as
 * Calendar.MONTH) and day of month to its listener.
 */
public class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public static final String TAG = "DatePickerDialogFragment";

    public interface OnDateSetListener {
        void onDateSet(int year, int month, int dayOfMonth);
    }

    /**
     * -1 means unset, and onCreateDialog replaces each negative part with today's value
     * separately. For example, year -1, month 5 and day -1 opens in June (month 5, 0-based) of the
     * current year, on today's day of month.
     */
    private int year = -1;
    private int month = -1;
    private int dayOfMonth = -1;
    /**
     * Boxed Long so that null can mean "no bound", which a primitive 0 could not, since 0 is
     * itself a valid epoch value.
     */
    private Long minDate;
    private Long maxDate;
    private String title;
    private OnDateSetListener listener;

    public void setDate(int year, int month, int dayOfMonth) {
        this.year = year;
        this.month = month;
        this.dayOfMonth = dayOfMonth;
    }

    /**
     * setInitialDate and setSelectedDate are aliases that both go through setDate, so all three
     * setters have the same effect.
     */
    public void setInitialDate(int year, int month, int dayOfMonth) {
        setDate(year, month, dayOfMonth);
    }

    public void setSelectedDate(int year, int month, int dayOfMonth) {
        setDate(year, month, dayOfMonth);
    }

    public void setMinDate(long minDate) {
        this.minDate = minDate;
    }

    public void setMaxDate(long maxDate) {
        this.maxDate = maxDate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The three listener setters write the same field, so the last call wins.
     */
    public void setOnDateSetListener(OnDateSetListener listener) {
        this.listener = listener;
    }

    public void setDateSetListener(OnDateSetListener listener) {
        setOnDateSetListener(listener);
    }

    public void setListener(OnDateSetListener listener) {
        setOnDateSetListener(listener);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Calendar today = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(requireContext(), this,
                year < 0 ? today.get(Calendar.YEAR) : year,
                month < 0 ? today.get(Calendar.MONTH) : month,
                dayOfMonth < 0 ? today.get(Calendar.DAY_OF_MONTH) : dayOfMonth);
        // The bounds go on the inner DatePicker after it is built; an unset bound leaves the
        // platform's own limit.
        if (minDate != null) dialog.getDatePicker().setMinDate(minDate);
        if (maxDate != null) dialog.getDatePicker().setMaxDate(maxDate);
        // isEmpty covers both null and "", and either one keeps the dialog's default title.
        if (!TextUtils.isEmpty(title)) dialog.setTitle(title);
        return dialog;
    }

    @Override
    public void onDateSet(android.widget.DatePicker view, int year, int month, int dayOfMonth) {
        // With no listener set, the picked date is dropped.
        if (listener != null) listener.onDateSet(year, month, dayOfMonth);
    }
}
