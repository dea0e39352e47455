package com.obreza.pixleescheduler;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class StorageHelper {

    /**
     * Writes the bytes into the app's files folder, which the file provider's paths cover,
     * replacing an earlier file of the same name.
     */
    public static File saveFile(Context context, byte[] data, String filename) {
        File file = new File(context.getFilesDir(), filename);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            Log.e("pxlstorage", String.format("failed to save %s: %s", filename, e));
        }
        return file;
    }
}
