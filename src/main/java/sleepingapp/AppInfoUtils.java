/*
 * Static helpers with no shared state. getVersionName asks the PackageManager. saveDrawableToFile
 * turns any drawable into a bitmap, encodes it as a PNG in memory, names the file with a UUID
 * derived from those bytes and writes it under the app's files directory. Callers get a path
 * string, or "" when the save fails.
 */
package sleepingapp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Package details for the sleeping-app records, which must outlive the app itself: its version
 * name and a saved copy of its icon.
 */
public class AppInfoUtils {

    /**
     * The side length in pixels used when a drawable has no intrinsic size; a color drawable, for
     * example, reports -1.
     */
    private static final int DEFAULT_ICON_SIZE = 96;

    /**
     * The installed version name, or "" when the package or its version name is unknown.
     */
    public static String getVersionName(PackageManager pm, String packageName) {
        try {
            String versionName = pm.getPackageInfo(packageName, 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Saves the icon as a PNG under files/icons and returns its absolute path, or "" when it cannot
     * be written (readers then show the default icon). The file is named after its content, so
     * rescanning the same icon rewrites one file instead of adding another.
     */
    public static String saveDrawableToFile(Drawable drawable, Context context) {
        Bitmap bitmap;
        // A BitmapDrawable's own bitmap is used as it is. One whose bitmap is null goes through
        // the drawing branch instead.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Each side falls back on its own: a drawable 48 wide that reports -1 for its height
            // becomes 48x96.
            int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : DEFAULT_ICON_SIZE;
            int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : DEFAULT_ICON_SIZE;
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // draw paints into the drawable's current bounds, so they are set to cover the new
            // bitmap. The caller's drawable keeps these bounds afterwards.
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] bytes = png.toByteArray();

        File dir = new File(context.getFilesDir(), "icons");
        // nameUUIDFromBytes gives a name-based (MD5) UUID, so identical PNG bytes always map to
        // the same file name.
        File file = new File(dir, UUID.nameUUIDFromBytes(bytes) + ".png");
        // The result of mkdirs is not checked. A missing directory makes the FileOutputStream
        // throw, and the catch below returns "".
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return file.getAbsolutePath();
    }
}
