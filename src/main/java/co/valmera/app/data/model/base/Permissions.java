/*
 * Holds one immutable entry for the permission explanation dialog. It pairs a permission-utils
 * enum with the title and description shown for it and a drawable resource id. All four values are
 * set once in the constructor and only read back.
 */
package co.valmera.app.data.model.base;

import rebus.permissionutils.PermissionEnum;

/**
 * One entry of the permission explanation dialog.
 */
public class Permissions {

    private final PermissionEnum permission;
    private final String title;
    private final String description;
    private final int drawable;

    public Permissions(PermissionEnum permission, String title, String description, int drawable) {
        this.permission = permission;
        this.title = title;
        this.description = description;
        this.drawable = drawable;
    }

    public PermissionEnum getPermission() {
        return permission;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getDrawable() {
        return drawable;
    }
}
