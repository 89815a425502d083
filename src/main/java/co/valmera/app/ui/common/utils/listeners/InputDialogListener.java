package co.valmera.app.ui.common.utils.listeners;

/**
 * The buttons of EditAnnouncementDialog, each given the text as entered. Screens name the positive
 * button's hook onSave or onSubmit; the dialog calls onSubmit, which goes to onSave unless
 * overridden.
 */
public interface InputDialogListener {

    default void onSave(String text) {
    }

    default void onSubmit(String text) {
        onSave(text);
    }

    void onCancel(String text);
}
