// Stand-in for permissionhelper's ActivityManagePermission (library not served): an activity that
// asks for one runtime permission through Android's own request and answers a PermissionResult.
package com.thebrownarrow.permissionhelper;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class ActivityManagePermission extends AppCompatActivity {

    private static final int REQUEST_PERMISSION = 4011;
    private PermissionResult permissionResult;

    public void askCompactPermission(String permission, PermissionResult result) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            result.permissionGranted();
            return;
        }
        permissionResult = result;
        ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSION || permissionResult == null)
            return;
        PermissionResult result = permissionResult;
        permissionResult = null;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            result.permissionGranted();
        else if (permissions.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]))
            result.permissionForeverDenied();
        else
            result.permissionDenied();
    }
}
