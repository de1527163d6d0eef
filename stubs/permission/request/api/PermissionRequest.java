// Stands for the permission library's permission.request.api.PermissionRequest (not served anywhere): with/permission/
// request over the platform's runtime permissions, handed on to the XXPermissions replacement in stubs/com/hjq.
package permission.request.api;

import android.app.Activity;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

public final class PermissionRequest {

    private final XXPermissions request;

    private PermissionRequest(Activity activity) {
        request = XXPermissions.with(activity);
    }

    public static PermissionRequest with(Activity activity) {
        return new PermissionRequest(activity);
    }

    public PermissionRequest permission(String permission) {
        request.permission(new String[]{permission});
        return this;
    }

    public void request(PermissionCallback callback) {
        request.request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                callback.onGranted(permissions, all);
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                callback.onDenied(permissions, never);
            }
        });
    }
}
