// Stand-in for the rebus PermissionUtils library (not served by Maven Central): only the members this app calls.
package rebus.permissionutils;

import android.Manifest;

/**
 * The runtime permissions the app asks for; toString gives the manifest permission name.
 */
public enum PermissionEnum {
    READ_CONTACTS(Manifest.permission.READ_CONTACTS),
    WRITE_CONTACTS(Manifest.permission.WRITE_CONTACTS),
    SEND_SMS(Manifest.permission.SEND_SMS),
    RECEIVE_SMS(Manifest.permission.RECEIVE_SMS),
    READ_EXTERNAL_STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE),
    WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE),
    CAMERA(Manifest.permission.CAMERA),
    RECORD_AUDIO(Manifest.permission.RECORD_AUDIO),
    NULL("");

    private final String permission;

    PermissionEnum(String permission) {
        this.permission = permission;
    }

    @Override
    public String toString() {
        return permission;
    }

    public static PermissionEnum fromManifestPermission(String permission) {
        for (PermissionEnum value : values()) {
            if (value.permission.equals(permission)) return value;
        }
        return NULL;
    }
}
