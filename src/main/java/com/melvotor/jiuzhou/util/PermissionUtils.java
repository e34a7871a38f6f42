/*
 * Checks runtime permissions and reports one result to a callback: 0 when all are granted, -1
 * otherwise. Before API 23 it only reads the current state. From 23 on it asks only when something
 * is missing, by adding a view-less framework fragment that requests the permissions in onCreate,
 * removes itself when the result comes back and then calls the callback.
 */
package com.melvotor.jiuzhou.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    public static void requestPermissions(Activity activity, String[] permissions, final PermissionCallback<Integer> cb) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissionsViaFragment(activity, permissions, cb);
        } else {
            if (isAllGranted(activity, permissions)) {
                // Below API 23 nothing can be asked at run time, so the current state is the final
                // answer.
                cb.accept(0);
            } else {
                cb.accept(-1);
            }
        }
    }

    /**
     *Current state of the permission; 0 means granted
     */
    private static int getPermissionState(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    private static boolean isAllGranted(Context context, String... permissions) {
        List<String> toBeRequested = new ArrayList<String>();
        // An empty array leaves the list empty, so it counts as all granted and the callback gets
        // 0 at once.
        for (String permission : permissions) {
            if (getPermissionState(context, permission) != PackageManager.PERMISSION_GRANTED) {
                toBeRequested.add(permission);
            }
        }
        return toBeRequested.size() == 0;
    }

    //Request the permissions through a headless fragment
    public static void requestPermissionsViaFragment(Activity activity, String[] permissions, final PermissionCallback<Integer> cb) {
        FragmentManager fs = activity.getFragmentManager();

        if (!isAllGranted(activity, permissions)) {
            Fragment ps = new PermissionFragment(permissions, cb);
            // No tag and no view: the fragment only exists to receive the permission result, and
            // allowing state loss lets the request start even after the activity has saved its
            // state.
            fs.beginTransaction().add(ps, null).commitAllowingStateLoss();
        } else {
            cb.accept(0);
        }
    }

    //Headless fragment that requests the permissions and reports the result
    @SuppressLint("ValidFragment")
    public static class PermissionFragment extends Fragment {
        private final PermissionCallback<Integer> callback;
        private final String[] permissions;

        // The framework makes a fragment anew through this one when the activity is recreated;
        // such a copy has nothing to ask and no one to tell.
        public PermissionFragment() {
            this(null, null);
        }

        public PermissionFragment(String[] ps, PermissionCallback<Integer> cb) {
            permissions = ps;
            callback = cb;
        }

        @Override
        public void onCreate(Bundle bd) {
            super.onCreate(bd);

            if (permissions != null) {
                // The answer arrives in this fragment's onRequestPermissionsResult.
                requestPermissions(permissions, 0);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Removed first, whatever the result, so each fragment serves exactly one request.
            getFragmentManager().beginTransaction().remove(this).commit();

            if (callback != null) {
                //All permissions must be granted; an interrupted request (no results) grants none
                boolean granted = grantResults.length != 0;
                for (int x : grantResults) {
                    if (x != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
                callback.accept(granted ? 0 : -1);
            }
        }

    }

    public interface PermissionCallback<T> {
        /**
         *Receives the result:
         *0: all permissions granted
         *-1: at least one permission denied
         */
        void accept(T value);
    }

}
