/*
 * Sets a view's size in raw pixels and resolves an image uri to a file-system path. The two static
 * helpers share no state; the path lookup reads the media DATA column through the context's
 * content resolver.
 */
package com.core.sdk.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

public class ImageUtil {

    public static void setLayoutParamsByPX(View view, int width, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // A view not yet placed in a layout can have no params, so new ones are made before the
        // size is set.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, height);
        }
        lp.width = width;
        lp.height = height;
        view.setLayoutParams(lp);
    }

    /** The file path behind a file:// or media content:// uri, or null if it has none. */
    public static String getLocalPathFromUri(Uri uri, Context context) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Only the first row's DATA column is read; a null cursor or an empty result leaves path
        // null.
        Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                path = c.getString(0);
            }
            c.close();
        }
        return path;
    }
}
