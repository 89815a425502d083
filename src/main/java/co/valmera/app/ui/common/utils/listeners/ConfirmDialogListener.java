package co.valmera.app.ui.common.utils.listeners;

/**
 * The answer to a confirm dialog (ConfirmDialog, ConfirmDeleteDialog). Screens name the two
 * buttons in several ways, so each name is here: every default hands the call on to the next
 * name, and a screen overrides the one it uses. ConfirmDialog starts the chain at
 * onConfirm(int)/onCancel(int) with its action type; ConfirmDeleteDialog at onConfirm()/onCancel().
 */
public interface ConfirmDialogListener {

    default void onConfirm(int which) {
        onPositiveClick(which);
    }

    default void onPositiveClick(int which) {
        onPositiveClicked(which);
    }

    default void onPositiveClicked(int which) {
        onPositiveButtonClicked(which);
    }

    default void onPositiveButtonClicked(int which) {
        positiveBtnClicked(which);
    }

    default void positiveBtnClicked(int which) {
        onYesClicked(which);
    }

    default void onYesClicked(int which) {
        onConfirm();
    }

    default void onConfirm() {
        onPositiveClick();
    }

    default void onPositiveClick() {
        onPositiveClicked();
    }

    default void onPositiveClicked() {
    }

    default void onCancel(int which) {
        onNegativeClick(which);
    }

    default void onNegativeClick(int which) {
        onNegativeClicked(which);
    }

    default void onNegativeClicked(int which) {
        onNegativeButtonClicked(which);
    }

    default void onNegativeButtonClicked(int which) {
        negativeBtnClicked(which);
    }

    default void negativeBtnClicked(int which) {
        onNoClicked(which);
    }

    default void onNoClicked(int which) {
        onCancel();
    }

    default void onCancel() {
        onNegativeClick();
    }

    default void onNegativeClick() {
        onNegativeClicked();
    }

    default void onNegativeClicked() {
    }
}
