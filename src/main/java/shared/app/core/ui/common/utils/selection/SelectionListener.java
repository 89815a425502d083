package shared.app.core.ui.common.utils.selection;

/** Told when the user confirms the pick in a single-item picker. */
public interface SelectionListener {
    void onSelectionDone();
}
