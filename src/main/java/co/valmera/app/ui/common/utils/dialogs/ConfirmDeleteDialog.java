/*
 * newInstance puts every text into the arguments Bundle, and onCreateView reads them back to fill
 * the layout. The listener is held only in a field. A recreated instance has no listener until
 * setListener is called again, and until then its buttons do nothing.
 */
package co.valmera.app.ui.common.utils.dialogs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import co.valmera.app.ui.common.utils.listeners.ConfirmDialogListener;
import co.valmera.vs.R;

/**
 * A yes/no dialog: title, optional message, a negative and a positive button. The buttons only
 * report to the listener (onConfirm()/onCancel()); the caller decides when to dismiss. An empty
 * negative label hides that button.
 */
public class ConfirmDeleteDialog extends DialogFragment {

    public static final String TAG = "ConfirmDeleteDialog";

    private static final String ARG_NEGATIVE = "ARG_NEGATIVE";
    private static final String ARG_POSITIVE = "ARG_POSITIVE";
    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_MESSAGE = "ARG_MESSAGE";

    private ConfirmDialogListener listener;

    /**
     * A null title or positive text just shows as empty. A null or empty message hides the message
     * view, and a null or empty negativeText hides the negative button.
     */
    public static ConfirmDeleteDialog newInstance(String negativeText, String positiveText, String title, @Nullable String message) {
        Bundle args = new Bundle();
        args.putString(ARG_NEGATIVE, negativeText);
        args.putString(ARG_POSITIVE, positiveText);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        ConfirmDeleteDialog dialog = new ConfirmDeleteDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(ConfirmDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Same as setListener. Either setter replaces any listener set before.
     */
    public void setDialogListener(ConfirmDialogListener listener) {
        setListener(listener);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getDialog() is null when the fragment is embedded rather than shown as a dialog, so the
        // no-title request is skipped then.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.dialog_confirm_delete, container, false);
        // requireArguments throws IllegalStateException for an instance made without newInstance,
        // since it has no arguments.
        Bundle args = requireArguments();
        ((TextView) view.findViewById(R.id.tv_dialog_title)).setText(args.getString(ARG_TITLE));

        TextView message = view.findViewById(R.id.tv_dialog_message);
        String messageText = args.getString(ARG_MESSAGE);
        message.setText(messageText);
        message.setVisibility(TextUtils.isEmpty(messageText) ? View.GONE : View.VISIBLE);

        TextView negative = view.findViewById(R.id.tv_dialog_negative);
        String negativeText = args.getString(ARG_NEGATIVE);
        negative.setText(negativeText);
        negative.setVisibility(TextUtils.isEmpty(negativeText) ? View.GONE : View.VISIBLE);
        // Taps here never dismiss the dialog. With no listener, a tap does nothing and the dialog
        // stays open.
        negative.setOnClickListener(v -> {
            if (listener != null) listener.onCancel();
        });

        TextView positive = view.findViewById(R.id.tv_dialog_positive);
        positive.setText(args.getString(ARG_POSITIVE));
        // Calls the no-argument onConfirm. In ConfirmDialogListener's default chain this ends at
        // onPositiveClicked() unless a step before it is overridden.
        positive.setOnClickListener(v -> {
            if (listener != null) listener.onConfirm();
        });
        return view;
    }
}
