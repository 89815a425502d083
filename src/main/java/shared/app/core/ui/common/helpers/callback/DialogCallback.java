package shared.app.core.ui.common.helpers.callback;

/**
 * The two buttons of an input dialog, each given the text in its field.
 */
public interface DialogCallback {

    void onNegativeClick(String editTextData);

    void onPositiveClick(String editTextData);
}
