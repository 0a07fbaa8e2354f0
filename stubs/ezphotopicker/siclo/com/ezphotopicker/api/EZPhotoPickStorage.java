// Stand-in for EZPhotoPicker's EZPhotoPickStorage (library not served): stores picked photos as
// JPEG files under a storage folder and reads them back.
package siclo.com.ezphotopicker.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import siclo.com.ezphotopicker.api.models.EZPhotoPickConfig;

public class EZPhotoPickStorage {

    private final Context context;
    private final SharedPreferences prefs;

    public EZPhotoPickStorage(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("ezphotopick", Context.MODE_PRIVATE);
    }

    private File dir(String storageDir) {
        File dir = new File(storageDir);
        if (!dir.isAbsolute()) {
            File root = context.getExternalFilesDir(null);
            dir = new File(root != null ? root : context.getFilesDir(), storageDir);
        }
        return dir;
    }

    public String getAbsolutePathOfStoredPhoto(String storageDir, String photoName) {
        return new File(dir(storageDir), photoName).getAbsolutePath();
    }

    /** The photo that storePhoto wrote last. */
    public Bitmap loadLatestStoredPhotoBitmap() throws IOException {
        String path = prefs.getString("latest", null);
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null)
            throw new IOException("No stored photo to load: " + path);
        return bitmap;
    }

    /** Stores the photo (and its thumbnail when asked) under config.storageDir; returns its file name. */
    String storePhoto(Bitmap photo, EZPhotoPickConfig config) throws IOException {
        File dir = dir(config.storageDir);
        if (!dir.isDirectory() && !dir.mkdirs())
            throw new IOException("Cannot create " + dir);
        String name = "photo_" + System.currentTimeMillis() + ".jpg";
        File file = new File(dir, name);
        write(photo, config.exportingSize, file);
        if (config.needToExportThumbnail)
            write(photo, config.exportingThumbSize, new File(dir, "thumb_" + name));
        prefs.edit().putString("latest", file.getAbsolutePath()).apply();
        return name;
    }

    private static void write(Bitmap photo, int size, File file) throws IOException {
        int longest = Math.max(photo.getWidth(), photo.getHeight());
        if (size > 0 && longest > size) {
            float f = size / (float) longest;
            photo = Bitmap.createScaledBitmap(photo, Math.max(1, Math.round(photo.getWidth() * f)),
                    Math.max(1, Math.round(photo.getHeight() * f)), true);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            if (!photo.compress(Bitmap.CompressFormat.JPEG, 90, out))
                throw new IOException("Cannot write " + file);
        }
    }
}
