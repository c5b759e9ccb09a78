/*
 * Builds app storage paths under a fixed app folder on external storage. Each directory is created
 * if it is missing whenever its path is requested.
 */
package com.lorbera.framework.config;

import android.os.Environment;

import java.io.File;

public class BaseAppConstants {

    /**
     * Resolved once when the class loads, so a later change of the external storage root is not
     * picked up.
     */
    private static final String SDCARD_PATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath();

    private static final String APP_PATH = "SmartCampusTeacher" + File.separator
            + "app";

    public static String getFileDir() {
        File file = new File(SDCARD_PATH, APP_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public static String getImageLoaderCachePath() {
        return getFileSubDir("Images");
    }

    public static String getCameraImagePath() {
        return getFileSubDir("Camara");
    }

    public static String getTempCachePath() {
        return getFileSubDir("Temp");
    }

    public static String getAudioRecordPath() {
        return getFileSubDir("AudioRecord");
    }

    /**
     * Unlike getFileDir, the result ends with a separator. For example, Temp gives
     * <external>/SmartCampusTeacher/app/Temp/.
     */
    private static String getFileSubDir(String suffix) {
        String filePath = getFileDir() + File.separator + suffix
                + File.separator;
        File f = new File(filePath);
        if (!f.exists()) {
            f.mkdirs();
        }
        return filePath;
    }
}
