package com.allalin.articlelibrary.kits;

import android.content.Context;

import java.io.File;

/**
 * The app's folders.
 */
public class TWXFileKit {

    /**
     * The app's database folder, created if missing, ending with a separator.
     */
    public static String databasePath(Context context) {
        File dir = context.getDatabasePath("twx").getParentFile();
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }

    /**
     * The folder of downloaded content, created if missing, ending with a separator.
     */
    public static String contentPath(Context context) {
        File dir = new File(context.getFilesDir(), "content");
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }
}
