/*
 * Replacement for com.houwei.utils.common.SDCardUtils, a library not served by any registry: where
 * the app puts the resized avatar before uploading it.
 */
package com.houwei.utils.common;

import android.os.Environment;

import java.io.File;

public class SDCardUtils {

    /**
     * The upload image cache on external storage, created if missing, ending in a separator.
     */
    public static String getUploadImageCacheFilePath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "upload_image_cache");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
