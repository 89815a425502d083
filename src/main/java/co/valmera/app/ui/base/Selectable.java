package co.valmera.app.ui.base;

import android.os.Parcelable;

/**
 * An item a single-item picker lists and hands back: its id (as text) and the name shown.
 */
public interface Selectable extends Parcelable {

    String getItemId();

    String getItemName();
}
