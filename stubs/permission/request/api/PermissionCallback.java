// Stands for the permission library's permission.request.api.PermissionCallback (not served anywhere): the result of a
// request; isAll tells whether every permission asked for was granted.
package permission.request.api;

import java.util.List;

public interface PermissionCallback {

    void onDenied(List<String> list, boolean isAll);

    void onGranted(List<String> list, boolean isAll);
}
