// Stand-in for TedPermission's old 1.x builder API. It shows no request dialog: check() answers at
// once, granted when ContextCompat says every permission is granted, else denied with the denied
// ones, after showing the denied message as a toast.
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;

public class TedPermission {
    private final Context context;
    private PermissionListener listener;
    private String deniedMessage;
    private String[] permissions = new String[0];

    public TedPermission(Context context) {
        this.context = context;
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public TedPermission setDeniedMessage(String deniedMessage) {
        this.deniedMessage = deniedMessage;
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * The library instead asks through its own activity on Android 6.0 and up and calls the
     * listener only after the user answers.
     */
    public void check() {
        ArrayList<String> denied = new ArrayList<>();
        for (String p : permissions)
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED)
                denied.add(p);
        if (denied.isEmpty()) {
            listener.onPermissionGranted();
        } else {
            if (deniedMessage != null)
                Toast.makeText(context, deniedMessage, Toast.LENGTH_LONG).show();
            listener.onPermissionDenied(denied);
        }
    }
}
