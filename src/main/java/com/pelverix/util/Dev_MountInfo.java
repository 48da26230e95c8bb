/*
 * Finds the primary external storage and a removable card and reports their root paths and free
 * space. The single shared instance builds a list with the primary first and the card second.
 * Either one is left out when it is not found.
 */
package com.pelverix.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 手机上挂载的存储设备: 内置存储与外置SD卡
 */
public class Dev_MountInfo implements IDev {

    private static final Dev_MountInfo instance = new Dev_MountInfo();

    public static Dev_MountInfo getInstance() {
        return instance;
    }

    /** The mounted storages, primary first. */
    public List<DevInfo> getDevInfoList(Context context) {
        List<DevInfo> list = new ArrayList<DevInfo>();
        DevInfo primary = getPrimaryDevInfo(context);
        if (primary != null) {
            list.add(primary);
        }
        DevInfo secondary = getSecondaryDevInfo(context);
        if (secondary != null) {
            list.add(secondary);
        }
        return list;
    }

    @Override
    public DevInfo getPrimaryDevInfo(Context context) {
        // The primary storage counts only when mounted; otherwise null is returned and the list
        // omits it.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return new DevInfo(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /** The removable card: the root of the app's second external files dir. */
    @Override
    public DevInfo getSecondaryDevInfo(Context context) {
        // getExternalFilesDirs lists the primary storage's dir first; a second entry exists only
        // for another storage, and that entry is null when the storage is unavailable.
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs.length < 2 || dirs[1] == null) {
            return null;
        }
        String path = dirs[1].getAbsolutePath();
        // Cuts off the app-specific part: "/storage/ABCD-1234/Android/data/pkg/files" gives
        // "/storage/ABCD-1234"; without "/Android/" the whole path is kept.
        int end = path.indexOf("/Android/");
        return new DevInfo(end > 0 ? path.substring(0, end) : path);
    }

    public static class DevInfo {

        private final String path;

        public DevInfo(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }

        /** Free space in MB. */
        public long getAvailableSize() {
            // Bytes are divided down to whole MB, truncating: 1.5 MB free reports 1.
            return new StatFs(path).getAvailableBytes() / (1024 * 1024);
        }
    }
}
