/*
 * Stand-in for androidx core's FileProvider (not served here): the content Uri of a file under the
 * given authority, its path kept as it is. Only an authority that a provider of the app's manifest
 * declares is served; any other throws IllegalArgumentException.
 */
package androidx.core.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {
    public static Uri getUriForFile(Context context, String authority, File file) {
        if (context.getPackageManager().resolveContentProvider(authority, 0) == null) {
            throw new IllegalArgumentException("No provider declared for authority " + authority);
        }
        // Path stays absolute; androidx maps it to a configured root name or throws.
        return new Uri.Builder().scheme("content").authority(authority).path(file.getAbsolutePath()).build();
    }
}
