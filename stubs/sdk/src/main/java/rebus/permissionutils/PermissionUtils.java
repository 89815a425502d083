// Stand-in for the rebus PermissionUtils library (not served by Maven Central): only the members this app calls.
package rebus.permissionutils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public final class PermissionUtils {

    private PermissionUtils() {
    }

    public static boolean isGranted(Context context, PermissionEnum permission) {
        return ContextCompat.checkSelfPermission(context, permission.toString()) == PackageManager.PERMISSION_GRANTED;
    }
}
