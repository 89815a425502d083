// Stand-in for the rebus PermissionUtils library (not served by Maven Central): only the members this app calls.
package rebus.permissionutils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Asks the system for permissions and reports the outcome to one callback, once the activity
 * hands the result back through handleResult.
 */
public final class PermissionManager {

    private static final int REQUEST_CODE = 7337;
    private static Builder pending;

    private PermissionManager() {
    }

    public static void handleResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || pending == null) return;
        Builder request = pending;
        pending = null;
        ArrayList<PermissionEnum> granted = new ArrayList<>();
        ArrayList<PermissionEnum> denied = new ArrayList<>();
        ArrayList<PermissionEnum> deniedForever = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            PermissionEnum permission = PermissionEnum.fromManifestPermission(permissions[i]);
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                denied.add(permission);
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    deniedForever.add(permission);
                }
            }
        }
        if (request.callback != null) {
            request.callback.result(granted, denied, deniedForever, request.permissions);
        }
    }

    public static class Builder {
        private final ArrayList<PermissionEnum> permissions = new ArrayList<>();
        private FullCallback callback;

        public Builder permission(PermissionEnum... permissions) {
            this.permissions.addAll(Arrays.asList(permissions));
            return this;
        }

        public Builder callback(FullCallback callback) {
            this.callback = callback;
            return this;
        }

        public void ask(Activity activity) {
            pending = this;
            String[] names = new String[permissions.size()];
            for (int i = 0; i < names.length; i++) names[i] = permissions.get(i).toString();
            ActivityCompat.requestPermissions(activity, names, REQUEST_CODE);
        }
    }
}
