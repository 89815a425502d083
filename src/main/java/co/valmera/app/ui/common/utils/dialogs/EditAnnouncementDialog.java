/*
 * The starting text goes from newInstance into both the arguments and the inputText field.
 * onCreateView puts inputText into the EditText, and onDestroyView copies the typed text back, so
 * a view built again starts with it. setInputText can change the text before or after the view
 * exists. A button tap reads the trimmed text and passes it to every receiver that is set,
 * callback first, then listener.
 */
package co.valmera.app.ui.common.utils.dialogs;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import co.valmera.app.ui.common.utils.listeners.InputDialogListener;
import co.valmera.vs.R;
import shared.app.core.ui.common.helpers.callback.DialogCallback;

/**
 * A dialog with a title, one text field and two buttons. The buttons only report the text (to a
 * DialogCallback or an InputDialogListener); the receiver decides whether the dialog closes, so
 * for example an empty entry can keep it open. With neither set, both buttons just close it.
 */
public class EditAnnouncementDialog extends DialogFragment {

    public static final String TAG = EditAnnouncementDialog.class.getSimpleName();

    private static final String ARG_TITLE = "title";
    private static final String ARG_NEGATIVE = "negative";
    private static final String ARG_POSITIVE = "positive";
    private static final String ARG_HINT = "hint";
    private static final String ARG_MULTI_LINE = "multi_line";
    private static final String ARG_TEXT = "text";

    /**
     * callback and listener may both be set; both are then told, in that order.
     */
    private DialogCallback callback;
    private InputDialogListener listener;
    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private EditText input;
    /**
     * The text the next view starts with. It holds the text while no view exists.
     */
    private String inputText;

    /**
     * @param multiLine a field for a long text (several lines) rather than a single line
     * @param text      the text the field starts with, or null
     */
    public static EditAnnouncementDialog newInstance(String title, String negative, String positive, String hint,
                                                     boolean multiLine, @Nullable String text) {
        // The field covers a freshly made instance. The argument remains for a recreated instance,
        // whose inputText starts null, so onCreateView can fall back to ARG_TEXT.
        EditAnnouncementDialog dialog = new EditAnnouncementDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_NEGATIVE, negative);
        args.putString(ARG_POSITIVE, positive);
        args.putString(ARG_HINT, hint);
        args.putBoolean(ARG_MULTI_LINE, multiLine);
        args.putString(ARG_TEXT, text);
        dialog.setArguments(args);
        dialog.inputText = text;
        return dialog;
    }

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    public void setListener(InputDialogListener listener) {
        this.listener = listener;
    }

    /** Sets the field's text, now if it is shown and otherwise when it is next shown. */
    public void setInputText(@Nullable String text) {
        inputText = text;
        if (input != null) {
            input.setText(text);
        }
    }

    public void setDescription(@Nullable String text) {
        setInputText(text);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_edit_announcement, container, false);
        Bundle args = requireArguments();
        // Only on a first creation with no text set through setInputText is the argument used.
        // After a recreation (savedInstanceState non-null) the argument is skipped.
        if (savedInstanceState == null && inputText == null) {
            inputText = args.getString(ARG_TEXT);
        }

        TextView title = view.findViewById(R.id.tv_dialog_title);
        TextView negative = view.findViewById(R.id.btn_dialog_negative);
        TextView positive = view.findViewById(R.id.btn_dialog_positive);
        input = view.findViewById(R.id.et_dialog_input);

        title.setText(args.getString(ARG_TITLE));
        negative.setText(args.getString(ARG_NEGATIVE));
        positive.setText(args.getString(ARG_POSITIVE));
        input.setHint(args.getString(ARG_HINT));
        // Multi-line mode capitalises sentences and is at least three lines tall. Otherwise the
        // field is a single line of plain text.
        if (args.getBoolean(ARG_MULTI_LINE)) {
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                    | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            input.setMinLines(3);
        } else {
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            input.setSingleLine(true);
        }
        input.setText(inputText);
        // Puts the cursor after the starting text. A null inputText leaves the field empty, so
        // there is nothing to select.
        if (inputText != null) {
            input.setSelection(input.getText().length());
        }

        negative.setOnClickListener(v -> onNegative());
        positive.setOnClickListener(v -> onPositive());
        return view;
    }

    /**
     * Keeps the typed text before the view reference is dropped, so the next onCreateView shows it
     * again. Nulling input stops setInputText from writing to a destroyed view.
     */
    @Override
    public void onDestroyView() {
        if (input != null) {
            inputText = input.getText().toString();
        }
        input = null;
        super.onDestroyView();
    }

    /**
     * Trimmed, so "  hi " is reported as "hi" and blank input as "". It is also "" when no view
     * exists.
     */
    private String enteredText() {
        return input == null ? "" : input.getText().toString().trim();
    }

    /**
     * Neither receiver is dismissed by this code. Only when no receiver is set does the dialog
     * close itself.
     */
    private void onNegative() {
        String text = enteredText();
        if (callback == null && listener == null) {
            dismiss();
            return;
        }
        if (callback != null) {
            callback.onNegativeClick(text);
        }
        if (listener != null) {
            listener.onCancel(text);
        }
    }

    /**
     * Same shape as onNegative. The listener gets onSubmit, which by default goes on to onSave.
     */
    private void onPositive() {
        String text = enteredText();
        if (callback == null && listener == null) {
            dismiss();
            return;
        }
        if (callback != null) {
            callback.onPositiveClick(text);
        }
        if (listener != null) {
            listener.onSubmit(text);
        }
    }
}
