package co.valmera.app.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * A spinner that starts with nothing chosen: the selection Android makes by itself when the
 * adapter is set is not reported, only the ones the user makes after opening it.
 */
public class NoDefaultSpinner extends AppCompatSpinner {

    private boolean opened;
    private OnItemSelectedListener userListener;

    public NoDefaultSpinner(Context context) {
        super(context);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performClick() {
        opened = true;
        return super.performClick();
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        userListener = listener;
        if (listener == null) {
            super.setOnItemSelectedListener(null);
            return;
        }
        super.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (opened) listener.onItemSelected(parent, view, position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (opened) listener.onNothingSelected(parent);
            }
        });
    }

    /** Picking the item already shown (the first one, at the start) is a choice too. */
    @Override
    public void setSelection(int position) {
        boolean same = position == getSelectedItemPosition();
        super.setSelection(position);
        if (opened && same && userListener != null) {
            userListener.onItemSelected(this, getSelectedView(), position, getItemIdAtPosition(position));
        }
    }
}
