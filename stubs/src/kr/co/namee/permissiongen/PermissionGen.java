/*
 * Replacement for kr.co.namee.permissiongen.PermissionGen, a library not served by any registry:
 * asks for the runtime permissions an activity lacks and calls its @PermissionSuccess or
 * @PermissionFail method for the request code.
 */
package kr.co.namee.permissiongen;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PermissionGen {
    private final Activity mActivity;
    private int mRequestCode;
    private String[] mPermissions;

    private PermissionGen(Activity activity) {
        mActivity = activity;
    }

    public static PermissionGen with(Activity activity) {
        return new PermissionGen(activity);
    }

    public PermissionGen addRequestCode(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    public PermissionGen permissions(String... permissions) {
        mPermissions = permissions;
        return this;
    }

    /**
     * Requests the permissions not yet granted; the answer comes to the activity's
     * onRequestPermissionsResult, which hands it to {@link #onRequestPermissionsResult}. When all
     * are granted already, the success method is called at once.
     */
    public void request() {
        List<String> missing = new ArrayList<>();
        for (String permission : mPermissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            invoke(mActivity, true, mRequestCode);
        } else {
            ActivityCompat.requestPermissions(mActivity, missing.toArray(new String[missing.size()]), mRequestCode);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // An empty answer means the request was cancelled.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        invoke(activity, granted, requestCode);
    }

    /**
     * Calls the target's methods annotated for this outcome and request code.
     */
    private static void invoke(Object target, boolean success, int requestCode) {
        for (Method method : target.getClass().getDeclaredMethods()) {
            PermissionSuccess onSuccess = method.getAnnotation(PermissionSuccess.class);
            PermissionFail onFail = method.getAnnotation(PermissionFail.class);
            boolean matches = success
                    ? onSuccess != null && onSuccess.requestCode() == requestCode
                    : onFail != null && onFail.requestCode() == requestCode;
            if (matches) {
                try {
                    method.setAccessible(true);
                    method.invoke(target);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
