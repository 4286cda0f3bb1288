/*
 * Helpers for a web page's file chooser. They build the gallery pick intent, take the picked
 * image's uri from the result, decide whether reading that uri needs the storage permission, and
 * check whether the app's manifest declares a permission.
 */
package com.lanbero.gamesdk.common.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.InputStream;
import java.util.Arrays;

/**
 * The web page's file chooser in WebBrowser: the gallery, the picked image, and the storage
 * permission reading it may need.
 */
public class HybridityUtils {

    public static Intent getGalleryIntent() {
        // ACTION_PICK over the shared external image store, limited to image types.
        return new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
    }

    /** The picked image, or null when nothing was picked. */
    public static Uri getPickImageResultUri(Activity activity, Intent data) {
        return data == null ? null : data.getData();
    }

    /**
     * True when the image cannot be read as things stand and READ_EXTERNAL_STORAGE, not granted
     * yet, is what it needs.
     */
    public static boolean isReadExternalStoragePermissionsRequired(Activity activity, Uri uri) {
        // No uri, or the permission already granted, means no request is needed.
        if (uri == null || activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        // Otherwise it tries to open the image. If that succeeds the permission is not needed; any
        // failure is taken to mean it is. The stream is closed at once.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    public static boolean hasPermissionInManifest(Activity activity, String permission) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            // True only if the manifest requests the permission. requestedPermissions is null when
            // the app requests none.
            return info.requestedPermissions != null && Arrays.asList(info.requestedPermissions).contains(permission);
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package is not found, the permission counts as not declared.
            return false;
        }
    }
}
