// Stand-in for HiPermission's PermissionItem (me.weyye.hipermission), written from this app's calls.
package me.weyye.hipermission;

import java.io.Serializable;

public class PermissionItem implements Serializable {

    final String permission;
    final String name;
    final int iconRes;

    public PermissionItem(String permission, String name, int iconRes) {
        this.permission = permission;
        this.name = name;
        this.iconRes = iconRes;
    }
}
