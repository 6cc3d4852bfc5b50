/*
 * Holds the app's external files directory path, which init sets, and builds files inside that
 * directory. getTempFile creates the directory if it is missing, so init must run before any call
 * to it.
 */
package com.draratro.smallwearables.common.android;

import android.content.Context;

import java.io.File;

public class Storage
{
    private static String externalStorageDir;

    public static void init(Context applicationContext)
    {
        externalStorageDir = applicationContext.getExternalFilesDir(null).getAbsolutePath();
    }

    public static File getTempFile(String fileName) throws Exception
    {
        File smallrockDirectory = new File(externalStorageDir);
        if (!smallrockDirectory.exists())
        {
            if (!smallrockDirectory.mkdir())
            {
                throw new Exception("Could not create SmallRock cache directory.");
            }
        }

        return new File(externalStorageDir, fileName);
    }
}
