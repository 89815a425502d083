package co.valmera.app.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import co.valmera.vs.R;
import rebus.permissionutils.PermissionEnum;
import timber.log.Timber;

/**
 * Small UI helpers shared by the screens (progress, snackbar, toast), exception logging and
 * permission-name conversion.
 */
public final class CrashLogger {

    private CrashLogger() {
    }

    public static void logException(Throwable throwable) {
        Timber.e(throwable);
    }

    public static ProgressDialog showProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.please_wait));
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static void showSnackbar(Activity activity, View view, String message) {
        if (view == null) view = activity.findViewById(android.R.id.content);
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static Drawable getDrawable(Context context, int drawableRes) {
        return ContextCompat.getDrawable(context, drawableRes);
    }

    public static List<PermissionEnum> toPermissionList(String... permissions) {
        List<PermissionEnum> list = new ArrayList<>();
        for (String permission : permissions) {
            list.add(PermissionEnum.fromManifestPermission(permission));
        }
        return list;
    }

    public static PermissionEnum[] toPermissions(String... permissions) {
        return toPermissionList(permissions).toArray(new PermissionEnum[0]);
    }

    /** Same as logException (the student home's name for it). */
    public static void report(Throwable throwable) {
        logException(throwable);
    }

}
