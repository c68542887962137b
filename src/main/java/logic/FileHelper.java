/*
 * Works with the app's own folder on external storage: a mount check, an existence check, and
 * saving a bitmap there as PNG. The last two build their paths from getExternalFilesDir(null),
 * which is null when the storage is not available.
 */
package logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files in the app's folder on external storage (getExternalFilesDir(null)).
 */
public class FileHelper {

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean fileExistExternalStorage(String fileName, Context context) {
        return new File(context.getExternalFilesDir(null), fileName).exists();
    }

    public static void saveFileToExternalStorage(String fileName, Bitmap bitmap, Context context) {
        try {
            FileOutputStream out = new FileOutputStream(new File(context.getExternalFilesDir(null), fileName));
            // PNG is lossless, so the quality value 100 is ignored; a failed write is only logged.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
