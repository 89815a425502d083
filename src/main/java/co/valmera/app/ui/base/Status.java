package co.valmera.app.ui.base;

/** The state of a call a screen observes: running, done, or failed. */
public enum Status {
    LOADING, SUCCESS, ERROR
}
