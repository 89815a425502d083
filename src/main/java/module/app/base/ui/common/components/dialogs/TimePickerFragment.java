/*
 * Wraps the platform TimePickerDialog in a DialogFragment. The setters store the start time, the
 * 12/24-hour mode and the listener. onCreateDialog builds the dialog from them when it is shown,
 * and onTimeSet passes on the pick without the widget.
 */
package module.app.base.ui.common.components.dialogs;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * A time-of-day picker dialog. It opens at the time set before showing (now by default) and hands
 * the picked hour (0-23) and minute to its listener.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    public static final String TAG = "TimePickerFragment";

    public interface OnTimeSetListener {
        void onTimeSet(int hour, int minute);
    }

    /**
     * -1 means unset, and each part falls back to the current time on its own. For example, hour 9
     * with minute -1 opens at 9 and the current minute.
     */
    private int hour = -1;
    private int minute = -1;
    /**
     * False unless set, which gives the 12-hour clock with AM/PM. It only changes how the picker
     * looks, since the reported hour is 0-23 either way.
     */
    private boolean is24Hour;
    private OnTimeSetListener listener;

    public void setInitialTime(int hour, int minute, boolean is24Hour) {
        this.hour = hour;
        this.minute = minute;
        this.is24Hour = is24Hour;
    }

    /**
     * setTime and setSelectedTime are aliases of setInitialTime, so each one also replaces
     * is24Hour.
     */
    public void setTime(int hour, int minute, boolean is24Hour) {
        setInitialTime(hour, minute, is24Hour);
    }

    public void setSelectedTime(int hour, int minute, boolean is24Hour) {
        setInitialTime(hour, minute, is24Hour);
    }

    public void setOnTimeSetListener(OnTimeSetListener listener) {
        this.listener = listener;
    }

    /**
     * Both listener setters write the same field; the last call wins.
     */
    public void setListener(OnTimeSetListener listener) {
        setOnTimeSetListener(listener);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Calendar now = Calendar.getInstance();
        int startHour = hour < 0 ? now.get(Calendar.HOUR_OF_DAY) : hour;
        int startMinute = minute < 0 ? now.get(Calendar.MINUTE) : minute;
        return new TimePickerDialog(requireContext(), this, startHour, startMinute, is24Hour);
    }

    @Override
    public void onTimeSet(android.widget.TimePicker view, int hourOfDay, int minute) {
        // With no listener set, the picked time is dropped.
        if (listener != null) listener.onTimeSet(hourOfDay, minute);
    }
}
