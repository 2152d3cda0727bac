package com.nordevan.pellaro.event;

import com.nordevan.pellaro.retorfit.entity.UserPermission;

/**
 * Posted when the user's permissions were reloaded from the server.
 */
public class EBUserPermissionUpdate {

    public UserPermission permission;

    public EBUserPermissionUpdate() {
    }

    public EBUserPermissionUpdate(UserPermission permission) {
        this.permission = permission;
    }

    public UserPermission getPermission() {
        return permission;
    }

}
