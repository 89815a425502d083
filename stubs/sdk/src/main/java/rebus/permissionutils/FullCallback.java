// Stand-in for the rebus PermissionUtils library (not served by Maven Central): only the members this app calls.
package rebus.permissionutils;

import java.util.ArrayList;

public interface FullCallback {
    void result(ArrayList<PermissionEnum> permissionsGranted, ArrayList<PermissionEnum> permissionsDenied,
                ArrayList<PermissionEnum> permissionsDeniedForever, ArrayList<PermissionEnum> permissionsAsked);
}
