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

    /** The progress dialog shown last, until dismissProgressDialog closes it. */
    private static ProgressDialog progressDialog;

    public static ProgressDialog showProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.please_wait));
        dialog.setCancelable(false);
        dialog.show();
        progressDialog = dialog;
        return dialog;
    }

    /** Closes the progress dialog shown last, if it is still up. */
    public static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        progressDialog = null;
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

    /** Same as logException (the online player's name for it). */
    public static void log(Throwable throwable) {
        logException(throwable);
    }

    /** Same as logException (the student home's name for it). */
    public static void report(Throwable throwable) {
        logException(throwable);
    }

    // region home and drawer

    public static Drawable getDrawable(int drawableRes, Context context) {
        return getDrawable(context, drawableRes);
    }

    /** Opens the URL in whatever app handles it; nothing happens when none does. */
    public static void openUrl(Activity activity, String url) {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url));
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    // endregion

    // region contact a user

    /** Opens the dialer with the number; nothing happens without a number or a dialer. */
    public static void makeCall(Context context, String mobile) {
        if (mobile == null || mobile.isEmpty()) return;
        startIfHandled(context, new android.content.Intent(android.content.Intent.ACTION_DIAL, android.net.Uri.parse("tel:" + mobile)));
    }

    /** Opens the SMS app addressed to the number. */
    public static void sendSms(Context context, String mobile) {
        if (mobile == null || mobile.isEmpty()) return;
        startIfHandled(context, new android.content.Intent(android.content.Intent.ACTION_SENDTO, android.net.Uri.parse("smsto:" + mobile)));
    }

    /** Opens the mail app addressed to the email. */
    public static void sendEmail(Context context, String email) {
        if (email == null || email.isEmpty()) return;
        startIfHandled(context, new android.content.Intent(android.content.Intent.ACTION_SENDTO, android.net.Uri.parse("mailto:" + email)));
    }

    private static void startIfHandled(Context context, android.content.Intent intent) {
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            showToast(context, context.getString(R.string.no_app_to_handle_action));
        }
    }

    // endregion

    // region chat

    /** Puts the text on the clipboard and says so. */
    public static void copyToClipboard(Context context, String text) {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) return;
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText("message", text));
        Toast.makeText(context, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
    }

    // endregion

    // region class timings

    public static Drawable loadDrawable(int drawableRes, Context context) {
        return getDrawable(context, drawableRes);
    }

    // endregion

    // region fee records and payments

    /** Whole rupees with Indian digit grouping and the rupee sign: 125000 as "₹1,25,000". */
    public static java.text.NumberFormat getNumberFormat() {
        java.text.NumberFormat format = java.text.NumberFormat.getCurrencyInstance(new java.util.Locale("en", "IN"));
        format.setMaximumFractionDigits(0);
        return format;
    }

    // endregion

    // region homework review

    /** A remark file the server takes: the app's one upload rule (FileUtils), from 1 KB to 40 MB. */
    public static boolean isFileSizeValid(java.io.File file) {
        return FileUtils.isFileSizeValid(file);
    }

    // endregion
}
