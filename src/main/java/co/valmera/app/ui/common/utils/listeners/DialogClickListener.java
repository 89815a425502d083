package co.valmera.app.ui.common.utils.listeners;

/**
 * ConfirmDeleteDialog's listener under the name the player screen uses
 * (onPositiveClicked()/onNegativeClicked()).
 */
public interface DialogClickListener extends ConfirmDialogListener {
}
