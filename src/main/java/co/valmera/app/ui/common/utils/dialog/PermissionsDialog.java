/*
 * Builds the whole dialog in the constructor, one row per Permissions entry in list order, so
 * show() only displays it. The caller decides when to show it and what each answer leads to.
 */
package co.valmera.app.ui.common.utils.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import co.valmera.app.data.model.base.Permissions;
import co.valmera.vs.R;

/**
 * Explains the permissions about to be asked for; Allow goes on to the system request, Deny
 * reports the denial.
 */
public class PermissionsDialog {

    /**
     * The dialog cannot be cancelled, so the user can close it only through Allow or Deny, and
     * each of these calls one of these methods.
     */
    public interface Callback {
        void onDeny();

        void onAllow();
    }

    private final AlertDialog dialog;

    public PermissionsDialog(Activity activity, String title, List<Permissions> permissions, Callback callback) {
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        for (Permissions permission : permissions) {
            // Each row is inflated against the list for its layout params, with attachToRoot
            // false, and is then added explicitly below.
            View row = LayoutInflater.from(activity).inflate(R.layout.item_permission, list, false);
            ((ImageView) row.findViewById(R.id.iv_permission)).setImageResource(permission.getDrawable());
            ((TextView) row.findViewById(R.id.tv_permission_title)).setText(permission.getTitle());
            ((TextView) row.findViewById(R.id.tv_permission_desc)).setText(permission.getDescription());
            list.addView(row);
        }
        // setCancelable(false) stops Back and outside taps from closing the dialog. AlertDialog's
        // own button handling closes it after either callback.
        dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(list)
                .setCancelable(false)
                .setPositiveButton(R.string.allow, (d, w) -> callback.onAllow())
                .setNegativeButton(R.string.deny, (d, w) -> callback.onDeny())
                .create();
    }

    public void show() {
        dialog.show();
    }
}
