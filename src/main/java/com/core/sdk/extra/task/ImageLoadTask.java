/*
 * Runs on RoboAsyncTask's background thread. A successful GET is written to a temp file and
 * renamed over savePath; a failed status leaves the old file in place, and any exception is
 * swallowed when a file already exists at savePath. Whatever is then at savePath is decoded, so a
 * cached image is returned when the fetch fails.
 */
package com.core.sdk.extra.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.core.sdk.utils.HttpUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.OKHttpUtil;
import com.squareup.okhttp.Response;

import java.io.File;

import roboguice.util.RoboAsyncTask;

/** Fetches an image into savePath and decodes it; the file kept there serves when the fetch fails. */
public class ImageLoadTask extends RoboAsyncTask<Bitmap> {

    private final String url;
    private final String savePath;

    public ImageLoadTask(Context context, String url, String savePath) {
        super(context);
        this.url = url;
        this.savePath = savePath;
    }

    @Override
    public Bitmap call() throws Exception {
        try {
            Response response = OKHttpUtil.execute(OKHttpUtil.buildRequest(url, HttpUtil.Method.GET, null, null), null);
            if (response.isSuccessful()) {
                String tempPath = savePath + "_tmp";
                IOUtil.saveFileForInputStream(tempPath, response.body().byteStream());
                File target = new File(savePath);
                target.delete();
                new File(tempPath).renameTo(target);
            } else {
                // A non-success status leaves the old file alone; with no file there, decodeFile
                // returns null and the exception below is thrown.
                response.body().close();
            }
        } catch (Exception e) {
            // Rethrows only when nothing is cached at savePath to fall back on.
            if (!IOUtil.fileExist(savePath)) {
                throw e;
            }
        }
        Bitmap bitmap = BitmapFactory.decodeFile(savePath);
        if (bitmap == null) {
            throw new Exception("no image at " + url);
        }
        return bitmap;
    }
}
